/*
 * Builds the wallpaper editor screen from a GlobeSurfaceView hosted through AndroidView and a
 * resizable bottom drawer. The view's gesture callbacks send scale, locked-region and recenter
 * events into MainViewModel. Settings and render pulses from the view model's state flow back into
 * the view through effects. The view is paused and resumed with the host lifecycle. The drawer
 * height is an Animatable in pixels: the snap state picks its animation target, header drags move
 * it directly, and releasing a drag settles it on a snap state. Applying a wallpaper freezes the
 * viewport on the UI thread first, then hands it to the view model in a coroutine.
 */
package com.dalvalor.app.ui

import android.app.WallpaperManager
import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalvalor.app.ui.components.SegmentedSelector
import com.dalvalor.app.ui.theme.TelemetryColors
import com.dalvalor.app.ui.theme.TelemetryMetrics
import kotlinx.coroutines.launch
import kotlin.math.min
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.dalvalor.app.data.model.SyncStatus
import com.dalvalor.app.ui.components.GlyphType
import com.dalvalor.app.ui.components.GlassIconButton
import com.dalvalor.app.ui.theme.TelemetryTheme
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.semantics.Role
import com.dalvalor.app.data.model.WallpaperDeliveryMode
import com.dalvalor.app.ui.components.CommandButton
import com.dalvalor.app.ui.components.TelemetryChip
import kotlin.math.max
import com.dalvalor.app.data.model.DalvaLorSettings
import com.dalvalor.app.ui.components.HairlineDivider
import com.dalvalor.app.ui.components.TelemetryGroup
import com.dalvalor.app.ui.components.TelemetrySectionHeader
import com.dalvalor.app.ui.components.TelemetryToggleRow
import com.dalvalor.app.ui.components.VernierSlider
import kotlin.math.roundToInt
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.Text
import com.dalvalor.app.data.model.CameraFocusMode
import kotlin.math.abs
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.ui.text.style.TextAlign
import com.dalvalor.app.data.model.SyncInterval
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import com.dalvalor.app.wallpaper.DalvaLorWallpaperService
import java.util.Locale

