/*
 * Holds a link CTA button's text, next point id and link, and carries them through a Parcel and
 * through translation, which changes only the text.
 */
package com.talsano.surveys.entities.survey.questions.cta

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readLongOrNull
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation
import com.talsano.surveys.entities.writeLongOrNull

/**
 * Settings of a CTA whose button opens the link.
 */
data class ButtonLinkCtaSettings(
    @Json(name = "text") override val buttonText: String?,
    @Json(name = "next_survey_point_id") override val nextSurveyPointId: Long?,
    @Json(name = "link") val link: String?
) : CtaSettings {

    /**
     * Reads text, flagged next id, then link, the same order writeToParcel uses; both sides must
     * change together.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readLongOrNull(),
        parcel.readString()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(buttonText)
        dest.writeLongOrNull(nextSurveyPointId)
        // The link goes last and may be null; writeString keeps null as null.
        dest.writeString(link)
    }

    // A null or blank translated text keeps the untranslated button text.
    override fun translatedWith(translation: SurveyPointSettingsTranslation?) = copy(
        buttonText = translation?.text.takeUnless { it.isNullOrBlank() } ?: buttonText
    )

    /**
     * Named CREATOR so Android finds it as the class's static creator field.
     */
    companion object CREATOR : Parcelable.Creator<ButtonLinkCtaSettings> {
        override fun createFromParcel(parcel: Parcel) = ButtonLinkCtaSettings(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ButtonLinkCtaSettings>(size)
    }
}
