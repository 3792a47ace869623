// Local stand-in for the app's API server (not the real one). It answers the calls of
// id.alsavan.app.data.StodiApi under http://127.0.0.1:PORT/api/v1/ and keeps everything in memory.
// Run alone with main(); tests create StubApi(), call start() and read the public store.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/** One registered account; password kept in plain text since this is a local stand-in. */
data class Account(
    val id: Long, var name: String, var email: String, var password: String, var emailVerified: Boolean,
    var locale: String, val createdAt: String, var phone: String? = null, var birthDate: String? = null,
    var sex: Int? = null, var city: String? = null,
) {
    fun toUser() = User(id, name, email, emailVerified, locale, createdAt, phone, birthDate, sex, city)
}

/** One request as it reached the server, with the status it got. */
data class Recorded(val method: String, val path: String, val query: String?, val body: String, val status: Int, val userId: Long?)

data class Report(val messageId: Long, val userId: Long, val reason: String, val note: String?)

private class Fail(val status: Int, message: String, val errors: Map<String, List<String>> = emptyMap()) : Exception(message)

class StubApi {
    // The store. Reads from another thread should hold the lock: synchronized(api) { … }.
    val accounts = linkedMapOf<Long, Account>()
    /** Bearer token → account id. */
    val tokens = linkedMapOf<String, Long>()
    /** Account id → readings, newest first. */
    val measurements = linkedMapOf<Long, MutableList<Measurement>>()
    /** Account id → analyses, newest first. */
    val analyses = linkedMapOf<Long, MutableList<Analysis>>()
    /** Analysis id → chat messages, oldest first. */
    val messages = linkedMapOf<Long, MutableList<Message>>()
    val reports = mutableListOf<Report>()
    /** Account id → the current plan. */
    val plans = linkedMapOf<Long, HealthPlan>()
    /** Every request in arrival order. */
    val requests = mutableListOf<Recorded>()
    val pageSize = 10

    private var lastId = 0L
    private var server: HttpServer? = null
    var port = 0; private set
    val baseUrl: String get() = "http://127.0.0.1:$port/api/v1/"

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    fun start(): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        s.start()
        server = s
        port = s.address.port
        return port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun nextId() = ++lastId
    private fun now() = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

    // ── Plumbing ──

    private class Call(val method: String, val path: List<String>, val query: Map<String, String>, val body: String, val token: String?) {
        var userId: Long? = null
    }

