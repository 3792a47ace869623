/*
 * Checks the plan's progress rules and the health log's categories, then the failure path of a
 * check-in and the local cache. The rule tests build a HealthPlan whose check-ins are given as day
 * offsets from one fixed start date. Each case wraps that plan in a Progress seen on some later
 * day, so no result depends on the real clock. PlanRulesTest removes the plan from the fake server
 * mid-session so that a tick is refused. LocalCacheRulesTest runs the DAO and the repository
 * against a fresh in-memory Room database, which is closed after each test.
 */
package id.alsavan.app

import android.content.Context
import androidx.compose.ui.test.performClick
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import id.alsavan.app.core.AppModule
import id.alsavan.app.core.CacheRecord
import id.alsavan.app.core.LocalDatabase
import id.alsavan.app.core.SessionStore
import id.alsavan.app.core.TodoRecord
import id.alsavan.app.data.HealthPlan
import id.alsavan.app.data.PlanCheckin
import id.alsavan.app.data.PlanTask
import id.alsavan.app.data.StodiRepository
import id.alsavan.app.data.User
import id.alsavan.app.domain.ProfileDraft
import id.alsavan.app.ui.Progress
import id.alsavan.app.ui.bpCategory
import id.alsavan.app.ui.glucoseCategory
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Progress of the plan and the health log's categories: plain rules over fixed dates. */
class HealthPlanRulesTest {
    /**
     * Every check-in day and every "today" below is an offset from this date.
     */
    private val start: LocalDate = LocalDate.of(2024, 3, 4)
    /**
     * The list holds the walk's minutes per plan week; day 10 is week 2, so minutesToday() is
     * expected to be 25, the second entry.
     */
    private val walk = PlanTask("walk", "move", listOf(20, 25, 30, 30))
    /**
     * The size of this list is what a day's done tasks are measured against when deciding a good
     * day.
     */
    private val daily = listOf(walk, PlanTask("veg_half", "eat"), PlanTask("sleep", "habit"))

    /**
     * Each pair is a day offset and the task keys ticked that day, flattened into one PlanCheckin
     * per task with an ISO date. The weekly "weigh" task belongs to weeks 1 and 2. A startedOn
     * that is not a date exercises the fallback.
     */
    private fun plan(vararg checkins: Pair<Long, List<String>>, startedOn: String = start.toString()) = HealthPlan(
        1, startedOn, daily = daily, weekly = listOf(PlanTask("weigh", "check", weeks = listOf(1, 2))),
        checkins = checkins.flatMap { (day, tasks) -> tasks.map { PlanCheckin(start.plusDays(day).toString(), it) } },
    )

    /**
     * Progress of a plan with these check-ins, as seen on start plus day.
     */
    private fun on(day: Long, vararg checkins: Pair<Long, List<String>>) = Progress(plan(*checkins), start.plusDays(day))

    /** Two of the three daily tasks (60%) make a good day. */
    private val good = listOf("walk", "veg_half")

    @Test
    fun dayAndWeekFollowTheStartDate() {
        // Day 10 gives week 10 / 7 + 1 = 2, and that week starts on day 7.
        with(on(10)) {
            assertEquals(10, dayIndex)
            assertEquals(2, week)
            assertEquals(start.plusDays(7), weekStart)
            assertFalse(finished)
            assertEquals(25, minutesToday())
        }
        // By the same formula day 28 would be week 5, yet week is expected to stay at 4 while
        // finished turns true.
        with(on(28)) { assertTrue(finished); assertEquals(4, week) }
        // A day before the start clamps to day 0 of week 1.
        with(on(-3)) { assertEquals(0, dayIndex); assertEquals(1, week) }
        // An unreadable start date counts as today.
        with(Progress(plan(startedOn = "soon"), start.plusDays(40))) { assertEquals(0, dayIndex); assertFalse(finished) }
        // The weekly task counts for the whole week it was done in, not the next.
        with(on(9, 13L to listOf("weigh"))) { assertTrue(doneThisWeek("weigh")) }
        // Day 13 lies in week 2 (days 7 to 13), so the tick counts on day 9. Day 15 is in week 3
        // (days 14 to 20), so it does not.
        with(on(15, 13L to listOf("weigh"))) { assertFalse(doneThisWeek("weigh")) }
    }

