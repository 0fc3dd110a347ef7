/*
 * Models one NPS point of a survey: the shared SurveyPoint fields plus non-null NPS settings,
 * decoded from JSON by Moshi. Its type is fixed to SurveyType.NPS, and getDisplayer wraps the
 * point in an NpsDisplayer. translatedWith returns a copy whose title, introduction and settings
 * labels take the translation. Parcelling writes the six fields in one order, and the parcel
 * constructor reads them back in that same order.
 */
package com.talsano.surveys.entities.survey.questions.nps

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readParcelableCompat
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.translations.SurveyPointTranslation
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyPointDisplayer
import com.talsano.surveys.presentation.nps.NpsDisplayer
import com.talsano.surveys.surveys.SurveyType

data class SurveyNpsSurveyPoint(
    @Json(name = "id") override val id: Long,
    @Json(name = "answer_type") override val answerType: String,
    @Json(name = "content") override val title: String?,
    @Json(name = "description") override val introduction: String?,
    @Json(name = "max_path") override val maxPath: Int,
    @Json(name = "settings") val settings: SurveyNpsPointSettings
) : SurveyPoint, Parcelable {

    /**
     * Computed on each read rather than taken from JSON, so every instance reports SurveyType.NPS.
     */
    override val type: String?
        get() = SurveyType.NPS

    /**
     * The !! after answer type and settings throws NullPointerException if the parcel yields null,
     * because both properties are non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readParcelableCompat<SurveyNpsPointSettings>()!!
    )

    /**
     * Builds a new displayer on each call.
     */
    override fun getDisplayer(displayEngine: DisplayEngine): SurveyPointDisplayer<*> =
        NpsDisplayer(this, displayEngine)

    // A null or blank translated text keeps the untranslated text.
    override fun translatedWith(translation: SurveyPointTranslation?): SurveyPoint = copy(
        title = translation?.content.takeUnless { it.isNullOrBlank() } ?: title,
        introduction = translation?.description.takeUnless { it.isNullOrBlank() } ?: introduction,
        settings = settings.translatedWith(translation?.settings)
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(answerType)
        dest.writeString(title)
        dest.writeString(introduction)
        dest.writeInt(maxPath)
        // Settings go in as a nested Parcelable, with the same flags passed along.
        dest.writeParcelable(settings, flags)
    }

    companion object CREATOR : Parcelable.Creator<SurveyNpsSurveyPoint> {
        override fun createFromParcel(parcel: Parcel) = SurveyNpsSurveyPoint(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyNpsSurveyPoint>(size)
    }
}
