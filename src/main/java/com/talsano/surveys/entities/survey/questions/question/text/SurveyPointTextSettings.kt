/*
 * Holds a text question's logic rules as Moshi reads them and carries that single list through a
 * Parcel; it has no text of its own for a translation to change.
 */
package com.talsano.surveys.entities.survey.questions.question.text

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readListCompat
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings
import com.talsano.surveys.entities.survey.surveyLogic.text.SurveyPointTextLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation

data class SurveyPointTextSettings(
    @Json(name = "logic") val logic: List<SurveyPointTextLogic>?
) : SurveyQuestionPointSettings {

    /**
     * Reads the one list field that writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readListCompat<SurveyPointTextLogic>()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(logic)
    }

    /**
     * Returns this same instance, so the rule values are left untranslated.
     */
    override fun translatedWith(translation: SurveyPointSettingsTranslation?) = this

    companion object CREATOR : Parcelable.Creator<SurveyPointTextSettings> {
        override fun createFromParcel(parcel: Parcel) = SurveyPointTextSettings(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyPointTextSettings>(size)
    }
}
