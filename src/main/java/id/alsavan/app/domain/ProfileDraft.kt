/*
 * Holds a health-profile form as raw text fields and nullable choice indexes, checks it step by
 * step, turns it into a HealthProfile request and builds a prefilled draft from earlier data. A
 * draft usually comes from prefilled, is copied as the user edits it, and is checked with
 * invalidFields for the current step. toRequest should only be called once invalidFields() with no
 * argument comes back empty, because it fails otherwise. Choice fields are indexes into the
 * ProfileMapping tables, which both validation and conversion read.
 */
package id.alsavan.app.domain

import id.alsavan.app.data.HealthProfile
import id.alsavan.app.data.Measurement
import id.alsavan.app.data.User
import kotlinx.serialization.Serializable

/**
 * Marked serializable so that a draft in progress can be encoded with kotlinx.serialization,
 * including its step and answers.
 */
@Serializable
data class ProfileDraft(
    val age: String = "",
    val sex: Int? = null,
    val education: Int? = null,
    val income: Int? = null,
    val height: String = "",
    val weight: String = "",
    val waist: String = "",
    val smoking: Int? = null,
    val activity: Int? = null,
    val family: Int? = null,
    val answers: Map<String, Boolean> = emptyMap(),
    val systolic: String = "",
    val diastolic: String = "",
    val heartRate: String = "",
    val irregular: Boolean? = null,
    val glucose: String = "",
    val glucoseType: Int? = null,
    val cholesterol: String = "",
    val step: Int = 0,
    val quick: Boolean = false,
) {
    /**
     * Text that does not parse counts as 0.0, so ProfileMapping.bmi gets zero instead of an
     * exception.
     */
    val bmi: Double?
        get() = ProfileMapping.bmi(height.toDoubleOrNull() ?: 0.0, weight.toDoubleOrNull() ?: 0.0)

    /** Field keys that fail validation (optional fields only checked when non-empty). */
    fun invalidFields(atStep: Int? = null): List<String> = buildList {
        fun need(cond: Boolean, key: String) { if (!cond) add(key) }
        // A blank optional field is skipped. Text that does not parse becomes -1.0, which is
        // outside every range passed here, so "abc" as a waist gives "waist_cm".
        fun optDouble(v: String, range: ClosedFloatingPointRange<Double>, key: String) {
            if (v.isBlank()) return
            val n = v.toDoubleOrNull() ?: -1.0
            if (n !in range) add(key)
        }
        if (atStep == null || atStep == 0) {
            val a = age.toIntOrNull()
            // The age must be a whole number, so "30.5" fails here even though it is numeric.
            need(a != null && a in 18..120, "age_years")
            need(sex != null && sex in 0..1, "sex")
            need(education != null && education in ProfileMapping.educationLevels, "education_level")
            need(income != null && income in ProfileMapping.incomeLevels, "income_level")
        }
        if (atStep == null || atStep == 1) {
            val h = height.toDoubleOrNull() ?: 0.0
            // A blank height becomes 0.0, which is below 50, so a required field that was left
            // empty is reported.
            need(h in 50.0..260.0, "height_cm")
            val w = weight.toDoubleOrNull() ?: 0.0
            need(w in 20.0..350.0, "weight_kg")
            optDouble(waist, 40.0..200.0, "waist_cm")
        }
        if (atStep == null || atStep == 2) {
            // Smoking is an index into smokingValues, and toRequest looks it up by that index, so
            // the range check keeps that lookup in bounds.
            need(smoking != null && smoking in ProfileMapping.smokingValues.indices, "smoking_status")
            need(activity != null && activity in ProfileMapping.activityLevels, "activity_level")
            // An answer of false still counts. A habit key is reported only when it is missing
            // from the map.
            ProfileMapping.habitKeys.forEach { k -> need(answers.containsKey(k), k) }
        }
        if (atStep == null || atStep == 3) {
            ProfileMapping.conditionKeys.forEach { k -> need(answers.containsKey(k), k) }
            need(family != null && family in ProfileMapping.familyValues.indices, "family_diabetes")
        }
        if (atStep == null || atStep == 4) {
            // Blood pressure is optional, but once either value is typed both are needed. Systolic
            // "120" with an empty diastolic reports "diastolic_bp". "120" over "130" reports
            // "systolic_bp", because systolic must be greater.
            if (systolic.isNotBlank() || diastolic.isNotBlank()) {
                val sy = systolic.toIntOrNull()
                val di = diastolic.toIntOrNull()
                need(sy != null && sy in 70..260 && (di == null || sy > di), "systolic_bp")
                need(di != null && di in 40..160, "diastolic_bp")
            }
            if (heartRate.isNotBlank()) {
                val hr = heartRate.toIntOrNull()
                need(hr != null && hr in 30..220, "heart_rate")
            }
            // Choosing a glucose type without a value also starts these checks. Type index 3 uses
            // the 3 to 20 range, and every other type uses 20 to 700.
            if (glucose.isNotBlank() || glucoseType != null) {
                need(glucoseType != null && glucoseType in ProfileMapping.glucoseTypes.indices, "glucose_type")
                val range = if (glucoseType == 3) 3.0..20.0 else 20.0..700.0
                val g = glucose.toDoubleOrNull() ?: -1.0
                need(g in range, "glucose_value")
            }
            optDouble(cholesterol, 70.0..600.0, "total_cholesterol")
        }
    }

    fun toRequest(): HealthProfile {
        // Throws IllegalArgumentException on any invalid field, so the parsing and requireNotNull
        // calls below can expect filled values.
        require(invalidFields().isEmpty())
        // Optional answers read with answers[...] become null when unanswered. The smoker and
        // physically_active flags are true for any index above 0. irregular_pulse is sent only
        // when a heart rate was entered.
        return HealthProfile(
            age_years = age.toInt(),
            sex = requireNotNull(sex),
            education_level = requireNotNull(education),
            income_level = requireNotNull(income),
            height_cm = height.toDouble(),
            weight_kg = weight.toDouble(),
            high_bp = answers.getValue("high_bp"),
            high_chol = answers.getValue("high_chol"),
            physically_active = requireNotNull(activity) > 0,
            smoker = requireNotNull(smoking) > 0,
            heavy_alcohol = answers.getValue("heavy_alcohol"),
            has_healthcare = answers.getValue("has_healthcare"),
            cost_barrier = answers.getValue("cost_barrier"),
            stroke = answers.getValue("stroke"),
            diabetes = answers.getValue("diabetes"),
            smoking_status = ProfileMapping.smokingValues[requireNotNull(smoking)],
            activity_level = requireNotNull(activity),
            vegetables_daily = answers["vegetables_daily"],
            bp_medication = answers["bp_medication"],
            high_glucose_history = answers["high_glucose_history"],
            family_diabetes = family?.let { ProfileMapping.familyValues[it] },
            waist_cm = waist.toDoubleOrNull(),
            systolic_bp = systolic.toIntOrNull(),
            diastolic_bp = diastolic.toIntOrNull(),
            heart_rate = heartRate.toIntOrNull(),
            irregular_pulse = if (heartRate.isNotBlank()) irregular else null,
            glucose_value = glucose.toDoubleOrNull(),
            glucose_type = glucoseType?.let { ProfileMapping.glucoseTypes[it] },
            total_cholesterol = cholesterol.toDoubleOrNull(),
        )
    }

    companion object {
        /**
         * The first matching entry is taken as the latest, so the result depends on the order of
         * the log.
         */
        private fun latest(log: List<Measurement>, type: String): Measurement? =
            log.firstOrNull { it.type == type }

        /**
         * Whole numbers drop their decimal part, so 70.0 gives "70" while 70.5 stays "70.5". Null
         * gives an empty field.
         */
        private fun num(v: Double?): String = when {
            v == null -> ""
            v % 1.0 == 0.0 -> v.toInt().toString()
            else -> v.toString()
        }

        /**
         * For each field the newest log measurement wins over the last profile, and the user's age
         * and sex win over the profile's. With a previous profile the draft starts at
         * ProfileMapping.STEPS in quick mode, and without one it starts at step 0.
         */
        fun prefilled(last: HealthProfile?, log: List<Measurement>, user: User?): ProfileDraft {
            val answers = buildMap {
                // Nullable profile answers are added only when present, so missing ones stay
                // unanswered and invalidFields still asks for them if they are required.
                if (last != null) {
                    put("heavy_alcohol", last.heavy_alcohol)
                    put("high_bp", last.high_bp)
                    put("high_chol", last.high_chol)
                    put("diabetes", last.diabetes)
                    put("stroke", last.stroke)
                    put("has_healthcare", last.has_healthcare)
                    put("cost_barrier", last.cost_barrier)
                    last.vegetables_daily?.let { put("vegetables_daily", it) }
                    last.bp_medication?.let { put("bp_medication", it) }
                    last.high_glucose_history?.let { put("high_glucose_history", it) }
                }
            }
            // One blood pressure entry supplies both systolic and diastolic. Only when it is
            // absent do both come from the profile.
            val bp = latest(log, "blood_pressure")
            val gl = latest(log, "glucose")
            val hr = latest(log, "heart_rate")
            return ProfileDraft(
                age = (user?.age ?: last?.age_years)?.toString().orEmpty(),
                sex = user?.sex ?: last?.sex,
                education = last?.education_level,
                income = last?.income_level,
                height = num(last?.height_cm),
                weight = num(latest(log, "weight")?.value ?: last?.weight_kg),
                waist = num(latest(log, "waist")?.value ?: last?.waist_cm),
                smoking = last?.let {
                    // A stored status that is not in smokingValues (indexOf gives -1) or is absent
                    // falls back to the smoker flag, giving index 2 if it is true and 0 if not.
                    // Activity falls back in the same way.
                    val s = it.smoking_status?.let { st -> ProfileMapping.smokingValues.indexOf(st).takeIf { i -> i >= 0 } }
                    s ?: if (it.smoker) 2 else 0
                },
                activity = last?.let { it.activity_level ?: if (it.physically_active) 2 else 0 },
                family = last?.family_diabetes?.let { ProfileMapping.familyValues.indexOf(it).takeIf { i -> i >= 0 } },
                answers = answers,
                systolic = (bp?.systolic ?: last?.systolic_bp)?.toString().orEmpty(),
                diastolic = (bp?.diastolic ?: last?.diastolic_bp)?.toString().orEmpty(),
                heartRate = (hr?.value ?: last?.heart_rate?.toDouble())?.toInt()?.toString().orEmpty(),
                irregular = hr?.irregular ?: last?.irregular_pulse,
                glucose = num(gl?.value ?: last?.glucose_value),
                glucoseType = (gl?.glucose_type ?: last?.glucose_type)?.let { ProfileMapping.glucoseTypes.indexOf(it).takeIf { i -> i >= 0 } },
                cholesterol = num(latest(log, "cholesterol")?.value ?: last?.total_cholesterol),
                step = if (last != null) ProfileMapping.STEPS else 0,
                quick = last != null,
            )
        }
    }
}
