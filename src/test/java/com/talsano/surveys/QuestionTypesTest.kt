/*
 * Drives SurveyActivity under Robolectric for every point type of a sample workspace that setUp
 * rewrites before the stub and SDK start, so setUp must finish before any open call. Taps and
 * typed text go through the real views. Each test then checks two things: the answers
 * PersistenceManager holds for a point, and the title of the point shown next. open closes
 * whichever screen is showing, fires a trigger and builds the activity from the next started
 * intent, and all helpers read that shared controller. Every tap or typed text idles the main
 * looper, and each assertion polls for up to five seconds, since saved answers and the next point
 * arrive asynchronously.
 */
package com.talsano.surveys

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.question.date.micro.MicroWheelPickerView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/**
 * Per point type: an answer chosen or typed in SurveyActivity reaches AnswersManager (the
 * pending answer it saves) and the type's logic picks the next point. The sample's first point of
 * each survey gets a rule that jumps over an "In order" point to "Branch".
 */
@RunWith(RobolectricTestRunner::class)
class QuestionTypesTest {
    /**
     * Created fresh in setUp and closed in tearDown, so each test runs against its own stub.
     */
    private lateinit var stub: Stub
    private lateinit var persistence: PersistenceManager
    /**
     * Null until the first open; open uses it to tear down the previous activity before building
     * the next.
     */
    private var screen: ActivityController<SurveyActivity>? = null
    /**
     * Throws until open has run, because of the non-null assertion.
     */
    private val activity get() = screen!!.get()

    /**
     * Keyed by each survey's first point id. setUp adds order_number, uid and go_to = id + 2 to
     * each entry, so 2001 gets go_to 2003, the appended "Branch" point, jumping over 2002, "In
     * order". The values are the answer ids, texts or numbers the matching test produces: 20011
     * and 20013 are the two options left selected in the multiple-choice test, 50014 is
     * "Satisfied", and 100013 is the form's phone field.
     */
    private val rules = mapOf(
        2001L to """{"condition":"includes_all","value":[20011,20013]}""",
        3001L to """{"condition":"answer_contains","operator":"or","value":["fast"]}""",
        4001L to """{"condition":"question_is_answered"}""",
        5001L to """{"condition":"is","operator":"or","value":[50014]}""",
        6001L to """{"condition":"is_between","operator":"or","value":[60014,60015]}""",
        7001L to """{"condition":"is","operator":"or","value":[70015]}""",
        8001L to """{"condition":"is","operator":"or","value":[80014]}""",
        9001L to """{"condition":"is_between","operator":"or","value":[9,10]}""",
        10001L to """{"operator":"and","groups":[{"condition":"is_filled_in","field_operator":"or","fields":[100013]}]}""",
    )