    @Test
    fun goodDaysAndStreak() {
        // Days 0, 1, 2 and 4 are good, day 3 has only the walk (one of three), and day 5 has all
        // three tasks. Today, day 6, has nothing.
        val p = on(6, 0L to good, 1L to good, 2L to good, 3L to listOf("walk"), 4L to good, 5L to daily.map { it.key })
        assertTrue(p.goodDay(start.plusDays(4)))
        assertFalse(p.goodDay(start.plusDays(3)))
        assertEquals(1, p.doneCount(start.plusDays(3)))
        // Today is not done yet, so the streak counts from yesterday and stops at the day that wasn't good.
        assertEquals(2, p.streak)
        // When today is good it counts too: days 4, 5 and 6 make 3.
        assertEquals(3, on(6, 4L to good, 5L to good, 6L to good).streak)
        // Yesterday (day 5) was not good, so the earlier good day 4 is not reached.
        assertEquals(0, on(6, 4L to good).streak)
        // An empty daily list never makes a good day, even though nothing is left undone.
        assertFalse(Progress(plan().copy(daily = emptyList()), start).goodDay(start))
    }

    @Test
    fun badges() {
        // One tick of any task, here sleep, earns the first step.
        assertFalse(on(3).firstStep)
        assertTrue(on(3, 0L to listOf("sleep")).firstStep)
        val sixDays = (0L..5L).map { it to good }.toTypedArray()
        // Seen on day 10 the current streak is 0, since days 7 to 9 are empty. streak7 therefore
        // rests on a past run: six days fail and seven pass.
        assertFalse(on(10, *sixDays).streak7)
        assertTrue(on(10, *sixDays, 6L to good).streak7)
        // Five good days in a week make a full week; four don't.
        assertTrue(on(10, *sixDays.take(5).toTypedArray()).fullWeek)
        assertFalse(on(10, *sixDays.take(4).toTypedArray()).fullWeek)
        // Walking five days of week 3 (30 minutes) makes 150; five days of week 1 (20 minutes) don't.
        val week3 = (14L..18L).map { it to listOf("walk") }.toTypedArray()
        // Week 3's walk is 30 minutes, and 5 × 30 = 150.
        assertEquals(150, on(20, *week3).movedMinutes(3))
        assertTrue(on(20, *week3).active150)
        // Five walks in week 1 at 20 minutes make 100, under 150.
        assertFalse(on(20, *(0L..4L).map { it to listOf("walk") }.toTypedArray()).active150)
    }

    @Test
    fun bloodPressureCategories() {
        // The lower bound of each category is inclusive (120/79 is normal), and either number
        // alone can raise the category: 125/85 by the diastolic, 180/60 by the systolic.
        mapOf(
            (119 to 79) to "optimal", (120 to 79) to "normal", (130 to 84) to "high_normal", (125 to 85) to "high_normal",
            (135 to 92) to "grade_1", (160 to 70) to "grade_2", (150 to 110) to "grade_3", (180 to 60) to "grade_3",
        ).forEach { (bp, category) -> assertEquals("$bp", category, bpCategory(bp.first, bp.second)) }
    }

    @Test
    fun glucoseCategories() {
        // Each threshold value falls in the higher category (5.7, 6.5, 100, 126, 140, 200), while
        // a random reading of 150 only asks for a fasting test.
        listOf(
            Triple(4.0, "hba1c", "normal"), Triple(5.7, "hba1c", "prediabetes"), Triple(6.5, "hba1c", "diabetes_range"),
            Triple(69.0, "fasting", "low"), Triple(99.0, "fasting", "normal"), Triple(100.0, "fasting", "prediabetes"),
            Triple(126.0, "fasting", "diabetes_range"), Triple(139.0, "after_meal_2h", "normal"),
            Triple(140.0, "after_meal_2h", "prediabetes"), Triple(200.0, "after_meal_2h", "diabetes_range"),
            Triple(150.0, "random", "needs_fasting_test"), Triple(200.0, "random", "diabetes_range"),
        ).forEach { (value, kind, category) -> assertEquals("$value $kind", category, glucoseCategory(value, kind)) }
    }
}

