/*
 * Holds a closing CTA button's text and next point id, and carries them through a Parcel and
 * through translation.
 */
package com.talsano.surveys.entities.survey.questions.cta

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readLongOrNull
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation
import com.talsano.surveys.entities.writeLongOrNull

/**
 * Settings of a CTA whose button closes the survey.
 */
data class ButtonCloseCtaSettings(
    @Json(name = "text") override val buttonText: String?,
    @Json(name = "next_survey_point_id") override val nextSurveyPointId: Long?
) : CtaSettings {

    /**
     * Reads in the order writeToParcel writes: text, then the flagged next id; a change to one
     * side needs the same change in the other.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readLongOrNull()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(buttonText)
        // writeLongOrNull adds a presence byte, so a null next id survives the round trip.
        dest.writeLongOrNull(nextSurveyPointId)
    }

    // A null or blank translated text keeps the untranslated button text.
    override fun translatedWith(translation: SurveyPointSettingsTranslation?) = copy(
        buttonText = translation?.text.takeUnless { it.isNullOrBlank() } ?: buttonText
    )

    /**
     * Named CREATOR so Android finds it as the class's static creator field.
     */
    companion object CREATOR : Parcelable.Creator<ButtonCloseCtaSettings> {
        override fun createFromParcel(parcel: Parcel) = ButtonCloseCtaSettings(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ButtonCloseCtaSettings>(size)
    }
}
