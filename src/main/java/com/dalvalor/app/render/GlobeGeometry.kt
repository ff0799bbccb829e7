/*
 * Builds and draws four GPU meshes for a globe scene using OpenGL ES 3.0 vertex array objects: a
 * textured unit sphere, latitude/longitude grid lines, a fixed random star field, and a growable
 * batch of billboard quads for hazard events. initGl must run first, on a thread with a current GL
 * context; it builds all four meshes, and the draw and update calls do nothing until it has. The
 * sphere, grid and stars are uploaded once as static data. updateHazards rewrites the hazard
 * vertex buffer from each new event list, and drawHazards draws only the quads written by that
 * last update. release deletes every GL object and resets the counters, so initGl can build
 * everything again.
 */
package com.dalvalor.app.render

import android.opengl.GLES20.GL_ARRAY_BUFFER
import android.opengl.GLES20.GL_DYNAMIC_DRAW
import android.opengl.GLES20.GL_ELEMENT_ARRAY_BUFFER
import android.opengl.GLES20.GL_FLOAT
import android.opengl.GLES20.GL_LINES
import android.opengl.GLES20.GL_POINTS
import android.opengl.GLES20.GL_STATIC_DRAW
import android.opengl.GLES20.GL_TRIANGLES
import android.opengl.GLES20.GL_UNSIGNED_INT
import android.opengl.GLES20.GL_UNSIGNED_SHORT
import android.opengl.GLES20.glBindBuffer
import android.opengl.GLES20.glBufferData
import android.opengl.GLES20.glBufferSubData
import android.opengl.GLES20.glDeleteBuffers
import android.opengl.GLES20.glDrawArrays
import android.opengl.GLES20.glDrawElements
import android.opengl.GLES20.glEnableVertexAttribArray
import android.opengl.GLES20.glGenBuffers
import android.opengl.GLES20.glVertexAttribPointer
import android.opengl.GLES30.glBindVertexArray
import android.opengl.GLES30.glDeleteVertexArrays
import android.opengl.GLES30.glGenVertexArrays
import com.dalvalor.app.data.model.HazardEvent
import com.dalvalor.app.data.model.HazardType
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.util.Random
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * GLES30 geometry for the globe scene:
 *  - Procedural UV sphere with position + uv per vertex.
 *  - Graticule (parallels and meridians) drawn as line segments.
 *  - Star field is a single point mesh with per-star attributes.
 *  - Hazard markers are billboard quads tagged with type/magnitude/seed. We pack them
 *    into one geometry whose vertex buffer is re-uploaded from the latest hazard list.
 */
class GlobeGeometry {

    /**
     * Set by initGl and cleared by release. Every public method checks it, so no GL object is used
     * before it is created or after it is deleted.
     */
    private var initialized = false

    // Sphere
    private var sphereVao = 0
    private var sphereVbo = 0
    private var sphereIbo = 0
    /**
     * Filled in by buildSphereMesh; with the current constants it is 109,440 indices, which is
     * 36,480 triangles.
     */
    private var sphereIndexCount = 0

    // Graticule (lat/lon lines)
    private var graticuleVao = 0
    private var graticuleVbo = 0
    /**
     * With the current loops this is 5,520; each consecutive pair of vertices forms one GL_LINES
     * segment.
     */
    private var graticuleVertexCount = 0

    // Star field
    private var starVao = 0
    private var starVbo = 0
    private var starCount = 0

    // Hazard quads — VBO is re-uploaded on each update.
    private var hazardVao = 0
    private var hazardVbo = 0
    private var hazardIbo = 0
    /**
     * Number of quads the hazard vertex and index buffers have room for. It only grows, through
     * updateHazards, until release sets it to 0.
     */
    private var hazardCapacity = 0
    /**
     * CPU-side staging buffer sized to hazardCapacity; updateHazards refills it from the start on
     * each call.
     */
    private var hazardFloatBuffer: FloatBuffer? = null
    private var hazardIndexBuffer: IntBuffer? = null
    /**
     * Quads written by the last updateHazards. drawHazards draws only these, even though the index
     * buffer covers the whole capacity.
     */
    private var hazardCount = 0

