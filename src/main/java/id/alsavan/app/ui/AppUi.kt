/*
 * Top-level Compose UI. AppUi collects the view model's state and keeps reminders scheduled. It
 * then shows loading, onboarding, sign-in or the signed-in shell, all inside Localized, which
 * replaces the context, configuration and resources with ones for the chosen language tag.
 * SignedIn owns the navigation controller, shows the bottom bar only while a tab route is on
 * screen, and maps each route to its screen with navigation lambdas. Messages draws failures, the
 * offline state and notices above the content. It decides from whether the sign-in screen was
 * showing if a session-expired notice or an unauthorised error is displayed.
 */
package id.alsavan.app.ui

import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.MonitorHeart
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import id.alsavan.app.R
import id.alsavan.app.core.scheduleReminders
import id.alsavan.app.domain.FailureKind
import id.alsavan.app.feature.AppViewModel
import id.alsavan.app.feature.Notice as NoticeKind
import id.alsavan.app.feature.UiState
import id.alsavan.app.ui.theme.Stodi
import java.util.Locale

/**
 * The order sets the order of items in the bar and must match tabTags position by position.
 */
private val tabs = listOf(
    Tab(Home, R.string.home, Icons.Outlined.Home, Icons.Filled.Home),
    Tab(Pantau, R.string.pantau_tab, Icons.Outlined.MonitorHeart, Icons.Filled.MonitorHeart),
    Tab(Plan, R.string.plan, Icons.Outlined.Flag, Icons.Filled.Flag),
    Tab(Profile, R.string.account, Icons.Outlined.Person, Icons.Filled.Person),
)

/**
 * Test tags are read by index from this list while iterating tabs, so both lists must keep the
 * same length and order.
 */
private val tabTags = listOf("tab_home", "tab_pantau", "tab_plan", "tab_profile")

/** Root of the app: loading, onboarding, sign-in or the signed-in navigation, in the chosen language. */
@Composable
fun AppUi(model: AppViewModel) {
    // Lifecycle-aware collection pauses reading the state flow while the activity is below the
    // started state.
    val state by model.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Runs once the saved session is restored, and again whenever the switch or the plan's time changes.
    LaunchedEffect(state.ready, state.reminders, state.plan?.reminder) {
        // The effect restarts on any key change but schedules only once ready is true; a null plan
        // reminder is passed on unchanged.
        if (state.ready) scheduleReminders(context, state.reminders, state.plan?.reminder)
    }
    // Everything below, including the messages panel, reads strings in the language of
    // state.locale.
    Localized(state.locale) {
        // The messages sit above the screen, so they never cover its header.
        Column(Modifier.fillMaxSize().background(Stodi.canvas).statusBarsPadding()) {
            Messages(state, model)
            Box(Modifier.weight(1f)) {
                // The branches are checked in order. For example, a state that is ready and
                // onboarded with no user shows sign-in, while ready without onboarding shows
                // onboarding whatever the user is.
                when {
                    !state.ready -> Loading()
                    !state.onboarded -> OnboardingScreen(state, model)
                    state.user == null -> AuthScreen(state, model)
                    else -> SignedIn(state, model)
                }
            }
        }
    }
}

/** Gives every screen below the resources of [tag], so stringResource re-reads on each change. */
@Composable
private fun Localized(tag: String, content: @Composable () -> Unit) {
    val base = LocalContext.current
    val baseConfiguration = LocalConfiguration.current
    // Copies the inherited configuration and overrides only its locale. For example, the tag "en"
    // gives an English locale with every other setting unchanged. The copy is rebuilt when either
    // key changes.
    val configuration = remember(baseConfiguration, tag) {
        Configuration(baseConfiguration).apply { setLocale(Locale.forLanguageTag(tag)) }
    }
    // A separate resources object comes from a configuration context, because the base context's
    // resources keep the device language.
    val resources = remember(base, configuration) { base.createConfigurationContext(configuration).resources }
    // Remembered so a new wrapper, and with it a new LocalContext value, appears only when the
    // base context or the resources change.
    val context = remember(base, resources) {
        // Keeps the activity as base, so starting activities from this context still works.
        object : ContextWrapper(base) {
            /**
             * Only getResources is overridden; every other call goes to the wrapped activity
             * context.
             */
            override fun getResources(): Resources = resources
        }
    }
    // stringResource reads LocalResources, other code LocalContext; both get the chosen language.
    CompositionLocalProvider(
        LocalContext provides context,
        LocalConfiguration provides configuration,
        LocalResources provides resources,
        content = content,
    )
}

