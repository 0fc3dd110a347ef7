/*
 * Drives the SDK through Robolectric against a stub started from a workspace file. It checks that
 * listeners get displayed, answered, closed and completed events on the main thread, and that
 * integrations follow the workspace's enabled and send_input_fields flags. It also covers removed,
 * set and cleared listeners, and recall tag replacement. Answers are injected by calling
 * DisplayEngine's private onAnswer through reflection, and the stub is closed after each test.
 */
package com.talsano.surveys

import android.os.Looper
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.traits.UserTrait
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Listeners, integrations and their payload, and the recall tags in titles. */
@RunWith(RobolectricTestRunner::class)
class ListenersTest {
    /**
     * Set once the stub starts so tearDown can close it; stays null if the test fails earlier.
     */
    private var stub: Stub? = null

    @After
    fun tearDown() {
        stub?.close()
    }

    /**
     * A getter, so each use reads the engine of the instance Talsano holds at that moment.
     */
    private val engine get() = Talsano.instance.displayEngine

    /** Notes each event as "kind:detail", and "off-main" for any event off the main thread. */
    private open inner class Recorder(override val providerName: String = "") : IntegrationListener() {
        val events = mutableListOf<String>()
        private fun note(event: String) {
            // myLooper() is null on a thread without a looper, so such a thread also records
            // off-main.
            events += if (Looper.myLooper() == Looper.getMainLooper()) event else "off-main"
        }
        override fun onSurveyDisplayed(event: SurveyDisplayedEvent) = note("displayed:${event.surveyId}")
        override fun onQuestionAnswered(event: QuestionAnsweredEvent) = note("answered:${event.answer.value}")
        override fun onSurveyClosed(event: SurveyClosedEvent) = note("closed:${event.surveyId}")
        override fun onSurveyCompleted(event: SurveyCompletedEvent) = note("completed:${event.surveyId}")
        /**
         * Each integration adds one payload keyed by its provider name; the test later checks
         * which keys reached the stored answer.
         */
        override fun onWillSendAnswer() = mapOf("from_$providerName" to IntegrationPayload(providerName))
    }

    /** Only plain listeners: an IntegrationListener subclass always counts as an integration. */
    private inner class Plain : TalsanoEventListener() {
        /**
         * Delegating keeps Plain a plain listener while reusing Recorder's bookkeeping; this
         * Recorder is never registered itself.
         */
        val recorder = Recorder()
        override fun onSurveyDisplayed(event: SurveyDisplayedEvent) = recorder.onSurveyDisplayed(event)
        override fun onQuestionAnswered(event: QuestionAnsweredEvent) = recorder.onQuestionAnswered(event)
        override fun onSurveyClosed(event: SurveyClosedEvent) = recorder.onSurveyClosed(event)
        override fun onSurveyCompleted(event: SurveyCompletedEvent) = recorder.onSurveyCompleted(event)
    }

    /**
     * onAnswer is looked up by name and parameter type. If either changes, getDeclaredMethod
     * throws NoSuchMethodException and the test fails.
     */
    private fun answer(pointId: Long, answer: SurveyAnswer) =
        DisplayEngine::class.java.getDeclaredMethod("onAnswer", SurveyAnswerAction::class.java)
            .apply { isAccessible = true }.invoke(engine, SurveyAnswerAction(answer, null, pointId))

    /**
     * Leaving and re-entering the screen lets the survey show again, giving the later listeners a
     * fresh displayed event.
     */
    private fun reshowHome() {
        Talsano.leaveScreen("home")
        Talsano.enterScreen("home")
    }

    @Test
    fun listenersGetTheirEventsOnTheMainThreadAndIntegrationsAsTheWorkspaceSays() {
        // full is enabled with input fields, quiet is enabled without them, and off is disabled;
        // unknown is registered but missing from the workspace.
        val workspace = JSONObject(File("stubs/workspace.json").readText()).put("integrations", JSONArray(
            """[{"provider":"full","enabled":true,"send_input_fields":true},
                {"provider":"quiet","enabled":true,"send_input_fields":false},
                {"provider":"off","enabled":false,"send_input_fields":true}]"""
        ))
        // Written to a temp file because the stub is started from a file path.
        val file = File.createTempFile("workspace", ".json").apply { deleteOnExit() }
        file.writeText(workspace.toString())
        val persistence = TestHost.initWith(TestHost.startStub(file.path).also { stub = it })
        val plain = Plain()
        val removed = Plain()
        val full = Recorder("full")
        val quiet = Recorder("quiet")
        val off = Recorder("off")
        val unknown = Recorder("unknown")
        // removed is registered and removed at once, so it must hear nothing.
        listOf(plain, removed, full, quiet, off, unknown).forEach { Talsano.addEventListener(it) }
        Talsano.removeEventListener(removed)

        Talsano.enterScreen("home")
        answer(1001, SurveyAnswer(answer = "Other", content = "blue", questionAnswerId = 10013))
        TestHost.waitFor { plain.recorder.events.size == 2 } // a person answers one point at a time
        answer(1002, SurveyAnswer(answer = "Speed", content = "Speed"))
        TestHost.waitFor { plain.recorder.events.size == 4 && quiet.events.size == 4 }
        val withInput = listOf("displayed:survey-single", "answered:Other: blue", "answered:Speed", "completed:survey-single")
        assertEquals(withInput, plain.recorder.events)
        assertEquals(withInput, full.events)
        // quiet, with send_input_fields false, gets Other without the typed blue and a null value
        // for the second answer.
        assertEquals(listOf("displayed:survey-single", "answered:Other", "answered:null", "completed:survey-single"), quiet.events)
        // Joining the three lists checks that all of them are empty in one assertion.
        assertEquals(emptyList<String>(), removed.recorder.events + off.events + unknown.events)
        // Only the enabled integrations' payload goes with the answer.
        assertEquals(setOf("from_full", "from_quiet"), persistence.findAnswer(1001)!!.integrationsPayload.keys)

        // Recall tags: traits, earlier answers, fallbacks; a date trait shows its date.
        Talsano.setUserTraits(listOf(UserTrait("name", "Ann"), UserTrait("since", "2024-05-06T10:00:00+02:00")))
        // A fallback after the bar is used when the trait or answer is missing; answer 1001
        // recalls its answer text without the typed content.
        assertEquals(
            "Hi Ann (since 2024-05-06), you chose Other, not none; bye friend",
            engine.textRecallingManager.replaceTags(
                "Hi {visitor.name|you} (since {visitor.since}), you chose {answer.1001|-}, not {answer.42|none}; bye {visitor.city|friend}"
            )
        )

        // A set listener replaces all the others; cleared listeners hear nothing.
        val only = Plain()
        // Replaces plain, full, quiet and the rest, so their counts stay at four, as asserted at
        // the end.
        Talsano.setEventListener(only)
        reshowHome()
        // Closing yields a closed event after the displayed one, so only should hold exactly two.
        engine.surveyClosed()
        TestHost.waitFor { only.recorder.events.size == 2 }
        Talsano.clearListeners()
        reshowHome()
        engine.surveyClosed()
        // The condition always holds, so this wait does not block for any event.
        TestHost.waitFor { true }
        assertEquals(listOf("displayed:survey-single", "closed:survey-single"), only.recorder.events)
        // The first listeners keep exactly their four events from the first survey.
        assertEquals(4, plain.recorder.events.size)
        assertEquals(4, full.events.size)
    }
}
