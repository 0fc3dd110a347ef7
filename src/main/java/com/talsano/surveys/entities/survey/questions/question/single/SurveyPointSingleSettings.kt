/*
 * Holds a single-choice question's two optional randomization flags and its logic rules, decoded
 * by Moshi. writeToParcel and the parcel constructor move the three fields in one shared order,
 * using the writeBooleanOrNull and readBooleanOrNull pair for the flags. translatedWith hands back
 * this same instance.
 */
package com.talsano.surveys.entities.survey.questions.question.single

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readBooleanOrNull
import com.talsano.surveys.entities.readListCompat
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings
import com.talsano.surveys.entities.survey.surveyLogic.single.SurveyPointSingleLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation
import com.talsano.surveys.entities.writeBooleanOrNull

data class SurveyPointSingleSettings(
    @Json(name = "randomize_answers") val randomizeAnswers: Boolean?,
    @Json(name = "randomize_except_last") val randomizeExceptLast: Boolean?,
    @Json(name = "logic") val logic: List<SurveyPointSingleLogic>?
) : SurveyQuestionPointSettings {

    /**
     * A null logic list comes back as an empty one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readBooleanOrNull(),
        parcel.readBooleanOrNull(),
        parcel.readListCompat<SurveyPointSingleLogic>()
    )

    override fun describeContents() = 0
    /**
     * The order here (randomizeAnswers, randomizeExceptLast, logic) must match the parcel
     * constructor; because both flags are booleans, a swap would raise no error but would exchange
     * them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBooleanOrNull(randomizeAnswers)
        dest.writeBooleanOrNull(randomizeExceptLast)
        dest.writeList(logic)
    }

    // Nothing here is text, so a translation changes nothing.
    override fun translatedWith(translation: SurveyPointSettingsTranslation?) = this

    /**
     * Because the companion is named CREATOR, the class gets the static field that Parcel reading
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<SurveyPointSingleSettings> {
        override fun createFromParcel(parcel: Parcel) = SurveyPointSingleSettings(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyPointSingleSettings>(size)
    }
}
