/*
 * Turns raw GeoJSON FeatureCollection text from two hazard feeds into lists of HazardEvent. Both
 * OrNull parsers return null for blank text, malformed JSON or a root that is not a
 * FeatureCollection with a features array. They then walk the features, skip any feature that
 * lacks an id or usable coordinates (and, for EONET, a known category), and collect the rest into
 * an insertion-ordered map keyed by id. EONET geometry is reduced to one lon/lat through a point
 * or an outer-ring centroid, and a duplicate id keeps the newer timestamp; for a USGS duplicate,
 * the later feature simply overwrites the earlier one.
 */
package com.dalvalor.app.data

import com.dalvalor.app.data.model.HazardEvent
import com.dalvalor.app.data.model.HazardType
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.longOrNull

object GeoJsonParsers {

    private const val SOURCE_EONET = "NASA EONET"
    private const val SOURCE_USGS = "USGS"

    /**
     * Every entry point parses to a JsonElement tree and reads fields by hand through the helpers
     * below rather than decoding into classes.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
    }

    /** Lightweight validation helper: true for a FeatureCollection with a features array. */
    fun isValidFeatureCollection(rawJson: String): Boolean {
        if (rawJson.isBlank()) return false
        // runCatching turns malformed JSON into null, and a top-level array or primitive fails the
        // cast, so both cases return false.
        val root = runCatching { json.parseToJsonElement(rawJson) }.getOrNull() as? JsonObject ?: return false
        val type = stringOrNull(root, "type")
        // A missing type is null, and the nullable equals returns false for it, so no separate
        // null check is needed.
        return type.equals("FeatureCollection", ignoreCase = true) && root["features"] is JsonArray
    }

    fun parseEonetGeoJson(rawJson: String): List<HazardEvent> {
        // Folds the null "unusable shape" result into an empty list, so callers of this variant
        // cannot tell a broken payload from one with no events.
        return parseEonetGeoJsonOrNull(rawJson) ?: emptyList()
    }

    /**
     * Parses NASA EONET GeoJSON and returns null when JSON shape is not usable.
     * Empty list means payload was structurally valid but produced no events.
     */
    fun parseEonetGeoJsonOrNull(rawJson: String): List<HazardEvent>? {
        if (rawJson.isBlank()) return null
        val root = runCatching { json.parseToJsonElement(rawJson) }.getOrNull() as? JsonObject ?: return null
        val type = stringOrNull(root, "type")
        if (!type.equals("FeatureCollection", ignoreCase = true)) return null
        val features = root["features"] as? JsonArray ?: return null
        // Keeps ids in first-seen order while still letting a later duplicate replace the stored
        // value in place.
        val deduped = LinkedHashMap<String, HazardEvent>()

        features.forEach { featureElement ->
            val feature = featureElement as? JsonObject ?: return@forEach
            val properties = feature["properties"] as? JsonObject ?: return@forEach
            // The properties id is preferred over the feature-level id, and whitespace-only ids
            // count as missing.
            val eventId = nonBlank(stringOrNull(properties, "id"))
                ?: nonBlank(stringOrNull(feature, "id"))
                ?: return@forEach
            // Features whose categories map to none of the recognised types are dropped entirely.
            val type = extractEonetHazardType(properties["categories"] as? JsonArray) ?: return@forEach
            val geometry = feature["geometry"] as? JsonObject ?: return@forEach
            val (lon, lat) = extractGeometryCentroid(geometry) ?: return@forEach
            // A missing date becomes an empty string, which shouldReplaceExisting treats as the
            // weakest timestamp.
            val timestampIso = stringOrNull(properties, "date")?.trim().orEmpty()
            // Non-finite values are treated the same as an absent magnitude and become 0f.
            val magnitude = floatOrNull(properties, "magnitudeValue")?.takeIf { it.isFinite() } ?: 0f
            val title = nonBlank(stringOrNull(properties, "title")) ?: defaultTitleFor(type)

            val candidate = HazardEvent(
                id = eventId,
                title = title,
                type = type,
                lat = lat,
                lon = lon,
                magnitude = magnitude,
                timestampIso = timestampIso,
                source = SOURCE_EONET
            )

            val existing = deduped[eventId]
            // For a repeated id, the stored event changes only when shouldReplaceExisting prefers
            // the candidate; otherwise the first one stays.
            if (existing == null || shouldReplaceExisting(candidate = candidate, existing = existing)) {
                deduped[eventId] = candidate
            }
        }

        return deduped.values.toList()
    }

    fun parseUsgsGeoJson(rawJson: String): List<HazardEvent> {
        return parseUsgsGeoJsonOrNull(rawJson) ?: emptyList()
    }

