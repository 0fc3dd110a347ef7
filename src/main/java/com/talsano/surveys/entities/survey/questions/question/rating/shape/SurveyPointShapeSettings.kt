/*
 * Holds a shape rating question's shape name, two end labels and range logic rules, decoded by
 * Moshi. writeToParcel and the parcel constructor move the four fields in one shared order.
 * translatedWith returns a copy whose labels take the translation, while shape and logic are kept.
 */
package com.talsano.surveys.entities.survey.questions.question.rating.shape

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readListCompat
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyPointRangeLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation

/**
 * The left and right texts label the two ends of the scale.
 * Shape is one of "stars", "hearts" or "thumbs".
 */
data class SurveyPointShapeSettings(
    @Json(name = "shape") val shape: String?,
    @Json(name = "left_text") val leftText: String?,
    @Json(name = "right_text") val rightText: String?,
    @Json(name = "logic") val logic: List<SurveyPointRangeLogic>?
) : SurveyQuestionPointSettings {

    /**
     * Three strings come first (shape, left text, right text), then logic; a mismatch with
     * writeToParcel would raise no error but would put the shape name in a label.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readListCompat<SurveyPointRangeLogic>()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(shape)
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
    companion object CREATOR : Parcelable.Creator<SurveyPointShapeSettings> {
        override fun createFromParcel(parcel: Parcel) = SurveyPointShapeSettings(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyPointShapeSettings>(size)
    }
}
