/*
 * Settings for a call-to-action point that can be parcelled and translated: its button text and a
 * nullable id of the next point.
 */
package com.talsano.surveys.entities.survey.questions.cta

import android.os.Parcelable

import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation
import com.talsano.surveys.entities.survey.translations.Translatable

interface CtaSettings : Parcelable, Translatable<SurveyPointSettingsTranslation, CtaSettings> {

    val buttonText: String?

    val nextSurveyPointId: Long?
}