    /**
     * Parses USGS GeoJSON and returns null when JSON shape is not usable.
     * Empty list means payload was structurally valid but produced no events.
     */
    fun parseUsgsGeoJsonOrNull(rawJson: String): List<HazardEvent>? {
        if (rawJson.isBlank()) return null
        val root = runCatching { json.parseToJsonElement(rawJson) }.getOrNull() as? JsonObject ?: return null
        val type = stringOrNull(root, "type")
        if (!type.equals("FeatureCollection", ignoreCase = true)) return null

        val features = root["features"] as? JsonArray ?: return null
        val events = LinkedHashMap<String, HazardEvent>()

        features.forEach { featureElement ->
            val feature = featureElement as? JsonObject ?: return@forEach
            val properties = feature["properties"] as? JsonObject ?: return@forEach
            // Unlike the EONET path, the feature-level id wins here and the properties code is
            // only a fallback.
            val id = nonBlank(stringOrNull(feature, "id"))
                ?: nonBlank(stringOrNull(properties, "code"))
                ?: return@forEach

            val geometry = feature["geometry"] as? JsonObject ?: return@forEach
            val coordinates = geometry["coordinates"] as? JsonArray ?: return@forEach
            // The geometry type is not checked; for nested coordinate arrays the first element is
            // not a number, so the feature is skipped.
            val (lon, lat) = extractPointLonLat(coordinates) ?: return@forEach
            val magnitude = floatOrNull(properties, "mag")?.takeIf { it.isFinite() } ?: 0f

            // Plain assignment: a later feature with the same id overwrites the earlier value but
            // keeps its original position in the map.
            events[id] = HazardEvent(
                id = id,
                title = nonBlank(stringOrNull(properties, "title"))
                    ?: nonBlank(stringOrNull(properties, "place"))
                    ?: "Earthquake",
                type = HazardType.EARTHQUAKE,
                lat = lat,
                lon = lon,
                magnitude = magnitude,
                timestampIso = longOrNull(properties, "time")
                    ?.let { Instant.ofEpochMilli(it).toString() }
                    .orEmpty(),
                source = SOURCE_USGS
            )
        }

        return events.values.toList()
    }

    private fun nonBlank(value: String?): String? {
        return value?.trim()?.takeIf { it.isNotEmpty() }
    }

    /**
     * Categories are scanned in order and the first recognised id decides, so a feature listing
     * several known categories takes the earliest one.
     */
    private fun extractEonetHazardType(categories: JsonArray?): HazardType? {
        if (categories == null) return null
        categories.forEach { categoryElement ->
            val category = categoryElement as? JsonObject ?: return@forEach
            when (stringOrNull(category, "id")) {
                "wildfires" -> return HazardType.WILDFIRE
                "severeStorms" -> return HazardType.STORM
                "volcanoes" -> return HazardType.VOLCANO
            }
        }
        return null
    }

    /**
     * Returns (lon, lat). A MultiPolygon uses only the first polygon's outer ring, holes are
     * ignored, and any other geometry type gives null.
     */
    private fun extractGeometryCentroid(geometry: JsonObject): Pair<Double, Double>? {
        val geometryType = stringOrNull(geometry, "type") ?: return null
        val coordinates = geometry["coordinates"] as? JsonArray ?: return null

        return when (geometryType) {
            "MultiPolygon" -> {
                val firstPolygon = coordinates.firstOrNull() as? JsonArray ?: return null
                val outerRing = firstPolygon.firstOrNull() as? JsonArray ?: return null
                extractRingCentroidLonLat(outerRing)
            }
            "Point" -> extractPointLonLat(coordinates)
            "Polygon" -> {
                val outerRing = coordinates.firstOrNull() as? JsonArray ?: return null
                extractRingCentroidLonLat(outerRing)
            }
            else -> null
        }
    }

    private fun extractPointLonLat(coordinates: JsonArray): Pair<Double, Double>? {
        // Elements after index 1, such as altitude, are ignored. Latitude outside range rejects
        // the point, while longitude is wrapped instead.
        if (coordinates.size < 2) return null
        val lon = finiteDoubleOrNull(coordinates[0]) ?: return null
        val lat = finiteDoubleOrNull(coordinates[1]) ?: return null
        if (lat !in -90.0..90.0) return null
        return normalizeLon(lon) to lat
    }

