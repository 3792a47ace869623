package id.alsavan.app.core

import androidx.room.Entity

// Check-off state of a todo step, keyed by analysis, week and position
@Entity(tableName = "TodoRecord", primaryKeys = ["analysisId", "week", "position"])
data class TodoRecord(
    val analysisId: Long,
    val week: Long,
    val position: Int,
    val checked: Boolean,
)