// Main screen: the globe surface with a telemetry HUD on top and a draggable
// control drawer at the bottom holding the control tabs.
@Composable
fun DalvaLorScreen(
    viewModel: MainViewModel,
    modifier: Modifier = Modifier
) {
    // Collection pauses while the lifecycle is below STARTED, so state changes made in the
    // background are only seen after the screen returns.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val renderer = viewModel.renderer
    // Keyed on context and renderer, so one view instance and one set of callbacks survive
    // recomposition; a new view is built only if either key changes. Scale updates during a
    // gesture go through setGlobeScale with false, and the final value arrives separately through
    // the commit callback.
    val surfaceView = remember(context, renderer) {
        GlobeSurfaceView(context, viewModel.renderer).apply {
            setOnScaleChanged { scale -> viewModel.setGlobeScale(scale, false) }
            setOnScaleCommit { scale -> viewModel.commitGlobeScale(scale) }
            setOnLockedRegionCommit { lat, lon -> viewModel.setLockedRegion(lat, lon) }
            setOnDoubleTapRecenter { viewModel.recenterOnSubsolar() }
        }
    }

    // Forwards resume and pause to the view. Disposal also pauses it, so the view is not left
    // running after the screen leaves composition or the lifecycle owner changes.
    DisposableEffect(lifecycleOwner, surfaceView) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> surfaceView.onResume()
                Lifecycle.Event.ON_PAUSE -> surfaceView.onPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            surfaceView.onPause()
        }
    }

    // Reruns only when the settings value changes by equality. The AndroidView update block below
    // also syncs on recomposition.
    LaunchedEffect(uiState.settings) {
        surfaceView.syncSettings(uiState.settings)
    }
    // Each new renderPulse value requests one dirty render; emitting the same value again does not
    // restart the effect.
    LaunchedEffect(uiState.renderPulse) {
        surfaceView.requestDirtyRender()
    }

    // Drawer state: snapState is the resting target, isDraggingSheet suppresses the snap animation
    // while a finger is down, and lastDragDeltaY keeps the last drag step, whose sign decides the
    // direction on release. Height 0 means fully collapsed.
    var snapState by remember { mutableStateOf(DrawerSnapState.COLLAPSED) }
    var activeTab by remember { mutableStateOf(ControlDeckTab.LAYERS) }
    var isDraggingSheet by remember { mutableStateOf(false) }
    var lastDragDeltaY by remember { mutableFloatStateOf(0f) }
    val sheetHeightPx = remember { Animatable(0f) }

    // The viewport and delivery mode are both read at tap time, before the coroutine starts. Later
    // globe gestures or settings changes therefore do not alter what gets applied.
    fun triggerPrimaryWallpaperAction() {
        val frozenViewport = surfaceView.captureAndFreezeViewportForApply()
        val deliveryMode = uiState.settings.deliveryMode
        scope.launch {
            viewModel.applyWallpaper(frozenViewport, deliveryMode, context)
        }
    }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(TelemetryColors.voidCanvas)
    ) {
        // Clamped to at least 1px so the ratios below never work from a zero height.
        val maxHeightPx = with(density) { maxHeight.toPx().coerceAtLeast(1f) }
        val minClearTopPx = with(density) { 86.dp.toPx() }
        // Expanded height is at most 86% of the screen and leaves 86dp clear at the top, unless
        // that would drop below 360px. For example, at 2000px high and 86dp ≈ 236px: min(1720,
        // 1764) = 1720. At 400px: min(344, 360) = 344.
        val expandedHeightPx = min(maxHeightPx * 0.86f, (maxHeightPx - minClearTopPx).coerceAtLeast(360f))
        // Half height is 56% of the screen, kept between min(expanded, 320dp) and expanded. The
        // lower bound never exceeds the upper, so coerceIn cannot throw. At 2000px with 320dp ≈
        // 880px, this gives 1120. At 400px, 224 is raised to 344, so half equals expanded.
        val halfHeightPx = (maxHeightPx * 0.56f).coerceIn(
            minimumValue = expandedHeightPx.coerceAtMost(with(density) { 320.dp.toPx() }),
            maximumValue = expandedHeightPx
        )

        // Moves the sheet to the height of the current snap state unless the user is dragging it.
        LaunchedEffect(snapState, halfHeightPx, expandedHeightPx) {
            // Skipped during a drag so it does not fight the finger; onDragEnd starts its own
            // settle animation. Any state other than COLLAPSED or EXPANDED falls to the half
            // height.
            if (!isDraggingSheet) {
                val target = when (snapState) {
                    DrawerSnapState.COLLAPSED -> 0f
                    DrawerSnapState.EXPANDED -> expandedHeightPx
                    else -> halfHeightPx
                }
                sheetHeightPx.animateTo(target)
            }
        }

        // The factory returns the remembered view instead of creating one, and update re-syncs
        // settings on each recomposition of this block.
        AndroidView(
            factory = { surfaceView },
            modifier = Modifier.fillMaxSize(),
            update = { view -> view.syncSettings(uiState.settings) }
        )

        // The HUD gets a recenter callback that also forces a dirty render, and the manual sync.
        TopTelemetryHud(
            uiState,
            {
                viewModel.recenterOnSubsolar()
                surfaceView.requestDirtyRender()
            },
            ManualSyncAction(viewModel),
            Modifier.align(Alignment.TopCenter)
        )

        // Requires both the collapsed target and a height under 8px. When collapsing from 1120px,
        // the compact header fades in only once the sheet has nearly finished shrinking.
        val isCollapsed = snapState == DrawerSnapState.COLLAPSED && sheetHeightPx.value < 8f
        AnimatedVisibility(
            visible = isCollapsed,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = fadeIn(animationSpec = tween(durationMillis = 180)) +
                expandVertically(
                    animationSpec = tween(durationMillis = 220, easing = FastOutSlowInEasing),
                    expandFrom = Alignment.Bottom
                ),
            exit = fadeOut(animationSpec = tween(durationMillis = 120)) +
                shrinkVertically(
                    animationSpec = tween(durationMillis = 160),
                    shrinkTowards = Alignment.Bottom
                )
        ) {
            // From the compact header, expanding goes to HALF rather than EXPANDED.
            ExpandedSheetHeader(
                snapState,
                uiState,
                ::triggerPrimaryWallpaperAction,
                { snapState = DrawerSnapState.HALF },
                { snapState = DrawerSnapState.COLLAPSED },
                Modifier.navigationBarsPadding()
            )
        }

        // snapState becomes COLLAPSED at once when collapsing, so the sheet stays composed while
        // its height animates down and disappears only at 1px or less.
        if (snapState != DrawerSnapState.COLLAPSED || sheetHeightPx.value > 1f) {
            val sheetShape = RoundedCornerShape(
                topStart = TelemetryMetrics.sheetCornerRadius,
                topEnd = TelemetryMetrics.sheetCornerRadius,
                bottomStart = 0.dp,
                bottomEnd = 0.dp
            )
            // pointerInput(Unit) never restarts its gesture block. These updated-state reads let
            // the drag handlers see the current heights after a resize or rotation.
            val currentHalfHeightPx by rememberUpdatedState(halfHeightPx)
            val currentExpandedHeightPx by rememberUpdatedState(expandedHeightPx)
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(with(density) { sheetHeightPx.value.coerceAtLeast(0f).toDp() })
                    .clip(sheetShape)
                    .background(
                        color = TelemetryColors.glassSurfaceElevated,
                        shape = sheetShape
                    )
                    .border(
                        width = TelemetryMetrics.hairlineStroke,
                        color = TelemetryColors.hairlineBorder,
                        shape = sheetShape
                    )
            ) {
                // Keeps touches on the sheet from reaching the globe underneath.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .pointerInput(Unit) { detectTapGestures { } }
                )
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    ExpandedSheetHeader(
                        snapState,
                        uiState,
                        ::triggerPrimaryWallpaperAction,
                        {
                            // The full header toggles between EXPANDED and HALF; from HALF it goes
                            // to EXPANDED.
                            snapState = if (snapState == DrawerSnapState.EXPANDED) {
                                DrawerSnapState.HALF
                            } else {
                                DrawerSnapState.EXPANDED
                            }
                        },
                        { snapState = DrawerSnapState.COLLAPSED },
                        // Dragging the header resizes the sheet and settles it on a snap state on release.
                        Modifier.pointerInput(Unit) {
                            detectVerticalDragGestures(
                                onDragStart = { isDraggingSheet = true },
                                onDragEnd = {
                                    isDraggingSheet = false
                                    val height = sheetHeightPx.value
                                    val target = when {
                                        // A negative delta means the finger last moved up, since
                                        // screen y grows downward. With half at 1120, release at
                                        // 1300 going up gives EXPANDED, and release at 900 going
                                        // up gives HALF.
                                        lastDragDeltaY < 0f ->
                                            if (height > currentHalfHeightPx) DrawerSnapState.EXPANDED else DrawerSnapState.HALF
                                        // Moving down: below the half height collapses, and at or
                                        // above it rests on HALF.
                                        lastDragDeltaY > 0f ->
                                            if (height < currentHalfHeightPx) DrawerSnapState.COLLAPSED else DrawerSnapState.HALF
                                        // With no last movement, the nearest band wins. With half
                                        // 1120 and expanded 1720, heights above 1420 expand, above
                                        // 560 go to HALF, and the rest collapse.
                                        height > (currentHalfHeightPx + currentExpandedHeightPx) / 2f -> DrawerSnapState.EXPANDED
                                        height > currentHalfHeightPx / 2f -> DrawerSnapState.HALF
                                        else -> DrawerSnapState.COLLAPSED
                                    }
                                    snapState = target
                                    scope.launch {
                                        // Launched in the composition scope because drag callbacks
                                        // cannot suspend. animateTo cancels any animation already
                                        // running on this Animatable.
                                        sheetHeightPx.animateTo(
                                            when (target) {
                                                DrawerSnapState.COLLAPSED -> 0f
                                                DrawerSnapState.EXPANDED -> currentExpandedHeightPx
                                                else -> currentHalfHeightPx
                                            }
                                        )
                                    }
                                },
                                onDragCancel = { isDraggingSheet = false },
                                onVerticalDrag = { change, dragAmount ->
                                    change.consume()
                                    lastDragDeltaY = dragAmount
                                    scope.launch {
                                        // Dragging up gives a negative amount, which raises the
                                        // height: at 1000px, a step of -30 gives 1030. The result
                                        // is clamped between 0 and the expanded height.
                                        sheetHeightPx.snapTo(
                                            (sheetHeightPx.value - dragAmount).coerceIn(0f, currentExpandedHeightPx)
                                        )
                                    }
                                }
                            )
                        }
                    )

                    // Each tab is paired with its label; selecting one replaces activeTab and
                    // swaps the content below.
                    Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                        SegmentedSelector(
                            ControlDeckTab.entries.map { it to it.label },
                            activeTab,
                            { activeTab = it },
                            TelemetryColors.primaryInk
                        )
                    }
                    Spacer(modifier = Modifier.height(4.dp))

                    // Each tab keeps its own scroll position.
                    val scrollState = key(activeTab) { rememberScrollState() }
                    // weight(1f) gives the scrolling column whatever height the header and
                    // selector leave. The bottom padding keeps the last controls above the
                    // navigation bar.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .verticalScroll(scrollState)
                            .navigationBarsPadding()
                            .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 28.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        when (activeTab) {
                            ControlDeckTab.LAYERS -> LayersTabContent(uiState, viewModel)
                            // The optics tab gets a callback that recenters and also forces a
                            // render.
                            ControlDeckTab.OPTICS -> OpticsTabContent(
                                uiState.settings,
                                viewModel,
                                {
                                    viewModel.recenterOnSubsolar()
                                    surfaceView.requestDirtyRender()
                                }
                            )
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from the composition's
                            // context even when it is not an Activity; the intent opens the system
                            // live wallpaper chooser.
                            ControlDeckTab.WALLPAPER -> WallpaperTabContent(
                                uiState,
                                viewModel,
                                {
                                    context.startActivity(
                                        Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    )
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

/*
 * Each state holder gets a one-line getter and setter, so reads and writes of value and floatValue
 * stay in one place. The current sheet offset and last drag delta then feed
 * resolveSheetSnapTarget, which maps a release position to a DrawerSnapState.
 */
// Reads and writes the Compose state behind the sheet, the control deck tab and the drag distance,
// and decides where the drawer snaps.

private fun uiStateOf(uiState: State<MainUiState>): MainUiState = uiState.value

private fun snapStateOf(snapState: MutableState<DrawerSnapState>): DrawerSnapState = snapState.value

private fun setSnapState(snapState: MutableState<DrawerSnapState>, value: DrawerSnapState) {
    snapState.value = value
}

private fun activeTabOf(activeTab: MutableState<ControlDeckTab>): ControlDeckTab = activeTab.value

private fun setActiveTab(activeTab: MutableState<ControlDeckTab>, value: ControlDeckTab) {
    activeTab.value = value
}

private fun isDraggingSheetOf(isDraggingSheet: MutableState<Boolean>): Boolean = isDraggingSheet.value

private fun setDraggingSheet(isDraggingSheet: MutableState<Boolean>, value: Boolean) {
    isDraggingSheet.value = value
}

/**
 * The drag delta is kept in a MutableFloatState and read through floatValue, so the Float is not
 * boxed.
 */
private fun lastDragDeltaYOf(lastDragDeltaY: MutableFloatState): Float = lastDragDeltaY.floatValue

private fun setLastDragDeltaY(lastDragDeltaY: MutableFloatState, value: Float) {
    lastDragDeltaY.floatValue = value
}

// A clear upward or downward drag picks the next state in that direction;
// otherwise the sheet snaps to the nearest of the three positions.
internal fun resolveSheetSnapTarget(
    currentPx: Float,
    lastDragDeltaY: Float,
    halfPx: Float,
    expandedPx: Float,
): DrawerSnapState {
    return when {
        // Deltas between -6 and 6 count as no clear direction. For example, with halfPx 400,
        // currentPx 300 and delta -10, 300 exceeds 288, so the sheet jumps to EXPANDED.
        lastDragDeltaY < -6f -> {
            if (currentPx > halfPx * 0.72f) DrawerSnapState.EXPANDED else DrawerSnapState.HALF
        }
        lastDragDeltaY > 6f -> {
            // With halfPx 400 and expandedPx 900 the cut is 676, so a downward release at 700
            // gives HALF and at 600 gives COLLAPSED.
            if (currentPx > (halfPx + expandedPx) * 0.52f) DrawerSnapState.HALF else DrawerSnapState.COLLAPSED
        }
        else -> {
            // COLLAPSED sits at offset zero, so its distance is the absolute offset.
            val collapsedDistance = abs(currentPx)
            val halfDistance = abs(currentPx - halfPx)
            val expandedDistance = abs(currentPx - expandedPx)
            when {
                // Because every test uses <=, ties go to COLLAPSED first, then HALF.
                collapsedDistance <= halfDistance && collapsedDistance <= expandedDistance -> DrawerSnapState.COLLAPSED
                halfDistance <= expandedDistance -> DrawerSnapState.HALF
                else -> DrawerSnapState.EXPANDED
            }
        }
    }
}

/*
 * Draws the top telemetry bar over a dark scrim from a single MainUiState. The state's sync status
 * is the shared input: it sets the status light color, the status label, the refresh button's tint
 * and accent, and whether the refresh glyph spins. Time and subsolar text come from the state
 * already formatted. Both buttons only pass clicks to the caller's callbacks. The only state kept
 * here is the infinite spin animation and the remembered gradient.
 */
// Top telemetry bar: the live label, sync status light, time and subsolar
// readout, and the recenter and refresh buttons.
@Composable
private fun TopTelemetryHud(
    uiState: MainUiState,
    onRecenterClick: () -> Unit,
    onRefreshClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val typography = TelemetryTheme.typography
    val syncStatus = uiState.settings.syncStatus
    // As a when expression this must cover every SyncStatus value, so a new status fails to
    // compile here and in the label mapping until both handle it.
    val ledColor = when (syncStatus) {
        SyncStatus.SYNCED -> TelemetryColors.signalSynced
        SyncStatus.SYNCING -> TelemetryColors.signalSolar
        SyncStatus.OFFLINE_CACHED -> TelemetryColors.signalOffline
        SyncStatus.IDLE -> TelemetryColors.secondaryInk
    }
    // The transition and animateFloat are called on every composition, whatever the status. The
    // remembered animation keeps the same slot across recompositions, and syncing only decides
    // whether its value is used.
    val syncSpinTransition = rememberInfiniteTransition(label = "syncSpin")
    // Makes one linear turn every 1050 ms, so at 525 ms the angle is 180. Restart jumps from 360
    // back to 0, and that jump does not show because both are the same angle.
    val liveRefreshRotation by syncSpinTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1050, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "refreshRotation",
    )
    // The refresh glyph only spins while a sync is running.
    val refreshRotation = if (syncStatus == SyncStatus.SYNCING) liveRefreshRotation else 0f
    // Only OFFLINE_CACHED and IDLE get labels that differ from their enum names, shown as CACHED
    // and STANDBY.
    val statusLabel = when (syncStatus) {
        SyncStatus.SYNCED -> "SYNCED"
        SyncStatus.SYNCING -> "SYNCING"
        SyncStatus.OFFLINE_CACHED -> "CACHED"
        SyncStatus.IDLE -> "STANDBY"
    }
    // With no keys, the gradient is built once and kept for the life of this composable. It fades
    // from most opaque at the top through a lighter stop at 65 percent to transparent at the
    // bottom, so the darkest part sits behind the system status bar.
    val scrimBrush = remember {
        Brush.verticalGradient(
            0f to Color(0xBD030508),
            0.65f to Color(0x45030508),
            1f to Color.Transparent,
        )
    }

    // The background comes before statusBarsPadding, so the scrim fills the area behind the system
    // bar while the content below is pushed under it. The last padding then adds inner spacing.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(scrimBrush)
            .statusBarsPadding()
            .padding(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 18.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the text column whatever width the spacer and buttons leave. Long text
        // is then cut off with an ellipsis instead of pushing the buttons off screen.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                BasicText(
                    text = "DALVALOR LIVE",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = typography.microLabelStrong.copy(
                        color = TelemetryColors.primaryInk,
                        fontSize = 13.sp,
                        letterSpacing = 1.8.sp,
                    ),
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The halo radius is 0.65 of the box's smaller side, more than half, so it
                    // draws past the 6 dp box. It comes to 3.9 dp, against 2.52 dp for the core.
                    Canvas(modifier = Modifier.size(6.dp)) {
                        drawCircle(color = ledColor.copy(alpha = 0.3f), radius = size.minDimension * 0.65f)
                        drawCircle(color = ledColor, radius = size.minDimension * 0.42f)
                    }
                    BasicText(
                        text = statusLabel,
                        maxLines = 1,
                        style = typography.microLabel.copy(
                            color = if (syncStatus == SyncStatus.IDLE) TelemetryColors.secondaryInk else ledColor,
                            fontSize = 10.sp,
                            letterSpacing = 1.1.sp,
                        ),
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Same two-circle marker at 5 dp: a 3.5 dp ring around a 1.4 dp core.
                Canvas(modifier = Modifier.size(5.dp)) {
                    drawCircle(color = TelemetryColors.steel.copy(alpha = 0.55f), radius = size.minDimension * 0.7f)
                    drawCircle(color = TelemetryColors.solarCyan, radius = size.minDimension * 0.28f)
                }
                // Both values are joined into one line, so on narrow screens the ellipsis cuts the
                // subsolar text first.
                BasicText(
                    text = "${uiState.utcTimeShortText}  ·  ${uiState.subsolarText}",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = typography.coordinateReadout.copy(
                        color = TelemetryColors.primaryInk.copy(alpha = 0.84f),
                        fontSize = 11.sp,
                    ),
                )
            }
        }
        Spacer(modifier = Modifier.width(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            GlassIconButton(
                glyph = GlyphType.RECENTER,
                tint = TelemetryColors.primaryInk,
                onClick = onRecenterClick,
            )
            // Turns the sync-status color while a sync is running. It gets an accent only when
            // showing cached data, and null otherwise.
            GlassIconButton(
                glyph = GlyphType.REFRESH,
                tint = if (syncStatus == SyncStatus.SYNCING) TelemetryColors.signalSolar else TelemetryColors.primaryInk,
                accentColor = if (syncStatus == SyncStatus.OFFLINE_CACHED) TelemetryColors.signalOffline else null,
                rotationDegrees = refreshRotation,
                onClick = onRefreshClick,
            )
        }
    }
}

/*
 * Draws the collapsed dock that sits above the navigation bar. The dock shows a count for each
 * hazard layer with a toggle, a wallpaper action button, and two ways to open the full controls.
 * All data comes in through MainUiState and its settings, and every user action goes back out
 * through the callbacks. The only state kept here is the upward drag distance on the handle. The
 * primary button's label, accent and enabled flag are recomputed from the delivery mode and the
 * static apply state on each recomposition.
 */
/**
 * onExpandControls is wired to both a tap on the handle and the Controls button. onDragUpExpand
 * fires only from the swipe gesture, so the caller can tell the two paths apart.
 */
@Composable
internal fun FloatingCollapsedDock(
    uiState: MainUiState,
    onToggleStorms: () -> Unit,
    onToggleFires: () -> Unit,
    onToggleQuakes: () -> Unit,
    onToggleVolcanoes: () -> Unit,
    onPrimaryWallpaperAction: () -> Unit,
    onExpandControls: () -> Unit,
    onDragUpExpand: () -> Unit,
) {
    val settings = uiState.settings
    val density = LocalDensity.current
    // The 18 dp threshold is converted with the current density, so it stays the same physical
    // distance; at density 2.0 it is 36 px.
    val swipeUpThresholdPx = with(density) { 18.dp.toPx() }
    // Holds only upward travel in pixels and survives recomposition. It is reset when a drag
    // starts, ends or is cancelled, and right after the expand callback fires.
    var dragAccumPx by remember { mutableFloatStateOf(0f) }
    val dockShape = RoundedCornerShape(TelemetryMetrics.dockCornerRadius)

    // True only in static snapshot mode while an apply is in progress. It disables the primary
    // button so it cannot be pressed again until the state changes.
    val isStaticApplying = settings.deliveryMode == WallpaperDeliveryMode.STATIC_SNAPSHOT &&
        uiState.staticApplyState == StaticApplyState.APPLYING
    // Outside static snapshot mode the label is always "Set Wallpaper". In that mode APPLIED and
    // APPLYING get their own text, while FAILED and any other state fall back to "Set Wallpaper".
    val primaryLabel = when {
        settings.deliveryMode != WallpaperDeliveryMode.STATIC_SNAPSHOT -> "Set Wallpaper"
        uiState.staticApplyState == StaticApplyState.APPLIED -> "Snapshot Applied"
        uiState.staticApplyState == StaticApplyState.APPLYING -> "Applying..."
        else -> "Set Wallpaper"
    }
    // FAILED changes only the accent, to the offline colour. Because the button stays enabled in
    // that state, the user can press it again. APPLYING keeps the normal primary ink.
    val primaryAccent = when {
        settings.deliveryMode != WallpaperDeliveryMode.STATIC_SNAPSHOT -> TelemetryColors.primaryInk
        uiState.staticApplyState == StaticApplyState.APPLIED -> TelemetryColors.signalSynced
        uiState.staticApplyState == StaticApplyState.FAILED -> TelemetryColors.signalOffline
        else -> TelemetryColors.primaryInk
    }

    // Navigation bar and outer padding are applied before clip, background and border, so the
    // glass surface is inset from the screen edges rather than drawn under them.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 12.dp)
            .padding(bottom = 10.dp)
            .clip(dockShape)
            .background(TelemetryColors.glassSurface, dockShape)
            .border(TelemetryMetrics.hairlineStroke, TelemetryColors.hairlineBorder, dockShape),
    ) {
        // Keeps touches on the dock background from reaching the content beneath it.
        Box(
            modifier = Modifier
                .matchParentSize()
                .pointerInput(Unit) {
                    // The loop never returns, so it keeps consuming every change of each pointer
                    // event for as long as this modifier stays attached.
                    awaitPointerEventScope {
                        while (true) {
                            awaitPointerEvent().changes.forEach { it.consume() }
                        }
                    }
                },
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 14.dp, top = 2.dp, end = 14.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Drag handle: an upward drag past the threshold expands the controls.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp)
                    .pointerInput(Unit) {
                        // An upward drag gives a negative dy, so subtracting dy adds upward
                        // travel, and max clamps any downward movement at zero. With a 36 px
                        // threshold, moves of dy -20 then -20 give 20 and then 40. Since 40 > 36,
                        // the controls expand and the count resets to 0.
                        detectVerticalDragGestures(
                            onDragStart = { dragAccumPx = 0f },
                            onDragEnd = {
                                if (dragAccumPx > swipeUpThresholdPx) onDragUpExpand()
                                dragAccumPx = 0f
                            },
                            onDragCancel = { dragAccumPx = 0f },
                            onVerticalDrag = { _, dy ->
                                dragAccumPx = max(0f, dragAccumPx - dy)
                                if (dragAccumPx > swipeUpThresholdPx) {
                                    // Resetting before the callback means a long continuous drag
                                    // must cover a full threshold again before it can fire a
                                    // second time.
                                    dragAccumPx = 0f
                                    onDragUpExpand()
                                }
                            },
                        )
                    }
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        role = Role.Button,
                        onClick = onExpandControls,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Only this small bar is visible; the surrounding 24 dp-high box gives the drag
                // and tap a larger target. The tap has no ripple because indication is null.
                Box(
                    modifier = Modifier
                        .width(36.dp)
                        .height(3.5.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(TelemetryColors.secondaryInk.copy(alpha = 0.6f)),
                )
            }
            // Each chip gets weight 1, so the four chips split the row width equally. The
            // arguments are passed by position: label, count, signal colour, enabled flag from
            // settings, and toggle callback.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TelemetryChip(
                    "Storms",
                    uiState.stormsCount,
                    TelemetryColors.signalStorm,
                    settings.stormsEnabled,
                    onToggleStorms,
                    Modifier.weight(1f),
                )
                TelemetryChip(
                    "Fires",
                    uiState.firesCount,
                    TelemetryColors.signalFire,
                    settings.wildfiresEnabled,
                    onToggleFires,
                    Modifier.weight(1f),
                )
                TelemetryChip(
                    "Quakes",
                    uiState.quakesCount,
                    TelemetryColors.signalQuake,
                    settings.earthquakesEnabled,
                    onToggleQuakes,
                    Modifier.weight(1f),
                )
                TelemetryChip(
                    "Volc",
                    uiState.volcanoesCount,
                    TelemetryColors.signalVolcano,
                    settings.volcanoesEnabled,
                    onToggleVolcanoes,
                    Modifier.weight(1f),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The primary button takes all width left after the Controls button, which sizes
                // to its own content.
                CommandButton(
                    label = primaryLabel,
                    onClick = onPrimaryWallpaperAction,
                    accent = primaryAccent,
                    enabled = !isStaticApplying,
                    primary = true,
                    glyph = GlyphType.WALLPAPER,
                    modifier = Modifier.weight(1f),
                )
                CommandButton(
                    label = "Controls",
                    onClick = onExpandControls,
                    primary = false,
                    glyph = GlyphType.SLIDERS,
                )
            }
        }
    }
}

