/*
 * Decodes stubs/workspace.json, with one extra survey appended, through the Moshi serializer into
 * network models. It then maps them to domain entities for a given locale and date and checks
 * settings classes, logic, conditions, audiences and translations. decode() feeds both tests, and
 * the first test maps one decoded NetworkWorkspace twice, for de-CH and for en-US. The second test
 * writes every mapped point into a Bundle, flattens it to bytes through a Parcel, reads it back
 * and compares text forms.
 */
package com.talsano.surveys

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.Survey
import com.talsano.surveys.entities.survey.audience.*
import com.talsano.surveys.entities.survey.audience.attributes.*
import com.talsano.surveys.entities.survey.questions.cta.*
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.AnswerLayout
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings
import com.talsano.surveys.entities.survey.questions.question.rating.csat.SurveyPointCsatSettings
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.questions.question.single.SurveyPointSingleSettings
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.questions.question.text.SurveyPointTextSettings
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.date.*
import com.talsano.surveys.entities.survey.surveyLogic.form.*
import com.talsano.surveys.entities.survey.surveyLogic.multiple.*
import com.talsano.surveys.entities.survey.surveyLogic.range.*
import com.talsano.surveys.entities.survey.surveyLogic.single.*
import com.talsano.surveys.entities.survey.surveyLogic.text.*
import com.talsano.surveys.infrastructure.network.NetworkWorkspace
import com.talsano.surveys.infrastructure.network.mapToWorkspace
import com.talsano.surveys.infrastructure.serialization.MoshiProvider
import com.talsano.surveys.infrastructure.serialization.MoshiTalsanoSerializer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WorkspaceEntitiesTest {

    @Test
    fun workspaceDecodesIntoEntitiesTranslatedForTheLocale() {
        val network = decode()
        val date = Date(1_700_000_000_000)
        // de-CH exercises both kinds of match: survey-extra has a "de-ch" translation and takes
        // it, while survey-single has only "de" and falls back to it.
        val workspace = network.mapToWorkspace(Locale("de", "CH"), date)
        // The date passed in becomes lastUpdatedAt.
        assertEquals(date, workspace.lastUpdatedAt)
        // The placeholders stay unfilled in the mapped template.
        assertEquals("https://panel.example.com/answers/{survey_id}/{response_uuid}", workspace.panelAnswerUrlTemplate)
        assertEquals("example_provider", workspace.integrations.single().provider)
        val surveys = workspace.surveys.associateBy { it.id }
        // associateBy would collapse repeated ids, so 12 also proves the 11 stub surveys plus
        // survey-extra all have distinct ids.
        assertEquals(12, surveys.size)

        // The settings class follows each point's answer_type; ranges share one logic class.
        val settings = mapOf(
            "survey-single" to SurveyPointSingleSettings::class, "survey-multiple" to SurveyPointMultipleSettings::class,
            "survey-text" to SurveyPointTextSettings::class, "survey-date" to SurveyPointDateSettings::class,
            "survey-csat" to SurveyPointCsatSettings::class, "survey-numerical" to SurveyPointNumericalSettings::class,
            "survey-shape" to SurveyPointShapeSettings::class, "survey-smiley" to SurveyPointSmileyScaleSettings::class
        )
        // The id is the assertion message, so a failure names the survey; `settings!!` throws if a
        // point has no settings.
        settings.forEach { (id, type) ->
            assertEquals(id, type, (surveys.getValue(id).points[0] as SurveyQuestionSurveyPoint).settings!!::class)
        }
        val shape = (surveys.getValue("survey-shape").points[0] as SurveyQuestionSurveyPoint).settings as SurveyPointShapeSettings
        // The shape and its two end labels are compared as one list.
        assertEquals(listOf("stars", "Poor", "Great"), listOf(shape.shape, shape.leftText, shape.rightText))
        val nps = surveys.getValue("survey-nps").points[0] as SurveyNpsSurveyPoint
        // The stub's NPS point maps to AnswerLayout.Default, while survey-extra's "horizontal"
        // maps to Horizontal in the logic checks further down.
        assertEquals(AnswerLayout.Default, nps.settings.answersLayout)
        // The form point exposes all 4 of its fields through allFields.
        assertEquals(4, (surveys.getValue("survey-form").points[0] as SurveyFormSurveyPoint).allFields!!.size)
        // survey-cta has three points, and each maps to the CTA settings class of its own kind, in
        // order.
        assertEquals(
            listOf(ButtonNextCtaSettings::class, ButtonLinkCtaSettings::class, ButtonCloseCtaSettings::class),
            surveys.getValue("survey-cta").points.map { (it as SurveyCtaSurveyPoint).ctaSettings!!::class }
        )
        // The link button keeps its target URL.
        assertEquals("https://example.com/", ((surveys.getValue("survey-cta").points[1] as SurveyCtaSurveyPoint).ctaSettings as ButtonLinkCtaSettings).link)

        // Conditions: a screen with its delay, an event with the default delay 0.
        assertEquals(3, surveys.getValue("survey-nps").conditions!!.single().delayInSeconds)
        val event = surveys.getValue("survey-text").conditions!!.single()
        // Type, value and delay are compared as one list of strings, so an event with no delay in
        // the JSON must come out as "0".
        assertEquals(listOf("event", "show_text", "0"), listOf(event.conditionType, event.values.single(), event.delayInSeconds.toString()))

        // The bare language "de" applies when there is no "de-CH"; answers match by id.
        val single = surveys.getValue("survey-single")
        val question = single.points[0] as SurveyQuestionSurveyPoint
        assertEquals("de", single.languageCode)
        assertEquals("Gefällt Ihnen die App?", question.title)
        assertEquals(listOf("Ja", "Nein", "Andere"), question.answers.map { it.possibleAnswer })
        assertEquals(true, question.answers[2].addingCommentAvailable)
        assertEquals("Senden", single.settings.messages!!.submitText)
        // The whole logic list is compared, so an extra or reordered rule would also fail.
        assertEquals(
            listOf(SurveyPointSingleLogic(1, 1, -1, SurveyLogicSingleCondition.IS, SurveyLogicOperator.OR, listOf(10012))),
            (question.settings as SurveyPointSingleSettings).logic
        )
        // survey-text has no German translation, so no language is set.
        assertNull(surveys.getValue("survey-text").languageCode)

        // The full tag wins over the language, listed first; blank texts keep the original.
        val extra = surveys.getValue("survey-extra")
        // "de" comes before "de-ch" in survey-extra's translations, yet de-ch is picked for de-CH.
        assertEquals("de-ch", extra.languageCode)
        assertEquals("Grüezi", extra.settings.messages!!.submitText)
        assertExtraAudience(extra)
        assertExtraLogicAndTranslation(extra)

        // No translation for the locale: the original texts, no language.
        val english = network.mapToWorkspace(Locale.US, date).surveys.associateBy { it.id }
        assertEquals("Do you like the app?", english.getValue("survey-single").points[0].title)
        assertNull(english.getValue("survey-extra").languageCode)
        // "Send" is survey-extra's own submit text, not "Senden" from its "de" translation.
        assertEquals("Send", english.getValue("survey-extra").settings.messages!!.submitText)
    }

    /**
     * The filters come out in JSON order, each as its typed class, and the first constructor
     * argument carries the filter's "exclude" value.
     */
    private fun assertExtraAudience(extra: Survey) {
        val audience = extra.audiences.single()
        // "filters_relation": "or" maps to AudienceRelation.OR.
        assertEquals(AudienceRelation.OR, audience.relation)
        val filters = audience.filters
        assertEquals(AudienceLocaleFilter(false, AudienceFilterType.LOCALE, listOf("de")), filters[0])
        assertEquals(AudienceKnownUserFilter(true, AudienceFilterType.KNOWN_USER, listOf(true)), filters[1])
        assertEquals(AudiencePlatformFilter(false, AudienceFilterType.PLATFORM, listOf("android")), filters[2])
        assertEquals(AudienceScreenOrientationFilter(false, AudienceFilterType.SCREEN_ORIENTATION, listOf("portrait")), filters[3])
        // The user-attributes filter keeps its own relation and its attributes in order.
        val user = filters[4] as AudienceUserFilter
        assertEquals(AudienceRelation.AND, user.relation)
        assertEquals(
            listOf(
                AudienceUserFilterStringAttribute("s", AudienceUserFilterStringAttributeOperator.CONTAINS, listOf("x")),
                AudienceUserFilterNumberAttribute("n", AudienceUserFilterNumberAttributeOperator.IS_BETWEEN, listOf(1.0, 2.5)),
                AudienceUserFilterBooleanAttribute("b", AudienceUserFilterBooleanAttributeOperator.IS_TRUE, emptyList()),
                AudienceUserFilterDateTimeAttribute("d", AudienceUserFilterDateTimeAttributeOperator.IS_EARLIER_THAN, listOf("2024-01-01")),
                AudienceUserFilterTimeIntervalAttribute("t", AudienceUserFilterTimeIntervalAttributeOperator.IS_GREATER_THAN, listOf(3600L))
            ),
            user.values
        )
        // This order matches the enum's declaration order, so each attribute type appears exactly
        // once.
        assertEquals(AudienceUserFilterAttributeType.entries.toList(), user.values.map { it.type })
    }

    private fun assertExtraLogicAndTranslation(extra: Survey) {
        val points = extra.points
        // The multiple-choice rule's answer ids [5] become Longs.
        assertEquals(
            listOf(SurveyPointMultipleLogic(1, -1, SurveyLogicMultipleCondition.INCLUDES_ANY, listOf(5L))),
            ((points[0] as SurveyQuestionSurveyPoint).settings as SurveyPointMultipleSettings).logic
        )
        assertEquals(
            listOf(SurveyPointTextLogic(1, 82, SurveyLogicTextCondition.ANSWER_CONTAINS, SurveyLogicOperator.AND, listOf("bad"))),
            ((points[1] as SurveyQuestionSurveyPoint).settings as SurveyPointTextSettings).logic
        )
        // question_is_answered carries no values.
        assertEquals(
            listOf(SurveyPointDateLogic(1, 83, SurveyLogicDateCondition.QUESTION_IS_ANSWERED)),
            ((points[2] as SurveyQuestionSurveyPoint).settings as SurveyPointDateSettings).logic
        )
        val nps = points[3] as SurveyNpsSurveyPoint
        // The NPS rule uses the shared range logic class, and the operator it lacks in the JSON
        // becomes null.
        assertEquals(
            listOf(SurveyPointRangeLogic(1, 5, 84, SurveyLogicRangeCondition.IS_BETWEEN, null, listOf(0, 6))),
            nps.settings.logic
        )
        // de-ch sets leftText "Nö", which replaces "Left". Its blank rightText " " keeps "Right".
        // Its content "Wie?" wins over "Falsch" from the "de" entry.
        assertEquals(listOf("Nö", "Right", "Wie?"), listOf(nps.settings.textOnTheLeft, nps.settings.textOnTheRight, nps.title))
        val form = points[4] as SurveyFormSurveyPoint
        assertEquals(
            listOf(SurveyPointFormLogic(1, -1, SurveyLogicOperator.OR, listOf(SurveyLogicFormGroup(SurveyLogicFormCondition.IS_FILLED_IN, SurveyLogicOperator.AND, listOf(-1L))))),
            form.settings.logic
        )
        // Field 1 takes "Name" from de-ch, while field 2's empty value keeps "Mail".
        assertEquals(listOf("Name", "Mail"), form.allFields!!.map { it.label })
        // consentText "Ja, gern" replaces "Yes", and a null disclaimerText keeps "Data".
        assertEquals(listOf("Ja, gern", "Data"), listOf(form.settings.consentText, form.settings.disclaimerText))
        assertEquals(AnswerLayout.Horizontal, nps.settings.answersLayout)
        // The CTA's button text "Close" is replaced by "Los".
        assertEquals("Los", (points[5] as SurveyCtaSurveyPoint).ctaSettings!!.buttonText)
    }

    @Test
    fun pointsSurviveTheBundleTheirScreensCarry() {
        // Every point of every survey is mapped with en-US and tested at once.
        val points = decode().mapToWorkspace(Locale.US, Date()).surveys.flatMap { it.points }
        val bundle = Bundle()
        // Each point gets its own key, and the cast fails for any point type that is not
        // Parcelable.
        points.forEachIndexed { i, point -> bundle.putParcelable("SURVEY_POINT$i", point as Parcelable) }
        val parcel = Parcel.obtain()
        bundle.writeToParcel(parcel, 0)
        // Marshalling to bytes and reading them into a fresh Parcel forces real re-creation rather
        // than reuse of the written objects.
        val bytes = parcel.marshall()
        parcel.recycle()
        // The data position is rewound to 0 so that reading starts at the first byte.
        val read = Parcel.obtain().apply { unmarshall(bytes, 0, bytes.size); setDataPosition(0) }
        // The class loader lets getParcelable find the SDK's point classes while unparcelling.
        val restored = Bundle.CREATOR.createFromParcel(read).apply { classLoader = javaClass.classLoader }
        points.forEachIndexed { i, point ->
            // Form settings have no equals: their text form holds every field.
            assertEquals(point.toString(), restored.getParcelable("SURVEY_POINT$i", point.javaClass).toString())
        }
    }

    private fun decode(): NetworkWorkspace {
        val json = JSONObject(File("stubs/workspace.json").readText())
        json.getJSONArray("surveys").put(JSONObject(EXTRA_SURVEY))
        // deserializeWorkspace parses the whole JSON text, extra survey included, into a
        // NetworkWorkspace.
        return MoshiTalsanoSerializer(MoshiProvider.provideMoshi(Locale.GERMANY)).deserializeWorkspace(json.toString())
    }

    /**
     * survey-extra lists its "de" translation before "de-ch", and that "de" entry sets point 84's
     * content to "Falsch", so picking the wrong language shows in the NPS title.
     */
    private companion object {
        // What stubs/workspace.json lacks: audiences, logic of each other kind, translations of
        // NPS, form and CTA texts, and two translations for one language.
        const val EXTRA_SURVEY = """{"id":"survey-extra","name":"Extra","theme":null,
"settings":{"recurring":false,"recurring_period_seconds":-1,"messages":{"submitText":"Send"}},
"conditions":[{"type":"event","values":["show_extra"]}],
"audiences":[{"id":7,"filters_relation":"or","filters":[
 {"type":"locale","exclude":false,"values":["de"]},
 {"type":"known_user","exclude":true,"values":[true]},
 {"type":"platform","exclude":false,"values":["android"]},
 {"type":"screen_orientation","exclude":false,"values":["portrait"]},
 {"type":"user_attributes","exclude":false,"relation":"and","attributes":[
  {"type":"string","name":"s","operator":"contains","values":["x"]},
  {"type":"number","name":"n","operator":"is_between","values":[1,2.5]},
  {"type":"boolean","name":"b","operator":"is_true"},
  {"type":"datetime","name":"d","operator":"is_earlier_than","values":["2024-01-01"]},
  {"type":"time_interval","name":"t","operator":"is_greater_than","values":[3600]}]}]}],
"points":[
 {"type":"SurveyQuestion","id":81,"answer_type":"multiple","content":"M","max_path":1,"answers":[{"id":5,"possible_answer":"A"}],
  "settings":{"logic":[{"order_number":1,"uid":2,"go_to":-1,"condition":"includes_any","value":[5]}]}},
 {"type":"SurveyQuestion","id":82,"answer_type":"text","content":"T","max_path":1,
  "settings":{"logic":[{"order_number":1,"uid":3,"go_to":82,"condition":"answer_contains","operator":"and","value":["bad"]}]}},
 {"type":"SurveyQuestion","id":83,"answer_type":"date","content":"D","max_path":1,
  "settings":{"logic":[{"order_number":1,"uid":4,"go_to":83,"condition":"question_is_answered"}]}},
 {"type":"SurveyNps","id":84,"answer_type":"nps","content":"How?","max_path":1,
  "settings":{"answers_layout":"horizontal","text_on_the_left":"Left","text_on_the_right":"Right",
   "logic":[{"order_number":1,"uid":5,"go_to":84,"condition":"is_between","value":[0,6]}]}},
 {"type":"SurveyForm","id":85,"answer_type":"form","content":"F","max_path":1,
  "fields":[{"id":1,"type":"first_name","label":"First name"},{"id":2,"type":"email","label":"Mail"}],
  "settings":{"consent":true,"consent_text":"Yes","disclaimer":false,"disclaimer_text":"Data",
   "logic":[{"order_number":1,"uid":6,"go_to":-1,"operator":"or","groups":[{"condition":"is_filled_in","field_operator":"and","fields":[-1]}]}]}},
 {"type":"SurveyCta","id":86,"answer_type":"button_close","content":"C","max_path":0,"settings":{"text":"Close"}}],
"translations":[
 {"id":"survey-extra","languageCode":"de","settings":{"messages":{"submitText":"Senden"}},"points":[{"id":84,"content":"Falsch"}]},
 {"id":"survey-extra","languageCode":"de-ch","settings":{"messages":{"submitText":"Grüezi"}},"points":[
  {"id":84,"content":"Wie?","settings":{"leftText":"Nö","rightText":" "}},
  {"id":85,"fields":[{"id":1,"value":"Name"},{"id":2,"value":""}],"settings":{"consentText":"Ja, gern","disclaimerText":null}},
  {"id":86,"settings":{"text":"Los"}}]}]}"""
    }
}
