/*
 * Builds the Moshi instance that reads and writes the survey model. Five label-based factories
 * pick a concrete class for each abstract type from a key inside the JSON object. Then come a
 * factory defined beside this code, adapters for Date and IntegrationPayload, and finally Moshi's
 * reflective Kotlin factory. nullSafe wraps the Date and IntegrationPayload adapters, so a JSON
 * null reads as null and a null writes as null without reaching them. Every call builds a fresh
 * Moshi, so its adapter cache is not shared between calls.
 */
package com.talsano.surveys.infrastructure.serialization

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.talsano.surveys.IntegrationPayload
import com.talsano.surveys.entities.survey.audience.AudienceFilter
import com.talsano.surveys.entities.survey.audience.AudienceKnownUserFilter
import com.talsano.surveys.entities.survey.audience.AudienceLocaleFilter
import com.talsano.surveys.entities.survey.audience.AudiencePlatformFilter
import com.talsano.surveys.entities.survey.audience.AudienceScreenOrientationFilter
import com.talsano.surveys.entities.survey.audience.AudienceUserFilter
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterBooleanAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterDateTimeAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterNumberAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterStringAttribute
import com.talsano.surveys.entities.survey.audience.attributes.AudienceUserFilterTimeIntervalAttribute
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.cta.ButtonCloseCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonLinkCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonNextCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.CtaSettings
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings
import com.talsano.surveys.entities.survey.questions.question.rating.csat.SurveyPointCsatSettings
import com.talsano.surveys.entities.survey.questions.question.rating.numerical.SurveyPointNumericalSettings
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.questions.question.single.SurveyPointSingleSettings
import com.talsano.surveys.entities.survey.questions.question.smileyScale.SurveyPointSmileyScaleSettings
import com.talsano.surveys.entities.survey.questions.question.text.SurveyPointTextSettings
import com.talsano.surveys.infrastructure.serialization.PointSettingsLabelJsonAdapterFactory.Companion.ANSWER_TYPE
import com.talsano.surveys.surveys.CtaSurveyAnswerType
import com.talsano.surveys.surveys.QuestionSurveyAnswerType
import com.talsano.surveys.surveys.SurveyType
import java.util.Date
import java.util.Locale

/**
 * Moshi tries factories in the order they were added, and add places each before anything given to
 * addLast. So the label factories and the Date and IntegrationPayload adapters win over
 * KotlinJsonAdapterFactory, which handles the remaining Kotlin classes by reflection, honouring
 * default parameter values and non-null types. The label factories peek the label before reading
 * the rest, so it may appear anywhere in the object; when writing, they put it first. For example
 * {"type": "locale", ...} read as AudienceFilter gives an AudienceLocaleFilter, while {"type":
 * "planet"} throws JsonDataException because no default subtype is set.
 */
object MoshiProvider {

    /**
     * Sealed and interface types are read by a label: "type" for audience filters, attributes and
     * points, the point's answer_type for settings. Dates are RFC 3339 text. The locale is not
     * needed by any of these adapters.
     */
    @JvmStatic
    fun provideMoshi(locale: Locale): Moshi = Moshi.Builder()
        .add(
            PolymorphicJsonAdapterFactory.of(AudienceFilter::class.java, TYPE)
                .withSubtype(AudienceLocaleFilter::class.java, "locale")
                .withSubtype(AudienceKnownUserFilter::class.java, "known_user")
                .withSubtype(AudiencePlatformFilter::class.java, "platform")
                .withSubtype(AudienceUserFilter::class.java, "user_attributes")
                .withSubtype(AudienceScreenOrientationFilter::class.java, "screen_orientation")
        )
        .add(
            PolymorphicJsonAdapterFactory.of(AudienceUserFilterAttribute::class.java, TYPE)
                .withSubtype(AudienceUserFilterStringAttribute::class.java, "string")
                .withSubtype(AudienceUserFilterNumberAttribute::class.java, "number")
                .withSubtype(AudienceUserFilterBooleanAttribute::class.java, "boolean")
                .withSubtype(AudienceUserFilterDateTimeAttribute::class.java, "datetime")
                .withSubtype(AudienceUserFilterTimeIntervalAttribute::class.java, "time_interval")
        )
        .add(
            PolymorphicJsonAdapterFactory.of(SurveyPoint::class.java, TYPE)
                .withSubtype(SurveyQuestionSurveyPoint::class.java, SurveyType.QUESTION)
                .withSubtype(SurveyFormSurveyPoint::class.java, SurveyType.FORM)
                .withSubtype(SurveyNpsSurveyPoint::class.java, SurveyType.NPS)
                .withSubtype(SurveyCtaSurveyPoint::class.java, SurveyType.CTA)
        )
        .add(
            PolymorphicJsonAdapterFactory.of(SurveyQuestionPointSettings::class.java, ANSWER_TYPE)
                .withSubtype(SurveyPointSingleSettings::class.java, QuestionSurveyAnswerType.SINGLE)
                .withSubtype(SurveyPointMultipleSettings::class.java, QuestionSurveyAnswerType.MULTIPLE)
                .withSubtype(SurveyPointTextSettings::class.java, QuestionSurveyAnswerType.TEXT)
                .withSubtype(SurveyPointDateSettings::class.java, QuestionSurveyAnswerType.DATE)
                .withSubtype(SurveyPointCsatSettings::class.java, QuestionSurveyAnswerType.CSAT)
                .withSubtype(SurveyPointNumericalSettings::class.java, QuestionSurveyAnswerType.NUMERICAL)
                .withSubtype(SurveyPointShapeSettings::class.java, QuestionSurveyAnswerType.SHAPE)
                .withSubtype(SurveyPointSmileyScaleSettings::class.java, QuestionSurveyAnswerType.SMILEY_SCALE)
        )
        .add(
            PolymorphicJsonAdapterFactory.of(CtaSettings::class.java, ANSWER_TYPE)
                .withSubtype(ButtonNextCtaSettings::class.java, CtaSurveyAnswerType.BUTTON_NEXT)
                .withSubtype(ButtonCloseCtaSettings::class.java, CtaSurveyAnswerType.BUTTON_CLOSE)
                .withSubtype(ButtonLinkCtaSettings::class.java, CtaSurveyAnswerType.BUTTON_LINK)
        )
        .add(PointSettingsLabelJsonAdapterFactory())
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .add(IntegrationPayload::class.java, IntegrationPayloadJsonAdapter().nullSafe())
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * The label key shared by the audience filter, attribute and point factories; the settings
     * factories use ANSWER_TYPE instead. Changing this value changes the key read and written for
     * all three types, so JSON using the old key would no longer resolve to a subtype. Registering
     * one label for two subtypes of the same type makes withSubtype throw IllegalArgumentException
     * when provideMoshi runs.
     */
    private const val TYPE = "type"
}
