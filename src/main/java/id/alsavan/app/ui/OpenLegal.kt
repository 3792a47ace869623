package id.alsavan.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import id.alsavan.app.BuildConfig

/** Opens the privacy, terms or disclaimer page of the website in the given language in the browser. */
fun openLegal(context: Context, locale: String, key: String) {
    val uri = Uri.parse("${BuildConfig.WEB_BASE_URL}/$locale/$key")
    context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
