// Local stand-in for the app's API server (not the real one): a plain chat assistant that builds
// its reply from the analysis' values, the asked scenario or the question's topic, in the user's
// language. Lines start with "# " (heading), "- " (bullet) or "1. " (step); others are paragraphs.
package stubs

import java.util.Locale

private class T(val id: String, val en: String, val zh: String) {
    fun of(lang: Int, vararg args: Any?): String =
        String.format(Locale.ROOT, when (lang) { 1 -> en; 2 -> zh; else -> id }, *args)
}

private fun lang(locale: String) = when { locale.startsWith("en") -> 1; locale.startsWith("zh") -> 2; else -> 0 }

private val summaryTitle = T("Ringkasan hasil cek risikomu", "Your risk check at a glance", "风险检查结果概要")
private val scenarioTitle = T("Skenario: %s", "Scenario: %s", "情景：%s")
private val askedTitle = T("Pertanyaanmu: \"%s\"", "Your question: \"%s\"", "你的问题：\"%s\"")
private val scenarioQuestion = T("Apa yang terjadi jika saya %s?", "What happens if I %s?", "如果我%s会怎样？")
private val riskLine = T("Risiko %s: %s%% (%s).", "Risk of %s: %s%% (%s).", "%s风险：%s%%（%s）。")
private val hasLine = T("Risiko %s tidak dihitung karena sudah dialami.", "Risk of %s: not estimated, already diagnosed.", "%s：已确诊，不再估算风险。")
private val effectLine = T("Jika kamu %s, risiko %s turun dari %s%% menjadi %s%%.", "If you %s, your %s risk goes from %s%% to %s%%.", "如果你%s，%s风险将从%s%%降至%s%%。")
private val notApplicable = T("Skenario ini tidak berlaku untuk hasilmu.", "This scenario does not apply to your result.", "此情景不适用于你的结果。")
private val numbersTitle = T("Angka kamu", "Your numbers", "你的指标")
private val stepsTitle = T("Langkah berikutnya", "Next steps", "下一步")
private val planLine = T("Rencana: %d tugas harian, %d check-in, mulai %s.", "Plan: %d daily tasks, %d check-ins, started %s.", "计划：每日%d项任务，已打卡%d次，开始于%s。")
private val recheck = T("Ulangi cek risiko dalam 4 minggu.", "Repeat the risk check in 4 weeks.", "4周后重新做风险检查。")
private val disclaimer = T("Ini bukan diagnosis; bicarakan hasilmu dengan tenaga kesehatan.", "This is not a diagnosis; discuss your results with a health professional.", "这不是诊断；请与医护人员讨论你的结果。")

private val outcomeNames = mapOf(
    "Stroke" to T("stroke", "stroke", "中风"),
    "Diabetes" to T("diabetes", "diabetes", "糖尿病"),
    "Stroke_Diabetes_Comorbidity" to T("stroke dan diabetes", "stroke with diabetes", "中风合并糖尿病"),
)

private val valueNames = mapOf(
    "bmi" to T("BMI", "BMI", "BMI"), "bp" to T("Tekanan darah", "Blood pressure", "血压"),
    "glucose" to T("Gula darah", "Blood glucose", "血糖"), "chol" to T("Kolesterol", "Cholesterol", "胆固醇"),
    "hr" to T("Denyut nadi", "Heart rate", "心率"), "waist" to T("Lingkar pinggang", "Waist", "腰围"),
)

/** Scenario or topic key → (what the person does, one step). */
private val topics = mapOf(
    "stop_smoking" to (T("berhenti merokok", "stop smoking", "戒烟") to
        T("Tentukan tanggal berhenti dan kurangi rokok tiap hari sampai saat itu.", "Pick a quit date and smoke less each day until then.", "定一个戒烟日，在此之前每天少抽一些。")),
    "become_active" to (T("mulai aktif bergerak", "become active", "开始规律运动") to
        T("Jalan kaki 10–30 menit sehari dan naikkan bertahap.", "Walk 10–30 minutes a day and build up slowly.", "每天步行10–30分钟，逐步增加。")),
    "bmi_below_30" to (T("menurunkan BMI di bawah 30", "bring your BMI below 30", "把BMI降到30以下") to
        T("Isi separuh piring dengan sayur dan kurangi minuman manis.", "Fill half your plate with vegetables and cut sweet drinks.", "半盘蔬菜，少喝含糖饮料。")),
    "no_high_bp" to (T("mengendalikan tekanan darah", "get your blood pressure under control", "控制血压") to
        T("Batasi garam dan ukur tekanan darah tiap minggu.", "Limit salt and measure your blood pressure every week.", "限盐并每周测量血压。")),
    "no_high_chol" to (T("menurunkan kolesterol", "lower your cholesterol", "降低胆固醇") to
        T("Kurangi gorengan dan cek kolesterol tiap tahun.", "Eat less fried food and check your cholesterol yearly.", "少吃油炸食品，每年检查胆固醇。")),
    "stop_heavy_alcohol" to (T("berhenti minum alkohol berlebihan", "stop heavy drinking", "停止过量饮酒") to
        T("Ganti minuman beralkohol dengan air putih atau teh tanpa gula.", "Swap alcoholic drinks for water or unsweetened tea.", "用白开水或无糖茶代替酒。")),
    "has_healthcare" to (T("punya jaminan kesehatan", "get health coverage", "获得医疗保障") to
        T("Daftar jaminan kesehatan agar pemeriksaan rutin terjangkau.", "Sign up for health coverage so regular check-ups are affordable.", "办理医疗保险，让定期检查负担得起。")),
    "no_cost_barrier" to (T("mengatasi hambatan biaya", "remove the cost barrier", "消除费用障碍") to
        T("Manfaatkan pemeriksaan gratis di puskesmas terdekat.", "Use free check-ups at your nearest community health centre.", "利用附近社区卫生中心的免费检查。")),
    "glucose" to (T("memeriksa gula darah", "check your blood glucose", "检查血糖") to
        T("Cek gula darah puasa dan catat hasilnya di log kesehatan.", "Test your fasting glucose and log the result.", "检测空腹血糖并记录在健康日志中。")),
    "plan" to (T("mengikuti rencana sehat", "follow your health plan", "执行健康计划") to
        T("Centang tugas harian rencanamu dan lihat kemajuan tiap minggu.", "Tick your plan's daily tasks and review your progress each week.", "每天勾选计划任务，每周查看进度。")),
)