/*
 * Draws the header of the expanded bottom sheet from a snap state and the main UI state, and turns
 * taps into caller-supplied callbacks; the only state it keeps is remembered interaction sources.
 * The delivery mode and the static apply state together decide the primary button's label, colors
 * and whether it is enabled. The same dragModifier is attached to the handle strip and to the
 * title column, so both can be dragged, and a tap on either calls onToggleFullHeight. Collapsing
 * goes through the separate chevron button instead.
 */
// Expanded sheet header: drag handle, title and action controls.
@Composable
private fun ExpandedSheetHeader(
    snapState: DrawerSnapState,
    uiState: MainUiState,
    onPrimaryWallpaperAction: () -> Unit,
    onToggleFullHeight: () -> Unit,
    onCollapse: () -> Unit,
    dragModifier: Modifier,
) {
    val typography = TelemetryTheme.typography
    val settings = uiState.settings

    // Both flags require STATIC_SNAPSHOT mode; in any other delivery mode the apply state is
    // ignored, so the button reads "Set Wallpaper" and stays enabled. For example, static mode
    // with APPLYING makes isApplyingStatic true and isAppliedStatic false.
    val isApplyingStatic = settings.deliveryMode == WallpaperDeliveryMode.STATIC_SNAPSHOT &&
        uiState.staticApplyState == StaticApplyState.APPLYING
    val isAppliedStatic = settings.deliveryMode == WallpaperDeliveryMode.STATIC_SNAPSHOT &&
        uiState.staticApplyState == StaticApplyState.APPLIED
    // The two flags compare the same apply state against different values, so at most one is true
    // and the order of these branches does not change the result.
    val primaryBtnLabel = when {
        isApplyingStatic -> "Applying..."
        isAppliedStatic -> "Applied"
        else -> "Set Wallpaper"
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Drag handle; tapping it toggles full height
        val handleInteractionSource = remember { MutableInteractionSource() }
        // The drag modifier is chained ahead of clickable on the same 22dp strip, so this one area
        // takes both drag gestures and taps; indication = null means a tap shows no ripple.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(22.dp)
                .then(dragModifier)
                .clickable(
                    interactionSource = handleInteractionSource,
                    indication = null,
                    role = Role.Button,
                    onClick = onToggleFullHeight
                ),
            contentAlignment = Alignment.Center,
        ) {
            // A purely visual pill, 38dp by 3.5dp, drawn in secondary ink at 65 percent alpha; it
            // has no input handling of its own.
            Box(
                modifier = Modifier
                    .width(38.dp)
                    .height(3.5.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(TelemetryColors.secondaryInk.copy(alpha = 0.65f)),
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Each clickable region gets its own remembered source, so pressing one region is not
            // reported as a press on another.
            val contentInteractionSource = remember { MutableInteractionSource() }
            // weight(1f) gives this column whatever width is left after the spacer and the button
            // row, which keeps the buttons at their natural size on the right.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .then(dragModifier)
                    .clickable(
                        interactionSource = contentInteractionSource,
                        indication = null,
                        role = Role.Button,
                        onClick = onToggleFullHeight
                    )
                    .padding(vertical = 2.dp),
                horizontalAlignment = Alignment.Start
            ) {
                BasicText(
                    text = "Instrument Deck",
                    style = typography.panelTitle,
                    maxLines = 1,
                )
                // Only HALF shows the expand hint; every other snap state shows the collapse hint.
                BasicText(
                    text = if (snapState == DrawerSnapState.HALF) "Drag up for full view · tap to expand"
                           else "Drag down to collapse",
                    style = typography.rowSubtitle.copy(fontSize = 11.sp),
                    maxLines = 1
                )
            }
            Spacer(Modifier.width(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The same shape is used for both clip and background, so the fill and the touch
                // area share the 10dp corners.
                val btnShape = RoundedCornerShape(TelemetryMetrics.controlCornerRadius)
                val btnInteractionSource = remember { MutableInteractionSource() }
                // While static applying is in progress, the click is disabled and the colors
                // switch to groupFill and mutedInk, so repeated taps cannot fire
                // onPrimaryWallpaperAction again. In the APPLIED state the button stays clickable.
                Box(
                    modifier = Modifier
                        .clip(btnShape)
                        .background(
                            color = if (isApplyingStatic) TelemetryColors.groupFill else TelemetryColors.titaniumFill,
                            shape = btnShape
                        )
                        .clickable(
                            interactionSource = btnInteractionSource,
                            indication = null,
                            enabled = !isApplyingStatic,
                            role = Role.Button,
                            onClick = onPrimaryWallpaperAction
                        )
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    BasicText(
                        text = primaryBtnLabel,
                        style = typography.telemetryValue.copy(
                            color = if (isApplyingStatic) TelemetryColors.mutedInk else TelemetryColors.titaniumInk,
                            fontSize = 12.sp
                        ),
                        maxLines = 1
                    )
                }
                // The chevron calls onCollapse, which is separate from the toggle that the handle
                // and title regions call.
                GlassIconButton(
                    glyph = GlyphType.CHEVRON_DOWN,
                    tint = TelemetryColors.primaryInk,
                    modifier = Modifier.size(34.dp),
                    onClick = onCollapse,
                )
            }
        }
    }
}

/*
 * Renders the Layers tab of the settings screen and the globe resolution picker as grouped
 * telemetry-style rows, toggles and sliders. Every control reads its current value from the
 * DalvaLorSettings held in MainUiState and reports changes back through a MainViewModel setter.
 * The controls keep no local state, so the new value appears only after the view model publishes
 * an updated state and the screen recomposes. Some toggles also reveal an animated sub-panel, and
 * the hazard rows show counts taken from the UI state rather than from settings.
 */
/**
 * Builds three sections in a fixed order: atmosphere, live hazards, then optics and surface. It
 * reads everything from uiState on each recomposition and sends every edit to viewModel.
 */
@Composable
private fun LayersTabContent(uiState: MainUiState, viewModel: MainViewModel) {
    // Every isOn, value and visibility flag below reads this one snapshot, so within a single
    // composition all controls agree on the same settings.
    val settings = uiState.settings

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // --- GROUP 1: ATMOSPHERE & CLOUDS ---
        TelemetrySectionHeader(title = "Atmosphere & Clouds")
        TelemetryGroup {
            TelemetryToggleRow(
                label = "Cloud Cover",
                subtitle = "Live global infrared & visible cloud layer",
                isOn = settings.cloudsEnabled,
                onToggle = clouds@{ value ->
                    viewModel.setCloudsEnabled(value)
                },
                signalColor = TelemetryColors.signalCloud,
                glyphType = GlyphType.CLOUD
            )
            // The cloud sub-panel is composed only while cloudsEnabled is true or while its exit
            // animation is still running. The exit timings (140 ms fade, 180 ms shrink) are
            // shorter than the enter timings (180 ms fade, 200 ms expand), so the panel closes
            // slightly faster than it opens.
            AnimatedVisibility(
                visible = settings.cloudsEnabled,
                enter = fadeIn(animationSpec = tween(180)) + expandVertically(animationSpec = tween(200)),
                exit = fadeOut(animationSpec = tween(140)) + shrinkVertically(animationSpec = tween(180))
            ) {
                CloudsSettingsContent(settings, viewModel)
            }
        }

        // --- GROUP 2: LIVE HAZARDS ---
        TelemetrySectionHeader(title = "Live Hazards", subtitle = "NASA EONET · USGS")
        TelemetryGroup {
            // badgeCount comes from uiState, not settings, so the number shown depends on loaded
            // hazard data and not on the toggle itself.
            TelemetryToggleRow(
                label = "Hurricanes & Storms",
                subtitle = "Active tropical & extratropical cyclones",
                isOn = settings.stormsEnabled,
                onToggle = storms@{ value ->
                    viewModel.setStormsEnabled(value)
                },
                signalColor = TelemetryColors.signalStorm,
                badgeCount = uiState.stormsCount,
                glyphType = GlyphType.STORM
            )
            HairlineDivider()
            TelemetryToggleRow(
                label = "Wildfires",
                subtitle = "Active thermal anomalies & fire clusters",
                isOn = settings.wildfiresEnabled,
                onToggle = fires@{ value ->
                    viewModel.setWildfiresEnabled(value)
                },
                signalColor = TelemetryColors.signalFire,
                badgeCount = uiState.firesCount,
                glyphType = GlyphType.FIRE
            )
            HairlineDivider()
            TelemetryToggleRow(
                label = "Earthquakes",
                subtitle = "USGS seismic events over past 24 hours",
                isOn = settings.earthquakesEnabled,
                onToggle = quakes@{ value ->
                    viewModel.setEarthquakesEnabled(value)
                },
                signalColor = TelemetryColors.signalQuake,
                badgeCount = uiState.quakesCount,
                glyphType = GlyphType.QUAKE
            )
            // This panel sits between the earthquake row and the next divider, so it expands
            // directly under the toggle that controls it and pushes the volcano row down.
            AnimatedVisibility(
                visible = settings.earthquakesEnabled,
                enter = fadeIn(animationSpec = tween(180)) + expandVertically(animationSpec = tween(200)),
                exit = fadeOut(animationSpec = tween(140)) + shrinkVertically(animationSpec = tween(180))
            ) {
                EarthquakesSettingsContent(settings, viewModel)
            }
            HairlineDivider()
            TelemetryToggleRow(
                label = "Volcanoes",
                subtitle = "Active volcanic unrest & eruption advisories",
                isOn = settings.volcanoesEnabled,
                onToggle = volcanoes@{ value ->
                    viewModel.setVolcanoesEnabled(value)
                },
                signalColor = TelemetryColors.signalVolcano,
                badgeCount = uiState.volcanoesCount,
                glyphType = GlyphType.VOLCANO
            )
        }

        // --- GROUP 3: OPTICS & SURFACE ---
        TelemetrySectionHeader(title = "Optics & Surface")
        TelemetryGroup {
            // The slider covers 0 to 1, and the label scales it to a percentage. For example, 0.35
            // becomes 35 after multiplying by 100 and rounding, which displays as "35%".
            VernierSlider(
                value = settings.nightBrightness,
                valueRange = 0f..1f,
                onValueChange = nightBrightnessChange@{ value ->
                    viewModel.setNightBrightness(value)
                },
                label = "Night Brightness",
                formattedValue = "${(settings.nightBrightness * 100).roundToInt()}%",
                signalColor = TelemetryColors.signalCloud,
                modifier = Modifier.padding(vertical = 10.dp)
            )
            HairlineDivider()
            // This range runs up to 2, so the percentage label can exceed 100. For example, 1.5
            // shows "150%" and the maximum 2.0 shows "200%".
            VernierSlider(
                value = settings.nightLightsIntensity,
                valueRange = 0f..2f,
                onValueChange = nightLightsChange@{ value ->
                    viewModel.setNightLightsIntensity(value)
                },
                label = "City Lights",
                formattedValue = "${(settings.nightLightsIntensity * 100).roundToInt()}%",
                signalColor = TelemetryColors.signalSolar,
                modifier = Modifier.padding(vertical = 10.dp)
            )
            HairlineDivider()
            TelemetryToggleRow(
                label = "Warm Grazing Sunlight",
                subtitle = "Subtle warm sunlight tint along the day-night horizon",
                isOn = settings.twilightGlowEnabled,
                onToggle = twilight@{ value ->
                    viewModel.setTwilightGlowEnabled(value)
                },
                signalColor = TelemetryColors.signalSolar,
                glyphType = GlyphType.SUN
            )
            HairlineDivider()
            TelemetryToggleRow(
                label = "15° Coordinate Grid",
                subtitle = "Orbital latitude and longitude reference lines",
                isOn = settings.graticuleEnabled,
                onToggle = graticule@{ value ->
                    viewModel.setGraticuleEnabled(value)
                },
                signalColor = TelemetryColors.secondaryInk,
                glyphType = GlyphType.GRID
            )
        }
    }
}

