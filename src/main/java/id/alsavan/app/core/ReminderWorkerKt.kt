@file:JvmName("ReminderWorkerKt")

package id.alsavan.app.core

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.concurrent.TimeUnit

/** Schedules the local daily and monthly reminders, or cancels all of them when disabled. */
fun scheduleReminders(context: Context, enabled: Boolean, dailyAt: String? = null) {
    val wm = WorkManager.getInstance(context)
    if (!enabled) { wm.cancelAllWorkByTag("stodi"); return }
    // A null or unparseable time falls back to 06:30.
    val at = runCatching { LocalTime.parse(dailyAt ?: "06:30") }.getOrDefault(LocalTime.of(6, 30))
    // daily at the chosen time, first fire at the next occurrence of that time
    val now = LocalDateTime.now()
    var first = now.toLocalDate().atTime(at)
    // A time equal to or before now moves to tomorrow: at 18:00 with 17:00 chosen, the delay is
    // 1380 minutes.
    if (!first.isAfter(now)) first = first.plusDays(1)
    val delay = Duration.between(now, first).toMinutes()
    val daily = PeriodicWorkRequestBuilder<ReminderWorker>(1, TimeUnit.DAYS)
        .setInitialDelay(delay, TimeUnit.MINUTES)
        .setInputData(workDataOf("monthly" to false, "at" to at.toString()))
        .addTag("stodi").build()
    // KEEP leaves an existing run untouched; the time in the name makes a changed time enqueue new
    // work.
    wm.enqueueUniquePeriodicWork("stodi-daily-$at", ExistingPeriodicWorkPolicy.KEEP, daily)
    // cancel the daily work at the other preset times and the plain "stodi-daily" work
    listOf("06:30", "17:00").filter { it != at.toString() }.forEach { wm.cancelUniqueWork("stodi-daily-$it") }
    wm.cancelUniqueWork("stodi-daily")

    // Every 30 days, not per calendar month, starting 30 days from now.
    val monthly = PeriodicWorkRequestBuilder<ReminderWorker>(30, TimeUnit.DAYS)
        .setInitialDelay(30, TimeUnit.DAYS)
        .setInputData(workDataOf("monthly" to true))
        .addTag("stodi").build()
    wm.enqueueUniquePeriodicWork("stodi-monthly", ExistingPeriodicWorkPolicy.KEEP, monthly)
}
