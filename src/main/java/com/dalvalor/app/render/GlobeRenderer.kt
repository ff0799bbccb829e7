/*
 * Draws a textured, lit globe with stars, clouds, an atmosphere rim and animated hazard markers
 * through OpenGL ES 3, as the renderer of a GLSurfaceView. Other threads hand in settings, hazard
 * lists, drag and swipe input and the animation phase through volatile fields and a lock.
 * renderFrame reads that state once at the start of each frame, reloads textures or hazard
 * geometry when flagged, advances the clock, refreshes the sun position, eases the camera toward
 * the target of the focus mode, rebuilds the matrices and then issues the draw passes.
 * onSurfaceCreated must run first: it probes device limits, creates geometry, programs and texture
 * names, and only then sets glInitialized, which renderFrame and release both check. Textures come
 * from a cache file when one exists and otherwise from bundled assets, and a per-slot stamp of the
 * file's time and size decides whether a later reload request uploads again.
 */
package com.dalvalor.app.render

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.opengl.GLES30
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.opengl.Matrix
import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.dalvalor.app.data.model.CameraFocusMode
import com.dalvalor.app.data.model.DalvaLorSettings
import com.dalvalor.app.data.model.HazardEvent
import com.dalvalor.app.data.model.filterForDisplay
import java.io.File
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Modern OpenGL ES 3 renderer for the DalvaLor living globe.
 *
 * Rendering pipeline per frame (draw order):
 *   1. Star particle cloud            — depth read/write disabled, additive blend.
 *   2. Earth body                     — realistic day/night shader, backface culled.
 *   3. Graticule                      — subtle guide lines, depth-tested but no write.
 *   4. Cloud shell                    — slightly larger radius, alpha blend.
 *   5. Atmosphere limb glow           — slightly larger radius, additive blend.
 *   6. Hazard markers                 — alpha blend, wildfires in a second additive pass.
 *
 * Thread model
 * ------------
 *  • [onSurfaceCreated]/[onSurfaceChanged]/[renderFrame] all run on the
 *    GLSurfaceView GL thread.
 *  • [updateSettings], [updateHazards], [setInteractiveCamera] and
 *    [setParallaxOffset] may be called from any thread. They publish
 *    volatile/synchronized state consumed at frame start.
 *  • Matrices, GL handles and the smoothed camera are touched only on the
 *    GL thread; cross-thread state goes through volatile fields or the state lock.
 */
class GlobeRenderer(context: Context) : GLSurfaceView.Renderer {

    /**
     * Tuning constants shared by the camera, the shell radii, texture sizing and the solar
     * refresh; all are read on the GL thread.
     */
    private companion object {
        /**
         * Tag for every Log call in this renderer.
         */
        const val LOG_TAG = "DalvaLorGL"
        /**
         * Subdirectory of filesDir that is searched for cached texture files; only the clouds slot
         * names a file here.
         */
        const val CACHE_DIR_NAME = "dalvalor_cache"

        // ---- Camera / projection --------------------------------------------
        const val CAMERA_DISTANCE = 3.6f
        /**
         * The camera sits 3.6 units from the centre, so the nearest shell point (radius 1.032) is
         * about 2.57 away, far outside the 0.2 near plane; the star layer is placed at radius 40
         * around the camera, inside the 80 far plane.
         */
        const val NEAR_PLANE = 0.2f
        const val FAR_PLANE = 80.0f
        /**
         * Tangent of the half-angle the unit sphere subtends from a camera
         * CAMERA_DISTANCE away: tan(asin(1 / d)) = 1 / sqrt(d² - 1).
         */
        val TAN_HALF_GLOBE_ANGLE =
            1.0f / sqrt(
                (CAMERA_DISTANCE * CAMERA_DISTANCE - 1.0f).toDouble(),
            ).toFloat()
        /** Upper bound on tan(fovY / 2). */
        const val MAX_TAN_HALF_FOV_Y = 1.428f
        /** Lower bound on tan(fovY / 2). */
        const val MIN_TAN_HALF_FOV_Y = 0.04f

        /**
         * Shells nest as graticule 1.003 < clouds 1.008 < hazards 1.015 < atmosphere 1.032, each
         * just above the unit-radius Earth, so on the near side they win the depth test against
         * the surface written by the Earth pass.
         */
        const val CLOUD_RADIUS = 1.008f
        /** Radius at which hazard markers are placed, just above the surface. */
        const val HAZARD_RADIUS = 1.015f
        const val GRATICULE_RADIUS = 1.003f
        /** Outer shell carrying the limb glow. */
        const val ATMOSPHERE_RADIUS = 1.032f

        /** Anisotropic filtering target; never above device maximum. */
        const val MAX_ANISOTROPY_TARGET = 8.0f

        /** Below this total RAM, day map is capped to 4K. */
        const val MIN_RAM_BYTES_FOR_8K = 6L * 1024 * 1024 * 1024

        /**
         * Enum values for the anisotropic filtering extension; they are only passed to GL after
         * onSurfaceCreated finds the extension name in GL_EXTENSIONS.
         */
        const val GL_TEXTURE_MAX_ANISOTROPY_EXT = 0x84FE
        const val GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT = 0x84FF

        /**
         * Slot indices serve three roles: index into texIds and texStamps, and texture unit number
         * in drawEarthPass, so day is unit 0, night 1, specular 2, clouds 3.
         */
        const val TEX_DAY = 0
        const val TEX_NIGHT = 1
        const val TEX_SPECULAR = 2
        const val TEX_CLOUDS = 3
        const val TEXTURE_COUNT = 4

        /**
         * The sun moves about a quarter degree per minute, so refreshing once a second is far
         * finer than a pixel at these zoom levels.
         */
        const val SOLAR_UPDATE_INTERVAL_MS = 1000L
    }

    /**
     * The application context is kept so the renderer does not hold on to whichever context
     * created it.
     */
    private val appContext = context.applicationContext
    /**
     * Only loadTextureSlot reads from this directory; nothing here writes to it.
     */
    private val cacheDir: File = File(appContext.filesDir, CACHE_DIR_NAME)
    /**
     * Guards rawHazards, filteredHazards and hazardsDirty together so the list and its dirty flag
     * always change as one unit across threads.
     */
    private val hazardLock = Any()

    /** Identifies the source of the texture uploaded into a slot. */
    private data class TextureStamp(
        val fromCache: Boolean,
        val lastModified: Long,
        val length: Long,
    )

    // --- State shared with UI/preview threads -----------------------------
    @Volatile
    private var latestSettings: DalvaLorSettings = DalvaLorSettings()
    /**
     * Set by markTexturesDirty from any thread, cleared by the GL thread just before it reloads.
     */
    @Volatile
    private var texturesDirty: Boolean = false
    private var hazardsDirty: Boolean = false
    /** Full incoming hazard set, before per-type filtering. */
    private var rawHazards: List<HazardEvent> = emptyList()
    /** Precomputed subset honoring per-type toggles for marker upload. */
    private var filteredHazards: List<HazardEvent> = emptyList()
    /**
     * GL-thread only. Starts null so the first frame always runs filterForDisplay; it is not reset
     * on surface recreation, which is why onSurfaceCreated raises hazardsDirty itself.
     */
    private var lastAppliedSettings: DalvaLorSettings? = null
    /**
     * Size of the list last handed to geometry.updateHazards; zero skips the hazard pass entirely.
     */
    private var activeHazardCount: Int = 0

    /**
     * Drag target written by setInteractiveCamera already clamped to ±85° and normalised, so
     * renderFrame uses it directly.
     */
    @Volatile
    private var interactiveLatDeg: Float = 20f
    @Volatile
    private var interactiveLonDeg: Float = -40f
    /**
     * True while a drag target overrides the focus mode; setInteractiveCamera sets it,
     * updateSettings clears it on a focus-mode or locked-point change.
     */
    @Volatile
    private var interactiveActive: Boolean = false
    /**
     * Kept in [-1, 1] by setParallaxOffset; renderFrame scales it into a yaw in degrees.
     */
    @Volatile
    private var parallaxOffset: Float = 0f
    /**
     * Seconds of animation time; the GL thread adds each frame delta, and setAnimationPhase may
     * overwrite it from outside, both under hazardLock.
     */
    @Volatile
    private var animTimeSec: Float = 0f
    /**
     * When false, animation time stops advancing and the camera snaps to its target instead of
     * easing.
     */
    @Volatile
    private var animateEnabled: Boolean = true
    /**
     * Zero means no previous frame has been timed, so the next frame uses a delta of 0.
     */
    private var lastFrameNanos: Long = 0L
    /**
     * Raised by setAnimationPhase so the GL thread discards the gap that spans a pause.
     */
    @Volatile
    private var resetFrameClock: Boolean = false

