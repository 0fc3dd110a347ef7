/*
 * Holds a date question's logic rules as Moshi reads them and moves that single list through a
 * Parcel; it has no text for a translation to change.
 */
package com.talsano.surveys.entities.survey.questions.question.date

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readListCompat
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings
import com.talsano.surveys.entities.survey.surveyLogic.date.SurveyPointDateLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation

data class SurveyPointDateSettings(
    @Json(name = "logic") val logic: List<SurveyPointDateLogic>?
) : SurveyQuestionPointSettings {

    /**
     * Reads back the one list that writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readListCompat<SurveyPointDateLogic>()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(logic)
    }

    /**
     * Returns this very instance, so the translated point shares its settings object with the
     * untranslated one.
     */
    override fun translatedWith(translation: SurveyPointSettingsTranslation?) = this

    companion object CREATOR : Parcelable.Creator<SurveyPointDateSettings> {
        override fun createFromParcel(parcel: Parcel) = SurveyPointDateSettings(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyPointDateSettings>(size)
    }
}