/** The cloud sub-panel: opacity, cloud shadows and high-resolution clouds. */
@Composable
private fun CloudsSettingsContent(settings: DalvaLorSettings, viewModel: MainViewModel) {
    Column {
        HairlineDivider()
        VernierSlider(
            value = settings.cloudOpacity,
            valueRange = 0f..1f,
            onValueChange = CloudOpacityChange(viewModel),
            label = "Cloud Opacity",
            formattedValue = "${(settings.cloudOpacity * 100).roundToInt()}%",
            signalColor = TelemetryColors.signalCloud,
            modifier = Modifier.padding(vertical = 10.dp)
        )
        HairlineDivider()
        TelemetryToggleRow(
            label = "Cloud Shadows",
            subtitle = "Soft shadows cast by clouds on the surface",
            isOn = settings.cloudShadowsEnabled,
            onToggle = CloudShadowsToggle(viewModel),
            signalColor = TelemetryColors.signalCloud
        )
        HairlineDivider()
        TelemetryToggleRow(
            label = "High-Res Clouds",
            subtitle = "Sharper cloud layer · Larger download",
            isOn = settings.highResClouds,
            onToggle = HighResCloudsToggle(viewModel),
            signalColor = TelemetryColors.signalCloud
        )
    }
}

/** The earthquake sub-panel: the minimum magnitude, snapped to its tiers. */
@Composable
private fun EarthquakesSettingsContent(settings: DalvaLorSettings, viewModel: MainViewModel) {
    SegmentedSelector(
        options = listOf(2.5f to "M2.5+", 4.0f to "M4.0+", 5.0f to "M5.0+"),
        selectedOption = closestQuakeTier(settings.minQuakeMagnitude),
        onOptionSelected = viewModel::setMinQuakeMagnitude,
        accentColor = TelemetryColors.signalQuake,
        modifier = Modifier.padding(bottom = 12.dp)
    )
}

