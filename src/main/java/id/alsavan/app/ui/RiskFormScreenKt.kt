package id.alsavan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Female
import androidx.compose.material.icons.outlined.Male
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import id.alsavan.app.R
import id.alsavan.app.domain.ProfileDraft
import id.alsavan.app.domain.ProfileMapping
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi

// Content of one step of the risk form; [update] stores the edited draft.
@Composable
private fun RiskFormStep(
    step: Int,
    draft: ProfileDraft,
    invalid: List<String>,
    model: AppViewModel,
    state: UiState,
    update: (ProfileDraft) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Steps 0–4 are the form pages; any other step value, negative ones included, shows the
        // review, whose callback jumps back to a step through the model.
        when (step) {
            // ── Dasar ───────────────────────────────────────────────────────
            0 -> {
                // Only digits survive and at most three are kept, so typing "4a57x" stores "457"
                // and "1234" stores "123"; a minus sign or decimal point can never be entered.
                Field(draft.age,
                    { update(draft.copy(age = it.filter(Char::isDigit).take(3))) },
                    stringResource(R.string.field_age_years),
                    invalid = "age_years" in invalid,
                    keyboard = KeyboardType.Number, suffix = stringResource(R.string.years),
                    modifier = Modifier.testTag("risk_age"))
                Label(stringResource(R.string.field_sex), "sex" in invalid)
                // Array order must match the stored codes: entry 0 goes with the female icon and
                // sex = 0, entry 1 with the male icon and sex = 1.
                val sex = stringArrayResource(R.array.sex)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    ChoiceCard(sex[0], draft.sex == 0,
                        Modifier.weight(1f).testTag("risk_sex_0"), Icons.Outlined.Female,
                        { update(draft.copy(sex = 0)) })
                    ChoiceCard(sex[1], draft.sex == 1,
                        Modifier.weight(1f).testTag("risk_sex_1"), Icons.Outlined.Male,
                        { update(draft.copy(sex = 1)) })
                }
                // Education is stored 1-based while the dropdown index is 0-based; picking the
                // third entry (index 2) stores 3, and a null draft value stays null, showing no
                // selection.
                Dropdown(stringResource(R.string.field_education_level),
                    stringArrayResource(R.array.education).toList(), draft.education?.minus(1),
                    invalid = "education_level" in invalid, modifier = Modifier.testTag("risk_education")) {
                    update(draft.copy(education = it + 1))
                }
                // Same 1-based shift as education: a stored income of 1 selects the first entry.
                Dropdown(stringResource(R.string.field_income_level),
                    stringArrayResource(R.array.income).toList(), draft.income?.minus(1),
                    invalid = "income_level" in invalid, modifier = Modifier.testTag("risk_income")) {
                    update(draft.copy(income = it + 1))
                }
            }

            // ── Ukuran tubuh ────────────────────────────────────────────────
            1 -> {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    // Equal weights give height and weight half the row each.
                    Box(Modifier.weight(1f)) {
                        Field(draft.height,
                            { update(draft.copy(height = decimal(it))) },
                            stringResource(R.string.height),
                            Modifier.testTag("risk_height"),
                            invalid = "height_cm" in invalid, keyboard = KeyboardType.Decimal, suffix = "cm")
                    }
                    Box(Modifier.weight(1f)) {
                        Field(draft.weight,
                            { update(draft.copy(weight = decimal(it))) },
                            stringResource(R.string.weight),
                            Modifier.testTag("risk_weight"),
                            invalid = "weight_kg" in invalid, keyboard = KeyboardType.Decimal, suffix = "kg")
                    }
                }
                Field(draft.waist,
                    { update(draft.copy(waist = decimal(it))) },
                    stringResource(R.string.field_waist),
                    invalid = "waist_cm" in invalid, keyboard = KeyboardType.Decimal, suffix = "cm",
                    helper = stringResource(R.string.waist_help), modifier = Modifier.testTag("risk_waist"))
                BmiCard(draft.bmi)
            }

            // ── Kebiasaan ───────────────────────────────────────────────────
            2 -> {
                Text(stringResource(R.string.habits_help), color = Stodi.body,
                    style = MaterialTheme.typography.bodyMedium)
                // Unlike education and income, smoking and activity store the dropdown index
                // unchanged, so the first entry is stored as 0.
                Dropdown(stringResource(R.string.field_smoking_status),
                    stringArrayResource(R.array.smoking).toList(), draft.smoking,
                    invalid = "smoking_status" in invalid, modifier = Modifier.testTag("risk_smoking")) {
                    update(draft.copy(smoking = it))
                }
                Dropdown(stringResource(R.string.field_activity_level),
                    stringArrayResource(R.array.activity).toList(), draft.activity,
                    invalid = "activity_level" in invalid, modifier = Modifier.testTag("risk_activity")) {
                    update(draft.copy(activity = it))
                }
                ProfileMapping.habitKeys.forEach { Question(it, draft, invalid, model) }
            }

            // ── Riwayat kesehatan ───────────────────────────────────────────
            3 -> {
                Text(stringResource(R.string.conditions_help), color = Stodi.body,
                    style = MaterialTheme.typography.bodyMedium)
                // The family-diabetes dropdown sits after the first five condition questions; with
                // fewer than five keys, every question shows above it and none below.
                ProfileMapping.conditionKeys.take(5).forEach { Question(it, draft, invalid, model) }
                Dropdown(stringResource(R.string.field_family_diabetes),
                    stringArrayResource(R.array.family_diabetes).toList(), draft.family,
                    invalid = "family_diabetes" in invalid, modifier = Modifier.testTag("risk_family")) {
                    update(draft.copy(family = it))
                }
                // Shows the condition questions from the sixth on, so each key appears exactly
                // once on this step.
                ProfileMapping.conditionKeys.drop(5).forEach { Question(it, draft, invalid, model) }
            }

            // ── Pengukuran ──────────────────────────────────────────────────
            4 -> Measurements(draft, invalid, update)

            // ── Tinjau ──────────────────────────────────────────────────────
            else -> Review(state, update,
                { model.setRiskStep(it) })
        }
    }
}
