/*
 * Holds a numerical scale question's two end labels and its range logic rules, decoded by Moshi.
 * writeToParcel and the parcel constructor move the three fields in one shared order.
 * translatedWith builds a copy whose labels take the translation while logic stays the same list.
 */
package com.talsano.surveys.entities.survey.questions.question.rating.numerical

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readListCompat
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyPointRangeLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation

/**
 * The left and right texts label the two ends of the scale.
 */
data class SurveyPointNumericalSettings(
    @Json(name = "left_text") val leftText: String?,
    @Json(name = "right_text") val rightText: String?,
    @Json(name = "logic") val logic: List<SurveyPointRangeLogic>?
) : SurveyQuestionPointSettings {

    /**
     * Reads left text, right text and logic in the order they are written; because both labels are
     * strings, swapping them would exchange the labels silently.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readListCompat<SurveyPointRangeLogic>()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(leftText)
        dest.writeString(rightText)
        dest.writeList(logic)
    }

    // A null or blank translated text keeps the untranslated text.
    override fun translatedWith(translation: SurveyPointSettingsTranslation?) = copy(
        leftText = translation?.leftText.takeUnless { it.isNullOrBlank() } ?: leftText,
        rightText = translation?.rightText.takeUnless { it.isNullOrBlank() } ?: rightText
    )

    /**
     * Because the companion is named CREATOR, the class gets the static field that Parcel reading
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<SurveyPointNumericalSettings> {
        override fun createFromParcel(parcel: Parcel) = SurveyPointNumericalSettings(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyPointNumericalSettings>(size)
    }
}