/**
 * Both radio rows are driven by the single flag highResClouds. One row uses the flag and the
 * other uses its negation, so exactly one row is selected at any time.
 */
@Composable
private fun GlobeStyleSelector(settings: DalvaLorSettings, viewModel: MainViewModel) {
    TelemetryGroup {
        // High Resolution Is the Default
        VernierRadioRow(
            selected = settings.highResClouds,
            title = "High Resolution",
            description = "8K Blue Marble satellite gallery · Best visual quality",
            onClick = highResClick@{
                // setHighResClouds stores the flag and then re-syncs the clouds at that size.
                viewModel.setHighResClouds(true)
            }
        )
        HairlineDivider()

        // Low-Resolution Mode
        VernierRadioRow(
            selected = !settings.highResClouds,
            title = "Low Resolution (2k)",
            description = "High-speed wallpaper caching · Saves data and battery",
            onClick = lowResClick@{
                // This mirrors the high-resolution handler.
                viewModel.setHighResClouds(false)
            }
        )
    }
}

/*
 * Builds the optics tab of the settings screen: four camera-focus tiles in two rows, an aiming
 * panel for the locked view, a recenter button, two framing sliders and a parallax toggle. Every
 * control reads its value from the settings snapshot passed in and reports changes through a
 * view-model setter, with no local state. The screen therefore redraws from whatever settings the
 * caller supplies next. FocusModeTile draws one tile and highlights it when its mode matches
 * settings.cameraFocusMode.
 */