private val keywords = listOf(
    "stop_smoking" to listOf("rokok", "smok", "cigar", "烟"),
    "no_high_bp" to listOf("tekanan", "tensi", "hipertensi", "blood pressure", "血压"),
    "no_high_chol" to listOf("kolesterol", "cholesterol", "胆固醇"),
    "glucose" to listOf("gula", "diabet", "glucose", "sugar", "血糖", "糖尿病"),
    "bmi_below_30" to listOf("berat", "bmi", "weight", "体重"),
    "become_active" to listOf("olahraga", "aktif", "jalan", "exercise", "active", "walk", "运动"),
    "stop_heavy_alcohol" to listOf("alkohol", "alcohol", "酒"),
    "plan" to listOf("rencana", "program", "plan", "计划"),
)

private fun pct(r: Double?) = String.format(Locale.ROOT, "%.1f", (r ?: 0.0) * 100)
private fun num(v: Double) = if (v % 1.0 == 0.0) v.toInt().toString() else String.format(Locale.ROOT, "%.1f", v)
private fun cat(c: String?) = c?.replace('_', ' ') ?: "–"

/** What the user message says when only a scenario was picked. */
fun scenarioQuestion(key: String, locale: String): String {
    val l = lang(locale)
    return scenarioQuestion.of(l, topics[key]?.first?.of(l) ?: key.replace('_', ' '))
}

fun assistantReply(a: Analysis, message: String?, scenarioKey: String?, locale: String, plan: HealthPlan?): String {
    val l = lang(locale)
    val asked = message?.lowercase()
    val topic = scenarioKey ?: asked?.let { q -> keywords.firstOrNull { (_, words) -> words.any { it in q } }?.first }
    val out = mutableListOf<String>()
    out += "# " + when {
        scenarioKey != null -> scenarioTitle.of(l, topics[scenarioKey]?.first?.of(l) ?: scenarioKey.replace('_', ' '))
        message != null -> askedTitle.of(l, message.take(60))
        else -> summaryTitle.of(l)
    }
    a.results.filter { it.outcome != "Stroke_Diabetes_Comorbidity" }.forEach { o ->
        val name = outcomeNames[o.outcome]?.of(l) ?: o.outcome
        out += if (o.already_has_condition) hasLine.of(l, name) else riskLine.of(l, name, pct(o.baseline_risk), cat(o.risk_level))
    }
    if (scenarioKey != null && scenarioKey in topics && scenarioKey != "glucose" && scenarioKey != "plan") {
        val effects = a.results.mapNotNull { o -> o.scenarios.firstOrNull { it.key == scenarioKey && it.status == "ok" }?.let { o to it } }
        if (effects.isEmpty()) out += notApplicable.of(l)
        effects.forEach { (o, s) ->
            out += "- " + effectLine.of(l, topics.getValue(scenarioKey).first.of(l),
                outcomeNames[o.outcome]?.of(l) ?: o.outcome, pct(s.baseline_risk), pct(s.scenario_risk))
        }
    }
    out += "# " + numbersTitle.of(l)
    val c = a.clinical
    c.bmi?.let { out += "- ${valueNames.getValue("bmi").of(l)}: ${num(it.value ?: 0.0)} (${cat(it.category)})" }
    c.blood_pressure?.let { out += "- ${valueNames.getValue("bp").of(l)}: ${it.systolic}/${it.diastolic} mmHg (${cat(it.category)})" }
    c.glucose?.let { out += "- ${valueNames.getValue("glucose").of(l)}: ${num(it.value ?: 0.0)}${if (it.type == "hba1c") "%" else " mg/dL"} (${cat(it.category)})" }
    c.cholesterol?.let { out += "- ${valueNames.getValue("chol").of(l)}: ${num(it.value ?: 0.0)} mg/dL (${cat(it.category)})" }
    c.heart_rate?.let { out += "- ${valueNames.getValue("hr").of(l)}: ${it.value} bpm (${cat(it.category)})" }
    c.waist?.let { out += "- ${valueNames.getValue("waist").of(l)}: ${num(it.value)} cm (≤ ${it.limit})" }
    c.findrisc.let { out += "- FINDRISC: ${it.score}/${it.max_score} (${cat(it.category)})" }
    if (plan != null && (topic == "plan" || scenarioKey == plan.focus)) out += "- " + planLine.of(l, plan.daily.size, plan.checkins.size, plan.started_on)
    out += "# " + stepsTitle.of(l)
    val ranked = a.results.flatMap { it.scenarios }.filter { it.status == "ok" }
        .sortedByDescending { it.priority_score_pct }.map { it.key }
    val steps = (listOfNotNull(topic) + ranked).distinct().mapNotNull { topics[it]?.second?.of(l) }.take(2) + recheck.of(l)
    steps.forEachIndexed { i, s -> out += "${i + 1}. $s" }
    out += disclaimer.of(l)
    return out.joinToString("\n")
}
