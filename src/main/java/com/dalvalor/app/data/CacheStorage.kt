/*
 * Files kept under filesDir/dalvalor_cache: the hazard bundle as JSON and the downloaded cloud
 * image that GlobeRenderer reads from the same folder. Writes go through a temporary file in the
 * folder that is then renamed over the target, so readers never see a half-written file.
 */
package com.dalvalor.app.data

import android.content.Context
import com.dalvalor.app.data.model.HazardCacheBundle
import java.io.File
import java.io.InputStream
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class CacheStorage(context: Context) {
    private val cacheDir = File(context.applicationContext.filesDir, CACHE_DIR_NAME)
    private val hazardsFile = File(cacheDir, HAZARDS_FILE_NAME)

    /** A missing or unreadable file loads as an empty bundle. */
    fun loadHazards(): HazardCacheBundle =
        runCatching { json.decodeFromString<HazardCacheBundle>(hazardsFile.readText()) }
            .getOrElse { HazardCacheBundle() }

    /** Throws when the bundle cannot be written. */
    fun saveHazards(bundle: HazardCacheBundle) {
        val bytes = json.encodeToString(bundle).toByteArray()
        check(writeAtomicBytes(hazardsFile, bytes.inputStream(), requirePng = false)) {
            "Failed to write ${hazardsFile.name}"
        }
    }

    /** The renderer reads only clouds.png from the cache folder; base textures come from assets. */
    fun purgeLegacyBaseTextures() {
        cacheDir.listFiles { file -> file.isFile && file.name.startsWith("earth_") }
            ?.forEach { it.delete() }
    }

    fun cloudFile(): File = File(cacheDir, CLOUDS_FILE_NAME)

    /** True once the bytes are in target; false when validation or the write fails. */
    fun writeAtomicBytes(target: File, input: InputStream, requirePng: Boolean): Boolean {
        var temp: File? = null
        return try {
            val bytes = input.readBytes()
            if (requirePng && !bytes.isPng()) return false
            target.parentFile?.mkdirs()
            temp = File.createTempFile(target.name, ".tmp", target.parentFile)
            temp.writeBytes(bytes)
            temp.renameTo(target)
        } catch (error: java.io.IOException) {
            false
        } finally {
            temp?.takeIf { it.exists() }?.delete()
        }
    }

    private fun ByteArray.isPng(): Boolean =
        size >= PNG_SIGNATURE.size && PNG_SIGNATURE.indices.all { this[it] == PNG_SIGNATURE[it] }

    private companion object {
        /** Same folder name as GlobeRenderer.CACHE_DIR_NAME. */
        const val CACHE_DIR_NAME = "dalvalor_cache"
        const val CLOUDS_FILE_NAME = "clouds.png"
        const val HAZARDS_FILE_NAME = "hazards.json"
        val PNG_SIGNATURE = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)
        val json = Json { ignoreUnknownKeys = true }
    }
}