    /**
     * A second call before release returns early, so GL objects are not created twice.
     */
    fun initGl() {
        if (initialized) return
        buildSphereMesh()
        buildGraticuleMesh()
        buildStarfieldMesh()
        buildHazardBuffers(INITIAL_HAZARD_CAPACITY)
        initialized = true
    }

    /** Bind the sphere VAO and issue a draw. The currently-bound program reads
     *  position at attribute location 0 and uv at location 1. */
    fun drawSphere() {
        if (!initialized) return
        glBindVertexArray(sphereVao)
        // Draws sphereIndexCount indices from offset 0 of the element buffer that was recorded in
        // the VAO.
        glDrawElements(GL_TRIANGLES, sphereIndexCount, GL_UNSIGNED_SHORT, 0)
        glBindVertexArray(0)
    }

    fun drawGraticule() {
        if (!initialized || graticuleVertexCount <= 0) return
        glBindVertexArray(graticuleVao)
        glDrawArrays(GL_LINES, 0, graticuleVertexCount)
        glBindVertexArray(0)
    }

    fun drawStarfield() {
        if (!initialized || starCount <= 0) return
        glBindVertexArray(starVao)
        glDrawArrays(GL_POINTS, 0, starCount)
        glBindVertexArray(0)
    }

    /**
     * Upload the latest hazard list. The buffers are grown when the list exceeds the
     * current capacity; the floats are then written and uploaded in one batch.
     * Each event is 4 corners (billboard quad) tagged with type/magnitude/seed.
     */
    fun updateHazards(events: List<HazardEvent>) {
        if (!initialized) return
        val needed = events.size
        // Growth at least doubles the capacity; for example, 600 events with a capacity of 512
        // give max(600, 1024) = 1024 quads.
        if (needed > hazardCapacity) {
            val newCapacity = maxOf(needed, hazardCapacity * 2)
            resizeHazardBuffers(newCapacity)
        }
        // Set before the empty-list return, so an empty list makes drawHazards draw nothing rather
        // than the quads of an older list.
        hazardCount = needed
        if (needed == 0) return

        val fb = hazardFloatBuffer ?: return
        // clear() moves the position back to 0 and the limit to the full capacity, so the loop
        // writes from the start.
        fb.clear()
        // Per-vertex: vec3 world pos, vec2 corner, float type, float mag, float seed
        // Per-quad: 4 verts × 8 floats → 32 floats; one batched upload covers them all.
        for (i in 0 until needed) {
            val e = events[i]
            // Uses the same lat/lon-to-unit-vector mapping as the sphere, so markers sit on its
            // surface; for example lat 0, lon 90 gives (1, 0, 0), and lat 0, lon 0 gives (0, 0,
            // 1).
            val lat = Math.toRadians(e.lat.toDouble())
            val lon = Math.toRadians(e.lon.toDouble())
            val worldX = (kotlin.math.cos(lat) * kotlin.math.sin(lon)).toFloat()
            val worldY = kotlin.math.sin(lat).toFloat()
            val worldZ = (kotlin.math.cos(lat) * kotlin.math.cos(lon)).toFloat()
            val typeF = when (e.type) {
                HazardType.STORM -> 0f
                HazardType.WILDFIRE -> 1f
                HazardType.EARTHQUAKE -> 2f
                HazardType.VOLCANO -> 3f
            }
            val mag = e.magnitude
            // Deterministic seed from event id so the per-event pulse offset is stable.
            val seed = (e.id.hashCode() and 0x7FFF) / 32767.0f
            // All four vertices share the same centre and tags and differ only in the corner pair,
            // which the vertex shader uses to spread the quad.
            for (c in 0 until 4) {
                fb.put(worldX); fb.put(worldY); fb.put(worldZ)
                fb.put(QUAD_CORNERS[c * 2]); fb.put(QUAD_CORNERS[c * 2 + 1])
                fb.put(typeF); fb.put(mag); fb.put(seed)
            }
        }
        // flip() sets the limit to the floats just written and the position to 0, so the upload
        // reads from the first float.
        fb.flip()
        glBindBuffer(GL_ARRAY_BUFFER, hazardVbo)
        // The byte count is events × 4 vertices × 8 floats × 4 bytes; 3 events give 384 bytes. The
        // resize above ensures the GL buffer is at least this large.
        glBufferSubData(GL_ARRAY_BUFFER, 0, needed * 4 * HAZARD_FLOATS_PER_VERTEX * BYTES_PER_FLOAT, fb)
        glBindBuffer(GL_ARRAY_BUFFER, 0)
    }