    @Before
    fun setUp() {
        // A relative path, resolved against the JVM's working directory, so tests must run from
        // the module root.
        val workspace = JSONObject(File("stubs/workspace.json").readText())
        val surveys = workspace.getJSONArray("surveys")
        for (i in 0 until surveys.length()) {
            val survey = surveys.getJSONObject(i)
            // The NPS survey gets an event condition so the scales test can open it with
            // invokeEvent("show_nps").
            if (survey.getString("id") == "survey-nps") {
                survey.put("conditions", JSONArray("""[{"type":"event","values":["show_nps"]}]"""))
            }
            val points = survey.getJSONArray("points")
            if (survey.getString("id") == "survey-single") {
                // The placeholder names point 1001 and has a fallback after the bar; the
                // single-choice test expects the chosen answer's text in its place.
                points.getJSONObject(1).put("content", "You said {answer.1001|nothing}. What do you like most?")
            }
            if (survey.getString("id") == "survey-smiley") {
                // Renames the fifth answer of the smiley point, which the smiley test relies on
                // when the extremely happy face takes no answer.
                points.getJSONObject(0).getJSONArray("answers").getJSONObject(4).put("possible_answer", "Delighted")
            }
            val id = points.getJSONObject(0).getLong("id")
            // continue leaves a survey with no entry in rules untouched: it gets no logic and no
            // appended points.
            val rule = JSONObject(rules[id] ?: continue).put("order_number", 1).put("uid", 1).put("go_to", id + 2)
            // Replaces the first point's whole logic array with this one rule.
            points.getJSONObject(0).getJSONObject("settings").put("logic", JSONArray().put(rule))
            // Appends two text points with ids id + 1 and id + 2, for example 5002 "In order" and
            // 5003 "Branch" for the CSAT survey, both with max_path 0 and empty logic.
            for ((offset, title) in listOf(1 to "In order", 2 to "Branch")) points.put(JSONObject(
                """{"type":"SurveyQuestion","id":${id + offset},"answer_type":"text","content":"$title","description":null,"max_path":0,"settings":{"logic":[]}}"""
            ))
        }
        // Six shapes instead of five are listed vertically.
        val shapes = (0 until surveys.length()).map { surveys.getJSONObject(it) }.first { it.getString("id") == "survey-shape" }
        // Copies survey-shape through its string form so the copy's changes leave the source
        // alone. The copy gets its own id and event. It is made after the loop, so it already
        // carries the 7001 rule and the two appended points.
        surveys.put(JSONObject(shapes.toString()).put("id", "survey-shape-long").put("conditions", JSONArray("""[{"type":"event","values":["show_shape_long"]}]""")).apply {
            // A sixth answer, 70016, on the copy's first point gives the six rows the scales test
            // counts.
            getJSONArray("points").getJSONObject(0).getJSONArray("answers").put(JSONObject("""{"id":70016,"possible_answer":"6"}"""))
        })
        // The patched JSON goes to a temp file removed at JVM exit, whose path is handed to the
        // stub.
        val file = File.createTempFile("workspace", ".json").apply { deleteOnExit() }
        file.writeText(workspace.toString())
        stub = TestHost.startStub(file.path)
        // The returned PersistenceManager is where the tests read saved answers from.
        persistence = TestHost.initWith(stub)
    }

    @After
    fun tearDown() = stub.close()

    /** Closes the survey on screen, triggers the next one and opens its activity as the system would. */
    private fun open(trigger: () -> Unit) {
        // Only a survey the test left open is reported closed to the display engine; an activity
        // already finishing is just destroyed.
        screen?.let {
            if (!it.get().isFinishing) Talsano.instance.displayEngine.surveyClosed()
            it.pause().stop().destroy()
        }
        trigger()
        // Builds the activity from the intent the trigger started; setup() drives it through
        // create, start and resume.
        screen = Robolectric.buildActivity(SurveyActivity::class.java, shadowOf(TestHost.app).nextStartedActivity).setup()
        idle()
    }

    /**
     * Runs everything posted within 600 ms of virtual main-looper time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // past the tap debounce

    /**
     * Depth-first list of the view and all its descendants, parent before children, so first() and
     * index picks follow layout order.
     */
    private fun all(v: View = activity.window.decorView): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Returns every match, since list rows and form fields reuse ids; the order follows all().
     */
    private fun withId(id: Int) = all().filter { it.id == id }

    /** Taps the view, or the nearest ancestor that takes taps, as a finger would. */
    private fun tap(view: View) {
        // Walks up parents until one has a click listener; throws NoSuchElementException if none
        // does up to the root.
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idle()
    }

    /**
     * Exact text match, first one in depth-first order; throws if no TextView shows that text.
     */
    private fun tap(text: String) = tap(all().first { it is TextView && it.text.toString() == text })

    private fun type(index: Int, text: String) {
        // The index counts EditTexts in depth-first order, for example 0, 1 and 2 for the form's
        // name, email and phone fields.
        all().filterIsInstance<EditText>()[index].setText(text)
        idle()
    }

    /**
     * Looked up afresh on each read, so it always refers to the activity of the latest open.
     */
    private val submit get() = activity.findViewById<View>(R.id.fragment_micro_default_submit_button)!!

    private fun title() = activity.findViewById<TextView>(R.id.fragment_micro_survey_point_title)!!.text.toString()

    /** The answers AnswersManager saved for the point, without the computed rate and flag. */
    private fun answered(pointId: Long) =
        persistence.findAnswer(pointId)?.responses?.map { it.copy(completionRate = null, finished = null) }

    private fun assertAnswered(pointId: Long, vararg expected: SurveyAnswer) {
        // Polls for up to five seconds and swallows the timeout, so a failure shows up as the
        // assertEquals diff naming the point id rather than as the wait's exception.
        runCatching { TestHost.waitFor(5_000) { answered(pointId) == expected.toList() } }
        assertEquals("point $pointId", expected.toList(), answered(pointId))
    }