    private fun handle(ex: HttpExchange) {
        val raw = ex.requestURI.rawPath
        val body = ex.requestBody.readBytes().decodeToString()
        val query = ex.requestURI.rawQuery?.split('&')?.filter { '=' in it }
            ?.associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }.orEmpty()
        val token = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
        val call = Call(ex.requestMethod.uppercase(), raw.removePrefix("/api/v1/").trim('/').split('/'), query, body, token)
        val (status, text) = synchronized(this) {
            val result = try {
                if (!raw.startsWith("/api/v1/")) throw Fail(404, "Not found.")
                route(call)
            } catch (f: Fail) {
                f.status to json.encodeToString(ServerError.serializer(), ServerError(f.message ?: "", f.errors))
            } catch (e: Exception) {
                500 to json.encodeToString(ServerError.serializer(), ServerError("Server error: ${e.message}"))
            }
            requests += Recorded(call.method, raw, ex.requestURI.rawQuery, body, result.first, call.userId)
            result
        }
        val bytes = text?.encodeToByteArray()
        if (bytes != null) ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, if (bytes == null) -1 else bytes.size.toLong())
        bytes?.let { ex.responseBody.write(it) }
    }

    private fun <T> ok(serializer: KSerializer<T>, value: T, status: Int = 200): Pair<Int, String?> =
        status to json.encodeToString(Envelope.serializer(serializer), Envelope(value))

    private fun message(status: Int, text: String): Pair<Int, String?> =
        status to buildJsonObject { put("message", text) }.toString()

    private fun <T> Call.read(serializer: KSerializer<T>): T = try {
        json.decodeFromString(serializer, body)
    } catch (e: Exception) {
        throw Fail(422, "The given data was invalid.", mapOf("body" to listOf(e.message?.lineSequence()?.first() ?: "invalid JSON")))
    }

    private fun Call.account(): Account {
        val account = token?.let { tokens[it] }?.let { accounts[it] } ?: throw Fail(401, "Unauthenticated.")
        userId = account.id
        return account
    }

    private fun invalid(errors: Map<String, List<String>>) {
        if (errors.isNotEmpty()) throw Fail(422, errors.values.first().first(), errors)
    }

    private fun route(c: Call): Pair<Int, String?> {
        val p = c.path
        val id = p.getOrNull(1)?.toLongOrNull()
        return when {
            p == listOf("auth", "register") && c.method == "POST" -> register(c)
            p == listOf("auth", "login") && c.method == "POST" -> login(c)
            p == listOf("auth", "logout") && c.method == "POST" -> { c.account(); tokens.remove(c.token); 204 to null }
            p == listOf("auth", "forgot-password") && c.method == "POST" -> forgot(c)
            p == listOf("auth", "email", "verification-notification") && c.method == "POST" -> { c.account(); message(202, "Verification link sent.") }
            p == listOf("me") && c.method == "GET" -> ok(User.serializer(), c.account().toUser())
            p == listOf("me") && c.method == "PATCH" -> updateMe(c)
            p == listOf("me") && c.method == "DELETE" -> deleteMe(c)
            p == listOf("measurements") && c.method == "GET" ->
                ok(ListSerializer(Measurement.serializer()), measurements[c.account().id].orEmpty())
            p == listOf("measurements") && c.method == "POST" -> logMeasurement(c)
            p.size == 2 && p[0] == "measurements" && id != null && c.method == "DELETE" -> {
                val list = measurements[c.account().id]
                if (list == null || !list.removeIf { it.id == id }) throw Fail(404, "Measurement not found.")
                204 to null
            }
            p == listOf("analyses") && c.method == "POST" -> analyze(c)
            p == listOf("analyses") && c.method == "GET" -> history(c)
            p.size == 2 && p[0] == "analyses" && id != null && c.method == "GET" -> ok(Analysis.serializer(), ownAnalysis(c, id))
            p.size == 3 && p[0] == "analyses" && p[2] == "chat" && id != null && c.method == "GET" -> {
                ownAnalysis(c, id)
                ok(ListSerializer(Message.serializer()), messages[id].orEmpty())
            }
            p.size == 3 && p[0] == "analyses" && p[2] == "chat" && id != null && c.method == "POST" -> chat(c, id)
            p.size == 3 && p[0] == "chat-messages" && p[2] == "report" && id != null && c.method == "POST" -> report(c, id)
            p == listOf("plan") && c.method == "GET" -> ok(HealthPlan.serializer().nullable, plans[c.account().id])
            p == listOf("plan") && c.method == "POST" -> createPlan(c)
            p == listOf("plan", "checkins") && c.method == "POST" -> checkin(c)
            else -> throw Fail(404, "Not found.")
        }
    }

    // ── Accounts ──

    private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    /** The app's validPassword rule: 8+ characters with a letter and a digit. */
    private fun validPassword(password: String) =
        password.length >= 8 && password.any { it.isLetter() } && password.any { it.isDigit() }

    private fun issueToken(account: Account): String = ("${account.id}|" + UUID.randomUUID().toString().replace("-", "")).also { tokens[it] = account.id }

    private fun register(c: Call): Pair<Int, String?> {
        val r = c.read(AuthRequest.serializer())
        val email = r.email.trim().lowercase()
        invalid(buildMap {
            if (r.name.isNullOrBlank()) put("name", listOf("The name field is required."))
            when {
                !emailPattern.matches(email) -> put("email", listOf("The email must be a valid email address."))
                accounts.values.any { it.email == email } -> put("email", listOf("The email has already been taken."))
            }
            if (!validPassword(r.password)) put("password", listOf("The password must be at least 8 characters and contain a letter and a digit."))
            if (r.password_confirmation != r.password) put("password_confirmation", listOf("The password confirmation does not match."))
            if (r.consent != true) put("consent", listOf("The consent must be accepted."))
            if (r.device_name.isBlank()) put("device_name", listOf("The device name field is required."))
        })
        val account = Account(nextId(), r.name!!.trim(), email, r.password, false, r.locale ?: "id", now())
        accounts[account.id] = account
        c.userId = account.id
        return 201 to json.encodeToString(AuthResponse.serializer(), AuthResponse(issueToken(account), account.toUser()))
    }

    private fun login(c: Call): Pair<Int, String?> {
        val r = c.read(AuthRequest.serializer())
        val account = accounts.values.firstOrNull { it.email == r.email.trim().lowercase() && it.password == r.password }
            ?: throw Fail(422, "These credentials do not match our records.", mapOf("email" to listOf("These credentials do not match our records.")))
        c.userId = account.id
        return 200 to json.encodeToString(AuthResponse.serializer(), AuthResponse(issueToken(account), account.toUser()))
    }

    private fun forgot(c: Call): Pair<Int, String?> {
        val email = c.read(JsonObject.serializer())["email"]?.let { (it as? JsonPrimitive)?.contentOrNull }.orEmpty()
        if (!emailPattern.matches(email)) throw Fail(422, "The email must be a valid email address.", mapOf("email" to listOf("The email must be a valid email address.")))
        // Known or not, the answer is the same, so the endpoint does not reveal accounts.
        return message(200, "If the address is registered, a reset link has been sent.")
    }

    private fun updateMe(c: Call): Pair<Int, String?> {
        val account = c.account()
        val fields = c.read(JsonObject.serializer())
            .mapValues { (_, v) -> if (v is JsonNull) null else (v as? JsonPrimitive)?.contentOrNull?.trim()?.ifEmpty { null } }
        invalid(buildMap {
            if ("name" in fields && fields["name"] == null) put("name", listOf("The name field is required."))
            fields["phone"]?.let { if (!Regex("^\\+?[0-9 ()-]{6,30}$").matches(it)) put("phone", listOf("The phone format is invalid.")) }
            fields["birth_date"]?.let {
                val d = runCatching { LocalDate.parse(it) }.getOrNull()
                if (d == null || d.isAfter(LocalDate.now())) put("birth_date", listOf("The birth date must be a date before today."))
            }
            fields["sex"]?.let { if (it != "0" && it != "1") put("sex", listOf("The selected sex is invalid.")) }
            fields["locale"]?.let { if (it !in setOf("id", "en", "zh_CN")) put("locale", listOf("The selected locale is invalid.")) }
        })
        fields.forEach { (key, v) ->
            when (key) {
                "name" -> account.name = v!!
                "phone" -> account.phone = v
                "birth_date" -> account.birthDate = v
                "sex" -> account.sex = v?.toInt()
                "city" -> account.city = v
                "locale" -> account.locale = v ?: account.locale
            }
        }
        return ok(User.serializer(), account.toUser())
    }

    private fun deleteMe(c: Call): Pair<Int, String?> {
        val account = c.account()
        val password = c.read(JsonObject.serializer())["password"]?.let { (it as? JsonPrimitive)?.contentOrNull }
        if (password != account.password) throw Fail(422, "The password is incorrect.", mapOf("password" to listOf("The password is incorrect.")))
        accounts.remove(account.id)
        tokens.values.removeAll { it == account.id }
        measurements.remove(account.id)
        analyses.remove(account.id).orEmpty().forEach { messages.remove(it.id) }
        plans.remove(account.id)
        return 204 to null
    }

    // ── Measurements ──

    private fun checkReading(r: MeasurementRequest): Map<String, List<String>> = buildMap {
        fun bad(key: String) = put(key, listOf("The $key is invalid."))
        when (r.type) {
            "blood_pressure" -> {
                if (r.systolic == null || r.systolic !in 70..260 || (r.diastolic != null && r.systolic <= r.diastolic)) bad("systolic")
                if (r.diastolic == null || r.diastolic !in 40..160) bad("diastolic")
            }
            "glucose" -> {
                if (r.glucose_type !in listOf("fasting", "random", "after_meal_2h", "hba1c")) bad("glucose_type")
                val range = if (r.glucose_type == "hba1c") 3.0..20.0 else 20.0..700.0
                if (r.value == null || r.value !in range) bad("value")
            }
            "cholesterol" -> if (r.value == null || r.value !in 70.0..600.0) bad("value")
            "heart_rate" -> if (r.value == null || r.value !in 30.0..220.0) bad("value")
            "weight" -> if (r.value == null || r.value !in 20.0..350.0) bad("value")
            "waist" -> if (r.value == null || r.value !in 40.0..200.0) bad("value")
            else -> bad("type")
        }
    }

    private fun addReading(userId: Long, r: MeasurementRequest, fromAnalysis: Boolean): Measurement {
        val m = Measurement(
            nextId(), r.type,
            systolic = r.systolic.takeIf { r.type == "blood_pressure" }, diastolic = r.diastolic.takeIf { r.type == "blood_pressure" },
            value = r.value.takeIf { r.type != "blood_pressure" }, glucose_type = r.glucose_type.takeIf { r.type == "glucose" },
            irregular = if (r.type == "heart_rate") r.irregular ?: false else null,
            measured_at = now(), from_analysis = fromAnalysis,
        )
        measurements.getOrPut(userId) { mutableListOf() }.add(0, m)
        return m
    }

    private fun logMeasurement(c: Call): Pair<Int, String?> {
        val account = c.account()
        val r = c.read(MeasurementRequest.serializer())
        invalid(checkReading(r))
        return ok(Measurement.serializer(), addReading(account.id, r, false), 201)
    }

    // ── Analyses ──

    private fun checkProfile(p: HealthProfile): Map<String, List<String>> = buildMap {
        fun need(ok: Boolean, key: String) { if (!ok) put(key, listOf("The $key is invalid.")) }
        need(p.age_years in 18..120, "age_years")
        need(p.sex in 0..1, "sex")
        need(p.education_level in 1..6, "education_level")
        need(p.income_level in 1..8, "income_level")
        need(p.height_cm in 50.0..260.0, "height_cm")
        need(p.weight_kg in 20.0..350.0, "weight_kg")
        need(p.waist_cm == null || p.waist_cm in 40.0..200.0, "waist_cm")
        need(p.smoking_status == null || p.smoking_status in listOf("never", "former", "current"), "smoking_status")
        need(p.activity_level == null || p.activity_level in 0..3, "activity_level")
        need(p.family_diabetes == null || p.family_diabetes in listOf("none", "second_degree", "first_degree"), "family_diabetes")
        need((p.systolic_bp == null) == (p.diastolic_bp == null), "systolic_bp")
        need(p.systolic_bp == null || (p.systolic_bp in 70..260 && p.systolic_bp > (p.diastolic_bp ?: 0)), "systolic_bp")
        need(p.diastolic_bp == null || p.diastolic_bp in 40..160, "diastolic_bp")
        need(p.heart_rate == null || p.heart_rate in 30..220, "heart_rate")
        need(p.total_cholesterol == null || p.total_cholesterol in 70.0..600.0, "total_cholesterol")
        if (p.glucose_value != null || p.glucose_type != null) {
            need(p.glucose_type in listOf("fasting", "random", "after_meal_2h", "hba1c"), "glucose_type")
            val range = if (p.glucose_type == "hba1c") 3.0..20.0 else 20.0..700.0
            need(p.glucose_value != null && p.glucose_value in range, "glucose_value")
        }
    }

    private fun analyze(c: Call): Pair<Int, String?> {
        val account = c.account()
        val p = c.read(HealthProfile.serializer())
        invalid(checkProfile(p))
        val clinical = clinical(p)
        val flags = autoFlags(p, clinical)
        val results = outcomes(p, RiskFactors.of(p, clinical, flags))
        fun risk(key: String) = results.first { it.outcome == key }.baseline_risk
        val top = results.first { it.outcome == "Stroke_Diabetes_Comorbidity" }.scenarios.firstOrNull { it.status == "ok" }
            ?: results.flatMap { it.scenarios }.filter { it.status == "ok" }.maxByOrNull { it.priority_score_pct }
        val analysis = Analysis(
            nextId(), now(), clinical.bmi?.value, risk("Stroke_Diabetes_Comorbidity"), risk("Stroke"), risk("Diabetes"),
            top?.key, p, results, clinical, flags,
        )
        analyses.getOrPut(account.id) { mutableListOf() }.add(0, analysis)
        // The readings entered in the check also go into the health log.
        listOfNotNull(
            MeasurementRequest("weight", value = p.weight_kg),
            p.waist_cm?.let { MeasurementRequest("waist", value = it) },
            p.systolic_bp?.let { MeasurementRequest("blood_pressure", systolic = it, diastolic = p.diastolic_bp) },
            p.heart_rate?.let { MeasurementRequest("heart_rate", value = it.toDouble(), irregular = p.irregular_pulse ?: false) },
            p.glucose_value?.let { MeasurementRequest("glucose", value = it, glucose_type = p.glucose_type) },
            p.total_cholesterol?.let { MeasurementRequest("cholesterol", value = it) },
        ).forEach { addReading(account.id, it, true) }
        return ok(Analysis.serializer(), analysis, 201)
    }

    private fun history(c: Call): Pair<Int, String?> {
        val all = analyses[c.account().id].orEmpty()
        val page = (c.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val last = maxOf(1, (all.size + pageSize - 1) / pageSize)
        val items = all.drop((page - 1) * pageSize).take(pageSize)
        return 200 to json.encodeToString(AnalysisPage.serializer(), AnalysisPage(items, PageMeta(page, last, all.size)))
    }

    private fun ownAnalysis(c: Call, id: Long): Analysis =
        analyses[c.account().id].orEmpty().firstOrNull { it.id == id } ?: throw Fail(404, "Analysis not found.")

    // ── Chat ──

    private fun chat(c: Call, analysisId: Long): Pair<Int, String?> {
        val analysis = ownAnalysis(c, analysisId)
        val r = c.read(ChatRequest.serializer())
        val text = r.message?.trim()?.ifEmpty { null }
        val scenario = r.scenario_key?.trim()?.ifEmpty { null }
        if (text == null && scenario == null) throw Fail(422, "The message field is required.", mapOf("message" to listOf("The message field is required.")))
        val locale = accounts.getValue(c.userId!!).locale
        val question = Message(nextId(), "user", text ?: scenarioQuestion(scenario!!, locale), scenario, null, false, now())
        // "fallback" is the source the app labels as a rule-based answer, which this one is.
        val answer = Message(nextId(), "assistant", assistantReply(analysis, text, scenario, locale, plans[c.userId!!]), scenario, "fallback", false, now())
        messages.getOrPut(analysisId) { mutableListOf() }.addAll(listOf(question, answer))
        return ok(ListSerializer(Message.serializer()), listOf(question, answer))
    }

    private fun report(c: Call, messageId: Long): Pair<Int, String?> {
        val account = c.account()
        val owned = analyses[account.id].orEmpty().map { it.id }
        val list = owned.mapNotNull { messages[it] }.firstOrNull { l -> l.any { it.id == messageId } }
            ?: throw Fail(404, "Message not found.")
        val r = c.read(ReportRequest.serializer())
        if (r.reason !in setOf("incorrect", "harmful", "inappropriate", "other")) throw Fail(422, "The selected reason is invalid.", mapOf("reason" to listOf("The selected reason is invalid.")))
        val index = list.indexOfFirst { it.id == messageId }
        val updated = list[index].copy(reported = true)
        list[index] = updated
        reports += Report(messageId, account.id, r.reason, r.note)
        return ok(Message.serializer(), updated)
    }

    // ── Plan ──

    private fun createPlan(c: Call): Pair<Int, String?> {
        val account = c.account()
        val r = c.read(PlanRequest.serializer())
        invalid(buildMap {
            if (r.time !in setOf("morning", "evening")) put("time", listOf("The selected time is invalid."))
            if (r.budget !in setOf("low", "medium")) put("budget", listOf("The selected budget is invalid."))
        })
        val plan = buildPlan(nextId(), r, analyses[account.id]?.firstOrNull(), LocalDate.now())
        plans[account.id] = plan
        return ok(HealthPlan.serializer(), plan, 201)
    }

    private fun checkin(c: Call): Pair<Int, String?> {
        val account = c.account()
        val plan = plans[account.id] ?: throw Fail(404, "No plan.")
        val r = c.read(CheckinRequest.serializer())
        invalid(buildMap {
            if (runCatching { LocalDate.parse(r.day) }.isFailure) put("day", listOf("The day must be a date (yyyy-MM-dd)."))
            if ((plan.daily + plan.weekly).none { it.key == r.task }) put("task", listOf("The task is not part of the plan."))
        })
        val item = PlanCheckin(r.day, r.task)
        val checkins = if (r.done) (plan.checkins + item).distinct() else plan.checkins.filterNot { it == item }
        val updated = plan.copy(checkins = checkins)
        plans[account.id] = updated
        return ok(HealthPlan.serializer(), updated)
    }
}

/** Starts the stand-in alone and prints its base URL; it runs until the process is stopped. */
fun main() {
    val api = StubApi()
    api.start()
    println(api.baseUrl)
}
