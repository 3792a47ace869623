package id.alsavan.app.data

import kotlinx.serialization.Serializable

// ===== Clinical =====
@Serializable
data class Clinical(
    val bmi: Measured? = null,
    val waist: Waist? = null,
    val blood_pressure: BloodPressure? = null,
    val glucose: Measured? = null,
    val cholesterol: Measured? = null,
    val heart_rate: HeartRate? = null,
    val who_cvd: WhoCvd? = null,
    val findrisc: Findrisc? = null,
    val alerts: List<Alert> = emptyList(),
    val screening: List<Screening> = emptyList(),
    val guidelines: List<String> = emptyList(),
)