    /** Solar terminator placement; refreshed at most once per second (cheap to read on GL). */
    @Volatile
    private var currentSolarPos: SolarPosition = SolarCalculator.computeSolarPosition()
    /**
     * Zero forces a fresh solar computation on the first rendered frame.
     */
    private var lastSolarUpdateMillis: Long = 0L

    // --- GL-thread state ---------------------------------------------------
    private var glInitialized = false
    /**
     * Start at 1 so the aspect ratio divides by a nonzero height even if a frame ran before
     * onSurfaceChanged.
     */
    private var viewportWidth = 1
    private var viewportHeight = 1
    /**
     * Multiplier for star point sizes relative to a 1080-pixel short side, set in
     * onSurfaceChanged.
     */
    private var pointScale = 1f
    /**
     * Replaced in onSurfaceCreated with the device limit, floored at 1024.
     */
    private var maxTextureSize = 2048
    /**
     * A value of 1 means the anisotropy parameter is never set in applyTextureParams.
     */
    private var maxAnisotropy = 1f
    /** Day-map size cap from the RAM/device probe. */
    private var preferredDayMaxTextureSize = 4096

    // --- Smoothed camera state (lat/lon in degrees) ------------------------
    private var cameraInitialized = false
    /**
     * Smoothed camera position that eases toward the target; longitude is kept in [-180, 180] via
     * normalizeLon.
     */
    private var currentCamLatDeg = 20f
    private var currentCamLonDeg = -40f

    /**
     * Owns the vertex buffers for sphere, stars, graticule and hazard quads; created in
     * onSurfaceCreated, freed in release, refilled by updateHazards on the GL thread.
     */
    private val geometry = GlobeGeometry()

    // --- GL resource handles ----------------------------------------------
    private var starProgram: ShaderProgram? = null
    /**
     * Each program stays null until compileAllPrograms; every draw pass returns early when its
     * program is null.
     */
    private var earthProgram: ShaderProgram? = null
    private var atmoProgram: ShaderProgram? = null
    private var cloudProgram: ShaderProgram? = null
    private var graticuleProgram: ShaderProgram? = null
    private var hazardProgram: ShaderProgram? = null

    /**
     * GL texture names generated in onSurfaceCreated and indexed by the TEX_* slots; zero means no
     * texture.
     */
    private val texIds = IntArray(TEXTURE_COUNT)
    /** Tiny stamp per slot so we only reload textures when cache on disk changes. */
    private val texStamps = arrayOfNulls<TextureStamp>(TEXTURE_COUNT)

    // --- Uniform locations ---------------------------------------------------
    private var uStarViewProj = -1
    /**
     * Uniform locations stay -1 until compileAllPrograms fills them from the matching program.
     */
    private var uStarTime = -1
    private var uStarPointScale = -1

    /**
     * Earth program locations: matrices, four samplers bound to units 0–3, lighting inputs and the
     * cloud-shadow controls.
     */
    private var uEarthMvp = -1
    private var uEarthModel = -1
    private var uEarthDayTex = -1
    private var uEarthNightTex = -1
    private var uEarthSpecTex = -1
    private var uEarthCloudTex = -1
    private var uEarthSunDir = -1
    private var uEarthCameraPos = -1
    private var uEarthNightBrightness = -1
    private var uEarthNightIntensity = -1
    private var uEarthTwilight = -1
    private var uEarthCloudsEnabled = -1
    private var uEarthCloudShadows = -1
    private var uEarthCloudOpacity = -1

    /**
     * Atmosphere shell locations, set in compileAllPrograms.
     */
    private var uAtmoMvp = -1
    private var uAtmoModel = -1
    private var uAtmoSunDir = -1
    private var uAtmoCameraPos = -1
    private var uAtmoNightBrightness = -1

    /**
     * Cloud shell locations; its sampler is pointed at unit 0 in drawCloudsPass.
     */
    private var uCloudMvp = -1
    private var uCloudTex = -1
    private var uCloudSunDir = -1
    private var uCloudOpacity = -1
    private var uCloudTwilight = -1
    private var uCloudNightBrightness = -1

    /**
     * Graticule line colour and alpha locations.
     */
    private var uGratMvp = -1
    private var uGratColor = -1
    private var uGratAlpha = -1

    /**
     * Hazard marker locations; the wildfire flag selects which marker class the vertex shader
     * keeps in each of the two draws.
     */
    private var uHazardViewProj = -1
    private var uHazardCameraDir = -1
    private var uHazardRadius = -1
    private var uHazardMarkerScale = -1
    private var uHazardWildfirePass = -1
    private var uHazardTime = -1

    // --- Scratch matrices (single GL thread, reused every frame) ------------
    private val projMatrix = FloatArray(16)
    /** Same projection as [projMatrix] but without the vertical offset, for the star layer. */
    private val skyProjMatrix = FloatArray(16)
    /**
     * World-to-eye transform from setLookAtM, rebuilt every frame in updateCameraMatrices.
     */
    private val viewMatrix = FloatArray(16)
    /** Rotation-only view (translation stripped) for starfield. */
    private val skyViewMatrix = FloatArray(16)
    /**
     * Projection × view for every globe-attached pass and the hazard markers; skyViewProjMatrix
     * combines the offset-free projection with the translation-free view for stars.
     */
    private val viewProjMatrix = FloatArray(16)
    private val skyViewProjMatrix = FloatArray(16)
    /**
     * modelMatrix and mvpMatrix are overwritten by setUniformScaleModelAndMvp before each pass, so
     * their values only hold for the pass that set them.
     */
    private val modelMatrix = FloatArray(16)
    private val mvpMatrix = FloatArray(16)
    /**
     * sunDirVec is copied from the solar position each frame; cameraDirVec is the unit vector
     * toward the camera and cameraPosVec is that vector times CAMERA_DISTANCE.
     */
    private val sunDirVec = FloatArray(3)
    private val cameraDirVec = FloatArray(3)
    private val cameraPosVec = FloatArray(3)

