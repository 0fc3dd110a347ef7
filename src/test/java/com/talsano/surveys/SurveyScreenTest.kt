/*
 * Runs real surveys through SurveyActivity under Robolectric and checks what each point shows, the
 * theme colours, the links opened and the order of SDK events. start must come first in each test:
 * it launches the stub with a workspace file, initialises the SDK and registers a listener that
 * records events into a shared list. Each showing follows the same order: open builds the activity
 * from the intent the SDK started, submit taps the CTA button and waits for a new answered event,
 * and assertFinished tears the activity down. The third test writes its own workspace of CTA
 * points to steer the engine's branching.
 */
package com.talsano.surveys

import android.content.Intent
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.traits.UserTrait
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** The survey the targeting picks runs in SurveyActivity; then DisplayEngine's branches. */
@RunWith(RobolectricTestRunner::class)
class SurveyScreenTest {
    /**
     * Nullable so tearDown still works when a test fails before start.
     */
    private var stub: Stub? = null
    /**
     * Filled by the listener registered in start, one short label per event, in arrival order.
     */
    private val events = mutableListOf<String>()
    private lateinit var screen: ActivityController<SurveyActivity>
    private val activity get() = screen.get()

    @After
    fun tearDown() {
        stub?.close()
    }

    private fun start(workspaceFile: String = "stubs/workspace.json") {
        // Keeps the stub so tearDown can close it.
        TestHost.initWith(TestHost.startStub(workspaceFile).also { stub = it })
        Talsano.addEventListener(object : TalsanoEventListener() {
            override fun onSurveyDisplayed(event: SurveyDisplayedEvent) { events += "displayed" }
            override fun onQuestionAnswered(event: QuestionAnsweredEvent) { events += "answered:${event.questionId}" }
            override fun onSurveyClosed(event: SurveyClosedEvent) { events += "closed" }
            override fun onSurveyCompleted(event: SurveyCompletedEvent) { events += "completed" }
        })
    }

    /** Opens the activity the SDK started, as the system would. */
    private fun open() {
        // Fails if no activity was started or if another activity was started.
        val intent = shadowOf(TestHost.app).nextStartedActivity
        assertEquals(SurveyActivity::class.java.name, intent.component!!.className)
        screen = Robolectric.buildActivity(SurveyActivity::class.java, intent).setup()
    }