/** A tick the server refuses is taken back and the failure shown. */
class PlanRulesTest : AppTest() {
    @Test
    fun failedCheckInRollsBackAndShowsTheError() {
        val token = signedIn()
        call("POST", "analyses", BP_PROFILE, token)
        call("POST", "plan", """{"time":"morning","knee":false,"meds":false,"budget":"low"}""", token)
        // The expected count is read from the fake server's stored plan, so "0/n" matches however
        // many daily tasks it made. The read locks on api, as every access to the fake server does
        // here.
        val n = synchronized(api) { api.plans.values.single().daily.size }
        launch()
        waitForTag("tab_plan").performClick()
        waitForText("0/$n")
        // The plan is gone from the server, so the check-in fails.
        synchronized(api) { api.plans.clear() }
        // By now the server no longer has the plan.
        tap("task_walk")
        waitForText(string(R.string.offline))
        // The counter is back at zero after the refused tick.
        waitForText("0/$n")
        assertEquals(404, synchronized(api) { api.requests.last { it.path.endsWith("/plan/checkins") }.status })
    }
}

/** The local cache in Room and the repository's typed access to it. */
@RunWith(RobolectricTestRunner::class)
class LocalCacheRulesTest {
    /**
     * A fresh database is built for each test instance, so no rows carry over between tests.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, LocalDatabase::class.java).build()
    private val dao = db.dao()

    /**
     * Closes the in-memory database after each test.
     */
    @After
    fun close() = db.close()

    @Test
    fun cacheRowsAreReplacedByKeyAndRemoved() = runBlocking {
        // Reading a key that was never written gives null.
        assertNull(dao.get("user"))
        dao.put(CacheRecord("user", "a"))
        dao.put(CacheRecord("plan", "p"))
        // A put with an existing key replaces that row and leaves the "plan" row alone.
        dao.put(CacheRecord("user", "b"))
        assertEquals(CacheRecord("user", "b"), dao.get("user"))
        dao.remove("user")
        // Removing a key that is not there does not throw.
        dao.remove("absent")
        assertNull(dao.get("user"))
        assertEquals("p", dao.get("plan")?.json)
    }

    @Test
    fun todosAreKeptPerAnalysisWeekAndPosition() = runBlocking {
        dao.putTodo(TodoRecord(1, 2, 0, true))
        dao.putTodo(TodoRecord(1, 2, 1, false))
        dao.putTodo(TodoRecord(1, 3, 0, true))
        dao.putTodo(TodoRecord(2, 2, 0, true))
        // Same analysis, week and position as the first row, so it overwrites that row's done
        // flag.
        dao.putTodo(TodoRecord(1, 2, 0, false))
        // Only rows for analysis 1 and week 2 come back: the week-3 row and the analysis-2 row are
        // left out.
        assertEquals(setOf(TodoRecord(1, 2, 0, false), TodoRecord(1, 2, 1, false)), dao.todos(1, 2).toSet())
        assertTrue(dao.todos(3, 1).isEmpty())
    }

    @Test
    fun repositoryCacheReadsBackWhatItWroteAndDropsWhatNoLongerDecodes() = runBlocking {
        val json = AppModule.json()
        // The repository is given the same db and dao, so its cache reads and writes land in this
        // in-memory database.
        val repo = StodiRepository(AppModule.api(OkHttpClient(), json), SessionStore(context), db, dao, json, context)
        val draft = ProfileDraft(step = 2, age = "45")
        repo.saveDraft(draft)
        assertEquals(draft, repo.draft())
        // saveDraft stores under the "draft" key, which the generic cached reader decodes back to
        // an equal draft.
        assertEquals(draft, repo.cached<ProfileDraft>("draft"))
        // writeCache stores raw text without checking it.
        repo.writeCache("user", "{not json")
        assertEquals("{not json", repo.readCache("user"))
        // Text that does not decode as a User gives null instead of throwing, and so does a
        // missing key.
        assertNull(repo.cached<User>("user"))
        assertNull(repo.cached<User>("absent"))
        // A damaged draft gives a fresh one.
        repo.writeCache("draft", "[]")
        assertEquals(ProfileDraft(), repo.draft())
    }
}
