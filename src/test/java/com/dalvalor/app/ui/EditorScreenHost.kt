package com.dalvalor.app.ui

import android.app.Application
import android.app.WallpaperManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.dalvalor.app.MainActivity
import com.dalvalor.app.data.EarthDataGraph
import com.dalvalor.app.data.model.SyncStatus
import com.dalvalor.app.work.WorkScheduler
import feeds.FeedServer
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import wallpaper.DeviceWallpaperManager

// The host the editor job tests share: MainActivity as the app joins it, in its own JVM (surefire
// forks one a test class, since Compose keeps the first test's choreographer for the process). A
// Compose test rule never idles on this screen (its spin animation keeps frames coming), so frames
// wait for the paused choreographer's clock, the main looper is advanced in small steps until a
// condition holds, and controls are pressed through their semantics actions.
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h820dp-xhdpi")
abstract class EditorScreenHost {
    protected val app: Application = ApplicationProvider.getApplicationContext()
    protected val store = EarthDataGraph.settingsStore(app)
    protected val feeds = FeedServer()
    private val activities = mutableMapOf<MainActivity, ActivityController<MainActivity>>()

    @Before
    fun startHost() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dalvalor.app.androidx-startup")
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        feeds.start()
    }

    @After
    fun stop() {
        activities.keys.toList().forEach { it.close() }
        feeds.close()
    }

    protected fun launchSynced(): Pair<MainActivity, MainViewModel> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get().also { activities[it] = controller }
        val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        settle("first sync") { viewModel.uiState.value.settings.syncStatus == SyncStatus.SYNCED && counts(viewModel.uiState.value).sum() > 0 }
        return activity to viewModel
    }

    protected fun MainActivity.close() = activities.remove(this)!!.pause().stop().destroy()

    protected fun settings() = runBlocking { store.getCurrentSettings() }

    protected fun counts(state: MainUiState) = listOf(state.stormsCount, state.firesCount, state.quakesCount, state.volcanoesCount)

    protected fun scheduled() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(WorkScheduler.PERIODIC_SYNC_WORK_NAME)
        .get(10, TimeUnit.SECONDS).map { TimeUnit.MILLISECONDS.toMinutes(it.periodicityInfo!!.repeatIntervalMillis) to it.constraints.requiredNetworkType }

    protected fun wallpaper() = Shadow.extract<DeviceWallpaperManager>(WallpaperManager.getInstance(app))

    protected fun frames(count: Int) = repeat(count) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    protected fun settle(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    protected inline fun <reified T> View.find(): T? =
        generateSequence(listOf(this)) { views -> views.flatMap { (it as? ViewGroup)?.children.orEmpty() }.ifEmpty { null } }
            .flatten().filterIsInstance<T>().firstOrNull()

    @OptIn(ExperimentalComposeUiApi::class)
    protected fun MainActivity.nodes(): List<SemanticsNode> {
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        // Empty until the window has attached the compose view.
        val root = window.decorView.find<ViewRootForTest>() ?: return emptyList()
        root.measureAndLayoutForTest()
        return root.semanticsOwner.rootSemanticsNode.all()
    }

    /** The first node showing the text, or described by it. */
    protected fun MainActivity.node(text: String): SemanticsNode? = nodes().firstOrNull { node ->
        text in node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    /** Presses the first clickable control showing the text, once it is shown. */
    protected fun MainActivity.click(text: String) {
        settle(text) { nodes().any { it.clickable(text) } }
        nodes().first { it.clickable(text) }.config[SemanticsActions.OnClick].action!!()
        frames(20)
    }

    protected fun SemanticsNode.clickable(text: String) = SemanticsActions.OnClick in config &&
        config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true

    /** Presses the HUD's refresh button: of its two icon buttons, which have no text, the right one. */
    protected fun MainActivity.pressRefresh() = nodes()
        .filter { SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config && it.boundsInWindow.top < window.decorView.height / 4 }
        .maxBy { it.boundsInWindow.left }.config[SemanticsActions.OnClick].action!!()
}