    // ========================================================================
    // GLSurfaceView.Renderer lifecycle
    // ========================================================================

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) = onSurfaceCreated()

    /**
     * Builds all GL state from scratch for the current context; callable directly as well as
     * through the GL10 overload.
     */
    fun onSurfaceCreated() {
        // Handles from any earlier context are dropped, not deleted, and the calls below create
        // fresh ones in the current context.
        starProgram = null
        earthProgram = null
        atmoProgram = null
        cloudProgram = null
        graticuleProgram = null
        hazardProgram = null
        for (i in 0 until TEXTURE_COUNT) {
            texIds[i] = 0
            texStamps[i] = null
        }
        // Keeps renderFrame and release inert until setup completes at the end of this method.
        glInitialized = false
        cameraInitialized = false

        // The device limit caps the night, specular and cloud decodes and gates the 8K day path;
        // the floor of 1024 keeps later size math from working with a tiny value.
        val lim = IntArray(1)
        GLES30.glGetIntegerv(GLES30.GL_MAX_TEXTURE_SIZE, lim, 0)
        maxTextureSize = max(1024, lim[0])

        // Anisotropy is only queried when the extension is advertised; a device reporting 16 is
        // clamped to 8, one reporting below 1 is raised to 1.
        val ext = GLES30.glGetString(GLES30.GL_EXTENSIONS) ?: ""
        maxAnisotropy = if (ext.contains("GL_EXT_texture_filter_anisotropic")) {
            val aniso = FloatArray(1)
            GLES30.glGetFloatv(GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, aniso, 0)
            aniso[0].coerceIn(1f, MAX_ANISOTROPY_TARGET)
        } else {
            1f
        }

        // Total RAM decides whether the day map may use 8K; without an ActivityManager the value
        // is 0, which can never pass the 6 GiB test.
        val am = appContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val totalRamBytes = if (am != null) {
            val memInfo = ActivityManager.MemoryInfo()
            am.getMemoryInfo(memInfo)
            memInfo.totalMem
        } else {
            0L
        }

        // All four conditions must hold: GPU limit of at least 8192, a service to ask, not flagged
        // low-RAM, and at least 6 GiB total.
        val device8kOk = maxTextureSize >= 8192 &&
            am != null &&
            !am.isLowRamDevice &&
            totalRamBytes >= MIN_RAM_BYTES_FOR_8K
        // Example: a 16384 limit with 8 GiB and no low-RAM flag gives 8192; an 8192 limit with 4
        // GiB gives 4096; a 2048 limit gives 2048.
        preferredDayMaxTextureSize = if (device8kOk) 8192 else min(maxTextureSize, 4096)

        // Order matters: geometry and programs first, then texture names, because loadAllTextures
        // binds texIds that glGenTextures must already have filled.
        geometry.initGl()
        compileAllPrograms()
        GLES30.glGenTextures(TEXTURE_COUNT, texIds, 0)
        // Cleared before the upload, which covers any earlier request; one arriving during it
        // triggers one more reload next frame.
        texturesDirty = false
        // Forced so every slot uploads regardless of stamps.
        loadAllTextures(forceReload = true)
        // The fresh geometry holds no markers, and lastAppliedSettings survives recreation, so
        // without this flag the existing hazard list would never be re-uploaded.
        synchronized(hazardLock) {
            if (rawHazards.isNotEmpty()) hazardsDirty = true
        }

        // Dark blue-black background behind the stars; counter-clockwise front faces with
        // back-face culling let the sphere draw only its outside.
        GLES30.glClearColor(0.0157f, 0.0235f, 0.0353f, 1f)
        GLES30.glFrontFace(GLES30.GL_CCW)
        GLES30.glEnable(GLES30.GL_CULL_FACE)
        GLES30.glCullFace(GLES30.GL_BACK)
        // First frame after creation gets a zero delta so the animation clock does not jump.
        lastFrameNanos = 0L
        // Set last, after every resource above exists.
        glInitialized = true
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) =
        onSurfaceChanged(width, height)

    /**
     * Stores the viewport (at least 1×1) and a star point scale from the short side: 1080 px gives
     * 1.0, 720 px gives 0.67 clamped up to 0.75, 1440 px gives 1.33.
     */
    fun onSurfaceChanged(width: Int, height: Int) {
        viewportWidth = width.coerceAtLeast(1)
        viewportHeight = height.coerceAtLeast(1)
        pointScale = (min(viewportWidth, viewportHeight) / 1080f).coerceIn(0.75f, 2.5f)
        GLES30.glViewport(0, 0, viewportWidth, viewportHeight)
    }

    override fun onDrawFrame(gl: GL10?) = renderFrame()

    /**
     * One frame: apply pending cross-thread changes, advance time, update sun and camera, then
     * draw the passes; everything runs on the GL thread.
     */
    fun renderFrame() {
        // Frames before onSurfaceCreated finishes, or after release, draw nothing.
        if (!glInitialized) return

        // Flag is cleared before loading, so a request arriving mid-load triggers one more reload
        // next frame.
        if (texturesDirty) {
            texturesDirty = false
            // Not forced, so slots whose stamp matches the current source are skipped.
            loadAllTextures(forceReload = false)
        }

        // One snapshot per frame keeps every pass on the same settings object even if
        // updateSettings runs meanwhile.
        val settings = latestSettings
        // Cheap only: rebuild filtered view when type/magnitude toggles change.
        val prev = lastAppliedSettings
        // Only the fields that filterForDisplay depends on are compared here; other setting
        // changes never cause a re-filter or a marker re-upload.
        if (prev == null ||
            prev.stormsEnabled != settings.stormsEnabled ||
            prev.wildfiresEnabled != settings.wildfiresEnabled ||
            prev.earthquakesEnabled != settings.earthquakesEnabled ||
            prev.minQuakeMagnitude != settings.minQuakeMagnitude ||
            prev.volcanoesEnabled != settings.volcanoesEnabled
        ) {
            synchronized(hazardLock) {
                filteredHazards = rawHazards.filterForDisplay(settings)
                hazardsDirty = true
            }
        }
        // Recorded every frame so the comparison above only fires on the frame a toggle actually
        // changes.
        lastAppliedSettings = settings
        // The list is taken under the lock but uploaded outside it, so other threads calling
        // updateHazards never wait on GL buffer work.
        val pendingFiltered = synchronized(hazardLock) {
            if (hazardsDirty) {
                hazardsDirty = false
                filteredHazards
            } else null
        }
        // geometry.updateHazards runs only when a new list was pending; activeHazardCount then
        // mirrors what the buffers hold.
        pendingFiltered?.let {
            geometry.updateHazards(it)
            activeHazardCount = it.size
        }

        // Monotonic clock, unaffected by wall-clock changes. A normal 60 fps frame gives about
        // 0.0167 s; a 2 s stall is clamped to 0.1 s so the camera and animation advance at most
        // one tenth of a second per frame.
        val nowNanos = SystemClock.elapsedRealtimeNanos()
        val dtSec: Float
        if (resetFrameClock) {
            resetFrameClock = false
            dtSec = 0f
            lastFrameNanos = nowNanos
        } else if (lastFrameNanos == 0L) {
            dtSec = 0f
            lastFrameNanos = nowNanos
        } else {
            val rawDt = ((nowNanos - lastFrameNanos) * 1e-9).toFloat()
            dtSec = rawDt.coerceIn(0f, 0.1f)
            lastFrameNanos = nowNanos
        }
        // Paused animation freezes animTimeSec, which in turn freezes star twinkle, marker
        // animation and the AUTO_ORBIT path.
        // Under the lock, so a setAnimationPhase call cannot be overwritten by this add.
        synchronized(hazardLock) {
            if (animateEnabled) {
                animTimeSec += dtSec
            }
        }

        // Refresh solar terminator placement at most once per second (no per-frame trig churn).
        val nowMillis = System.currentTimeMillis()
        // Zero means never computed; otherwise recompute when the wall clock has moved at least
        // one second, either way, since the last computation.
        if (lastSolarUpdateMillis == 0L ||
            abs(nowMillis - lastSolarUpdateMillis) >= SOLAR_UPDATE_INTERVAL_MS
        ) {
            currentSolarPos = SolarCalculator.computeSolarPosition(nowMillis)
            lastSolarUpdateMillis = nowMillis
        }
        // Read once into a local so all three components and the subsolar angles come from the
        // same computation.
        val solar = currentSolarPos
        sunDirVec[0] = solar.sunDirX
        sunDirVec[1] = solar.sunDirY
        sunDirVec[2] = solar.sunDirZ

        // Resolve target camera for the active focus mode.
        val targetLatDeg: Float
        val targetLonDeg: Float
        // Drag input overrides the focus mode until updateSettings clears interactiveActive.
        if (interactiveActive) {
            targetLatDeg = interactiveLatDeg
            targetLonDeg = interactiveLonDeg
        } else {
            when (settings.cameraFocusMode) {
                CameraFocusMode.LOCKED_REGION -> {
                    // Locked latitude is held within ±85° for the lookAt up vector; longitude is
                    // wrapped into [-180, 180].
                    targetLatDeg = settings.lockedLat.coerceIn(-85f, 85f)
                    targetLonDeg = normalizeLon(settings.lockedLon)
                }
                CameraFocusMode.AUTO_ORBIT -> {
                    // Latitude swings ±16° with a period of 2π / 0.045 ≈ 140 s, while longitude
                    // starts at the subsolar meridian and drifts 4.5° per second, one full turn in
                    // 80 s.
                    targetLatDeg = sin(animTimeSec * 0.045f) * 16f
                    targetLonDeg = normalizeLon(
                        solar.subsolarLonDeg.toFloat() + animTimeSec * 4.5f
                    )
                }
                CameraFocusMode.DEVICE_LONGITUDE -> {
                    // Latitude follows 65% of the subsolar latitude, limited to ±25°; the
                    // longitude comes from SolarCalculator.approximateDeviceLongitudeDeg.
                    targetLatDeg = (solar.subsolarLatDeg * 0.65).toFloat().coerceIn(-25f, 25f)
                    targetLonDeg = SolarCalculator.approximateDeviceLongitudeDeg().toFloat()
                }
                CameraFocusMode.LIVE_SUBSOLAR -> {
                    // Tracks the subsolar point with latitude scaled to 85%, e.g. a subsolar
                    // latitude of 20° gives 17°, limited to ±24°.
                    targetLatDeg = (solar.subsolarLatDeg * 0.85).toFloat().coerceIn(-24f, 24f)
                    targetLonDeg = solar.subsolarLonDeg.toFloat()
                }
            }
        }

        // First frame after setup, and any frame with animation off, jump straight to the target
        // with no easing.
        if (!cameraInitialized || !animateEnabled) {
            currentCamLatDeg = targetLatDeg
            currentCamLonDeg = targetLonDeg
            cameraInitialized = true
        } else {
            // Fast closed-loop blend toward target (exponential smoothing).
            // Faster response for interactive drags; calmer otherwise.
            val blendRate = if (interactiveActive) 18f else 4.5f
            // With dt = 1/60 s, the calm rate 4.5 gives alpha = 1 − e^−0.075 ≈ 0.072 and the drag
            // rate 18 gives 1 − e^−0.3 ≈ 0.26, independent of frame rate; a zero delta (first
            // frame after a clock reset) uses a fixed 0.12.
            val alpha = if (dtSec > 0f) {
                (1f - kotlin.math.exp(-dtSec * blendRate)).coerceIn(0f, 1f)
            } else 0.12f
            currentCamLatDeg += (targetLatDeg - currentCamLatDeg) * alpha
            // Takes the short way round: current 170°, target −170° gives −340°, wrapped to +20°,
            // so the camera crosses the antimeridian eastward instead of spinning 340° west.
            var dLon = targetLonDeg - currentCamLonDeg
            while (dLon > 180f) dLon -= 360f
            while (dLon < -180f) dLon += 360f
            currentCamLonDeg = normalizeLon(currentCamLonDeg + dLon * alpha)
        }

        // Zoom is held in [0.5, 5], the same range updateCameraMatrices applies again.
        val zoom = settings.globeScale.coerceIn(0.5f, 5f)
        // Swipe parallax: a small yaw of the camera around the polar axis,
        // damped as the zoom increases.
        val parallaxYawDeg = if (settings.swipeParallaxEnabled) {
            // Full swipe at zoom 1 gives 28° of yaw, at zoom 4 gives 14°; zooms below 1 are
            // treated as 1, so the yaw never exceeds 28°.
            parallaxOffset * (28f / sqrt(zoom.coerceAtLeast(1f)))
        } else {
            0f
        }
        // Latitude stays within ±85° so the camera never lines up with the (0, 1, 0) up vector
        // used by setLookAtM, where the view basis would collapse.
        val camLat = currentCamLatDeg.coerceIn(-85f, 85f)
        val camLon = normalizeLon(currentCamLonDeg + parallaxYawDeg)
        // The vertical offset is limited to ±0.45 of NDC half-height before it skews the
        // projection.
        updateCameraMatrices(camLat, camLon, settings.verticalOffset.coerceIn(-0.45f, 0.45f), zoom)

        // Depth is cleared too, so each frame's Earth pass starts from an empty depth buffer.
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT)

        // Stars go first with depth off so everything later covers them; the Earth pass then lays
        // down the depth the overlay passes test against.
        drawStarfieldPass()
        drawEarthPass(settings)
        if (settings.graticuleEnabled) drawGraticulePass()
        if (settings.cloudsEnabled) drawCloudsPass(settings)
        // Atmosphere after the solid surface so it reads as a gas shell.
        drawAtmospherePass(settings)
        // Draw hazard markers last for clarity above clouds/atmosphere.
        if (activeHazardCount > 0) {
            // Skipped when the last upload had no markers.
            drawHazardsPass(zoom)
        }
    }

    // ========================================================================
    // Public state setters (any thread)
    // ========================================================================

    fun updateSettings(settings: DalvaLorSettings) {
        // Compares against the previous settings before publishing, so a new focus mode or a moved
        // locked point ends a drag; other changes leave an active drag in place.
        val prev = latestSettings
        if (prev.cameraFocusMode != settings.cameraFocusMode) {
            // Leaving interactive drag when user picks another focus mode.
            interactiveActive = false
        } else if (prev.lockedLat != settings.lockedLat || prev.lockedLon != settings.lockedLon) {
            // Locked region changed — let camera blend to the new point.
            interactiveActive = false
        }
        // Published after the drag flag is updated, so the GL thread reads the new settings no
        // earlier than the cleared flag.
        latestSettings = settings
    }

    /**
     * Copies the incoming list so later changes to the caller's list are not seen, stores it,
     * filters it with the current settings and flags it for upload, all under the lock.
     */
    fun updateHazards(events: List<HazardEvent>) {
        // Keep the full set so the GL thread can re-filter when settings change.
        val incoming = events.toList()
        // Read outside the lock; if the settings change right after, renderFrame still re-filters
        // because the toggles will differ from lastAppliedSettings.
        val settings = latestSettings
        synchronized(hazardLock) {
            rawHazards = incoming
            filteredHazards = incoming.filterForDisplay(settings)
            hazardsDirty = true
        }
    }

    /** Requests a texture reload on the next frame. */
    fun markTexturesDirty() {
        // Consumed at the start of the next renderFrame, which reloads only slots whose source
        // stamp changed.
        texturesDirty = true
    }

    /**
     * Clamps and normalises the drag target, then turns drag mode on; renderFrame eases toward it
     * at the faster rate of 18.
     */
    fun setInteractiveCamera(latDeg: Float, lonDeg: Float) {
        interactiveLatDeg = latDeg.coerceIn(-85f, 85f)
        interactiveLonDeg = normalizeLon(lonDeg)
        interactiveActive = true
    }

    /** Swipe offset in [-1, 1], turned into a small camera yaw. */
    fun setParallaxOffset(xOffset: Float) {
        // Out-of-range input is clamped, so 2.5 behaves as 1.
        parallaxOffset = xOffset.coerceIn(-1f, 1f)
    }

    /**
     * Replaces the animation time and the pause state; the clock reset makes the next frame use a
     * zero delta.
     */
    fun setAnimationPhase(timeSec: Float, animate: Boolean) {
        synchronized(hazardLock) {
            animTimeSec = timeSec
            animateEnabled = animate
            // Skip the frame delta spanning the pause so resume does not jump.
            resetFrameClock = true
        }
    }

    /**
     * Returns the position cached at the last once-per-second refresh, or the one computed when
     * the renderer was constructed.
     */
    fun currentSolarPosition(): SolarPosition = currentSolarPos

    /**
     * Frees all GL resources; must run on the GL thread while the context is current. Calling it
     * twice, or before setup, does nothing because of the glInitialized check.
     */
    fun release() {
        if (!glInitialized) return
        glInitialized = false
        geometry.release()
        starProgram?.release(); starProgram = null
        earthProgram?.release(); earthProgram = null
        atmoProgram?.release(); atmoProgram = null
        cloudProgram?.release(); cloudProgram = null
        graticuleProgram?.release(); graticuleProgram = null
        hazardProgram?.release(); hazardProgram = null
        // Deletes all four slots at once; the zeroed names and null stamps leave nothing to reuse,
        // so a later onSurfaceCreated regenerates them.
        GLES30.glDeleteTextures(TEXTURE_COUNT, texIds, 0)
        for (i in 0 until TEXTURE_COUNT) {
            texIds[i] = 0
            texStamps[i] = null
        }
    }

    // ========================================================================
    // Per-frame matrix + draw passes
    // ========================================================================

    /**
     * Builds the projection and view matrices for a camera orbiting at
     * [CAMERA_DISTANCE] above the given lat/lon. The FOV fits the globe with
     * padding, widens on portrait viewports and narrows as the zoom grows.
     */
    private fun updateCameraMatrices(
        latDeg: Float,
        lonDeg: Float,
        verticalOffsetNdc: Float,
        globeScale: Float,
    ) {
        // viewportHeight is at least 1, so this division is always defined.
        val aspect = viewportWidth.toFloat() / viewportHeight.toFloat()
        val safeZoom = globeScale.coerceIn(0.5f, 5f)

        // With CAMERA_DISTANCE 3.6, TAN_HALF_GLOBE_ANGLE = 1/√11.96 ≈ 0.289; dividing by 0.86
        // gives 0.336, so at zoom 1 the globe spans 86% of the half-height in landscape, and in
        // portrait with aspect 0.5 the value doubles to 0.673 so the globe fits the width.
        val tanHalfY: Float = (if (aspect >= 1f) {
            // Landscape: fit the globe's height with padding.
            TAN_HALF_GLOBE_ANGLE / 0.86f
        } else {
            // Portrait: fit to width. Capped so portrait never renders unusably far out.
            (TAN_HALF_GLOBE_ANGLE / 0.86f / aspect).coerceAtMost(MAX_TAN_HALF_FOV_Y)
        }) / safeZoom

        // Keep the FOV within a usable range.
        val clampedTanHalfY = tanHalfY.coerceIn(MIN_TAN_HALF_FOV_Y, MAX_TAN_HALF_FOV_Y)
        // Landscape at zoom 1: 2·atan(0.336) ≈ 37°; portrait 0.5 at zoom 1: 2·atan(0.673) ≈ 68°;
        // the 1.428 cap bounds fovY near 110° and the 0.04 floor near 4.6°.
        val fovYDeg = Math.toDegrees(2.0 * atan(clampedTanHalfY.toDouble())).toFloat()

        // Writing −offset into element 9 (row 1, column 2) adds −offset·z_eye to clip y; since
        // clip w equals −z_eye, NDC y rises by exactly offset for every depth, moving the whole
        // globe up without changing perspective.
        Matrix.perspectiveM(projMatrix, 0, fovYDeg, aspect, NEAR_PLANE, FAR_PLANE)
        // Star layer keeps the projection without the vertical offset.
        System.arraycopy(projMatrix, 0, skyProjMatrix, 0, 16)
        // Shift the scene vertically in NDC by skewing the projection.
        projMatrix[9] = -verticalOffsetNdc

        // Spherical to Cartesian with lon 0, lat 0 along +Z, lon 90° along +X and lat 90° along
        // +Y.
        val latRad = Math.toRadians(latDeg.toDouble())
        val lonRad = Math.toRadians(lonDeg.toDouble())
        val cosLat = cos(latRad)
        val dirX = (cosLat * sin(lonRad)).toFloat()
        val dirY = sin(latRad).toFloat()
        val dirZ = (cosLat * cos(lonRad)).toFloat()

        cameraDirVec[0] = dirX
        cameraDirVec[1] = dirY
        cameraDirVec[2] = dirZ

        // The camera sits on the same ray as cameraDirVec, 3.6 units out, always looking at the
        // origin.
        cameraPosVec[0] = CAMERA_DISTANCE * dirX
        cameraPosVec[1] = CAMERA_DISTANCE * dirY
        cameraPosVec[2] = CAMERA_DISTANCE * dirZ

        // Up is world +Y, which is why latitude is kept away from the poles.
        Matrix.setLookAtM(
            viewMatrix, 0,
            cameraPosVec[0], cameraPosVec[1], cameraPosVec[2],
            0f, 0f, 0f,
            0f, 1f, 0f,
        )
        // Shared by the Earth, graticule, clouds, atmosphere and hazard passes.
        Matrix.multiplyMM(viewProjMatrix, 0, projMatrix, 0, viewMatrix, 0)

        // Sky-only view = rotation basis without translation → true infinity stars.
        System.arraycopy(viewMatrix, 0, skyViewMatrix, 0, 16)
        // Zeroing the translation column keeps only the camera rotation, so stars at any distance
        // stay fixed relative to the view direction and show no parallax as the camera orbits.
        skyViewMatrix[12] = 0f
        skyViewMatrix[13] = 0f
        skyViewMatrix[14] = 0f
        skyViewMatrix[15] = 1f
        // Uses the projection copy taken before the offset skew, so stars do not shift with the
        // globe.
        Matrix.multiplyMM(skyViewProjMatrix, 0, skyProjMatrix, 0, skyViewMatrix, 0)
    }

    /**
     * Builds a uniform scale about the origin and multiplies it on the right of view-projection;
     * the results stay in modelMatrix and mvpMatrix for the pass that follows.
     */
    private fun setUniformScaleModelAndMvp(radius: Float) {
        Matrix.setIdentityM(modelMatrix, 0)
        modelMatrix[0] = radius
        modelMatrix[5] = radius
        modelMatrix[10] = radius
        Matrix.multiplyMM(mvpMatrix, 0, viewProjMatrix, 0, modelMatrix, 0)
    }

    /**
     * Draws the star points using the rotation-only sky matrix, with depth off so they never
     * occlude or get depth-tested.
     */
    private fun drawStarfieldPass() {
        val prog = starProgram ?: return
        GLES30.glDisable(GLES30.GL_DEPTH_TEST)
        GLES30.glDepthMask(false)
        GLES30.glEnable(GLES30.GL_BLEND)
        // Colour is additive; the alpha factors (ZERO, ONE) leave the framebuffer alpha untouched,
        // a pattern every blended pass here repeats.
        GLES30.glBlendFuncSeparate(
            GLES30.GL_SRC_ALPHA, GLES30.GL_ONE,
            GLES30.GL_ZERO, GLES30.GL_ONE,
        )
        prog.use()
        // Uses the translation-free matrix built in updateCameraMatrices.
        GLES30.glUniformMatrix4fv(uStarViewProj, 1, false, skyViewProjMatrix, 0)
        GLES30.glUniform1f(uStarTime, animTimeSec)
        GLES30.glUniform1f(uStarPointScale, pointScale)
        geometry.drawStarfield()
    }

    /**
     * Opaque surface pass: depth test and write on, back faces culled, blending off; its depth
     * values are what the later shells test against.
     */
    private fun drawEarthPass(settings: DalvaLorSettings) {
        val prog = earthProgram ?: return
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        GLES30.glDepthMask(true)
        GLES30.glDepthFunc(GLES30.GL_LESS)
        GLES30.glEnable(GLES30.GL_CULL_FACE)
        GLES30.glCullFace(GLES30.GL_BACK)
        // The surface shader writes alpha 1, so with blending off the framebuffer alpha stays 1.
        GLES30.glDisable(GLES30.GL_BLEND)

        // Earth is the unit sphere, so the model matrix is identity.
        setUniformScaleModelAndMvp(1f)
        prog.use()
        GLES30.glUniformMatrix4fv(uEarthMvp, 1, false, mvpMatrix, 0)
        GLES30.glUniformMatrix4fv(uEarthModel, 1, false, modelMatrix, 0)
        GLES30.glUniform3fv(uEarthSunDir, 1, sunDirVec, 0)
        GLES30.glUniform3fv(uEarthCameraPos, 1, cameraPosVec, 0)
        GLES30.glUniform1f(uEarthNightBrightness, settings.nightBrightness.coerceIn(0f, 1f))
        GLES30.glUniform1f(uEarthNightIntensity, settings.nightLightsIntensity.coerceIn(0f, 2f))
        GLES30.glUniform1f(uEarthTwilight, if (settings.twilightGlowEnabled) 1f else 0f)
        // Earth receives cloud density so the surface can self-shadow under the shell.
        GLES30.glUniform1f(uEarthCloudsEnabled, if (settings.cloudsEnabled) 1f else 0f)
        GLES30.glUniform1f(uEarthCloudShadows, if (settings.cloudShadowsEnabled) 1f else 0f)
        GLES30.glUniform1f(uEarthCloudOpacity, settings.cloudOpacity.coerceIn(0f, 1f))

        // Each slot index doubles as its texture unit, so unit N holds slot N and the sampler
        // uniform is told N.
        bindTexture2D(TEX_DAY, texIds[TEX_DAY], uEarthDayTex)
        bindTexture2D(TEX_NIGHT, texIds[TEX_NIGHT], uEarthNightTex)
        bindTexture2D(TEX_SPECULAR, texIds[TEX_SPECULAR], uEarthSpecTex)
        bindTexture2D(TEX_CLOUDS, texIds[TEX_CLOUDS], uEarthCloudTex)

        geometry.drawSphere()
    }

    /**
     * Draws latitude/longitude lines just above the surface; lines on the far hemisphere fail the
     * depth test against the Earth.
     */
    private fun drawGraticulePass() {
        val prog = graticuleProgram ?: return
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        // Depth-tested against the globe, but never writes depth.
        GLES30.glDepthMask(false)
        // LEQUAL keeps lines whose depth equals the surface depth at grazing angles.
        GLES30.glDepthFunc(GLES30.GL_LEQUAL)
        GLES30.glEnable(GLES30.GL_BLEND)
        GLES30.glBlendFuncSeparate(
            GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA,
            GLES30.GL_ZERO, GLES30.GL_ONE,
        )
        // Line width support above 1 depends on the device.
        GLES30.glLineWidth(1.25f)

        // Slightly above radius 1 so the lines are not buried in the surface they overlay.
        setUniformScaleModelAndMvp(GRATICULE_RADIUS)
        prog.use()
        GLES30.glUniformMatrix4fv(uGratMvp, 1, false, mvpMatrix, 0)
        GLES30.glUniform3f(uGratColor, 0.4745f, 0.5255f, 0.6f)
        GLES30.glUniform1f(uGratAlpha, 0.2f)
        geometry.drawGraticule()
    }

    /**
     * Translucent cloud sphere over the surface; it tests depth against the Earth but writes none,
     * so the atmosphere and markers are still tested against the Earth surface.
     */
    private fun drawCloudsPass(settings: DalvaLorSettings) {
        val prog = cloudProgram ?: return
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        GLES30.glDepthMask(false)
        GLES30.glDepthFunc(GLES30.GL_LEQUAL)
        GLES30.glEnable(GLES30.GL_CULL_FACE)
        GLES30.glCullFace(GLES30.GL_BACK)
        GLES30.glEnable(GLES30.GL_BLEND)
        GLES30.glBlendFuncSeparate(
            GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA,
            GLES30.GL_ZERO, GLES30.GL_ONE,
        )

        // At 1.008 the shell sits just above the Earth surface so its front faces pass the depth
        // test.
        setUniformScaleModelAndMvp(CLOUD_RADIUS)
        prog.use()
        GLES30.glUniformMatrix4fv(uCloudMvp, 1, false, mvpMatrix, 0)
        GLES30.glUniform3fv(uCloudSunDir, 1, sunDirVec, 0)
        GLES30.glUniform1f(uCloudOpacity, settings.cloudOpacity.coerceIn(0f, 1f))
        GLES30.glUniform1f(uCloudTwilight, if (settings.twilightGlowEnabled) 1f else 0f)
        GLES30.glUniform1f(uCloudNightBrightness, settings.nightBrightness.coerceIn(0f, 1f))
        // Reuses unit 0, which displaces the day map binding; drawEarthPass rebinds all four units
        // each frame, so this does not leak into the next frame.
        bindTexture2D(0, texIds[TEX_CLOUDS], uCloudTex)

        geometry.drawSphere()
    }

    /**
     * Draws only the inside (back faces) of a slightly larger shell, which the shader turns into a
     * rim glow.
     */
    private fun drawAtmospherePass(settings: DalvaLorSettings) {
        val prog = atmoProgram ?: return
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        GLES30.glDepthMask(false)
        GLES30.glDepthFunc(GLES30.GL_LESS)
        // Draw the back faces of the shell so the glow sits around the limb.
        GLES30.glEnable(GLES30.GL_CULL_FACE)
        // Culling front faces keeps the far side of the shell; with LESS against the Earth's
        // depth, the part behind the globe is hidden and only the ring outside the silhouette
        // remains.
        GLES30.glCullFace(GLES30.GL_FRONT)
        GLES30.glEnable(GLES30.GL_BLEND)
        // Additive blend for the limb glow.
        GLES30.glBlendFuncSeparate(
            GLES30.GL_SRC_ALPHA, GLES30.GL_ONE,
            GLES30.GL_ZERO, GLES30.GL_ONE,
        )

        // Radius 1.032 gives the ring a thickness of about 3% of the globe radius.
        setUniformScaleModelAndMvp(ATMOSPHERE_RADIUS)
        prog.use()
        GLES30.glUniformMatrix4fv(uAtmoMvp, 1, false, mvpMatrix, 0)
        GLES30.glUniformMatrix4fv(uAtmoModel, 1, false, modelMatrix, 0)
        GLES30.glUniform3fv(uAtmoSunDir, 1, sunDirVec, 0)
        GLES30.glUniform3fv(uAtmoCameraPos, 1, cameraPosVec, 0)
        GLES30.glUniform1f(uAtmoNightBrightness, settings.nightBrightness.coerceIn(0f, 1f))
        geometry.drawSphere()

        // Restores back-face culling so the next frame starts in the expected state.
        GLES30.glCullFace(GLES30.GL_BACK)
    }

    /**
     * Draws every marker quad twice, once per blend mode; the vertex shader keeps only matching
     * types per draw.
     */
    private fun drawHazardsPass(zoomScale: Float) {
        val prog = hazardProgram ?: return
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        // Keep markers in depth (tested against Earth) but do not write depth so
        // additive glow stays predictable and does not punch holes in the globe.
        GLES30.glDepthMask(false)
        GLES30.glDepthFunc(GLES30.GL_LEQUAL)
        // Marker quads are built in the vertex shader from tangent vectors, so their winding
        // depends on position; culling is off so none disappear.
        GLES30.glDisable(GLES30.GL_CULL_FACE)
        GLES30.glEnable(GLES30.GL_BLEND)

        // Markers shrink as zoom grows: zoom 1 gives 1.0, zoom 4 gives 0.5, zoom 5 gives 0.447
        // raised to 0.45, zoom 0.5 gives 1.41 lowered to 1.35.
        val markerScale = (1f / sqrt(zoomScale.coerceAtLeast(0.5f)))
            .coerceIn(0.45f, 1.35f)

        prog.use()
        // Uses the plain view-projection because the shader builds world positions itself from
        // uRadius; no model matrix is involved.
        GLES30.glUniformMatrix4fv(uHazardViewProj, 1, false, viewProjMatrix, 0)
        GLES30.glUniform3fv(uHazardCameraDir, 1, cameraDirVec, 0)
        GLES30.glUniform1f(uHazardRadius, HAZARD_RADIUS)
        GLES30.glUniform1f(uHazardMarkerScale, markerScale)
        GLES30.glUniform1f(uHazardTime, animTimeSec)

        // Pass 0: quake / storm / volcano — standard straight-alpha.
        GLES30.glBlendFuncSeparate(
            GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA,
            GLES30.GL_ZERO, GLES30.GL_ONE,
        )
        // Storms, earthquakes and volcanoes draw with normal transparency in this draw.
        GLES30.glUniform1f(uHazardWildfirePass, 0f)
        geometry.drawHazards()

        // Pass 1: wildfires — additive thermal glow.
        GLES30.glBlendFuncSeparate(
            GLES30.GL_SRC_ALPHA, GLES30.GL_ONE,
            GLES30.GL_ZERO, GLES30.GL_ONE,
        )
        // Wildfires draw with additive colour so overlapping fires brighten each other.
        GLES30.glUniform1f(uHazardWildfirePass, 1f)
        geometry.drawHazards()

        // Leaves culling on, depth writes on and blending off, matching what the next frame's
        // Earth pass sets anyway.
        GLES30.glEnable(GLES30.GL_CULL_FACE)
        GLES30.glDepthMask(true)
        GLES30.glDisable(GLES30.GL_BLEND)
    }

    /**
     * Selects the texture unit, binds the name there and points the sampler uniform at the same
     * unit; a texture name of 0 binds no texture.
     */
    private fun bindTexture2D(unit: Int, texId: Int, samplerLocation: Int) {
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + unit)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texId)
        GLES30.glUniform1i(samplerLocation, unit)
    }

    // ========================================================================
    // Shader compilation
    // ========================================================================

    private fun compileAllPrograms() {
        // Stars: each point is placed 40 units along its direction and its brightness twinkles
        // between 0.68 and 1.0 by phase; point size is clamped to 1–10 px, and the fragment shader
        // discards outside a disk and fades with a Gaussian.
        starProgram = ShaderProgram(
            ShaderSources.STARFIELD_VERTEX,
            ShaderSources.STARFIELD_FRAGMENT,
            "Starfield",
        ).also {
            // Locations are queried by name right after linking and cached for per-frame uniform
            // updates.
            uStarViewProj = it.uniformLocation("uViewProj")
            uStarTime = it.uniformLocation("uTime")
            uStarPointScale = it.uniformLocation("uPointScale")
        }

        // Earth surface: mixes night and day by a smoothstep of N·L from −0.10 to 0.14. Clouds
        // darken the ground by up to 42% using a cloud sample shifted 0.0055 UV along the sun's
        // tangent. Ocean gets a power-72 highlight through the specular mask, and a Fresnel rim
        // adds blue haze at the limb.
        earthProgram = ShaderProgram(
            ShaderSources.EARTH_VERTEX,
            ShaderSources.EARTH_FRAGMENT,
            "Earth",
        ).also {
            // These names must match the uniform declarations in ShaderSources.EARTH_*; a
            // mismatch leaves the field at whatever uniformLocation returns for an absent name.
            uEarthMvp = it.uniformLocation("uMvp")
            uEarthModel = it.uniformLocation("uModel")
            uEarthDayTex = it.uniformLocation("uDayTex")
            uEarthNightTex = it.uniformLocation("uNightTex")
            uEarthSpecTex = it.uniformLocation("uSpecTex")
            uEarthCloudTex = it.uniformLocation("uCloudTex")
            uEarthSunDir = it.uniformLocation("uSunDir")
            uEarthCameraPos = it.uniformLocation("uCameraPos")
            uEarthNightBrightness = it.uniformLocation("uNightBrightness")
            uEarthNightIntensity = it.uniformLocation("uNightLightsIntensity")
            uEarthTwilight = it.uniformLocation("uTwilightEnabled")
            uEarthCloudsEnabled = it.uniformLocation("uCloudsEnabled")
            uEarthCloudShadows = it.uniformLocation("uCloudShadowsEnabled")
            uEarthCloudOpacity = it.uniformLocation("uCloudOpacity")
        }

        // Atmosphere: for back faces −N·V grows toward the silhouette; it is smoothstepped, raised
        // to 2.2, lit by the sun side or a night floor of 0.3×nightBrightness, and output as
        // premultiplied blue with matching alpha.
        atmoProgram = ShaderProgram(
            ShaderSources.ATMOSPHERE_VERTEX,
            ShaderSources.ATMOSPHERE_FRAGMENT,
            "Atmosphere",
        ).also {
            uAtmoMvp = it.uniformLocation("uMvp")
            uAtmoModel = it.uniformLocation("uModel")
            uAtmoSunDir = it.uniformLocation("uSunDir")
            uAtmoCameraPos = it.uniformLocation("uCameraPos")
            uAtmoNightBrightness = it.uniformLocation("uNightBrightness")
        }

        // Clouds: an opaque texture with no channel at full value is read as greyscale with
        // luminance as density, otherwise alpha is density. Night side keeps 18–62% opacity
        // depending on nightBrightness, and fragments below 0.004 alpha are discarded.
        cloudProgram = ShaderProgram(
            ShaderSources.CLOUDS_VERTEX,
            ShaderSources.CLOUDS_FRAGMENT,
            "Clouds",
        ).also {
            uCloudMvp = it.uniformLocation("uMvp")
            uCloudTex = it.uniformLocation("uCloudTex")
            uCloudSunDir = it.uniformLocation("uSunDir")
            uCloudOpacity = it.uniformLocation("uCloudOpacity")
            uCloudTwilight = it.uniformLocation("uTwilightEnabled")
            uCloudNightBrightness = it.uniformLocation("uNightBrightness")
        }

        // Graticule: per-vertex weight times the uniform alpha gives each line's opacity, so
        // weight 1 at alpha 0.2 draws lines at 20%.
        graticuleProgram = ShaderProgram(
            ShaderSources.GRATICULE_VERTEX,
            ShaderSources.GRATICULE_FRAGMENT,
            "Graticule",
        ).also {
            uGratMvp = it.uniformLocation("uMvp")
            uGratColor = it.uniformLocation("uColor")
            uGratAlpha = it.uniformLocation("uAlpha")
        }

        // Hazards: per-type codes follow the shader's own comments. The vertex shader moves a
        // vertex to (2,2,2,1), outside the clip volume, when its class does not match the pass or
        // it faces more than slightly away from the camera. Earthquake half-size grows from 0.032
        // at magnitude 2.5 to 0.088 at 7.
        hazardProgram = ShaderProgram(
            ShaderSources.HAZARD_VERTEX,
            ShaderSources.HAZARD_FRAGMENT,
            "Hazard",
        ).also {
            // Cached for drawHazardsPass, which sets them before both draws.
            uHazardViewProj = it.uniformLocation("uViewProj")
            uHazardCameraDir = it.uniformLocation("uCameraDir")
            uHazardRadius = it.uniformLocation("uRadius")
            uHazardMarkerScale = it.uniformLocation("uMarkerScale")
            uHazardWildfirePass = it.uniformLocation("uWildfirePass")
            uHazardTime = it.uniformLocation("uTime")
        }
    }

    // ========================================================================
    // Texture loading (cache file first, asset fallback)
    // ========================================================================

    private fun loadAllTextures(forceReload: Boolean) {
        // Night, specular and clouds are capped at 4096 or the device limit, whichever is smaller;
        // only the day map uses the RAM-based size.
        val maxDim = maxTextureSize
        // Day map may reach 8192 here, which routes it to the tiled upload.
        loadTextureSlot(
            slot = TEX_DAY,
            cacheFilename = null,
            fallbackAssetPath = "textures/earth_day.jpg",
            preferredConfig = Bitmap.Config.ARGB_8888,
            forceReload = forceReload,
            maxDim = preferredDayMaxTextureSize,
        )
        loadTextureSlot(
            slot = TEX_NIGHT,
            cacheFilename = null,
            fallbackAssetPath = "textures/earth_night.jpg",
            preferredConfig = Bitmap.Config.ARGB_8888,
            forceReload = forceReload,
            maxDim = min(maxDim, 4096),
        )
        // The shader reads only the red channel of this mask, so 16-bit RGB_565 halves memory
        // against ARGB_8888.
        loadTextureSlot(
            slot = TEX_SPECULAR,
            cacheFilename = null,
            fallbackAssetPath = "textures/earth_specular.jpg",
            preferredConfig = Bitmap.Config.RGB_565,
            forceReload = forceReload,
            maxDim = min(maxDim, 4096),
        )
        // The only slot with a cache file, so it is the only one whose stamp can change between
        // loads.
        loadTextureSlot(
            slot = TEX_CLOUDS,
            cacheFilename = "clouds.png",
            fallbackAssetPath = "textures/clouds_fallback.png",
            preferredConfig = Bitmap.Config.ARGB_8888,
            forceReload = forceReload,
            maxDim = min(maxDim, 4096),
        )
    }

    /**
     * Loads one slot from the cache file or the bundled asset, uploads it with mipmaps and records
     * the source stamp; on decode failure the slot keeps whatever it held before.
     */
    private fun loadTextureSlot(
        slot: Int,
        cacheFilename: String?,
        fallbackAssetPath: String,
        preferredConfig: Bitmap.Config,
        forceReload: Boolean,
        maxDim: Int = maxTextureSize,
    ) {
        // Null for asset-only slots, so cacheUsable is false for them.
        val cached = cacheFilename?.let { File(cacheDir, it) }
        // An empty or missing file counts as absent and the asset is used.
        val cacheUsable = cached?.exists() == true && cached.length() > 0L
        // Time and size identify the cache file; a rewrite that changes either one produces a
        // different stamp.
        val stamp = if (cacheUsable && cached != null) {
            TextureStamp(
                fromCache = true,
                lastModified = cached.lastModified(),
                length = cached.length(),
            )
        } else {
            TextureStamp(fromCache = false, lastModified = 0L, length = 0L)
        }

        // Equal stamps mean the same source is already uploaded. Asset-only slots always compare
        // equal after their first load, so only forced loads redo them.
        if (!forceReload && texStamps[slot] == stamp) return

        // Large asset-only maps: stream full-resolution quadrants from the asset
        // into one texture. Cached files take the single-decode path below.
        if (cacheFilename == null && maxDim > 4096 && preferredConfig == Bitmap.Config.ARGB_8888) {
            // Reached only for an asset-only ARGB_8888 slot asked for more than 4096, which in
            // practice is the day map on an 8K-capable device; on false it falls through to a
            // single decode capped at 4096.
            if (uploadTiledAssetTexture(slot, fallbackAssetPath, maxDim)) {
                texStamps[slot] = stamp
                return
            }
        }

        // Asset decodes are capped at 4K; cached files use the given limit.
        val decodeMaxDim = if (cacheFilename == null) min(maxDim, 4096) else maxDim
        // Decides which stamp is stored after upload.
        var loadedFromCache = false
        // Cache decode failure falls back to the asset; if both fail, the method returns with the
        // old texture and stamp untouched.
        val bitmap = when {
            cacheUsable && cached != null -> {
                decodeFileSafe(cached, preferredConfig, decodeMaxDim)
                    ?.also { loadedFromCache = true }
                    ?: run {
                        Log.w(LOG_TAG, "Cached texture unreadable, falling back to asset: $cacheFilename")
                        decodeAssetSafe(fallbackAssetPath, preferredConfig, decodeMaxDim)
                    }
            }
            else -> decodeAssetSafe(fallbackAssetPath, preferredConfig, decodeMaxDim)
        } ?: run {
            // Returning here leaves texStamps unchanged, so a later dirty request tries again.
            Log.e(LOG_TAG, "Failed to decode texture slot for $fallbackAssetPath")
            return
        }

        try {
            // Alignment 1 suits any row size, including the 2-byte pixels of RGB_565.
            GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 1)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texIds[slot])
            applyTextureParams()
            // Re-specifies the whole level, replacing any earlier image, including storage left by
            // a failed tiled attempt.
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0)
            // Required because the minification filter samples mipmaps; without levels the texture
            // would be incomplete.
            GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
            // A cache-read texture stores the file stamp; an asset upload stores the empty stamp,
            // so a cache decode that failed is retried once a reload is requested, since the file
            // stamp will differ.
            if (loadedFromCache) {
                // Remember the cache file's stamp.
                texStamps[slot] = stamp
            } else {
                // Asset upload: the empty stamp makes a cache file that appears
                // later trigger a reload.
                texStamps[slot] = TextureStamp(fromCache = false, lastModified = 0L, length = 0L)
            }
        } finally {
            // Recycled in finally so the pixel memory is released even if an upload call throws.
            bitmap.recycle()
        }
    }

    /**
     * Uploads a large asset texture by decoding it in four quadrants with
     * [BitmapRegionDecoder] into one preallocated texture, then builds mipmaps.
     * Returns false so the caller can fall back to a downsampled decode.
     */
    private fun uploadTiledAssetTexture(
        slot: Int,
        assetPath: String,
        maxDim: Int,
    ): Boolean {
        // Bounds-only pass reads the image size without decoding pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        try {
            appContext.assets.open(assetPath).use { BitmapFactory.decodeStream(it, null, bounds) }
        } catch (t: Throwable) {
            Log.w(LOG_TAG, "Failed reading bounds for tiled upload $assetPath", t)
            return false
        }
        val fullW = bounds.outWidth
        val fullH = bounds.outHeight
        // Proceeds only when the width exceeds 4096 and both sides fit maxDim; e.g. 8192×4096 with
        // maxDim 8192 proceeds, a 4096-wide map returns false and takes the capped path.
        if (fullW <= 4096 || fullW > maxDim || fullH > maxDim || fullH <= 0) return false

        var decoder: BitmapRegionDecoder? = null
        try {
            // Drain stale GL errors so allocation probing only reflects this upload.
            while (GLES30.glGetError() != GLES30.GL_NO_ERROR) {
                // intentional drain
            }
            // ARGB_8888 tiles have 4-byte pixels, so every row already meets 4-byte alignment.
            GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 4)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texIds[slot])
            applyTextureParams()
            // Allocate the full-size storage before streaming quadrants.
            GLES30.glTexImage2D(
                GLES30.GL_TEXTURE_2D,
                0,
                GLES30.GL_RGBA,
                fullW,
                fullH,
                0,
                GLES30.GL_RGBA,
                GLES30.GL_UNSIGNED_BYTE,
                null,
            )
            // Checked immediately so an out-of-memory or size error from allocation is caught
            // before any decoding is spent.
            val allocErr = GLES30.glGetError()
            if (allocErr != GLES30.GL_NO_ERROR) {
                Log.w(LOG_TAG, "8K glTexImage2D failed (0x${allocErr.toString(16)}); falling back to 4K")
                return false
            }

            // Android S added the single-argument factory and deprecated the one taking
            // isShareable.
            decoder = appContext.assets.open(assetPath).use { stream ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    BitmapRegionDecoder.newInstance(stream)
                } else {
                    @Suppress("DEPRECATION")
                    BitmapRegionDecoder.newInstance(stream, false)
                }
            } ?: run {
                Log.w(LOG_TAG, "BitmapRegionDecoder unavailable for $assetPath; falling back to 4K")
                return false
            }
            // Odd sizes are covered: width 8191 gives halfW 4095, so the right column spans 4095
            // to 8191 and no pixel is lost.
            val halfW = fullW / 2
            val halfH = fullH / 2
            val opts = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inScaled = false
            }
            // Four tiles of about a quarter of the image each, so peak bitmap memory is roughly a
            // quarter of a full decode.
            for (ty in 0 until 2) {
                val top = ty * halfH
                val bot = if (ty == 1) fullH else halfH
                for (tx in 0 until 2) {
                    val left = tx * halfW
                    val right = if (tx == 1) fullW else halfW
                    // A null tile aborts with false; the finally below still recycles the decoder
                    // and unbinds.
                    val tile = decoder.decodeRegion(Rect(left, top, right, bot), opts)
                        ?: return false
                    try {
                        GLUtils.texSubImage2D(GLES30.GL_TEXTURE_2D, 0, left, top, tile)
                    } finally {
                        tile.recycle()
                    }
                }
            }
            // Mipmaps are built once after all four tiles land, from the full-resolution base
            // level.
            GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D)
            val uploadErr = GLES30.glGetError()
            if (uploadErr != GLES30.GL_NO_ERROR) {
                Log.w(LOG_TAG, "8K tiled upload GL error (0x${uploadErr.toString(16)}); falling back to 4K")
                return false
            }
            return true
        } catch (t: Throwable) {
            Log.w(LOG_TAG, "8K tiled upload threw for $assetPath; falling back to 4K", t)
            return false
        } finally {
            // Runs on every exit path, including the early false returns, so the decoder is
            // recycled and the slot is unbound.
            runCatching { decoder?.recycle() }
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
        }
    }

    /**
     * Trilinear minification with optional anisotropy; S repeats so longitude wraps across the
     * seam, T clamps so the poles do not bleed into each other.
     */
    private fun applyTextureParams() {
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D,
            GLES30.GL_TEXTURE_MIN_FILTER,
            GLES30.GL_LINEAR_MIPMAP_LINEAR,
        )
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D,
            GLES30.GL_TEXTURE_MAG_FILTER,
            GLES30.GL_LINEAR,
        )
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D,
            GLES30.GL_TEXTURE_WRAP_S,
            GLES30.GL_REPEAT,
        )
        GLES30.glTexParameteri(
            GLES30.GL_TEXTURE_2D,
            GLES30.GL_TEXTURE_WRAP_T,
            GLES30.GL_CLAMP_TO_EDGE,
        )
        // Applied only when the extension was found and reported a maximum above 1.
        if (maxAnisotropy > 1f) {
            GLES30.glTexParameterf(
                GLES30.GL_TEXTURE_2D,
                GL_TEXTURE_MAX_ANISOTROPY_EXT,
                maxAnisotropy,
            )
        }
    }

    /**
     * Two-pass decode: read bounds only, then decode with the smallest
     * power-of-two inSampleSize that keeps the longer side ≤ [maxDim].
     */
    private fun decodeFileSafe(file: File, preferredConfig: Bitmap.Config, maxDim: Int): Bitmap? {
        // Any exception during decoding is logged and returns null, which makes loadTextureSlot
        // fall back to the asset.
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            // A file that is not a decodable image reports non-positive bounds and yields null
            // without attempting the full decode.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

            val opts = BitmapFactory.Options().apply {
                inPreferredConfig = preferredConfig
                inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight, maxDim)
                inScaled = false
            }
            BitmapFactory.decodeFile(file.absolutePath, opts)
        } catch (t: Throwable) {
            Log.w(LOG_TAG, "Error decoding cached file ${file.name}", t)
            null
        }
    }

    /**
     * Opens the asset twice because the bounds pass consumes the stream; the second open decodes
     * with the computed sample size.
     */
    private fun decodeAssetSafe(assetPath: String, preferredConfig: Bitmap.Config, maxDim: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        try {
            appContext.assets.open(assetPath).use { BitmapFactory.decodeStream(it, null, bounds) }
        } catch (t: Throwable) {
            Log.e(LOG_TAG, "Error decoding asset $assetPath", t)
            return null
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        val opts = BitmapFactory.Options().apply {
            inPreferredConfig = preferredConfig
            inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight, maxDim)
            inScaled = false
        }
        return try {
            appContext.assets.open(assetPath).use { BitmapFactory.decodeStream(it, null, opts) }
        } catch (t: Throwable) {
            Log.e(LOG_TAG, "Error decoding asset $assetPath", t)
            null
        }
    }

    /**
     * Halves both sides until the longer fits: 8192×4096 at 4096 gives 2; 21600×10800 at 4096
     * gives 8, since 10800 → 5400 → 2700.
     */
    private fun computeSampleSize(width: Int, height: Int, maxDim: Int): Int {
        var sample = 1
        var w = width
        var h = height
        while (max(w, h) > maxDim) {
            sample *= 2
            w /= 2
            h /= 2
        }
        return sample
    }

    /**
     * Wraps any longitude into [-180, 180]: 190 gives −170, −190 gives 170, 540 gives 180, and
     * −180 stays −180 because the input was not positive.
     */
    private fun normalizeLon(lon: Float): Float {
        var l = ((lon + 180f) % 360f + 360f) % 360f - 180f
        // Prefer +180 for the exact antimeridian when the input was positive.
        if (l == -180f && lon > 0f) l = 180f
        return l
    }
}
