/*
 * Holds a CSAT question's range logic rules as Moshi reads them and carries that one list through
 * a Parcel. translatedWith returns the settings themselves because they hold no text.
 */
package com.talsano.surveys.entities.survey.questions.question.rating.csat

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readListCompat
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyPointRangeLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation

data class SurveyPointCsatSettings(
    @Json(name = "logic") val logic: List<SurveyPointRangeLogic>?
) : SurveyQuestionPointSettings {

    /**
     * Reads the single list field that writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readListCompat<SurveyPointRangeLogic>()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(logic)
    }

    /**
     * The same instance comes back, so translated and untranslated points share these settings.
     */
    override fun translatedWith(translation: SurveyPointSettingsTranslation?) = this

    companion object CREATOR : Parcelable.Creator<SurveyPointCsatSettings> {
        override fun createFromParcel(parcel: Parcel) = SurveyPointCsatSettings(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyPointCsatSettings>(size)
    }
}
