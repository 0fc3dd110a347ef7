package com.talsano.surveys.entities.survey.questions.question

import android.os.Parcelable
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation
import com.talsano.surveys.entities.survey.translations.Translatable

/**
 * Settings of a question point. The implementation follows the point's answer type, which Moshi
 * reads as the label of the settings object.
 */
interface SurveyQuestionPointSettings : Parcelable,
    Translatable<SurveyPointSettingsTranslation, SurveyQuestionPointSettings>
