/*
 * Tests the rules under reminders and the avatar, using WorkManager, a reminder worker and a photo
 * file. Scheduling is checked through unique work names that carry the chosen time, alongside a
 * separate monthly name; a shared tag lets disabling cancel both. runReminder enqueues the worker
 * once and pumps Robolectric's main looper until it finishes, so each posted notification can be
 * read back. writeJpeg builds an EXIF-tagged JPEG, which this file and ProfileTest both use as a
 * photo.
 */
package id.alsavan.app

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import androidx.exifinterface.media.ExifInterface
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import id.alsavan.app.core.AppModule
import id.alsavan.app.core.ReminderWorker
import id.alsavan.app.core.SessionStore
import id.alsavan.app.core.scheduleReminders
import id.alsavan.app.data.StodiRepository
import java.io.File
import java.time.Duration
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The rules under reminders and the avatar: schedule, notification language, photo scaling. */
class ProfileRulesTest : AppTest() {
    /**
     * Looked up on each use from the test's context.
     */
    private val work get() = WorkManager.getInstance(context)

    /**
     * Blocks on the future for the work registered under that unique name.
     */
    private fun unique(name: String) = work.getWorkInfosForUniqueWork(name).get()

    @Test
    fun remindersRunDailyAtTheChosenTimeAndEveryThirtyDays() {
        // The first daily run is the next 17:00, in whole minutes from now.
        fun minutesTo17(now: LocalDateTime): Long {
            val today = now.toLocalDate().atTime(17, 0)
            // If 17:00 today is still ahead it is the target, otherwise tomorrow's. At 18:30, for
            // example, that is 22 h 30 min, or 1350 minutes.
            return Duration.between(now, if (today.isAfter(now)) today else today.plusDays(1)).toMinutes()
        }
        // Time is sampled before and after scheduling, because a minute boundary can pass in
        // between; either value is accepted.
        val before = LocalDateTime.now()
        scheduleReminders(context, true, "17:00")
        val after = LocalDateTime.now()
        val daily = unique("stodi-daily-17:00").single()
        assertEquals(WorkInfo.State.ENQUEUED, daily.state)
        assertTrue(TimeUnit.MILLISECONDS.toMinutes(daily.initialDelayMillis) in setOf(minutesTo17(before), minutesTo17(after)))
        // After the first run the daily work repeats every 24 hours.
        assertEquals(TimeUnit.DAYS.toMillis(1), daily.periodicityInfo!!.repeatIntervalMillis)
        val monthly = unique("stodi-monthly").single()
        // The monthly work's first run is also 30 days away, not right away.
        assertEquals(TimeUnit.DAYS.toMillis(30), monthly.initialDelayMillis)
        assertEquals(TimeUnit.DAYS.toMillis(30), monthly.periodicityInfo!!.repeatIntervalMillis)
        // Both carry the "stodi" tag, which is what the cancel-all check below relies on.
        assertTrue("stodi" in daily.tags && "stodi" in monthly.tags)

        // Another time replaces the daily work; the monthly one is kept.
        scheduleReminders(context, true, "06:30")
        // The daily work's unique name contains the time, so 06:30 makes a new name and the 17:00
        // work ends up cancelled.
        assertEquals(WorkInfo.State.CANCELLED, unique("stodi-daily-17:00").single().state)
        assertEquals(WorkInfo.State.ENQUEUED, unique("stodi-daily-06:30").single().state)
        // The same id shows the monthly work was kept, not enqueued again.
        assertEquals(monthly.id, unique("stodi-monthly").single().id)

        scheduleReminders(context, false)
        // Disabling, given no time, cancels everything tagged "stodi".
        assertTrue(work.getWorkInfosByTag("stodi").get().all { it.state == WorkInfo.State.CANCELLED })
    }

    private fun runReminder(monthly: Boolean) {
        val request = OneTimeWorkRequestBuilder<ReminderWorker>().setInputData(workDataOf("monthly" to monthly)).build()
        work.enqueue(request)
        val end = System.currentTimeMillis() + 10_000
        // Each pass runs the main looper's queued tasks and sleeps 20 ms. The check fails the test
        // if the work has not finished within 10 seconds.
        while (work.getWorkInfoById(request.id).get()?.state?.isFinished != true) {
            check(System.currentTimeMillis() < end) { "the reminder did not run" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun reminderIsPostedInTheSavedLanguageOnlyWithPermission() {
        val manager = context.getSystemService(NotificationManager::class.java)
        runReminder(monthly = false)
        // Without POST_NOTIFICATIONS granted, the worker posts nothing.
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The saved language is stored before the worker runs, so the worker finds it there.
        runBlocking { SessionStore(context).setLocale("zh-CN") }
        runReminder(monthly = true)
        val zh = context.inLocale("zh-CN")
        val text = shadowOf(manager).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        assertEquals(zh.getString(R.string.reminder_monthly), text)
        // This guards that the two languages differ, so text in the default language cannot pass.
        assertNotEquals(string(R.string.reminder_monthly), text)
        // The channel's name is translated as well.
        assertEquals(zh.getString(R.string.reminder_channel), manager.getNotificationChannel("prevention").name)
    }

    @Test
    fun avatarIsDownsampledAndTurnedUpright() {
        // The file is stored landscape at 1600×1200 and tagged to be turned a quarter.
        val photo = File(context.cacheDir, "photo.jpg").also { writeJpeg(it, 1600, 1200, ExifInterface.ORIENTATION_ROTATE_90) }
        val json = AppModule.json()
        val database = AppModule.database(context)
        val repo = StodiRepository(AppModule.api(OkHttpClient(), json), SessionStore(context), database, database.dao(), json, context)
        // saveAvatar reports success as true.
        assertTrue(runBlocking { repo.saveAvatar(Uri.fromFile(photo)) })
        // Halved once (1600 / 4 would fall under 512), then turned a quarter: 800×600 becomes 600×800.
        val saved = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds only the size of the saved file is read, not its pixels.
        BitmapFactory.decodeFile(File(context.filesDir, "avatar.jpg").path, saved)
        assertEquals(600 to 800, saved.outWidth to saved.outHeight)
    }
}

/** Writes a blank JPEG of the given size carrying the EXIF [orientation]. */
internal fun writeJpeg(file: File, width: Int, height: Int, orientation: Int) {
    // A blank bitmap written as JPEG at quality 90.
    file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    // The orientation tag is written into the same file, and saveAttributes is what persists it.
    ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString()); saveAttributes() }
}
