/*
 * Checks what reaches the API through the stub. The seen-survey and answer requests must carry
 * visitor traits and the language. Queued items must survive a stub outage until a network
 * callback. A workspace key the server rejects must leave the SDK running. URLs are built from
 * build config or from an API_URL override. Answers are passed straight to DisplayEngine's
 * package-private onAnswer through reflection instead of a tapped screen. The pending helpers read
 * the last values of PersistenceManager's two BehaviourObservable queues; when both are empty,
 * everything has been sent.
 */
package com.talsano.surveys

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.talsano.surveys.helpers.BasicLogger
import com.talsano.surveys.helpers.BehaviourObservable
import com.talsano.surveys.infrastructure.environment.ApiUrlsProvider
import com.talsano.surveys.infrastructure.environment.WorkspaceKeyProvider
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyAnswerAction
import com.talsano.surveys.traits.UserTrait
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class SynchronizationTest {
    /**
     * Started in the field initialiser, so each test instance gets a fresh stub; one test replaces
     * it, and tearDown closes whichever is current.
     */
    private var stub: Stub = TestHost.startStub()

    @After
    fun tearDown() = stub.close()

    @Test
    @Config(qualifiers = "de")
    fun seenSurveyAndAnswersReachTheApiWithVisitorTraitsAndLanguage() {
        val persistence = TestHost.initWith(stub)
        Talsano.setUserTrait(UserTrait("plan", "pro"))
        val engine = showHomeSurvey()
        answer(engine, 1001, SurveyAnswer(answerId = 10011))

        // Waits until the answer arrived and both local queues have drained, so the seen event has
        // been sent too.
        TestHost.waitFor { stub.received().getJSONArray("answers").length() == 1 && persistence.pendingEmpty() }
        val seen = stub.received().getJSONArray("seen")
        assertEquals(1, seen.length())
        assertEquals("survey-single", seen.getJSONObject(0).getString("survey_id"))
        val visitorId = persistence.loadVisitorUuid()!!
        val first = answerBody(0)
        assertEquals(visitorId, first.getJSONObject("visitor").getString("visitor_uuid"))
        // At first user_attributes holds every trait set so far.
        assertEquals("""{"plan":"pro"}""", first.getJSONObject("visitor").getJSONObject("user_attributes").toString())
        assertEquals("de", first.getJSONObject("visit").getString("language_code"))

        // The sent traits are remembered: the next answer carries only the new one.
        TestHost.waitFor { persistence.loadAlreadySentUserAttributes() == mapOf("plan" to "pro") }
        Talsano.setUserTrait(UserTrait("age", 30))
        answer(engine, 1002, SurveyAnswer(content = "Speed"))
        TestHost.waitFor { stub.received().getJSONArray("answers").length() == 2 && persistence.pendingEmpty() }
        val second = answerBody(1)
        // The visitor uuid stays the same from one answer to the next.
        assertEquals(visitorId, second.getJSONObject("visitor").getString("visitor_uuid"))
        // Traits arrive as strings: the number 30 is sent as "30".
        assertEquals("""{"age":"30"}""", second.getJSONObject("visitor").getJSONObject("user_attributes").toString())
    }

    @Test
    fun whatFailsStaysPendingAndGoesWhenTheNetworkComesBack() {
        val persistence = TestHost.initWith(stub)
        // Keeps the port so the replacement stub listens where the SDK already sends.
        val port = stub.port
        // With the stub closed, both the seen request and the answer request fail.
        stub.close()
        val engine = showHomeSurvey()
        // The seen survey is queued before the answer goes in.
        TestHost.waitFor { persistence.pendingSeen().isNotEmpty() }
        answer(engine, 1001, SurveyAnswer(answerId = 10011))

        // Wait until sending the answer was tried and failed.
        TestHost.waitFor {
            val logs = ShadowLog.getLogsForTag("Talsano")
            // Finds the last POST to an answers URL, then looks for an error logged after it,
            // which marks the failed attempt.
            val post = logs.indexOfLast { it.msg.startsWith("POST") && it.msg.endsWith("/answers") }
            post >= 0 && logs.drop(post + 1).any { it.type == Log.ERROR }
        }
        assertEquals(setOf("survey-single"), persistence.pendingSeen())
        assertEquals(1, persistence.pendingAnswers().size)

        stub = TestHost.startStub(port = port)
        val connectivity = TestHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Fires every registered network callback as if a network had become available; the
        // pending items are expected to go out then.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        TestHost.waitFor { persistence.pendingEmpty() }
        assertEquals(1, stub.received().getJSONArray("seen").length())
        // Each queued item arrives exactly once at the new stub.
        assertEquals(1, stub.received().getJSONArray("answers").length())
    }

    @Test
    fun anUnknownKeyLoadsNoWorkspaceAndTheSdkKeepsRunning() {
        // Resets before the metadata is set and init runs, so this test starts a fresh SDK with
        // the rejected key.
        TestHost.resetSdk()
        TestHost.setMetaData(stub.url, key = "unknown-key")
        Talsano.init(TestHost.app, true)
        // The workspace request fails with HTTP 403, which the SDK logs as an error.
        TestHost.waitFor { ShadowLog.getLogsForTag("Talsano").any { it.type == Log.ERROR && "HTTP 403" in it.msg } }

        Talsano.setUserTrait(UserTrait("plan", "pro"))
        Talsano.enterScreen("home")
        Talsano.invokeEvent("show_text")
        Talsano.leaveScreen("home")
        TestHost.waitFor { true }
        // Without a workspace no survey shows and no installed event is sent, yet none of the
        // calls above threw.
        assertFalse(Talsano.instance.displayEngine.isShowingSurvey)
        assertEquals(0, stub.received().getJSONArray("installed").length())
    }

    @Test
    fun withoutApiUrlTheUrlsAreBuildConfigs() {
        // Each call first writes the metadata, then builds a new provider that reads it.
        fun urls(apiUrl: String?): ApiUrlsProvider {
            TestHost.setMetaData(apiUrl)
            val logger = BasicLogger(false)
            return ApiUrlsProvider(TestHost.app, WorkspaceKeyProvider(WeakReference(TestHost.app), logger), logger)
        }
        val key = TestHost.KEY
        val default = urls(null)
        // The workspace and installed URLs use the survey base, while the seen and answer URLs use
        // the respondent base.
        assertEquals("${BuildConfig.BASE_SURVEY_URL}api/v1/mobile/workspaces/$key", default.workspaceUrl())
        assertEquals("${BuildConfig.BASE_SURVEY_URL}api/v1/mobile/workspaces/$key/installed", default.installedEventUrl())
        assertEquals("${BuildConfig.BASE_RESPONDENT_URL}api/v1/mobile/workspaces/$key/surveys/s1/seen", default.seenSurveyUrl("s1"))
        assertEquals("${BuildConfig.BASE_RESPONDENT_URL}api/v1/mobile/workspaces/$key/surveys/s1/answers", default.answerUrl("s1"))
        // API_URL replaces both bases; a missing trailing slash is added.
        val local = urls("http://127.0.0.1:9")
        assertEquals("http://127.0.0.1:9/api/v1/mobile/workspaces/$key", local.workspaceUrl())
        assertEquals("http://127.0.0.1:9/api/v1/mobile/workspaces/$key/surveys/s1/answers", local.answerUrl("s1"))
    }

    private fun showHomeSurvey(): DisplayEngine {
        Talsano.enterScreen("home")
        val engine = Talsano.instance.displayEngine
        // Waits until the engine has picked the home survey; these tests never open the activity
        // itself.
        TestHost.waitFor { engine.isShowingSurvey }
        return engine
    }

    // The point screen's submit: DisplayEngine.onAnswer is package-private.
    private fun answer(engine: DisplayEngine, pointId: Long, answer: SurveyAnswer) {
        // Builds the action the point screen would send, with null as its middle argument, and
        // invokes onAnswer on the engine.
        DisplayEngine::class.java.getDeclaredMethod("onAnswer", SurveyAnswerAction::class.java)
            .apply { isAccessible = true }.invoke(engine, SurveyAnswerAction(answer, null, pointId))
    }

    private fun answerBody(index: Int): JSONObject =
        stub.received().getJSONArray("answers").getJSONObject(index).getJSONObject("body")

    private fun PersistenceManager.pendingSeen() =
        (observeSeenSurveysToSend() as BehaviourObservable<Set<*>>).lastValue.orEmpty()

    private fun PersistenceManager.pendingAnswers() =
        (observeAnsweredSurveyPoints() as BehaviourObservable<Set<*>>).lastValue.orEmpty()

    private fun PersistenceManager.pendingEmpty() = pendingSeen().isEmpty() && pendingAnswers().isEmpty()
}