    fun drawHazards() {
        if (!initialized || hazardCount <= 0) return
        glBindVertexArray(hazardVao)
        // Six indices per quad, so 3 events draw 18 indices.
        glDrawElements(GL_TRIANGLES, hazardCount * 6, GL_UNSIGNED_INT, 0)
        glBindVertexArray(0)
    }

    fun release() {
        if (!initialized) return
        // Deletes the 4 VAOs and 6 buffers; as with all GL calls here, the context that created
        // them must be current.
        glDeleteVertexArrays(4, intArrayOf(sphereVao, graticuleVao, starVao, hazardVao), 0)
        glDeleteBuffers(6, intArrayOf(sphereVbo, sphereIbo, graticuleVbo, starVbo, hazardVbo, hazardIbo), 0)
        sphereVao = 0; sphereVbo = 0; sphereIbo = 0
        graticuleVao = 0; graticuleVbo = 0
        starVao = 0; starVbo = 0
        hazardVao = 0; hazardVbo = 0; hazardIbo = 0
        // Dropping the staging buffers means the next initGl allocates them again at the initial
        // capacity.
        hazardFloatBuffer = null
        hazardIndexBuffer = null
        hazardCount = 0; hazardCapacity = 0
        initialized = false
    }

    // ---- internal builders ----

