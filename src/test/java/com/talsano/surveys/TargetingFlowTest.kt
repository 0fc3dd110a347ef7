/*
 * Drives the SDK through its public calls against a stub API process, then checks which survey the
 * display engine holds and which activity Robolectric records as started. Each test starts its own
 * stub and keeps it in `stub`, so tearDown stops the process even after a failed assertion. The
 * helpers pump the main looper through TestHost.waitFor, so work posted to Dispatchers.Main moves
 * forward. A shown survey has to be closed through engine.surveyClosed before another one can
 * open.
 */
package com.talsano.surveys

import android.os.Looper
import com.talsano.surveys.traits.UserTrait
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Screens, events, audiences and reset through the public API: the targeting opens the survey its rules pick. */
@RunWith(RobolectricTestRunner::class)
class TargetingFlowTest {
    /**
     * This is null until a test starts its stub, so tearDown has nothing to close if a test fails
     * before that point.
     */
    private var stub: Stub? = null

    @After
    fun tearDown() {
        stub?.close()
    }

    /**
     * This is read on every use because each test's init builds a new Talsano instance, and a
     * cached engine would belong to an earlier SDK.
     */
    private val engine get() = Talsano.instance.displayEngine
    /**
     * This is null when no survey is on screen.
     */
    private fun shown() = engine.currentSurvey?.id
    /**
     * nextStartedActivity removes the intent it returns from Robolectric's queue. Each call
     * therefore reports only activities started since the previous call, and null means none.
     */
    private fun started() = shadowOf(TestHost.app).nextStartedActivity?.component?.className
    private fun awaitStart(): String? {
        var name: String? = null
        // The `also` keeps the name, because started() consumes the intent and a second call would
        // return null.
        TestHost.waitFor { started()?.also { name = it } != null }
        return name
    }
    /**
     * This waits on the wall clock while still pumping the main looper every 20 ms, so delays
     * measured in real time elapse and posted tasks keep running.
     */
    private fun idleMs(ms: Long) = (System.currentTimeMillis() + ms).let { end -> TestHost.waitFor { System.currentTimeMillis() >= end } }

    @Test
    fun screensAndEventsOpenTheSurveyTheyNameAndNoOther() {
        // The stub is stored before init, so tearDown still closes it if waiting for the workspace
        // times out.
        TestHost.initWith(TestHost.startStub().also { stub = it })
        Talsano.enterScreen("home")
        // This is asserted right after the call without pumping the looper, so the survey is
        // picked within enterScreen itself.
        assertEquals("survey-single", shown())
        assertEquals(SurveyActivity::class.java.name, started())
        // Nothing replaces or stacks on the survey on screen.
        Talsano.invokeEvent("show_text")
        assertEquals("survey-single", shown())
        assertNull(started())
        // Closing frees the engine, so the later events can open a survey.
        engine.surveyClosed()
        // The handled event is not kept for later checks; an unknown event opens nothing.
        Talsano.leaveScreen("home")
        Talsano.invokeEvent("unknown")
        assertNull(shown())
        // With nothing on screen, the same event that was refused earlier now opens its own
        // survey.
        Talsano.invokeEvent("show_text")
        assertEquals("survey-text", shown())
        assertEquals(SurveyActivity::class.java.name, started())
    }

    @Test
    fun aDelayedSurveyOpensOnlyOnceItsScreenStaysForTheDelay() {
        // survey-nps waits 3 s on "checkout"; here its condition names "cart" first.
        val workspace = JSONObject(File("stubs/workspace.json").readText())
        // Index 8 is taken to be survey-nps, so the test depends on the order of surveys in
        // stubs/workspace.json. "checkout" stays in the list, so the condition still matches it.
        workspace.getJSONArray("surveys").getJSONObject(8).getJSONArray("conditions").getJSONObject(0)
            .put("values", JSONArray(listOf("cart", "checkout")))
        stub = startStub(workspace)
        // Init runs by hand instead of through initWith, which would wait for the workspace; this
        // lets enterScreen below run before the workspace is loaded.
        TestHost.resetSdk()
        TestHost.setMetaData(stub!!.url)
        Talsano.init(TestHost.app)
        var displayedOnMain = false
        Talsano.addEventListener(object : TalsanoEventListener() {
            override fun onSurveyDisplayed(event: SurveyDisplayedEvent) {
                // This records whether the listener ran on the main thread; waitFor below polls it
                // until that holds.
                displayedOnMain = Looper.myLooper() == Looper.getMainLooper()
            }
        })
        // Entered before the workspace arrives: its timer starts when the workspace does.
        Talsano.enterScreen("checkout")
        assertEquals(SurveyActivity::class.java.name, awaitStart())
        assertEquals("survey-nps", shown())
        TestHost.waitFor { displayedOnMain }
        engine.surveyClosed()
        // Leaving after 1 s must cancel the 3 s timer: 4 s pass after this re-entry and still
        // nothing is shown.
        Talsano.leaveScreen("checkout")
        Talsano.enterScreen("checkout")
        idleMs(1000)
        Talsano.leaveScreen("checkout")
        idleMs(3000)
        assertNull(shown())
        // Timed from this new entry, the survey may start no sooner than 3000 ms later.
        val entered = System.currentTimeMillis()
        Talsano.enterScreen("checkout")
        assertEquals(SurveyActivity::class.java.name, awaitStart())
        assertTrue(System.currentTimeMillis() - entered >= 3000)
    }

