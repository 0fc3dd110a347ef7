package com.talsano.surveys.targeting

import com.talsano.surveys.TalsanoComponent
import com.talsano.surveys.TestHost
import com.talsano.surveys.components.audienceLogic.UserFilterAudienceLogicImpl
import com.talsano.surveys.entities.survey.Survey
import com.talsano.surveys.entities.survey.SurveyCondition
import com.talsano.surveys.entities.survey.SurveySettings
import com.talsano.surveys.entities.survey.audience.Audience
import com.talsano.surveys.entities.survey.audience.AudienceFilter
import com.talsano.surveys.entities.survey.audience.AudienceFilterType
import com.talsano.surveys.entities.survey.audience.AudienceKnownUserFilter
import com.talsano.surveys.entities.survey.audience.AudienceLocaleFilter
import com.talsano.surveys.entities.survey.audience.AudiencePlatformFilter
import com.talsano.surveys.entities.survey.audience.AudienceRelation
import com.talsano.surveys.entities.survey.audience.AudienceRelation.AND
import com.talsano.surveys.entities.survey.audience.AudienceRelation.OR
import com.talsano.surveys.entities.survey.audience.AudienceScreenOrientationFilter
import com.talsano.surveys.entities.survey.audience.AudienceUserFilter
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterBooleanAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterBooleanAttributeOperator
import com.talsano.surveys.helpers.BasicLogger
import com.talsano.surveys.infrastructure.storage.TalsanoSessionStore
import com.talsano.surveys.targeting.TargetingStateAction.EnterScreen
import com.talsano.surveys.targeting.TargetingStateAction.InvokeEvent
import com.talsano.surveys.targeting.TargetingStateAction.LeaveScreen
import com.talsano.surveys.targeting.TargetingStateAction.UpdateLocale
import com.talsano.surveys.targeting.TargetingStateAction.UpdateScreenOrientation
import com.talsano.surveys.targeting.TargetingStateAction.UpdateTraits
import com.talsano.surveys.targeting.toggles.ConditionToggleFactory
import com.talsano.surveys.traits.UserTrait
import com.talsano.surveys.utils.RandomGenerator
import com.talsano.surveys.utils.TimestampProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.Locale

/** TargetingLogic with its real persistence, toggles and audience logic, a set clock and dice. */
@RunWith(RobolectricTestRunner::class)
class TargetingRulesTest {
    private var now = System.currentTimeMillis()
    private var roll = 50.0
    private val clock = TimestampProvider { now }
    private val persistence by lazy { TalsanoComponent(TestHost.app, false).obtainPersistenceManager() }
    private val logic by lazy {
        TargetingLogic(persistence, UserFilterAudienceLogicImpl(clock), clock,
            object : RandomGenerator { override fun randomPercent() = roll }, BasicLogger(false))
    }
    private val state = TargetingState(clock, ScreenOrientation.PORTRAIT).apply { update(UpdateLocale(Locale.ENGLISH)) }
    private val containers = SurveyConditionsContainerFactory(ConditionToggleFactory(), TalsanoSessionStore())

    private fun survey(
        id: String = "s",
        conditions: List<SurveyCondition> = listOf(SurveyCondition("event", listOf("go"))),
        audiences: List<Audience> = emptyList(),
        recurring: Boolean = true, periodSeconds: Long = -1, stopAfterSeconds: Long? = null,
        throttleDays: Int? = null, oneASession: Boolean = false, percentage: Double? = 100.0,
    ) = Survey(id, id, SurveySettings(recurring, periodSeconds, stopAfterSeconds, throttleDays, oneASession,
        percentage, null, null, null, null), conditions, audiences, null, emptyList())

    private fun shows(survey: Survey, event: String? = "go"): Boolean {
        state.update(InvokeEvent(event))
        return logic.shouldShowSurvey(containers.createContainerForSurvey(survey), state)
    }

    private fun audience(vararg filters: AudienceFilter, relation: AudienceRelation = AND) =
        Audience(1, relation, filters.toList())

    private fun passes(vararg filters: AudienceFilter, relation: AudienceRelation = AND) =
        shows(survey(audiences = listOf(audience(*filters, relation = relation))))

    private fun days(n: Int) = n * 86_400_000L

    @Test
    fun everyConditionMustPassAndAScreenCountsOnlyAfterItsDelay() {
        assertEquals(listOf(true, false, false), listOf(shows(survey()), shows(survey(), "stop"), shows(survey(), null)))

        val delayed = survey("d", listOf(SurveyCondition("screen", listOf("a", "b"), 5)))
        state.update(EnterScreen("b"))
        now += 4999
        assertEquals(false, shows(delayed, null))
        now += 1
        assertEquals(true, shows(delayed, null))
        state.update(LeaveScreen("b"))
        assertEquals(false, shows(delayed, null))

        val screenAndEvent = survey("e", listOf(SurveyCondition("screen", listOf("c")), SurveyCondition("event", listOf("go"))))
        state.update(EnterScreen("c"))
        assertEquals(listOf(false, true), listOf(shows(screenAndEvent, null), shows(screenAndEvent)))
    }