/**
 * Recentering is not handled here; onRecenter is handed unchanged to the button, so that logic
 * stays with the caller.
 */
@Composable
private fun OpticsTabContent(settings: DalvaLorSettings, viewModel: MainViewModel, onRecenter: () -> Unit) {
    val typography = TelemetryTheme.typography
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TelemetrySectionHeader("Camera Focus")
        TelemetryGroup {
            Column(modifier = Modifier.padding(vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // IntrinsicSize.Min height together with fillMaxHeight on each tile makes both
                // tiles in a row as tall as the taller one, so a subtitle that wraps does not
                // leave uneven tiles.
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                    // Each tile compares the mode against a single enum value, so at most one of
                    // the four tiles is highlighted. Follow Sun and Locked View use the solar
                    // accent, and the other two use the storm accent.
                    FocusModeTile("Follow Sun", "Track subsolar point", settings.cameraFocusMode == CameraFocusMode.LIVE_SUBSOLAR, TelemetryColors.signalSolar, { viewModel.setCameraFocusMode(CameraFocusMode.LIVE_SUBSOLAR) }, Modifier.weight(1f).fillMaxHeight())
                    FocusModeTile("Locked View", "Drag globe to aim", settings.cameraFocusMode == CameraFocusMode.LOCKED_REGION, TelemetryColors.signalSolar, { viewModel.setCameraFocusMode(CameraFocusMode.LOCKED_REGION) }, Modifier.weight(1f).fillMaxHeight())
                }
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                    FocusModeTile("Auto-Orbit", "Slow planetary sweep", settings.cameraFocusMode == CameraFocusMode.AUTO_ORBIT, TelemetryColors.signalStorm, { viewModel.setCameraFocusMode(CameraFocusMode.AUTO_ORBIT) }, Modifier.weight(1f).fillMaxHeight())
                    FocusModeTile("Local Meridian", "Device timezone longitude", settings.cameraFocusMode == CameraFocusMode.DEVICE_LONGITUDE, TelemetryColors.signalStorm, { viewModel.setCameraFocusMode(CameraFocusMode.DEVICE_LONGITUDE) }, Modifier.weight(1f).fillMaxHeight())
                }
                // Aiming help and the current aim point, shown only while the view is locked
                AnimatedVisibility(
                    visible = settings.cameraFocusMode == CameraFocusMode.LOCKED_REGION,
                    enter = fadeIn(tween(160)) + expandVertically(tween(180)),
                    exit = fadeOut(tween(120)) + shrinkVertically(tween(160)),
                ) {
                    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        Text("Drag Y 0° – 360° around the ring. Drag X 0° – 90° from equator to pole; top of ring = Northern Hemisphere, pole = North Pole.", style = typography.commandLabel, color = TelemetryColors.mutedInk)
                        // The coordinate line shows the stored locked view, so latitude 12.34
                        // and longitude 0 read "12.3° N, 0.0° E".
                        run {
                            val lat = settings.lockedLat.toDouble()
                            val lon = settings.lockedLon.toDouble()
                            // The number comes from abs and the letter from the sign, so latitude
                            // -33.87 reads "33.9° S". Zero counts as N or E.
                            Text(text = "${"%.1f".format(abs(lat))}° ${if (lat >= 0.0) "N" else "S"}, ${"%.1f".format(abs(lon))}° ${if (lon >= 0.0) "E" else "W"}", style = typography.coordinateReadout, color = TelemetryColors.signalSolar)
                        }
                    }
                }
                CommandButton(label = "Recenter on Sun", accent = TelemetryColors.signalSolar, glyph = GlyphType.RECENTER, onClick = onRecenter, modifier = Modifier.fillMaxWidth())
            }
        }
        TelemetrySectionHeader("Framing & Motion")
        TelemetryGroup {
            // The scale range 0.6 to 5.0 is shown as a rounded percentage, so 1.25 reads "125%"
            // and 0.6 reads "60%".
            VernierSlider(value = settings.globeScale, onValueChange = viewModel::setGlobeScale, valueRange = 0.6f..5.0f, label = "Globe Scale", formattedValue = "${(settings.globeScale * 100f).roundToInt()}%", signalColor = TelemetryColors.primaryInk, modifier = Modifier.padding(vertical = 10.dp))
            HairlineDivider()
            // The offset stays within ±0.35, and its readout comes from formatSignedPercent rather
            // than the plain percent template used for scale.
            VernierSlider(value = settings.verticalOffset, onValueChange = viewModel::setVerticalOffset, valueRange = -0.35f..0.35f, label = "Vertical Position", formattedValue = formatSignedPercent(settings.verticalOffset), signalColor = TelemetryColors.primaryInk, modifier = Modifier.padding(vertical = 10.dp))
            HairlineDivider()
            // The row receives the current flag and the setter reference directly, so what it
            // shows always follows settings.swipeParallaxEnabled.
            TelemetryToggleRow("Home Swipe Parallax", "Subtle yaw shift across launcher screens", settings.swipeParallaxEnabled, viewModel::setSwipeParallaxEnabled, signalColor = TelemetryColors.signalStorm)
        }
    }
}

