/*
 * Application class marked as the Hilt root for dependency injection across the app.
 */
package id.alsavan.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class StodiApp : Hilt_StodiApp()
