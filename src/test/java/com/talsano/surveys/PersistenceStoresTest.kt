/*
 * Checks that PersistenceManager keeps its state across restarts. A restart is modelled as a new
 * TalsanoComponent on the same SharedPreferences. The test also checks that schema 1 data is
 * migrated and that data from a newer schema is wiped. Pending answers and surveys to send come
 * from observables filled by a background load, so the await helper waits for a published value;
 * the other values are read directly. The answer fixture holds one payload of each value type, so
 * the JSON round trip is checked for each.
 */
package com.talsano.surveys

import android.content.Context
import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.helpers.Observable
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.infrastructure.network.VisitData
import com.talsano.surveys.infrastructure.network.VisitorData
import com.talsano.surveys.traits.UserTrait
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/**
 * Robolectric supplies the Android SharedPreferences the stores write to.
 */
@RunWith(RobolectricTestRunner::class)
class PersistenceStoresTest {

    /**
     * The stores' own preference file; the tests seed and inspect it directly to stand in for data
     * an older SDK left.
     */
    private val prefs get() = TestHost.app.getSharedPreferences("Talsano", Context.MODE_PRIVATE)

    /** A restart: a new component on the same app builds new stores on the same preferences. */
    private fun start(): PersistenceManager = TalsanoComponent(TestHost.app, false).obtainPersistenceManager()

    /** What an observable holds once the manager's background load is published. */
    private fun <T> Observable<T>.await(): T {
        // Waiting ends only on a non-null value, so a null publish keeps waiting until waitFor
        // gives up.
        var value: T? = null
        addObserver { value = it }
        TestHost.waitFor { value != null }
        return value!!
    }

    /**
     * Payloads of Long, Int, String, Boolean and Double; each must read back equal for the set
     * assertion after the restart to hold.
     */
    private val answer = AnsweredSurveyPoint(
        surveyId = "survey-single", responseUuid = "r-1", surveyPointId = 1001,
        visitorData = VisitorData("v-1", mapOf("email" to "a@b.c")),
        visitData = VisitData("de"),
        responses = listOf(SurveyAnswer(answerId = 10013, content = "Other text", finished = true, completionRate = 0.5)),
        integrationsPayload = mapOf(
            "long" to IntegrationPayload(5L), "int" to IntegrationPayload(5), "text" to IntegrationPayload("x"),
            "flag" to IntegrationPayload(true), "double" to IntegrationPayload(2.5)
        )
    )

    @Test
    fun stateSurvivesARestartAndASentAnswerLeavesThePendingStore() {
        val first = Date(1_700_000_000_123)
        val later = Date(1_700_000_900_456)
        // All writes go through one manager, and the next start reads them back from preferences
        // alone.
        start().run {
            saveAnsweredQuestion(answer)
            saveSeenSurveyToSend("survey-single")
            saveTraits(listOf(UserTrait("a", "1"), UserTrait("b", 2), UserTrait("c", true)))
            // The second call merges by key: b becomes 9, c with a null value is dropped, and a
            // keeps its earlier value, as the loadUserTraits assertion shows.
            saveTraits(listOf(UserTrait("b", "9"), UserTrait("c", null)))
            updateAlreadySentUserAttributes(mapOf("a" to "1"))
            saveVisitorUuid("v-1")
            // Two sightings of one survey: the first-time map keeps this date and the last-time
            // map takes the later one.
            saveSeenSurvey("survey-single", first)
            saveSeenSurvey("survey-single", later)
        }

        val restarted = start()
        assertEquals(setOf(answer), restarted.observeAnsweredSurveyPoints().await())
        assertEquals(setOf("survey-single"), restarted.observeSeenSurveysToSend().await())
        assertEquals(listOf(UserTrait("a", "1"), UserTrait("b", "9")), restarted.loadUserTraits())
        assertEquals(mapOf("a" to "1"), restarted.loadAlreadySentUserAttributes())
        assertEquals("v-1", restarted.loadVisitorUuid())
        assertEquals(setOf("survey-single"), restarted.loadSeenSurveyIds())
        assertEquals(mapOf("survey-single" to first), restarted.firstPresentationTimes)
        assertEquals(mapOf("survey-single" to later), restarted.lastPresentationTimes)

        // The answer read back from JSON equals the one sent, so removing it empties the store.
        restarted.removeAnsweredQuestion(answer)
        // Removal is written to preferences, as the fresh start below shows.
        restarted.removeSeenSurveyToSend("survey-single")
        val again = start()
        assertEquals(emptySet<AnsweredSurveyPoint>(), again.observeAnsweredSurveyPoints().await())
        assertEquals(emptySet<String>(), again.observeSeenSurveysToSend().await())
    }