    private fun assertBranch(pointId: Long, vararg expected: SurveyAnswer) {
        assertAnswered(pointId, *expected)
        // Each survey's rule targets its "Branch" point, so reaching that title shows the rule
        // matched the saved answer.
        assertTitle("Branch", "after point $pointId")
    }

    /** The next point comes once the answer is stored. */
    private fun assertTitle(expected: String, message: String? = null) {
        // Same pattern as assertAnswered: the timeout is swallowed so the assertion reports the
        // actual title.
        runCatching { TestHost.waitFor(5_000) { title() == expected } }
        assertEquals(message, expected, title())
    }

    @Test
    fun singleChoiceSubmitsOnTapOrWithItsCommentAndFollowsItsRule() {
        open { Talsano.enterScreen("home") }
        assertFalse(submit.isShown)
        // The comment option only selects: submit appears and sends the typed comment.
        tap("Other")
        assertTrue(submit.isShown)
        type(0, "blue")
        tap(submit)
        // The typed comment becomes content, while answer and questionAnswerId come from the Other
        // option.
        assertAnswered(1001, SurveyAnswer(content = "blue", answer = "Other", questionAnswerId = 10013))
        // The next point's title recalls this answer, not the fallback or an earlier showing's.
        assertTitle("You said Other. What do you like most?")
        // Leaving and re-entering home triggers the survey again; open first closes the one still
        // on screen.
        open { Talsano.leaveScreen("home"); Talsano.enterScreen("home") }
        tap("Yes")
        assertTitle("You said Yes. What do you like most?")

        open { Talsano.leaveScreen("home"); Talsano.enterScreen("home") }
        // A plain option submits at once; its rule ends the survey.
        tap("No")
        assertAnswered(1001, SurveyAnswer(answer = "No", questionAnswerId = 10012))
        // finished is the flag answered() strips, so it is read raw here: true once the rule ends
        // the survey.
        assertEquals(true, persistence.findAnswer(1001)!!.responses.single().finished)
        assertTrue(activity.isFinishing)
        assertNull(Talsano.instance.displayEngine.currentSurvey)
    }

    @Test
    fun multipleTextAndDateSubmitWhatWasChosenOrTyped() {
        open { Talsano.invokeEvent("show_multiple") }
        tap("Search")
        tap("Sharing")
        tap("Favourites")
        tap("Favourites") // a second tap deselects
        tap(submit)
        // Only 20011 and 20013 remain selected, exactly the ids 2001's includes_all rule asks for.
        assertBranch(2001, SurveyAnswer(answer = "Search", questionAnswerId = 20011), SurveyAnswer(answer = "Sharing", questionAnswerId = 20013))

        open { Talsano.invokeEvent("show_text") }
        type(0, "Make it FASTER")
        tap(submit)
        // Free text is stored as both content and answer, with no answer id.
        assertBranch(3001, SurveyAnswer(content = "Make it FASTER", answer = "Make it FASTER"))

        // The answer keeps ASCII digits on a device whose locale writes others.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("fa"))
        // The finally restores the default locale even if a step fails, so later tests don't
        // inherit it.
        try {
            open { Talsano.invokeEvent("show_date") }
            // Calls the year wheel's callback directly instead of scrolling, choosing the year ten
            // years back.
            activity.findViewById<MicroWheelPickerView>(R.id.view_micro_date_year_wheel)!!.onValueChanged!!(
                (Calendar.getInstance().get(Calendar.YEAR) - 10).toString()
            )
            tap(submit)
        } finally {
            Locale.setDefault(locale)
        }
        // The expected value is today's date minus ten years in yyyy-MM-dd, formatted with
        // Locale.US so its digits are ASCII.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().apply { add(Calendar.YEAR, -10) }.time)
        // 4001's rule is question_is_answered, so any saved date reaches the branch.
        assertBranch(4001, SurveyAnswer(content = date, answer = date))
    }

