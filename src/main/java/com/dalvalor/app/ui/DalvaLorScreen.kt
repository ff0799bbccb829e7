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

        // The HUD gets two recenter callbacks; only the first also forces a dirty render.
        TopTelemetryHud(
            uiState,
            {
                viewModel.recenterOnSubsolar()
                surfaceView.requestDirtyRender()
            },
            { viewModel.recenterOnSubsolar() },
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