    @Test
    fun resetAndChangeWorkspaceKeyClearDataAndTargetingStateAndReload() {
        val persistence = TestHost.initWith(TestHost.startStub().also { stub = it })
        Talsano.setUserTrait(UserTrait("plan", "pro"))
        Talsano.enterScreen("home")
        // The survey being shown writes its presentation time; waiting for that write lets reset
        // run after it.
        TestHost.waitFor { persistence.lastPresentationTimes.isNotEmpty() } // the last write of a seen survey
        engine.surveyClosed()
        Talsano.reset()
        // Reset fetches the workspace again, so the test waits until it is stored before checking
        // what was cleared.
        TestHost.waitFor { persistence.getWorkspace() != null }
        assertTrue(persistence.loadUserTraits().isEmpty())
        assertTrue(persistence.loadSeenSurveyIds().isEmpty() && persistence.lastPresentationTimes.isEmpty())
        // "home" is no longer active, so the reloaded workspace opens nothing.
        assertNull(shown())

        Talsano.setUserTrait(UserTrait("plan", "pro"))
        Talsano.changeWorkspaceKey("another-key")
        // This is checked without waiting, so the key change clears traits before it returns.
        assertTrue(persistence.loadUserTraits().isEmpty())
        // 1.5 s gives the fetch with the wrong key time to be refused before the null check.
        idleMs(1500)
        assertNull(persistence.getWorkspace()) // the stub refuses any other key
        Talsano.changeWorkspaceKey(TestHost.KEY)
        TestHost.waitFor { persistence.getWorkspace() != null }
        Talsano.enterScreen("home")
        assertEquals("survey-single", shown())
    }

    @Test
    fun traitsLocaleAndOrientationReachTheTargeting() {
        val workspace = JSONObject(File("stubs/workspace.json").readText())
        // Each survey is a copy of this template, reparsed from its text so that the puts below
        // leave the template unchanged.
        val template = workspace.getJSONArray("surveys").getJSONObject(2)
        val surveys = JSONArray()
        // Each survey gets one condition and one audience holding a single filter.
        fun survey(id: String, condition: String, filter: String) = surveys.put(
            JSONObject(template.toString()).put("id", id).put("conditions", JSONArray("[$condition]"))
                .put("audiences", JSONArray("""[{"id":1,"filters_relation":"and","filters":[$filter]}]"""))
        )
        survey("vip", """{"type":"event","values":["buy"]}""", """{"type":"user_attributes","exclude":false,"relation":"and",
            "attributes":[{"type":"string","name":"plan","operator":"is_equal","values":["pro"]}]}""")
        survey("german", """{"type":"event","values":["hallo"]}""", """{"type":"locale","exclude":false,"values":["de"]}""")
        survey("wide", """{"type":"screen","values":["gallery"]}""", """{"type":"screen_orientation","exclude":false,"values":["landscape"]}""")
        // The stub serves only these three surveys, so no survey from the stub file can answer the
        // same triggers.
        TestHost.initWith(startStub(workspace.put("surveys", surveys)).also { stub = it })

        Talsano.invokeEvent("buy")
        // The user-attribute filter fails without the trait, so the matching event opens nothing.
        assertNull(shown())
        Talsano.setUserTrait(UserTrait("plan", "pro"))
        Talsano.invokeEvent("buy")
        assertEquals("vip", shown())
        engine.surveyClosed()

        Talsano.invokeEvent("hallo")
        assertNull(shown())
        // Replacing the qualifiers with "de" sets the locale the locale filter reads.
        setQualifiers("de")
        Talsano.invokeEvent("hallo")
        assertEquals("german", shown())
        engine.surveyClosed()

        Talsano.enterScreen("gallery")
        assertNull(shown())
        // The "+" adds landscape on top of the current qualifiers, so the "de" locale set earlier
        // stays.
        setQualifiers("+land")
        // Surveys are checked again once the orientation has settled for 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("wide", shown())
    }

    /**
     * The stub reads the edited workspace from this temp file, which is deleted when the JVM
     * exits.
     */
    private fun startStub(workspace: JSONObject) = File.createTempFile("workspace", ".json")
        .apply { deleteOnExit(); writeText(workspace.toString()) }.let { TestHost.startStub(it.path) }

    /** A configuration change as the system delivers it to the application. */
    private fun setQualifiers(qualifiers: String) {
        RuntimeEnvironment.setQualifiers(qualifiers)
        // The application's callback receives the updated configuration, so the SDK sees the
        // change through the same path as a system change.
        TestHost.app.onConfigurationChanged(TestHost.app.resources.configuration)
    }
}