    @Test
    fun scalesSubmitTheTappedOptionAndFollowTheirRangeRules() {
        open { Talsano.invokeEvent("show_csat") }
        tap("Satisfied")
        // 50014 is the id in 5001's "is" rule.
        assertBranch(5001, SurveyAnswer(answer = "Satisfied", questionAnswerId = 50014))

        open { Talsano.invokeEvent("show_numerical") }
        tap("4")
        // 60014 is the lower of the two values in 6001's is_between rule.
        assertBranch(6001, SurveyAnswer(answer = "4", questionAnswerId = 60014))

        open { Talsano.invokeEvent("show_shape") }
        tap("5")
        // 70015 matches 7001's rule, which the long copy also carries.
        assertBranch(7001, SurveyAnswer(answer = "5", questionAnswerId = 70015))
        // Each vertical row keeps its rounded answer background.
        open { Talsano.invokeEvent("show_shape_long") }
        // Collects the rows by their shared id; six means the sixth answer was listed too.
        val rows = withId(R.id.item_micro_shape_vertical_root)
        assertEquals(6, rows.size)
        // A plain ColorDrawable background would mean the rounded shape had been replaced.
        assertTrue(rows.none { it.background is ColorDrawable })

        // Smiley answers are saved without content.
        open { Talsano.invokeEvent("show_smiley") }
        // No answer is labelled "Extremely happy" here: its face takes no answer.
        tap(activity.findViewById<View>(R.id.fragment_micro_smiley_scale_extremely_happy)!!)
        // The title has not changed, so the tap neither saved an answer nor advanced.
        assertEquals("How do you feel about the app?", title())
        tap(activity.findViewById<View>(R.id.fragment_micro_smiley_scale_happy)!!)
        // The happy face carries 80014, the id in 8001's rule.
        assertBranch(8001, SurveyAnswer(answer = "Happy", questionAnswerId = 80014))

        open { Talsano.invokeEvent("show_nps") }
        tap("9")
        // NPS stores the score as content and answer and as answerId 9, with no questionAnswerId;
        // 9 lies in 9001's is_between values 9 and 10.
        assertBranch(9001, SurveyAnswer(content = "9", answer = "9", answerId = 9))
    }

    @Test
    fun formShowsItsErrorsUntilValidThenSubmitsItsFields() {
        open { Talsano.invokeEvent("show_form") }
        // One error group per text field and one per checkbox, in layout order: three and two, as
        // the lists below show.
        val textErrors = withId(R.id.view_micro_talsano_text_input_error_group)
        val checkErrors = withId(R.id.view_micro_talsano_checkbox_input_error_group)
        // Maps each group to whether it is visible, keeping their order.
        fun shown(errors: List<View>) = errors.map { it.visibility == View.VISIBLE }
        // Disabled until every required text field has a value.
        assertFalse(submit.isEnabled)
        // The second field is the email field, so it gets the email-address input type.
        val email = all().filterIsInstance<EditText>()[1].inputType
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email)
        type(0, "Ann")
        type(1, "ann@")
        // Enabling needs only non-empty required fields: the invalid "ann@" still enables submit,
        // and the phone field, still empty here, is not required.
        assertTrue(submit.isEnabled)
        type(2, "555")
        tap(submit)
        // Only the email error shows, and both checkbox errors show while the boxes are unchecked.
        assertEquals(listOf(false, true, false), shown(textErrors))
        assertEquals(listOf(true, true), shown(checkErrors))

        type(1, "ann@example.com")
        // Clicks the first checkbox directly; the tap on submit that follows does the idling.
        withId(R.id.view_micro_talsano_checkbox_input_checkbox)[0].performClick()
        tap(submit)
        assertEquals(listOf(false, false, false), shown(textErrors))
        // Checking the first box clears only its own error; the second box is still required.
        assertEquals(listOf(false, true), shown(checkErrors))
        // Nothing is answered while any field is invalid.
        assertEquals("Stay in touch", title())
        assertNull(persistence.findAnswer(10001))

        // With the second box checked, every field is valid and the form goes through.
        withId(R.id.view_micro_talsano_checkbox_input_checkbox)[1].performClick()
        tap(submit)
        // Each text field becomes its own answer, with its answerId and answerType; the checkboxes
        // add no entries.
        assertBranch(
            10001,
            SurveyAnswer(content = "Ann", answerId = 100011, answerType = "first_name"),
            SurveyAnswer(content = "ann@example.com", answerId = 100012, answerType = "email"),
            SurveyAnswer(content = "555", answerId = 100013, answerType = "phone"),
        )
    }
}