    private fun extractRingCentroidLonLat(ring: JsonArray): Pair<Double, Double>? {
        if (ring.isEmpty()) return null

        val points = ArrayList<Pair<Double, Double>>(ring.size)
        ring.forEach { element ->
            val coordinate = (element as? JsonArray)?.let(::extractPointLonLat) ?: return@forEach
            points.add(coordinate)
        }
        if (points.isEmpty()) return null

        // GeoJSON rings repeat the first vertex at the end, and dropping it avoids counting that
        // vertex twice: (0,0),(2,0),(2,2),(0,2),(0,0) averages four points to (1,1).
        val pointCount = if (points.size > 1 && points.first() == points.last()) {
            points.size - 1
        } else {
            points.size
        }

        var sumLon = 0.0
        var sumLat = 0.0
        for (index in 0 until pointCount) {
            sumLon += points[index].first
            sumLat += points[index].second
        }

        // The result is a plain mean of the vertices, not an area-weighted centroid; each latitude
        // is already within range, so coerceIn only bounds rounding.
        val avgLon = normalizeLon(sumLon / pointCount)
        val avgLat = (sumLat / pointCount).coerceIn(-90.0, 90.0)
        return avgLon to avgLat
    }

    /**
     * A blank candidate timestamp never wins, and a blank existing timestamp always loses to a
     * non-blank candidate.
     */
    private fun shouldReplaceExisting(candidate: HazardEvent, existing: HazardEvent): Boolean {
        val candidateTimestamp = candidate.timestampIso
        val existingTimestamp = existing.timestampIso

        if (candidateTimestamp.isBlank()) return false
        if (existingTimestamp.isBlank()) return true

        val candidateInstant = parseTimestampOrNull(candidateTimestamp)
        val existingInstant = parseTimestampOrNull(existingTimestamp)
        // When both timestamps parse, the later instant wins; on an exact tie, a
        // positive-magnitude candidate replaces a zero-magnitude entry.
        if (candidateInstant != null && existingInstant != null) {
            return when {
                candidateInstant.isAfter(existingInstant) -> true
                candidateInstant.isBefore(existingInstant) -> false
                else -> existing.magnitude == 0f && candidate.magnitude > 0f
            }
        }

        // If either timestamp is unparseable, the strings are compared lexicographically; once the
        // > test fails, the >= test means only equal strings reach the magnitude tie rule.
        return candidateTimestamp > existingTimestamp ||
            (candidateTimestamp >= existingTimestamp && existing.magnitude == 0f && candidate.magnitude > 0f)
    }

    /**
     * Accepts a Z-suffixed instant, then text with an explicit offset, then a bare date taken as
     * UTC midnight; returns null if all three fail.
     */
    private fun parseTimestampOrNull(value: String): Instant? {
        return runCatching { Instant.parse(value) }.getOrNull()
            ?: runCatching { OffsetDateTime.parse(value).toInstant() }.getOrNull()
            ?: runCatching { LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant() }.getOrNull()
    }

    private fun normalizeLon(lon: Double): Double {
        if (lon in -180.0..180.0) return lon
        // Double % keeps the sign of a negative operand, so adding 360 first is needed: 190 gives
        // (10+360)%360-180 = -170, and -190 gives 170.
        var normalized = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0
        // An input such as 540 wraps to -180; a positive input is reported as 180 instead so its
        // sign is kept.
        if (normalized == -180.0 && lon > 0.0) {
            normalized = 180.0
        }
        return normalized
    }

    private fun defaultTitleFor(type: HazardType): String {
        // The when covers every HazardType as an expression, so adding a constant fails
        // compilation until a title is added here.
        return when (type) {
            HazardType.STORM -> "Severe Storm"
            HazardType.WILDFIRE -> "Wildfire"
            HazardType.EARTHQUAKE -> "Earthquake"
            HazardType.VOLCANO -> "Volcanic Activity"
        }
    }

    private fun stringOrNull(obj: JsonObject, key: String): String? {
        val element = obj[key] ?: return null
        if (element is JsonNull) return null
        // Objects and arrays give null, and a numeric value comes back as its text, so an id of
        // 123 becomes "123".
        return (element as? JsonPrimitive)?.contentOrNull
    }

    private fun floatOrNull(obj: JsonObject, key: String): Float? {
        val element = obj[key] ?: return null
        if (element is JsonNull) return null
        // Parsing works on the primitive's content, so a quoted value like "4.5" also yields a
        // number.
        return (element as? JsonPrimitive)?.floatOrNull
    }

    private fun longOrNull(obj: JsonObject, key: String): Long? {
        val element = obj[key] ?: return null
        if (element is JsonNull) return null
        // A fractional or non-numeric value gives null rather than a truncated long.
        return (element as? JsonPrimitive)?.longOrNull
    }

    private fun finiteDoubleOrNull(element: JsonElement): Double? {
        if (element is JsonNull) return null
        val primitive = element as? JsonPrimitive ?: return null
        // Quoted numbers are accepted, but NaN and infinities are rejected, so callers only see
        // finite coordinates.
        val value = primitive.doubleOrNull ?: return null
        return value.takeIf { it.isFinite() }
    }
}