    private fun buildSphereMesh() {
        // UV sphere; poles and the seam get exact values so rows close cleanly.
        val stacks = SPHERE_STACKS
        val slices = SPHERE_SLICES
        // 97 rows × 193 columns = 18,721 vertices, which stays within the 16-bit range that
        // GL_UNSIGNED_SHORT indices can address. The extra column repeats the seam so u can run
        // from 0 to 1.
        val verts = (stacks + 1) * (slices + 1)
        val posUv = FloatArray(verts * SPHERE_FLOATS_PER_VERTEX)
        var vIdx = 0
        for (i in 0..stacks) {
            val v = i.toFloat() / stacks.toFloat()
            // Row 0 is latitude 90 (north pole, v = 0), row 48 is the equator, and row 96 is
            // latitude -90 (v = 1).
            val lat = 90.0 - i.toDouble() / stacks * 180.0
            val latRad = Math.toRadians(lat)
            val sinTheta: Double
            val cosTheta: Double
            // cos(90°) in double precision is not exactly zero, so setting the pole values
            // directly makes every pole-row vertex exactly (0, ±1, 0).
            if (i == 0) { sinTheta = 1.0; cosTheta = 0.0 }
            else if (i == stacks) { sinTheta = -1.0; cosTheta = 0.0 }
            else { sinTheta = Math.sin(latRad); cosTheta = Math.cos(latRad) }
            for (j in 0..slices) {
                val u = j.toFloat() / slices.toFloat()
                val sinPhi: Double
                val cosPhi: Double
                // The first and last columns are both longitude -180. They share the position (0,
                // sinθ, -cosθ) but have u = 0 and u = 1.
                if (j == 0 || j == slices) { sinPhi = 0.0; cosPhi = -1.0 }
                else { val lng = -180.0 + j.toDouble() / slices * 360.0; val lr = Math.toRadians(lng); sinPhi = Math.sin(lr); cosPhi = Math.cos(lr) }
                // Pos = (cos θ * sin φ, sin θ, cos θ * cos φ) using θ = latitude, φ = longitude.
                posUv[vIdx++] = (cosTheta * sinPhi).toFloat()
                posUv[vIdx++] = sinTheta.toFloat()
                posUv[vIdx++] = (cosTheta * cosPhi).toFloat()
                posUv[vIdx++] = u
                posUv[vIdx++] = v
            }
        }
        // Each band gives two triangles per slice, except the top and bottom bands, where one
        // triangle of each pair would be degenerate: 96 × 192 × 2 − 192 × 2 = 36,480.
        val triCount = stacks * slices * 2 - slices * 2
        val idx = ShortArray(triCount * 3)
        var iIdx = 0
        val rowStride = slices + 1
        for (i in 0 until stacks) {
            for (j in 0 until slices) {
                val a = i * rowStride + j
                val b = (i + 1) * rowStride + j
                val c = a + 1
                val d = b + 1
                // In band 0, a and c both lie on the north pole, so triangle a,b,c is skipped. In
                // the last band, b and d both lie on the south pole, so c,b,d is skipped.
                if (i > 0) { idx[iIdx++] = a.toShort(); idx[iIdx++] = b.toShort(); idx[iIdx++] = c.toShort() }
                if (i < stacks - 1) { idx[iIdx++] = c.toShort(); idx[iIdx++] = b.toShort(); idx[iIdx++] = d.toShort() }
            }
        }
        // After the loops, iIdx equals triCount × 3.
        sphereIndexCount = iIdx

        // The buffer is direct and in native byte order because GL reads its raw memory during
        // glBufferData.
        val vb = ByteBuffer.allocateDirect(posUv.size * BYTES_PER_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer()
        vb.put(posUv); vb.position(0)
        val ib = ByteBuffer.allocateDirect(iIdx * BYTES_PER_SHORT).order(ByteOrder.nativeOrder()).asShortBuffer()
        ib.put(idx, 0, iIdx); ib.position(0)

        val vaoArr = IntArray(1); val bufArr = IntArray(2)
        glGenVertexArrays(1, vaoArr, 0)
        glGenBuffers(2, bufArr, 0)
        sphereVao = vaoArr[0]; sphereVbo = bufArr[0]; sphereIbo = bufArr[1]

        glBindVertexArray(sphereVao)
        glBindBuffer(GL_ARRAY_BUFFER, sphereVbo)
        glBufferData(GL_ARRAY_BUFFER, posUv.size * BYTES_PER_FLOAT, vb, GL_STATIC_DRAW)
        // location 0: pos vec3, location 1: uv vec2
        val stride = SPHERE_FLOATS_PER_VERTEX * BYTES_PER_FLOAT
        glEnableVertexAttribArray(0)
        glVertexAttribPointer(0, 3, GL_FLOAT, false, stride, 0)
        glEnableVertexAttribArray(1)
        glVertexAttribPointer(1, 2, GL_FLOAT, false, stride, 3 * BYTES_PER_FLOAT)
        // The element-buffer binding is stored in the bound VAO, so it must be bound while
        // sphereVao is still bound.
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, sphereIbo)
        glBufferData(GL_ELEMENT_ARRAY_BUFFER, iIdx * BYTES_PER_SHORT, ib, GL_STATIC_DRAW)
        // The VAO is unbound before the element buffer is unbound at the end; the reverse order
        // would clear the index binding stored in the VAO.
        glBindVertexArray(0)
        glBindBuffer(GL_ARRAY_BUFFER, 0)
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0)
    }

    private fun buildGraticuleMesh() {
        // Parallels every 15° from -75 to 75, meridians every 15° around the globe.
        val parallelsCount = 11
        val meridiansCount = 24
        val stepVertsLat = 120  // segments along each parallel
        val stepVertsLon = 60   // segments along each meridian
        // 11 parallels × 120 × 2 + 24 meridians × 60 × 2 = 2,640 + 2,880 = 5,520 vertices. Each
        // segment stores both endpoints, so neighbouring segments duplicate their shared point.
        val total = parallelsCount * stepVertsLat * 2 +
            meridiansCount * stepVertsLon * 2
        val buf = FloatArray(total * GRATICULE_FLOATS_PER_VERTEX) // pos(3) + emphasis(1)
        var w = 0
        // Horizontal rings (parallels); the equator is emphasized.
        for (lat in -75..75 step 15) {
            val emphasis = if (lat == 0) 1.65f else 1.0f
            for (lj in 0 until stepVertsLat) {
                // Steps are 3° wide: segment 0 runs from -180 to -177, and segment 119 runs from
                // 177 to 180, which closes the ring.
                val lng0 = lj * 360.0 / stepVertsLat - 180.0
                val lng1 = (lj + 1) * 360.0 / stepVertsLat - 180.0
                w = emitVertex(buf, w, lat.toDouble(), lng0, emphasis)
                w = emitVertex(buf, w, lat.toDouble(), lng1, emphasis)
            }
        }
        // Vertical meridians; the prime meridian is emphasized.
        for (lng in -180 until 180 step 15) {
            val emphasis = if (lng == 0) 1.65f else 1.0f
            for (li in 0 until stepVertsLon) {
                // Meridians run from -90 to 90 in 3° steps, so each one reaches both poles.
                val lat0 = li * 180.0 / stepVertsLon - 90.0
                val lat1 = (li + 1) * 180.0 / stepVertsLon - 90.0
                w = emitVertex(buf, w, lat0, lng.toDouble(), emphasis)
                w = emitVertex(buf, w, lat1, lng.toDouble(), emphasis)
            }
        }
        // Converts the float count back to vertices; w is 22,080 floats here.
        graticuleVertexCount = w / GRATICULE_FLOATS_PER_VERTEX

        val vb = ByteBuffer.allocateDirect(w * BYTES_PER_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer()
        vb.put(buf, 0, w); vb.position(0)
        val vaoArr = IntArray(1); val bufArr = IntArray(1)
        glGenVertexArrays(1, vaoArr, 0)
        glGenBuffers(1, bufArr, 0)
        graticuleVao = vaoArr[0]; graticuleVbo = bufArr[0]
        glBindVertexArray(graticuleVao)
        glBindBuffer(GL_ARRAY_BUFFER, graticuleVbo)
        glBufferData(GL_ARRAY_BUFFER, w * BYTES_PER_FLOAT, vb, GL_STATIC_DRAW)
        // pos (3 floats) + emphasis (1 float)
        val stride = GRATICULE_FLOATS_PER_VERTEX * BYTES_PER_FLOAT
        glEnableVertexAttribArray(0)
        glVertexAttribPointer(0, 3, GL_FLOAT, false, stride, 0)
        glEnableVertexAttribArray(1)
        // The emphasis float follows the 12 bytes of position and feeds attribute 1.
        glVertexAttribPointer(1, 1, GL_FLOAT, false, stride, 12)
        glBindVertexArray(0)
        glBindBuffer(GL_ARRAY_BUFFER, 0)
    }

    /**
     * Writes one vertex at float offset w, using the same lat/lon mapping as the sphere, and
     * returns the offset of the next vertex.
     */
    private fun emitVertex(buf: FloatArray, w: Int, lat: Double, lng: Double, emphasis: Float): Int {
        val latR = Math.toRadians(lat)
        val lonR = Math.toRadians(lng)
        val cosLat = Math.cos(latR)
        buf[w + 0] = (cosLat * Math.sin(lonR)).toFloat()
        buf[w + 1] = Math.sin(latR).toFloat()
        buf[w + 2] = (cosLat * Math.cos(lonR)).toFloat()
        buf[w + 3] = emphasis
        return w + GRATICULE_FLOATS_PER_VERTEX
    }

    private fun buildStarfieldMesh() {
        // Point mesh of random stars with per-vertex size/twinkle/color.
        val count = STAR_COUNT
        starCount = count
        val floats = FloatArray(count * STAR_FLOATS_PER_VERTEX)
        // Fixed seed so the star field looks the same on every start.
        val rng = Random(1161908820L)
        // pos(3) + size(1) + bright(1) + twinkle(1) + color(3)
        var w = 0
        for (i in 0 until count) {
            // Uniform distribution on a sphere
            val u = rng.nextDouble() * 2.0 - 1.0
            val theta = rng.nextDouble() * 2.0 * Math.PI
            // u is the height; len is the radius of the circle at that height, so (x, z) lies on
            // that circle at angle theta.
            val len = sqrt((1.0 - u * u).coerceAtLeast(0.0))
            val x = (len * cos(theta)).toFloat()
            val y = (u).toFloat()
            val z = (len * sin(theta)).toFloat()
            val sizeRoll = rng.nextFloat()
            val size: Float
            val bright: Float
            // About 6% of rolls give large, bright stars (size 2.6–4.0), about 22% give medium
            // ones (1.6–2.5), and the remaining 72% give small, dim ones (1.0–1.6).
            if (sizeRoll > 0.94f) {
                size = 2.6f + rng.nextFloat() * 1.4f
                bright = 0.78f + rng.nextFloat() * 0.22f
            } else if (sizeRoll > 0.72f) {
                size = 1.6f + rng.nextFloat() * 0.9f
                bright = 0.45f + rng.nextFloat() * 0.3f
            } else {
                size = 1.0f + rng.nextFloat() * 0.6f
                bright = 0.18f + rng.nextFloat() * 0.28f
            }
            val twinkle = rng.nextFloat()
            val tone = rng.nextFloat()
            val cr: Float; val cg: Float; val cb: Float
            // About 25% of stars get a bluish tint and 18% a warm tint; the remaining 57% get a
            // near-white colour.
            when {
                tone < 0.25f -> { cr = 0.78f; cg = 0.88f; cb = 1.0f }
                tone > 0.82f -> { cr = 1.0f; cg = 0.9f; cb = 0.75f }
                else -> { cr = 0.93f; cg = 0.96f; cb = 1.0f }
            }
            floats[w++] = x; floats[w++] = y; floats[w++] = z
            floats[w++] = size; floats[w++] = bright; floats[w++] = twinkle
            floats[w++] = cr; floats[w++] = cg; floats[w++] = cb
        }
        val vb = ByteBuffer.allocateDirect(floats.size * BYTES_PER_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer()
        vb.put(floats); vb.position(0)
        val vaoArr = IntArray(1); val bufArr = IntArray(1)
        glGenVertexArrays(1, vaoArr, 0)
        glGenBuffers(1, bufArr, 0)
        starVao = vaoArr[0]; starVbo = bufArr[0]
        glBindVertexArray(starVao)
        glBindBuffer(GL_ARRAY_BUFFER, starVbo)
        glBufferData(GL_ARRAY_BUFFER, floats.size * BYTES_PER_FLOAT, vb, GL_STATIC_DRAW)
        // Stride of 36 bytes (9 floats). Locations are 0 position, 1 size, 2 brightness, 3 twinkle
        // and 4 colour.
        val stride = STAR_FLOATS_PER_VERTEX * BYTES_PER_FLOAT
        var off = 0
        glEnableVertexAttribArray(0); glVertexAttribPointer(0, 3, GL_FLOAT, false, stride, off); off += 3 * BYTES_PER_FLOAT
        glEnableVertexAttribArray(1); glVertexAttribPointer(1, 1, GL_FLOAT, false, stride, off); off += BYTES_PER_FLOAT
        glEnableVertexAttribArray(2); glVertexAttribPointer(2, 1, GL_FLOAT, false, stride, off); off += BYTES_PER_FLOAT
        glEnableVertexAttribArray(3); glVertexAttribPointer(3, 1, GL_FLOAT, false, stride, off); off += BYTES_PER_FLOAT
        glEnableVertexAttribArray(4); glVertexAttribPointer(4, 3, GL_FLOAT, false, stride, off)
        glBindVertexArray(0)
        glBindBuffer(GL_ARRAY_BUFFER, 0)
    }

    /**
     * Build the hazard vertex + index buffers at `capacity` quads. Index pattern is
     * fixed: quad i uses vertices [4i, 4i+1, 4i+2, 4i+3] → indices [4i, 4i+1, 4i+2, 4i, 4i+2, 4i+3].
     */
    private fun buildHazardBuffers(capacity: Int) {
        // The VAO and both buffer names are created once here; later resizes reuse them.
        val vaoArr = IntArray(1); val bufArr = IntArray(2)
        glGenVertexArrays(1, vaoArr, 0)
        glGenBuffers(2, bufArr, 0)
        hazardVao = vaoArr[0]; hazardVbo = bufArr[0]; hazardIbo = bufArr[1]
        allocateAndBindHazardCapacity(capacity)
    }

    private fun resizeHazardBuffers(newCapacity: Int) {
        // Keeps the same VAO and buffer names; glBufferData in the helper replaces their storage,
        // and the attribute pointers are set again.
        allocateAndBindHazardCapacity(newCapacity)
    }

    private fun allocateAndBindHazardCapacity(capacity: Int) {
        hazardCapacity = capacity
        // 512 quads need 512 × 4 × 8 × 4 = 65,536 bytes of vertex data.
        val fbuf = ByteBuffer.allocateDirect(capacity * 4 * HAZARD_FLOATS_PER_VERTEX * BYTES_PER_FLOAT)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
        hazardFloatBuffer = fbuf

        // Index pattern: 6 indices per quad (0,1,2, 0,2,3). 32-bit indices, since more than
        // 16,384 quads would pass what 16-bit indices address.
        val ibuf = ByteBuffer.allocateDirect(capacity * 6 * 4)
            .order(ByteOrder.nativeOrder()).asIntBuffer()
        // Quad q starts at vertex 4q; for example, q = 2 gives 8,9,10 and 8,10,11.
        for (q in 0 until capacity) {
            val b = q * 4
            ibuf.put(b); ibuf.put(b + 1); ibuf.put(b + 2)
            ibuf.put(b); ibuf.put(b + 2); ibuf.put(b + 3)
        }
        ibuf.flip()
        hazardIndexBuffer = ibuf

        glBindVertexArray(hazardVao)
        glBindBuffer(GL_ARRAY_BUFFER, hazardVbo)
        // A null pointer allocates storage without data; updateHazards fills it with
        // glBufferSubData.
        glBufferData(GL_ARRAY_BUFFER, capacity * 4 * HAZARD_FLOATS_PER_VERTEX * BYTES_PER_FLOAT, null, GL_DYNAMIC_DRAW)
        // Stride 8 floats: pos(3) + corner(2) + type(1) + mag(1) + seed(1)
        val stride = HAZARD_FLOATS_PER_VERTEX * BYTES_PER_FLOAT
        var off = 0
        glEnableVertexAttribArray(0); glVertexAttribPointer(0, 3, GL_FLOAT, false, stride, off); off += 3 * BYTES_PER_FLOAT
        glEnableVertexAttribArray(1); glVertexAttribPointer(1, 2, GL_FLOAT, false, stride, off); off += 2 * BYTES_PER_FLOAT
        glEnableVertexAttribArray(2); glVertexAttribPointer(2, 1, GL_FLOAT, false, stride, off); off += BYTES_PER_FLOAT
        glEnableVertexAttribArray(3); glVertexAttribPointer(3, 1, GL_FLOAT, false, stride, off); off += BYTES_PER_FLOAT
        // Locations are 0 position, 1 corner, 2 type, 3 magnitude and 4 seed; updateHazards writes
        // the floats in this order.
        glEnableVertexAttribArray(4); glVertexAttribPointer(4, 1, GL_FLOAT, false, stride, off)
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, hazardIbo)
        // The indices depend only on capacity, so they are uploaded once per allocation.
        glBufferData(GL_ELEMENT_ARRAY_BUFFER, capacity * 6 * 4, ibuf, GL_STATIC_DRAW)
        // As in the sphere, the VAO is unbound first so its element-buffer binding survives.
        glBindVertexArray(0)
        glBindBuffer(GL_ARRAY_BUFFER, 0)
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0)
    }

    private companion object {
        const val SPHERE_STACKS = 96
        const val SPHERE_SLICES = 192
        const val SPHERE_FLOATS_PER_VERTEX = 5 // pos(3) + uv(2)

        const val GRATICULE_FLOATS_PER_VERTEX = 4

        const val STAR_COUNT = 1400
        const val STAR_FLOATS_PER_VERTEX = 9

        /**
         * Starting quad capacity; updateHazards grows it when a list is longer.
         */
        const val INITIAL_HAZARD_CAPACITY = 512
        const val HAZARD_FLOATS_PER_VERTEX = 8

        const val BYTES_PER_FLOAT = 4
        const val BYTES_PER_SHORT = 2

        // [-1,-1, 1,-1, 1,1, -1,1] stored per vertex so the vertex shader can expand
        // each quad corner for billboarding.
        val QUAD_CORNERS = floatArrayOf(-1f, -1f, 1f, -1f, 1f, 1f, -1f, 1f)
    }
}
