/*
 * These checks run GeoJsonParsers on the stub feeds under stubs/feeds and on inline bodies. EONET
 * features become storms, wildfires and volcanoes at a point or at the mean of a polygon's
 * vertices, and USGS features become earthquakes. A repeated EONET id keeps the newest entry, and
 * unknown categories and bad latitudes are dropped. Broken input gives null from the OrNull
 * parsers and an empty list from the plain USGS parser.
 */
package com.dalvalor.app.data

import com.dalvalor.app.data.model.HazardType
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GeoJsonParsersTest {
    /**
     * The path is resolved against the working directory, so the tests must run from the project
     * root.
     */
    private fun feed(path: String) = File("stubs/feeds/$path").readText()

    @Test
    fun eonetFeedYieldsStormsWildfiresAndVolcanoesAtTheirCentroids() {
        val events = GeoJsonParsers.parseEonetGeoJson(feed("api/v3/events/geojson"))
        assertEquals(
            listOf("EONET_9001" to HazardType.STORM, "EONET_9002" to HazardType.WILDFIRE,
                "EONET_9003" to HazardType.WILDFIRE, "EONET_9004" to HazardType.VOLCANO),
            events.map { it.id to it.type })
        val storm = events[0]
        // The storm's magnitude of 45.0 is passed through as the feed gives it.
        assertEquals(listOf(18.2, -71.5, 45.0), listOf(storm.lat, storm.lon, storm.magnitude.toDouble()))
        // Polygon: closing vertex dropped, plain mean of the 4 corners.
        assertEquals(-34.0 to 149.0, events[1].lat to events[1].lon)
        // MultiPolygon: first polygon's outer ring, 3 distinct vertices.
        assertEquals(38.6666, events[2].lat, 1e-3)
        // 38.6666 and -119.6666 are the means of those three vertices.
        assertEquals(-119.6666, events[2].lon, 1e-3)
        assertEquals("NASA EONET", events[3].source)
    }

    @Test
    fun usgsFeedYieldsEarthquakesWithMagnitudeTimeAndPlaceFallback() {
        val events = GeoJsonParsers.parseUsgsGeoJson(feed("earthquakes/feed/v1.0/summary/2.5_day.geojson"))
        assertEquals(listOf("us7000q001", "ak0260q002", "ci4000q003"), events.map { it.id })
        assertEquals(setOf(HazardType.EARTHQUAKE), events.map { it.type }.toSet())
        val alaska = events[1]
        // Values are rounded to one decimal so the Float magnitude's noise cannot fail the match.
        assertEquals(listOf(61.5, -150.4, 3.1), listOf(alaska.lat, alaska.lon, alaska.magnitude.toDouble()).map { Math.round(it * 10) / 10.0 })
        assertEquals("40 km NW of Anchorage, Alaska", alaska.title)
        // The timestamp comes out as an ISO-8601 UTC string.
        assertEquals("2026-12-24T01:00:00Z", alaska.timestampIso)
    }

    @Test
    fun eonetDuplicateIdKeepsNewerAndSkipsUnknownCategoryOrBadLatitude() {
        // GeoJSON puts longitude first, so every feature sits at longitude 10 with the given
        // latitude.
        fun f(id: String, date: String, cat: String, lat: Double) =
            """{"properties":{"id":"$id","date":"$date","categories":[{"id":"$cat"}]},
               "geometry":{"type":"Point","coordinates":[10,$lat]}}"""
        val body = """{"type":"FeatureCollection","features":[
            ${f("A", "2026-01-02T00:00:00Z", "wildfires", 1.0)},
            ${f("A", "2026-01-01T00:00:00Z", "wildfires", 2.0)},
            ${f("A", "2026-01-03T00:00:00Z", "wildfires", 3.0)},
            ${f("B", "2026-01-01", "floods", 0.0)},
            ${f("C", "2026-01-01", "volcanoes", 95.0)}]}"""
        val events = GeoJsonParsers.parseEonetGeoJson(body)
        // Of the three "A" features, the one dated the 3rd (latitude 3.0) wins, wherever it stands
        // in the list. "B" is dropped for its unknown floods category and "C" for latitude 95.
        assertEquals(listOf("A" to 3.0), events.map { it.id to it.lat })
        // With no title in the feature, the title comes from its category.
        assertEquals("Wildfire", events[0].title)
    }

    @Test
    fun malformedOrWrongShapeGivesNullFromOrNullAndEmptyFromPlainParsers() {
        // The five bodies are: empty, truncated, a top-level array, the wrong type, and a
        // collection with no features.
        for (bad in listOf("", "{\"type\":\"FeatureCollection\",\"features\":[", "[1,2]",
                "{\"type\":\"Feature\",\"features\":[]}", "{\"type\":\"FeatureCollection\"}")) {
            assertNull(bad, GeoJsonParsers.parseEonetGeoJsonOrNull(bad))
            assertNull(bad, GeoJsonParsers.parseUsgsGeoJsonOrNull(bad))
            // The plain USGS parser turns every one of these into an empty list instead of
            // failing.
            assertEquals(emptyList<Any>(), GeoJsonParsers.parseUsgsGeoJson(bad))
        }
        // A lower-case "featurecollection" is still accepted and gives an empty list, not null.
        assertEquals(emptyList<Any>(),
            GeoJsonParsers.parseEonetGeoJsonOrNull("{\"type\":\"featurecollection\",\"features\":[]}"))
    }
}
