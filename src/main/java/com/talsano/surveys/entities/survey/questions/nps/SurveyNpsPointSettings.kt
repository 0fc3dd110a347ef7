/*
 * Carries an NPS point's portrait layout, the two end-of-scale labels and its range logic rules as
 * Moshi reads them from JSON, with every field nullable. The same four fields travel through an
 * Android Parcel: writeToParcel writes them and the parcel constructor reads them back in one
 * shared order. translatedWith yields a new copy rather than changing this one.
 */
package com.talsano.surveys.entities.survey.questions.nps

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readListCompat
import com.talsano.surveys.entities.readSerializableCompat
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyPointRangeLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation
import com.talsano.surveys.entities.survey.translations.Translatable

/**
 * The left and right texts label the 0 and 10 ends of the scale.
 */
data class SurveyNpsPointSettings(
    @Json(name = "answers_layout") val answersLayout: AnswerLayout?,
    @Json(name = "text_on_the_left") val textOnTheLeft: String?,
    @Json(name = "text_on_the_right") val textOnTheRight: String?,
    @Json(name = "logic") val logic: List<SurveyPointRangeLogic>?
) : Parcelable, Translatable<SurveyPointSettingsTranslation, SurveyNpsPointSettings> {

    /**
     * Reads layout, left text, right text and logic in the exact order writeToParcel writes them;
     * reordering either side shifts every later read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readSerializableCompat<AnswerLayout>(),
        parcel.readString(),
        parcel.readString(),
        parcel.readListCompat<SurveyPointRangeLogic>()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(answersLayout)
        dest.writeString(textOnTheLeft)
        dest.writeString(textOnTheRight)
        dest.writeList(logic)
    }

    // A null or blank translated text keeps the untranslated text.
    override fun translatedWith(translation: SurveyPointSettingsTranslation?) = copy(
        textOnTheLeft = translation?.leftText.takeUnless { it.isNullOrBlank() } ?: textOnTheLeft,
        textOnTheRight = translation?.rightText.takeUnless { it.isNullOrBlank() } ?: textOnTheRight
    )

    /**
     * Because the companion is named CREATOR, the class gets the static CREATOR field that Parcel
     * reading looks up.
     */
    companion object CREATOR : Parcelable.Creator<SurveyNpsPointSettings> {
        override fun createFromParcel(parcel: Parcel) = SurveyNpsPointSettings(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyNpsPointSettings>(size)
    }
}