    @Test
    fun versionOneDataIsMigratedWhenTheStoresAreBuilt() {
        // As an older SDK left it: schema 1, only last presentation times, pending data.
        val shown = "{\"survey-nps\":\"2024-05-01T10:00:00.000Z\"}"
        // commit, not apply, so the values are stored before start() reads them.
        prefs.edit()
            .putInt("persistenceSchemaVersion", 1)
            .putString("sdkVersionKey", "4.2.0")
            .putString("lastPresentationTimesKey", shown)
            .putString("userTraits", "[{\"key\":\"email\",\"value\":\"a@b.c\"}]")
            .putStringSet("seenSurveyIds", setOf("survey-nps"))
            .putStringSet("seenSurveyToSendIds", setOf("survey-nps"))
            .putString("answersToSend", PENDING)
            .commit()

        val persistence = start()
        // Epoch milliseconds for the stored timestamp string. Schema 1 kept only last times, so
        // migration fills the first times from them and both maps hold the same value.
        val date = Date(1_714_557_600_000)
        assertEquals(mapOf("survey-nps" to date), persistence.firstPresentationTimes)
        assertEquals(mapOf("survey-nps" to date), persistence.lastPresentationTimes)
        assertEquals(listOf(UserTrait("email", "a@b.c")), persistence.loadUserTraits())
        assertEquals(setOf("survey-nps"), persistence.loadSeenSurveyIds())
        // A new SDK version drops what was waiting to be sent and stamps its own version.
        assertEquals(emptySet<AnsweredSurveyPoint>(), persistence.observeAnsweredSurveyPoints().await())
        assertEquals(emptySet<String>(), persistence.observeSeenSurveysToSend().await())
        // Migration raises the schema number to 2 and writes this build's SDK version.
        assertEquals(2, prefs.getInt("persistenceSchemaVersion", -1))
        assertEquals(BuildConfig.TALSANO_SDK_VERSION, prefs.getString("sdkVersionKey", null))

        // Once at version 2 the migration does not run again: the first time stays.
        persistence.saveSeenSurvey("survey-nps", Date(1_800_000_000_000))
        // start() builds a fresh manager that reads what saveSeenSurvey wrote.
        assertEquals(mapOf("survey-nps" to date), start().firstPresentationTimes)

        // Data of a newer schema than this code knows is wiped.
        prefs.edit().putInt("persistenceSchemaVersion", 3).commit()
        // After the wipe the stores are rebuilt at schema 2, so the stored number falls back from
        // 3.
        val wiped = start()
        assertEquals(emptyList<UserTrait>(), wiped.loadUserTraits())
        assertEquals(2, prefs.getInt("persistenceSchemaVersion", -1))
    }

    private companion object {
        /**
         * One pending answer in snake_case JSON; the test only asserts that it is dropped.
         */
        const val PENDING = "[{\"survey_id\":\"survey-nps\",\"response_uuid\":null,\"survey_point_id\":9001," +
            "\"visitor\":{\"visitor_uuid\":\"v\",\"user_attributes\":{}},\"visit\":{},\"responses\":[{\"answer\":\"7\"}]}]"
    }
}
