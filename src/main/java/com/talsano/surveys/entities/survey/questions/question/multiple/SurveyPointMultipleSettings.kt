/*
 * Holds a multiple-choice question's two optional randomization flags and its logic rules, decoded
 * by Moshi. The flags cross the Parcel through the writeBooleanOrNull and readBooleanOrNull pair
 * and the rules go as a list, all in one order shared by writeToParcel and the parcel constructor.
 * translatedWith returns this unchanged.
 */
package com.talsano.surveys.entities.survey.questions.question.multiple

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readBooleanOrNull
import com.talsano.surveys.entities.readListCompat
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings
import com.talsano.surveys.entities.survey.surveyLogic.multiple.SurveyPointMultipleLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation
import com.talsano.surveys.entities.writeBooleanOrNull

data class SurveyPointMultipleSettings(
    @Json(name = "randomize_answers") val randomizeAnswers: Boolean?,
    @Json(name = "randomize_except_last") val randomizeExceptLast: Boolean?,
    @Json(name = "logic") val logic: List<SurveyPointMultipleLogic>?
) : SurveyQuestionPointSettings {

    /**
     * The read order is randomizeAnswers, randomizeExceptLast, logic, as written; because both
     * flags are booleans, swapping them would exchange them silently.
     */
    constructor(parcel: Parcel) : this(
        parcel.readBooleanOrNull(),
        parcel.readBooleanOrNull(),
        parcel.readListCompat<SurveyPointMultipleLogic>()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBooleanOrNull(randomizeAnswers)
        dest.writeBooleanOrNull(randomizeExceptLast)
        dest.writeList(logic)
    }

    /**
     * Nothing here is text, so the same instance comes back.
     */
    override fun translatedWith(translation: SurveyPointSettingsTranslation?) = this

    companion object CREATOR : Parcelable.Creator<SurveyPointMultipleSettings> {
        override fun createFromParcel(parcel: Parcel) = SurveyPointMultipleSettings(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyPointMultipleSettings>(size)
    }
}