    @Test
    fun audienceFiltersFollowTheirRelationAndExclude() {
        val german = AudienceLocaleFilter(false, AudienceFilterType.LOCALE, listOf("de"))
        val germanByName = AudienceLocaleFilter(false, AudienceFilterType.LOCALE, listOf("German"))
        val notGerman = AudienceLocaleFilter(true, AudienceFilterType.LOCALE, listOf("de"))
        assertEquals(listOf(false, true), listOf(passes(german), passes(notGerman)))
        state.update(UpdateLocale(Locale.GERMANY))
        assertEquals(listOf(true, true, false), listOf(passes(german), passes(germanByName), passes(notGerman)))

        fun platform(exclude: Boolean, name: String) = AudiencePlatformFilter(exclude, AudienceFilterType.PLATFORM, listOf(name))
        assertEquals(listOf(true, false, true), listOf(passes(platform(false, "android")), passes(platform(false, "ios")), passes(platform(true, "ios"))))

        fun known(exclude: Boolean, known: Boolean) = AudienceKnownUserFilter(exclude, AudienceFilterType.KNOWN_USER, listOf(known))
        assertEquals(listOf(false, true, true), listOf(passes(known(false, true)), passes(known(false, false)), passes(known(true, true))))
        state.update(UpdateTraits(listOf(UserTrait("user_id", "7"))))
        assertEquals(listOf(true, false), listOf(passes(known(false, true)), passes(known(false, false))))

        val landscape = AudienceScreenOrientationFilter(false, AudienceFilterType.SCREEN_ORIENTATION, listOf("landscape"))
        assertEquals(false, passes(landscape))
        state.update(UpdateScreenOrientation(ScreenOrientation.LANDSCAPE))
        assertEquals(true, passes(landscape))

        // User attributes go through UserFilterAudienceLogicImpl; exclude inverts its result.
        state.update(UpdateTraits(listOf(UserTrait("beta", true))))
        fun beta(exclude: Boolean) = AudienceUserFilter(exclude, AudienceFilterType.USER_ATTRIBUTES,
            listOf(AudienceUserFilterBooleanAttribute("beta", AudienceUserFilterBooleanAttributeOperator.IS_TRUE)), AND)
        assertEquals(listOf(true, false), listOf(passes(beta(false)), passes(beta(true))))

        // Filters of one audience follow its relation; any one audience is enough.
        val ios = platform(false, "ios")
        assertEquals(listOf(false, true), listOf(passes(landscape, ios), passes(landscape, ios, relation = OR)))
        assertEquals(true, shows(survey(audiences = listOf(audience(ios), audience(landscape)))))
        assertEquals(false, shows(survey(audiences = listOf(audience(ios), audience(notGerman)))))
    }

    @Test
    fun recurrenceStopAfterAndThrottleFollowThePresentationTimes() {
        val throttled = survey("t", throttleDays = 2)
        assertEquals(true, shows(throttled))
        persistence.saveSeenSurvey("old", Date(now - days(9)))
        persistence.saveSeenSurvey("other", Date(now)) // throttling counts the latest showing of any survey
        now += days(2) - 1
        assertEquals(false, shows(throttled))
        now += 1
        assertEquals(true, shows(throttled))

        val once = survey("once", recurring = false)
        assertEquals(true, shows(once))
        persistence.saveSeenSurvey("once", Date(now))
        assertEquals(false, shows(once))

        val hourly = survey("h", periodSeconds = 3600)
        persistence.saveSeenSurvey("h", Date(now - 1_800_000))
        assertEquals(false, shows(hourly))
        now += 1_800_000
        assertEquals(true, shows(hourly))

        val stopping = survey("st", stopAfterSeconds = 600)
        persistence.saveSeenSurvey("st", Date(now))
        persistence.saveSeenSurvey("st", Date(now + 500_000)) // only the first showing counts
        now += 599_000
        assertEquals(true, shows(stopping))
        now += 1000
        assertEquals(false, shows(stopping))
    }

    @Test
    fun chanceIsRolledOnceAndOneSurveyASessionHoldsBackTheRest() {
        roll = 25.0
        assertEquals(true, shows(survey("lucky", percentage = 25.0)))
        roll = 99.0
        assertEquals(true, shows(survey("lucky", percentage = 25.0)))
        assertEquals(false, shows(survey("unlucky", percentage = 25.0)))
        roll = 1.0
        assertEquals(false, shows(survey("unlucky", percentage = 25.0)))
        assertEquals(listOf(false, false), listOf(shows(survey("none", percentage = null)), shows(survey("zero", percentage = 0.0))))

        assertEquals(true, shows(survey("one", oneASession = true)))
        state.update(TargetingStateAction.UpdateSurveyPresentation)
        assertEquals(listOf(false, true), listOf(shows(survey("one", oneASession = true)), shows(survey("any"))))
    }
}
