/*
 * Shows reminder notifications from WorkManager and schedules them. scheduleReminders enqueues two
 * periodic ReminderWorker requests, the daily one with "monthly" false and the monthly one with
 * true, and doWork reads that flag to pick the text and notification id. Both requests carry the
 * "stodi" tag, so disabling cancels them together. The language comes from the settings DataStore
 * and defaults to "id".
 */
@file:JvmName("ReminderWorkerKt")

package id.alsavan.app.core

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import id.alsavan.app.MainActivity
import id.alsavan.app.R
import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first

/**
 * Posts the daily or monthly reminder notification, rendered in the app language
 * saved in the settings DataStore.
 */
class ReminderWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Without notification permission on API 33+, the run still reports success, so it is not
        // retried and the periodic schedule continues.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(
                applicationContext, Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) return Result.success()

        // first() reads the current preferences snapshot once.
        val lang = applicationContext.settings.data.first()[localePreference] ?: "id"
        // Copies the configuration so the locale change affects only this context. Every string
        // below is resolved from it.
        val localized = applicationContext.createConfigurationContext(
            Configuration(applicationContext.resources.configuration)
                .apply { setLocale(Locale.forLanguageTag(lang)) },
        )

        val nm = localized.getSystemService(NotificationManager::class.java)
        // Runs on every fire. Re-creating an existing channel id keeps the channel but can update
        // its name to the current language.
        nm.createNotificationChannel(
            NotificationChannel("prevention", localized.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT),
        )
        // Request code 0 with FLAG_UPDATE_CURRENT means both reminders share one PendingIntent to
        // MainActivity.
        val open = PendingIntent.getActivity(
            localized, 0, Intent(localized, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // A missing key means daily.
        val monthly = inputData.getBoolean("monthly", false)
        val text = localized.getString(if (monthly) R.string.reminder_monthly else R.string.reminder_daily)
        // Ids 1 and 2 keep a monthly reminder from replacing a daily one. A repeat of the same
        // kind replaces the earlier notification.
        nm.notify(
            if (monthly) 2 else 1,
            NotificationCompat.Builder(localized, "prevention")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(localized.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build(),
        )
        return Result.success()
    }
}

/** Schedules the local daily and monthly reminders, or cancels all of them when disabled. */
fun scheduleReminders(context: Context, enabled: Boolean, dailyAt: String? = null) {
    val wm = WorkManager.getInstance(context)
    if (!enabled) { wm.cancelAllWorkByTag("stodi"); return }
    // A null or unparseable value falls back to 06:30.
    val at = runCatching { LocalTime.parse(dailyAt ?: "06:30") }.getOrDefault(LocalTime.of(6, 30))
    // daily at the chosen time, first fire at the next occurrence of that time
    val now = LocalDateTime.now()
    var first = now.toLocalDate().atTime(at)
    // At 07:00 with at=06:30, first becomes tomorrow 06:30, giving a delay of 1410 minutes. An
    // exact match also moves to the next day.
    if (!first.isAfter(now)) first = first.plusDays(1)
    // toMinutes truncates, so the first run can come up to a minute early.
    val delay = Duration.between(now, first).toMinutes()
    val daily = PeriodicWorkRequestBuilder<ReminderWorker>(1, TimeUnit.DAYS)
        .setInitialDelay(delay, TimeUnit.MINUTES)
        .setInputData(workDataOf("monthly" to false, "at" to at.toString()))
        .addTag("stodi").build()
    // The time is part of the unique name. With KEEP, calling again with the same time leaves the
    // running schedule and its delay untouched.
    wm.enqueueUniquePeriodicWork("stodi-daily-$at", ExistingPeriodicWorkPolicy.KEEP, daily)
    // cancel the daily work at the other preset times and the plain "stodi-daily" work
    listOf("06:30", "17:00").filter { it != at.toString() }.forEach { wm.cancelUniqueWork("stodi-daily-$it") }
    wm.cancelUniqueWork("stodi-daily")

    val monthly = PeriodicWorkRequestBuilder<ReminderWorker>(30, TimeUnit.DAYS)
        .setInitialDelay(30, TimeUnit.DAYS)
        .setInputData(workDataOf("monthly" to true))
        .addTag("stodi").build()
    // KEEP means repeated calls do not restart the 30-day initial delay.
    wm.enqueueUniquePeriodicWork("stodi-monthly", ExistingPeriodicWorkPolicy.KEEP, monthly)
}