/*
 * Renders one selectable tile for choosing a focus mode: the caller supplies `selected` and
 * `onClick`, and the tile animates its fill and border whenever `selected` changes while the title
 * text and dot switch colour at once.
 */
// Focus-mode tile: a bordered, clickable tile with an animated background and border,
// a title row with an accent dot, and a subtitle beneath it.
@Composable
private fun FocusModeTile(
    title: String,
    subtitle: String,
    selected: Boolean,
    accentColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val t = TelemetryTheme.typography
    // The same shape is passed to clip, background and border so the fill and hairline share
    // identical rounded corners.
    val shape = RoundedCornerShape(TelemetryMetrics.controlCornerRadius)
    // Selected fill is the accent at 14% alpha, so an opaque accent shows as a faint tint;
    // unselected falls back to the recessed track colour.
    val bg by animateColorAsState(
        if (selected) accentColor.copy(alpha = 0.14f) else TelemetryColors.recessedTrack,
        tween(150), label = "focusBg"
    )
    // The border follows the same 150 ms timing as the fill, so both settle together; the selected
    // border uses 48% alpha.
    val border by animateColorAsState(
        if (selected) accentColor.copy(alpha = 0.48f) else TelemetryColors.hairlineBorder,
        tween(150), label = "focusBorder"
    )
    // Padding comes after clickable, so taps anywhere in the tile, padding included, trigger
    // onClick.
    Column(
        modifier
            .defaultMinSize(minHeight = 62.dp)
            .clip(shape)
            .background(bg, shape)
            .border(TelemetryMetrics.hairlineStroke, border, shape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                role = Role.RadioButton,
                onClick = onClick
            )
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // With the 62 dp minimum height and SpaceBetween, extra height pushes this row to the top
        // and the subtitle to the bottom.
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Weight 1f lets the title take all width not used by the dot, so long titles
            // ellipsize instead of pushing the dot out.
            BasicText(
                text = title,
                modifier = Modifier.weight(1f),
                style = t.rowTitle.copy(
                    color = if (selected) TelemetryColors.primaryInk else TelemetryColors.secondaryInk,
                    fontSize = 13.sp
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // small indicator dot
            val dotColor = remember(selected, accentColor) {
                // Unlike the fill and border, this colour is not animated and changes in the same
                // frame that `selected` flips.
                if (selected) accentColor else TelemetryColors.hairlineBorder
            }
            Canvas(Modifier.size(6.dp)) {
                drawCircle(color = dotColor)
            }
        }
        // Keeps at least 4 dp between title row and subtitle when the tile is only as tall as its
        // content.
        Spacer(Modifier.height(4.dp))
        BasicText(
            text = subtitle,
            style = t.rowSubtitle.copy(fontSize = 11.sp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/*
 * Builds the wallpaper tab as one column with a delivery and power group, a data sync group and a
 * centred footer credit line. Every value shown is read from uiState and its settings, and every
 * user change goes straight to a MainViewModel setter instead of local state, so a selection or
 * toggle appears only once a later uiState carries the new value. The delivery mode picks which of
 * two animated detail panels is visible. onLaunchLiveWallpaper is not called here and is only
 * handed on to the live engine panel.
 */
@Composable
private fun WallpaperTabContent(
    uiState: MainUiState,
    viewModel: MainViewModel,
    onLaunchLiveWallpaper: () -> Unit
) {
    // Read once so the same typography object both styles the rows below and is passed into
    // PowerProfileSection.
    val typography = TelemetryTheme.typography
    // Short alias for the settings snapshot in this uiState, used by both groups below.
    val settings = uiState.settings

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {

        // Delivery & Power Controls Section
        TelemetrySectionHeader(title = "Delivery & Power")
        TelemetryGroup {
            Column(
                modifier = Modifier.padding(vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Static vs Live Delivery Selector
                SegmentedSelector(
                    options = listOf(
                        WallpaperDeliveryMode.LIVE_GL to "Live Engine",
                        WallpaperDeliveryMode.STATIC_SNAPSHOT to "Static Sync"
                    ),
                    selectedOption = settings.deliveryMode,
                    onOptionSelected = viewModel::setDeliveryMode,
                    accentColor = TelemetryColors.signalSynced
                )

                // The two panels use separate AnimatedVisibility blocks whose conditions cannot
                // both be true, so a mode change runs one exit and one enter at once. For example,
                // switching from LIVE_GL to STATIC_SNAPSHOT fades the live panel out over 120 ms
                // while it shrinks over 160 ms, and fades the static panel in over 160 ms while it
                // expands over 180 ms. Both may briefly take space in the column during that
                // overlap.
                AnimatedVisibility(
                    visible = settings.deliveryMode == WallpaperDeliveryMode.LIVE_GL,
                    enter = fadeIn(animationSpec = tween(160)) +
                            expandVertically(animationSpec = tween(180)),
                    exit = fadeOut(animationSpec = tween(120)) +
                            shrinkVertically(animationSpec = tween(160))
                ) {
                    // Gets the typography read above and the launch callback, but only the
                    // settings, not the full uiState.
                    PowerProfileSection(
                        settings = settings,
                        viewModel = viewModel,
                        typography = typography,
                        onLaunchLiveWallpaper = onLaunchLiveWallpaper
                    )
                }

                AnimatedVisibility(
                    visible = settings.deliveryMode == WallpaperDeliveryMode.STATIC_SNAPSHOT,
                    enter = fadeIn(animationSpec = tween(160)) +
                            expandVertically(animationSpec = tween(180)),
                    exit = fadeOut(animationSpec = tween(120)) +
                            shrinkVertically(animationSpec = tween(160))
                ) {
                    // Gets the whole uiState as well as its settings, unlike the live panel, but
                    // no typography or launch callback.
                    StaticWallpaperSection(
                        uiState = uiState,
                        settings = settings,
                        viewModel = viewModel
                    )
                }
            }
        }

        // Data Sync Preferences Section
        TelemetrySectionHeader(title = "Data Sync")
        TelemetryGroup {
            // Only top padding here; the spacing below comes from the status row's vertical
            // padding and the error text's bottom padding.
            Column(
                modifier = Modifier.padding(top = 10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Sync periods selector
                SegmentedSelector(
                    options = listOf(
                        SyncInterval.MIN_30 to "30m",
                        SyncInterval.HR_1 to "1h",
                        SyncInterval.HR_3 to "3h",
                        SyncInterval.HR_6 to "6h"
                    ),
                    selectedOption = settings.syncInterval,
                    onOptionSelected = viewModel::setSyncInterval,
                    accentColor = TelemetryColors.primaryInk
                )

                // The switch position comes from settings.wifiOnly, and a flip is passed to the
                // view model unchanged.
                TelemetryToggleRow(
                    label = "Wi-Fi Only",
                    subtitle = "Defer periodic cloud & hazard fetches on metered links",
                    isOn = settings.wifiOnly,
                    onToggle = viewModel::setWifiOnly,
                    signalColor = TelemetryColors.signalSynced,
                    glyphType = GlyphType.LOCK
                )

                // Separates the editable sync preferences above from the read-only status rows
                // below.
                HairlineDivider()

                // Sync status info rows
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BasicText(
                        text = "Last Sync",
                        style = typography.rowSubtitle
                    )
                    // Shows lastSyncText exactly as the state provides it; no formatting or
                    // fallback happens here.
                    BasicText(
                        text = uiState.lastSyncText,
                        style = typography.telemetryReadout.copy(color = TelemetryColors.secondaryInk)
                    )
                }

                // Both checks must hold: a status other than OFFLINE_CACHED hides the line even
                // with an error message, and OFFLINE_CACHED with a null or whitespace-only error
                // hides it too. For example, an error of "timeout" with status OFFLINE_CACHED
                // renders "Cached offline · timeout".
                if (!uiState.lastSyncError.isNullOrBlank() && settings.syncStatus == SyncStatus.OFFLINE_CACHED) {
                    // Long error messages are cut to two lines with an ellipsis so they cannot
                    // stretch the group.
                    BasicText(
                        text = "Cached offline · ${uiState.lastSyncError}",
                        modifier = Modifier.padding(bottom = 6.dp),
                        style = typography.rowSubtitle.copy(color = TelemetryColors.signalOffline),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }

        // Footer Info
        BasicText(
            text = "NASA EONET · USGS · NASA Blue/Black Marble · EUMETSAT",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp, bottom = 4.dp),
            style = typography.rowSubtitle.copy(
                color = TelemetryColors.mutedInk,
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            )
        )
    }
}

/*
 * Opens the system live wallpaper picker for DalvaLorWallpaperService, falling back to the
 * general chooser if the direct picker cannot start. Also formats numbers for display: magnitudes
 * snap to quake tiers, and fractions and coordinates become fixed-width signed strings.
 */
fun launchLiveWallpaperChooser(context: Context) {
    val component = ComponentName(context, DalvaLorWallpaperService::class.java)
    val direct = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
        putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component)
        // Starting an activity from a non-Activity context throws without NEW_TASK.
        if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    // If the direct picker is missing or refused, the general live wallpaper chooser opens
    // instead.
    try {
        context.startActivity(direct)
    } catch (e: ActivityNotFoundException) {
        launchFallbackWallpaperChooser(context)
    } catch (e: SecurityException) {
        launchFallbackWallpaperChooser(context)
    }
}

private fun launchFallbackWallpaperChooser(context: Context) {
    val fallback = Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER).apply {
        if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    // If this chooser is also unavailable, the failure is swallowed and nothing opens.
    runCatching { context.startActivity(fallback) }
}

/** Snap a magnitude to one of the quake tiers 2.5, 4.0 or 5.0. */
fun closestQuakeTier(magnitude: Float): Float = when {
    // Cutoffs are midpoints between tiers, so 4.2 gives 4.0 and 3.2 gives 2.5.
    magnitude >= 4.75f -> 5.0f
    magnitude >= 3.25f -> 4.0f
    else -> 2.5f
}

private fun formatSignedPercent(value: Float): String {
    // For example, 0.034 gives "+03%", and -0.004 rounds to 0, giving "00%".
    val pct = (value * 100f).roundToInt()
    return when {
        pct > 0 -> "+" + "%02d".format(Locale.US, pct) + "%"
        pct < 0 -> "-" + "%02d".format(Locale.US, abs(pct)) + "%"
        else -> "00%"
    }
}

fun formatSignedCoord(value: Float, positiveSuffix: String, negativeSuffix: String): String {
    val suffix = if (value >= 0f) positiveSuffix else negativeSuffix
    // For example, -33.86 gives "033.9°" plus negativeSuffix.
    return "%05.1f°".format(Locale.US, abs(value)) + suffix
}
