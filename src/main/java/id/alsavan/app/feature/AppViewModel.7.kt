package id.alsavan.app.feature

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import id.alsavan.app.data.CheckinRequest
import id.alsavan.app.data.Measurement
import id.alsavan.app.data.MeasurementRequest
import id.alsavan.app.data.PlanCheckin
import id.alsavan.app.data.PlanRequest
import id.alsavan.app.data.StodiRepository
import id.alsavan.app.domain.FailureKind
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

class AppViewModel(app: Application) : ViewModel() {
    private val repo = StodiRepository(app)

    private val _state = MutableStateFlow<UiState>(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    // ---- Measurements ----

    fun logMeasurement(request: MeasurementRequest, done: () -> Unit) = action {
        val created: Measurement = repo.api.logMeasurement(request).data
        // The new entry is prepended, then the list is re-sorted by id, highest first.
        val updated = (listOf(created) + state.value.measurements).sortedByDescending { it.id }
        repo.writeCache("measurements", repo.codec().encodeToString(updated))
        _state.update { it.copy(measurements = updated, notice = Notice.SAVED) }
        // This runs only after the cache and state hold the new entry.
        done()
    }

    fun deleteMeasurement(id: Long) = action {
        val response = repo.api.deleteMeasurement(id)
        // The response is checked before the entry is dropped from state or cache.
        repo.requireSuccess(response)
        val updated = state.value.measurements.filterNot { it.id == id }
        repo.writeCache("measurements", repo.codec().encodeToString(updated))
        _state.update { it.copy(measurements = updated) }
    }

    // ---- Plan ----

    fun createPlan(request: PlanRequest) = action {
        val plan = repo.api.createPlan(request).data
        repo.writeCache("plan", repo.codec().encodeToString(plan))
        _state.update { it.copy(plan = plan) }
    }

    fun toggleTask(task: String, day: LocalDate, done: Boolean) {
        // Without a plan, toggling does nothing.
        val plan = state.value.plan ?: return
        val dateKey = day.toString()
        // With done, the pair is added and distinct() keeps a repeat tick from storing a second
        // copy. Without it, every check-in for that day and task is removed.
        val optimistic = if (done) {
            (plan.checkins + PlanCheckin(dateKey, task)).distinct()
        } else {
            plan.checkins.filterNot { it.day == dateKey && it.task == task }
        }
        // Update the plan immediately; reconcile with whatever the server returns.
        _state.update { it.copy(plan = plan.copy(checkins = optimistic)) }
        viewModelScope.launch {
            try {
                val confirmed = repo.api.checkin(CheckinRequest(dateKey, task, done)).data
                repo.writeCache("plan", repo.codec().encodeToString(confirmed))
                _state.update { it.copy(plan = confirmed) }
            } catch (ce: CancellationException) {
                throw ce
            } catch (_: Exception) {
                // On failure, this restores the plan captured before the optimistic update.
                _state.update { it.copy(plan = plan, failure = FailureKind.OFFLINE) }
            }
        }
    }

    // ---- Settings ----

    fun reminders(value: Boolean) = action {
        repo.session.reminders(value)
        _state.update { it.copy(reminders = value) }
    }

    fun updateName(name: String) = updateProfile(mapOf("name" to name.trim()))
}
