/*
 * Hosts the Compose UI in one activity: it shows the splash screen, draws behind transparent
 * system bars with dark icons meant for light backgrounds, and passes an activity-scoped
 * AppViewModel to AppUi inside StodiTheme.
 */
package id.alsavan.app

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import dagger.hilt.android.AndroidEntryPoint
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.ui.AppUi
import id.alsavan.app.ui.theme.StodiTheme

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    /**
     * Created lazily on first access and kept across configuration changes, so the UI keeps its
     * state when the activity is recreated.
     */
    private val model: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed before super.onCreate so it is in place before the
        // activity builds its content.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
        )
        setContent {
            StodiTheme { AppUi(model) }
        }
    }
}