@Composable
private fun Loading() {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(color = Stodi.primary)
        Text(stringResource(R.string.loading), color = Stodi.muted, modifier = Modifier.padding(top = 16.dp))
    }
}

@Composable
private fun SignedIn(state: UiState, model: AppViewModel) {
    val nav = rememberNavController()
    val entry by nav.currentBackStackEntryAsState()
    val destination = entry?.destination
    // The explicit type drops the Boolean that popBackStack returns, so back fits the () -> Unit
    // parameters of the screens.
    val back: () -> Unit = { nav.popBackStack() }
    val check = { nav.navigate(CheckRisk) }
    val chat = { nav.navigate(Chat) }
    // Switches to the Pantau tab the same way a bar click does. It pops to the start destination
    // while saving its state, avoids a duplicate top entry, and restores the tab's earlier stack.
    val pantau = {
        nav.navigate(Pantau) {
            popUpTo(nav.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }
    val results = { id: Long -> nav.navigate(Results(id)) }
    // A new analysis opens its results in place of the form.
    LaunchedEffect(state.analysisToOpen) {
        // Null means there is nothing to open. Clearing the value with consumedAnalysis also
        // restarts this effect, which then returns here.
        val id = state.analysisToOpen ?: return@LaunchedEffect
        // Popping CheckRisk inclusively means that going back from the results returns to the
        // screen that opened the form, not to the form itself.
        nav.navigate(Results(id)) { popUpTo<CheckRisk> { inclusive = true } }
        // Clearing the id after navigating stops the same results from being opened again when the
        // effect next runs.
        model.consumedAnalysis()
    }
    Scaffold(
        containerColor = Stodi.canvas,
        bottomBar = {
            if (tabs.any { tab -> destination?.hierarchy?.any { it.hasRoute(tab.route::class) } == true }) {
                NavigationBar(containerColor = Stodi.surface) {
                    tabs.forEachIndexed { index, tab ->
                        val selected = destination?.hierarchy?.any { it.hasRoute(tab.route::class) } == true
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                nav.navigate(tab.route) {
                                    // These are the same options as in pantau, so each tab keeps
                                    // its own saved stack across switches.
                                    popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(if (selected) tab.selectedIcon else tab.icon, null) },
                            label = { Text(stringResource(tab.label)) },
                            modifier = Modifier.testTag(tabTags[index]),
                        )
                    }
                }
            }
        },
    ) { padding ->
        NavHost(nav, startDestination = Home, modifier = Modifier.padding(padding)) {
            composable<Home> {
                // The home screen's chat entry clears any chosen scenario before navigating, so
                // the chat opens without one.
                HomeScreen(
                    state, model,
                    check = check,
                    results = results,
                    chat = { model.selectScenario(null); chat() },
                    emergency = { nav.navigate(Emergency) },
                )
            }
            composable<Pantau> { HealthLogScreen(state, model, check) }
            composable<Plan> { PlanScreen(state, model, check, chat, pantau) }
            composable<Profile> {
                ProfileScreen(state, model, history = { nav.navigate(History) }, editProfile = { nav.navigate(EditProfile) })
            }
            composable<CheckRisk> {
                // Keyed on Unit, so the draft is prefilled once each time the form enters
                // composition, not on every recomposition.
                LaunchedEffect(Unit) { prefillDraft(model) }
                RiskFormScreen(state, model, back)
            }
            // The analysis id is read from the typed Results route's argument.
            composable<Results> { backStackEntry ->
                val id = backStackEntry.toRoute<Results>().id
                ResultsScreen(state, model, id, back = back, check = check, chat = chat)
            }
            composable<History> { HistoryScreen(state, model, open = results, check = check, back = back) }
            composable<Chat> { ChatScreen(state, model, check = check, back = back) }
            composable<Emergency> { EmergencyScreen(back) }
            composable<EditProfile> { EditProfileScreen(state, model, back) }
        }
    }
}

/** Failures, the offline state and notices, each with its text; dismissed through acknowledge. */
@Composable
private fun Messages(state: UiState, model: AppViewModel) {
    // Remembered per model, so recompositions reuse the same action object.
    val acknowledge = remember(model) { AcknowledgeAction(model) }
    // A 401 that answers a sign-in attempt (made on the sign-in screen) shows the unauthorised
    // error; any other 401 means the session expired and shows that notice.
    val onSignIn = remember { mutableStateOf(false) }
    // Reads onSignIn as it stood before this composition's SideEffect updated it, and keeps the
    // result until the notice changes. For example, a SESSION_EXPIRED notice that arrives while
    // the sign-in screen is showing gives false, so that notice is hidden and the error is shown
    // instead.
    val expired = remember(state.notice) { !onSignIn.value && state.notice == NoticeKind.SESSION_EXPIRED }
    // Runs after every successful composition and records whether the sign-in screen is the one
    // being shown.
    SideEffect { onSignIn.value = state.ready && state.onboarded && state.user == null }
    val error = state.error?.takeUnless { expired }
    val notice = state.notice?.takeUnless { it == NoticeKind.SESSION_EXPIRED && !expired }
    // An OFFLINE error is folded into the offline banner rather than shown as a separate error
    // line.
    val offline = state.offline || error == FailureKind.OFFLINE
    // With no error, no notice and no offline state, the whole panel is left out.
    if (error == null && notice == null && !offline) return
    Column(
        Modifier
            .fillMaxWidth()
            .padding(12.dp)
            .background(Stodi.surface, RoundedCornerShape(16.dp))
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The offline banner comes first and appears whether the offline state came from the state
        // flag or from an error.
        if (offline) Notice(stringResource(R.string.offline), tone = Tone.Warning)
        if (error != null && error != FailureKind.OFFLINE) {
            val text = stringResource(errorText(error))
            // Messages for every server field are appended under the error text, one per line. For
            // example, one error with two field messages gives three lines.
            val fields = state.serverFields.values.flatten()
            Notice(if (fields.isEmpty()) text else (listOf(text) + fields).joinToString("\n"), tone = Tone.Danger)
        }
        if (notice != null) {
            // A session-expired notice is shown as a warning; SAVED and EMAIL_REQUESTED are shown
            // as successes.
            Notice(
                stringResource(noticeText(notice)),
                tone = if (notice == NoticeKind.SESSION_EXPIRED) Tone.Warning else Tone.Success,
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // Only a signed-in session can be refreshed; cached data stays shown meanwhile.
            if (offline && state.user != null) {
                // Retry is disabled while a request is busy, so a second refresh cannot be started
                // from here during the first.
                Quiet(stringResource(R.string.retry), enabled = !state.busy) { model.refresh() }
            }
            if (error != null || notice != null) {
                // A single dismiss button serves whichever of the error and the notice is showing.
                Quiet(stringResource(R.string.dismiss), modifier = Modifier.testTag("notice_dismiss")) { acknowledge() }
            }
        }
    }
}

/**
 * Each failure kind maps to a string resource; OFFLINE shares its text with the offline banner.
 */
private fun errorText(kind: FailureKind): Int = when (kind) {
    FailureKind.UNAUTHORIZED -> R.string.error_unauthorized
    FailureKind.VALIDATION -> R.string.error_validation
    FailureKind.RATE_LIMIT -> R.string.error_rate
    FailureKind.UNAVAILABLE -> R.string.error_unavailable
    FailureKind.OFFLINE -> R.string.offline
    FailureKind.OTHER -> R.string.error_other
}

private fun noticeText(notice: NoticeKind): Int = when (notice) {
    NoticeKind.SAVED -> R.string.saved
    NoticeKind.EMAIL_REQUESTED -> R.string.email_requested
    NoticeKind.SESSION_EXPIRED -> R.string.session_expired
}
