/*
 * Holds a form point's settings: user tag, disclaimer and consent flags with their texts, and form
 * logic rules. Moshi fills the fields from JSON. The Parcel constructor and writeToParcel carry
 * the fields across Android parcels in one fixed order. translatedWith builds a copy that takes
 * its disclaimer and consent texts from a translation whenever the translation supplies non-blank
 * ones.
 */
package com.talsano.surveys.entities.survey.questions.form

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyPointFormLogic
import com.talsano.surveys.entities.survey.translations.SurveyPointSettingsTranslation
import com.talsano.surveys.entities.survey.translations.Translatable
import com.talsano.surveys.utils.reflectionToString

class SurveyFormPointSettings() : Parcelable,
    Translatable<SurveyPointSettingsTranslation, SurveyFormPointSettings> {

    @Json(name = "user_tag")
    var userTag: String? = null

    @Json(name = "disclaimer")
    var disclaimer: Boolean? = null

    @Json(name = "disclaimer_text")
    var disclaimerText: String? = null

    @Json(name = "consent")
    var consent: Boolean? = null

    @Json(name = "consent_text")
    var consentText: String? = null

    @Json(name = "logic")
    var logic: List<SurveyPointFormLogic>? = null

    constructor(parcel: Parcel) : this() {
        userTag = parcel.readString()
        // writeToParcel stores a null flag as 0, so a null flag comes back as false rather than
        // null.
        disclaimer = parcel.readByte() != 0.toByte()
        disclaimerText = parcel.readString()
        consent = parcel.readByte() != 0.toByte()
        consentText = parcel.readString()
        val tempLogicList = ArrayList<SurveyPointFormLogic>()
        // Android 13 and later use the typed readList overload, and older versions use the
        // deprecated untyped one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readList(
                tempLogicList,
                SurveyPointFormLogic::class.java.classLoader,
                SurveyPointFormLogic::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            parcel.readList(tempLogicList, SurveyPointFormLogic::class.java.classLoader)
        }
        // This is always a list, so a null logic list becomes an empty list after a parcel round
        // trip.
        logic = tempLogicList
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The fields must be written in exactly the order the Parcel constructor reads them, or every
     * later value is misread.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userTag)
        dest.writeByte(if (disclaimer == true) 1.toByte() else 0.toByte())
        dest.writeString(disclaimerText)
        dest.writeByte(if (consent == true) 1.toByte() else 0.toByte())
        dest.writeString(consentText)
        dest.writeList(logic)
    }

    override fun toString(): String {
        return reflectionToString(this)
    }

    /**
     * The flags, user tag and logic list reference are copied unchanged. For example, a
     * translation whose consentText is "  " leaves the original consent text in place.
     */
    override fun translatedWith(translation: SurveyPointSettingsTranslation?): SurveyFormPointSettings {
        return SurveyFormPointSettings().apply {
            this.userTag = this@SurveyFormPointSettings.userTag
            this.disclaimer = this@SurveyFormPointSettings.disclaimer
            this.disclaimerText = if (!translation?.disclaimerText.isNullOrBlank()) {
                translation?.disclaimerText
            } else {
                this@SurveyFormPointSettings.disclaimerText
            }
            this.consent = this@SurveyFormPointSettings.consent
            this.consentText = if (!translation?.consentText.isNullOrBlank()) {
                translation?.consentText
            } else {
                this@SurveyFormPointSettings.consentText
            }
            this.logic = this@SurveyFormPointSettings.logic
        }
    }

    /**
     * Android uses this CREATOR to rebuild instances from parcels through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<SurveyFormPointSettings> {
        override fun createFromParcel(parcel: Parcel): SurveyFormPointSettings {
            return SurveyFormPointSettings(parcel)
        }

        override fun newArray(size: Int): Array<SurveyFormPointSettings?> {
            return arrayOfNulls(size)
        }
    }
}
