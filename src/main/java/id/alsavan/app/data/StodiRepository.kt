/*
 * Wraps the remote API, session store and a local key-value cache table, keeping cached values as
 * JSON strings under keys such as "user" and "draft". Signing in, registering and me() each
 * refresh the cached user, and a login or register also stores the session token. clearLocal wipes
 * the session, tagged background work, every table and the avatar file. Picked avatar images are
 * downsampled, turned upright from their EXIF orientation and written as JPEG to one fixed file in
 * app storage.
 */
package id.alsavan.app.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import androidx.exifinterface.media.ExifInterface
import androidx.work.WorkManager
import dagger.hilt.android.qualifiers.ApplicationContext
import id.alsavan.app.core.CacheRecord
import id.alsavan.app.core.LocalDao
import id.alsavan.app.core.LocalDatabase
import id.alsavan.app.core.SessionStore
import id.alsavan.app.domain.ProfileDraft
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import retrofit2.HttpException
import retrofit2.Response
import android.content.Context

@Singleton
class StodiRepository @Inject constructor(
    val api: StodiApi,
    val session: SessionStore,
    private val database: LocalDatabase,
    val dao: LocalDao,
    private val json: Json,
    @ApplicationContext private val context: Context
) {
    /**
     * A decode failure gives null rather than throwing, so an entry that no longer matches the
     * type reads as absent.
     */
    suspend inline fun <reified T> cached(key: String): T? =
        readCache(key)?.let { runCatching { codec().decodeFromString<T>(it) }.getOrNull() }

    suspend inline fun <reified T> cache(key: String, value: T) {
        writeCache(key, codec().encodeToString(value))
    }

    suspend fun readCache(key: String): String? = dao.get(key)?.json

    suspend fun writeCache(key: String, value: String) {
        dao.put(CacheRecord(key, value))
    }

    /**
     * Public inline functions may only touch public members, so the private json is exposed
     * through this accessor.
     */
    fun codec(): Json = json

    suspend fun authenticate(email: String, password: String, name: String?, confirmation: String?): User {
        // Locale and the trailing flag are only sent when registering (name given)
        val locale = session.locale.replace("zh-CN", "zh_CN")
        val body = AuthRequest(
            email.trim().lowercase(),
            password,
            "${Build.MANUFACTURER} ${Build.MODEL}",
            name?.trim(),
            confirmation,
            if (name != null) locale else null,
            if (name != null) true else null
        )
        // A null name selects login, anything else registers.
        val response = if (name == null) api.login(body) else api.register(body)
        session.saveToken(response.token)
        cache("user", response.user)
        return response.user
    }

    suspend fun me(): User {
        val user = api.me().data
        cache("user", user)
        return user
    }

    suspend fun saveDraft(draft: ProfileDraft) = cache("draft", draft)

    /**
     * A missing or undecodable draft falls back to a fresh ProfileDraft.
     */
    suspend fun draft(): ProfileDraft = cached<ProfileDraft>("draft") ?: ProfileDraft()

    suspend fun clearLocal() {
        session.clear()
        WorkManager.getInstance(context).cancelAllWorkByTag("stodi")
        // Room refuses clearAllTables on the main thread, so table and file cleanup run on the IO
        // dispatcher.
        withContext(Dispatchers.IO) {
            database.clearAllTables()
            avatarFile().delete()
        }
    }

    fun avatarFile(): File = File(context.filesDir, "avatar.jpg")

    suspend fun saveAvatar(uri: Uri): Boolean = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        // Doubles sample while half the longest side stays at least 512, e.g. 4000px gives 2, then
        // 4, then stops since 4000/8 is 500, decoding about 1000px.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 512) sample *= 2
        // The stream is reopened because the bounds pass consumed the first one, and a null stream
        // or bitmap aborts with an error.
        val bitmap = resolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: error("Unreadable image")
        // Opened a third time for EXIF, so a missing tag or stream counts as normal orientation.
        val orientation = resolver.openInputStream(uri)?.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } ?: ExifInterface.ORIENTATION_NORMAL
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        // Mirrored and transposed orientations fall to 0 degrees and are left as decoded.
        val rotated = if (degrees == 0f) bitmap else {
            val matrix = Matrix().apply { postRotate(degrees) }
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        // The Boolean from compress becomes the function's result.
        avatarFile().outputStream().use { rotated.compress(Bitmap.CompressFormat.JPEG, 88, it) }
    }

    /**
     * Gives false when no avatar file exists.
     */
    suspend fun removeAvatar(): Boolean = withContext(Dispatchers.IO) { avatarFile().delete() }

    /**
     * Turns any non-2xx response into an HttpException.
     */
    fun requireSuccess(response: Response<Unit>) { if (!response.isSuccessful) throw HttpException(response) }
}