    /** Asserts that the activity finishes, then lets the system destroy it. */
    private fun assertFinished() {
        assertTrue(activity.isFinishing)
        // Destroying here releases the activity before the next open builds a new one.
        screen.pause().stop().destroy()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    /**
     * Null for a hidden view, so a point without an introduction compares as null.
     */
    private fun text(id: Int) = view<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    private val progress get() = view<ProgressBar>(R.id.view_micro_survey_header_progress)
    private val button get() = view<Button>(R.id.fragment_micro_cta_submit_button)

    /** What the point on screen shows: title, progress (null when hidden) and button label. */
    private fun shown() = listOf(
        text(R.id.fragment_micro_survey_point_title),
        progress.progress.takeIf { progress.visibility == View.VISIBLE },
        button.text.toString()
    )

    private fun tap(id: Int) {
        view<View>(id).performClick()
        TestHost.waitFor { true }
    }

    /** Taps the CTA button and waits for its answered event, so that events keep their order. */
    private fun submit() {
        // Counts the answered events before the tap, so the wait ends only on a new one even when
        // earlier answers exist.
        val answered = events.count { it.startsWith("answered") }
        tap(R.id.fragment_micro_cta_submit_button)
        TestHost.waitFor { events.count { it.startsWith("answered") } > answered }
    }

    /** The browser intent a link button starts once the point's transition is over. */
    private fun openedLink(): String? {
        // Idles one second of looper time, which covers the transition before the browser starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Null if nothing was started or the start was not a view intent.
        return shadowOf(TestHost.app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString
    }

    @Test
    fun aTargetedSurveyRunsThroughItsPointsInTheThemeColoursAndReportsEvents() {
        start()
        Talsano.invokeEvent("show_cta")
        open()
        // Progress starts at 0 on the first of three points.
        assertEquals(listOf("Thanks for trying us!", 0, "Next"), shown())
        assertEquals("One more step.", text(R.id.fragment_micro_survey_point_introduction))
        val question = Color.parseColor("#1B1B1F")
        assertEquals(question, view<TextView>(R.id.fragment_micro_survey_point_title).currentTextColor)
        assertEquals(question, view<TextView>(R.id.fragment_micro_survey_point_introduction).currentTextColor)
        assertEquals(question, progress.progressTintList!!.defaultColor)
        assertEquals(View.VISIBLE, view<View>(R.id.view_micro_survey_header_close).visibility)
        val card = view<View>(R.id.fragment_micro_survey_point_survey_container).background.colorFilter
        // The card's white comes from a colour filter on its background.
        assertEquals(Color.WHITE, (card as BlendModeColorFilter).color)
        // The button background is a ripple whose first layer is the fill carrying the theme
        // colour.
        val fill = (button.background as RippleDrawable).getDrawable(0) as GradientDrawable
        assertEquals(Color.parseColor("#3D5AFE"), fill.color!!.defaultColor)
        assertEquals(Color.WHITE, button.currentTextColor)

        submit()
        assertEquals(listOf("Read what is new", 50, "Open"), shown())
        // A link without a next point goes on in order and opens the browser.
        submit()
        assertEquals(listOf("That is all", 100, "Close"), shown())
        assertEquals("https://example.com/", openedLink())
        submit()
        assertFinished()
        // Waits until all five events have arrived before comparing their order.
        TestHost.waitFor { events.size == 5 }
        assertEquals(listOf("displayed", "answered:11001", "answered:11002", "answered:11003", "completed"), events)
    }

    @Test
    fun theCloseButtonAndBackCloseTheSurvey() {
        start()
        Talsano.invokeEvent("show_cta")
        open()
        tap(R.id.view_micro_survey_header_close)
        assertFinished()
        Talsano.invokeEvent("show_cta")
        open()
        // Back goes through the dispatcher, as the system back gesture would.
        activity.onBackPressedDispatcher.onBackPressed()
        // Four events: each of the two showings reports displayed, then closed.
        TestHost.waitFor { events.size == 4 }
        assertFinished()
        assertEquals(listOf("displayed", "closed", "displayed", "closed"), events)
        // With no survey pending, the activity finishes at once.
        screen = Robolectric.buildActivity(SurveyActivity::class.java).setup()
        assertFinished()
    }

    @Test
    fun theEnginePicksBranchTargetsEndsWhereTheSurveySaysAndCountsProgressPerShowing() {
        val workspace = JSONObject(File("stubs/workspace.json").readText())
        // The survey at index 10 serves as a template; only its id, conditions and points are
        // replaced.
        val cta = workspace.getJSONArray("surveys").getJSONObject(10)
        // Builds a CTA point whose settings hold the button text "Go" and an optional next point
        // id and link, written as JSON null when absent.
        fun point(id: Long, type: String, title: String, maxPath: Int, next: Long?, link: String? = null) =
            JSONObject().put("type", "SurveyCta").put("id", id).put("answer_type", type).put("content", title)
                .put("max_path", maxPath).put("settings", JSONObject().put("text", "Go")
                    .put("next_survey_point_id", next ?: JSONObject.NULL).put("link", link ?: JSONObject.NULL))
        // Copies the template through its string form so each survey gets its own object.
        fun survey(id: String, event: String, vararg points: JSONObject) = JSONObject(cta.toString()).put("id", id)
            .put("conditions", JSONArray("""[{"type":"event","values":["$event"]}]""")).put("points", JSONArray(points))
        // In "branching", point 1 jumps to 3, skipping 2, and point 3 names the unknown target 99,
        // after which the run is expected to go on to 4. In "finishing", point 5's next id is the
        // finish marker, so point 6 never shows.
        val surveys = JSONArray()
            .put(survey("branching", "branch",
                point(1, "button_next", "Hi {visitor.name|friend}", 2, 3),
                point(2, "button_next", "Skipped", 1, null),
                point(3, "button_next", "Unknown target goes on", 1, 99),
                point(4, "button_next", "Last", 0, null)))
            .put(survey("finishing", "finish",
                point(5, "button_link", "Stop", 1, SurveyPoint.FINISH_SURVEY_NEXT_POINT_ID, "https://example.com/stop"),
                point(6, "button_next", "Never", 0, null)))
        val file = File.createTempFile("workspace", ".json").apply { deleteOnExit() }
        // Replaces the sample's surveys with only these two.
        file.writeText(workspace.put("surveys", surveys).toString())
        start(file.path)
        // Fills the {visitor.name|friend} placeholder, so the first title reads "Hi Ann" instead
        // of the fallback.
        Talsano.setUserTrait(UserTrait("name", "Ann"))

        Talsano.invokeEvent("branch")
        open()
        val seen = mutableListOf(shown())
        repeat(2) {
            submit()
            seen += shown()
        }
        // With max_path 2, 1 and 0 on the points shown, progress reads 0, 50 and 100, and point 2
        // is never seen.
        assertEquals(listOf(listOf("Hi Ann", 0, "Go"), listOf("Unknown target goes on", 50, "Go"), listOf("Last", 100, "Go")), seen)
        submit()
        assertFinished()
        // A new showing counts only its own answers.
        Talsano.invokeEvent("branch")
        open()
        // Progress is 0 again although the previous showing ended at 100.
        assertEquals(0, progress.progress)
        tap(R.id.view_micro_survey_header_close)
        assertFinished()

        Talsano.invokeEvent("finish")
        open()
        submit()
        assertFinished()
        // The link still opens although the finishing point has already ended the survey and the
        // activity.
        assertEquals("https://example.com/stop", openedLink())
        // The first branching run completes, its second showing is closed, and the finishing
        // survey completes.
        assertEquals(listOf("completed", "closed", "completed"), events.filter { it == "completed" || it == "closed" })
    }
}
