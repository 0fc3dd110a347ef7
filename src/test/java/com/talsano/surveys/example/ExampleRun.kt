/*
 * Sets the SDK up inside an activity the way a host app would, then plays one survey end to end
 * under Robolectric against a stub already listening at the example.api address. ExampleActivity
 * sets the key, calls init, and adds traits and a printing listener in onCreate, then enters
 * "home" in onResume. The run takes the SurveyActivity intent the SDK starts, builds that
 * activity, taps the first answer, types into the text question and submits. It then polls the
 * stub's received endpoint until the typed text appears after "answers". Unlike the tests, it
 * starts no stub itself.
 */
package com.talsano.surveys.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.QuestionAnsweredEvent
import com.talsano.surveys.R
import com.talsano.surveys.SurveyActivity
import com.talsano.surveys.SurveyCompletedEvent
import com.talsano.surveys.SurveyDisplayedEvent
import com.talsano.surveys.Talsano
import com.talsano.surveys.TalsanoEventListener
import com.talsano.surveys.traits.UserTrait
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

/** The example app's main screen: it sets the SDK up and enters the "home" screen. */
class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The run's meta-data carries only the API URL, so the workspace key comes from this call,
        // made before init.
        Talsano.setWorkspaceKey("stub-workspace-key")
        Talsano.init(application)
        // The listener is registered after init and only prints each event.
        Talsano.setUserTraits(listOf(UserTrait("name", "Ada"), UserTrait("plan", "pro")))
        Talsano.addEventListener(object : TalsanoEventListener() {
            override fun onSurveyDisplayed(event: SurveyDisplayedEvent) = println("displayed: ${event.surveyId}")
            override fun onQuestionAnswered(event: QuestionAnsweredEvent) =
                println("answered: ${event.questionTitle} -> ${event.answer}")
            override fun onSurveyCompleted(event: SurveyCompletedEvent) = println("completed: ${event.surveyId}")
        })
    }

    override fun onResume() {
        super.onResume()
        // The screen is entered on every resume, so it is active each time the activity returns to
        // the foreground.
        Talsano.enterScreen("home")
    }
}

/**
 * Runs the example: Robolectric plays the device, the stub (stubs/TalsanoApiStub.java) the survey API.
 * `mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false -Dexample.api=http://127.0.0.1:8089/`
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    /**
     * This is shared by waitFor and the idleFor calls, which advance the main looper's clock.
     */
    private val main = shadowOf(Looper.getMainLooper())

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // Without the property, the run expects the stub on port 8089.
        val api = System.getProperty("example.api", "http://127.0.0.1:8089/")
        // What the host app's manifest says: <meta-data android:name="com.talsano.surveys.API_URL" .../>
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("com.talsano.surveys.API_URL", api) }

        // setup drives create, start and resume, so onResume enters "home".
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        val intent = waitFor { shadowOf(app).nextStartedActivity }
        println("opened: ${intent.component!!.className}")
        // The activity is built from the SDK's own intent so it receives the extras the SDK put
        // there.
        val survey = Robolectric.buildActivity(SurveyActivity::class.java, intent).setup().get()

        // "Do you like the app?": a tap on "Yes" answers and moves on to the text question.
        val list = waitFor { survey.findFirst(RecyclerView::class.java)?.takeIf { it.childCount > 0 } }
        // Advancing the clock by 1 s runs the tasks due by then before the tap.
        main.idleFor(Duration.ofSeconds(1))
        // The tap goes to the first view with a click listener inside the first row.
        list.getChildAt(0).findClickable()!!.performClick()
        // This waits until the title shows the next question, which starts with "What".
        waitFor { survey.findViewById<TextView>(R.id.fragment_micro_survey_point_title).takeIf { it.text.startsWith("What") } }
        val input = survey.findViewById<EditText>(R.id.view_micro_talsano_text_input)
        input.setText("The surveys")
        main.idleFor(Duration.ofSeconds(1))
        survey.findViewById<View>(R.id.fragment_micro_default_submit_button).performClick()

        val received = waitFor {
            // Only the text after the first "answers" key is searched, so the typed text has to
            // appear among the answers.
            URL("${api}received").readText().takeIf { it.split("\"answers\"")[1].contains("The surveys") }
        }
        println("the stub received: $received")
    }

    /**
     * It tries 500 times, pumping the looper and sleeping 20 ms between tries, so it gives up
     * after roughly 10 s plus idle time.
     */
    private fun <T> waitFor(find: () -> T?): T {
        repeat(500) {
            main.idle()
            find()?.let { return it }
            Thread.sleep(20)
        }
        error("timed out")
    }

    private fun <V> Activity.findFirst(type: Class<V>): V? = window.decorView.find { type.isInstance(it) }?.let(type::cast)

    private fun View.findClickable(): View? = find { it.hasOnClickListeners() }

    /**
     * This is a depth-first, pre-order search that checks the view itself before its children and
     * returns the first match.
     */
    private fun View.find(match: (View) -> Boolean): View? {
        if (match(this)) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(match)?.let { return it }
        return null
    }
}
