/*
 * Models a call-to-action point and lets it move through a Parcel, be translated and be shown.
 * Parcel writes and the parcel constructor go field by field in the same order, and the settings
 * travel as a nested Parcelable of whichever CtaSettings class they are. The next point comes from
 * the answer type first and from the settings second.
 */
package com.talsano.surveys.entities.survey.questions.cta

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readParcelableCompat
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.translations.SurveyPointTranslation
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyPointDisplayer
import com.talsano.surveys.presentation.cta.CtaDisplayer
import com.talsano.surveys.surveys.CtaSurveyAnswerType
import com.talsano.surveys.surveys.SurveyType

/**
 * A call-to-action point. Its answer type (see CtaSurveyAnswerType) picks the settings class.
 */
data class SurveyCtaSurveyPoint(
    @Json(name = "id") override val id: Long,
    @Json(name = "answer_type") override val answerType: String,
    @Json(name = "content") override val title: String?,
    @Json(name = "description") override val introduction: String?,
    @Json(name = "max_path") override val maxPath: Int,
    @Json(name = "settings") val ctaSettings: CtaSettings?
) : SurveyPoint, Parcelable {

    /**
     * Fixed to SurveyType.CTA for every instance; not a constructor value.
     */
    override val type: String?
        get() = SurveyType.CTA

    /**
     * Reads in writeToParcel's order; answerType is written non-null, so the !! only fails on a
     * parcel this class did not write.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readParcelableCompat<CtaSettings>()
    )

    /**
     * A close button ends the survey; the others go to the settings' next point, or to the next
     * point in order when that is null.
     */
    fun getNextSurveyPointIdDependentFromAnswerType(): Long? =
        when (answerType) {
            // A close answer type finishes the survey even when its settings name a next point.
            CtaSurveyAnswerType.BUTTON_CLOSE -> SurveyPoint.FINISH_SURVEY_NEXT_POINT_ID
            else -> ctaSettings?.nextSurveyPointId
        }

    /**
     * A new CtaDisplayer is made on each call.
     */
    override fun getDisplayer(displayEngine: DisplayEngine): SurveyPointDisplayer<*> =
        CtaDisplayer(this, displayEngine)

    // A null or blank translated text keeps the untranslated text.
    override fun translatedWith(translation: SurveyPointTranslation?): SurveyPoint = copy(
        title = translation?.content.takeUnless { it.isNullOrBlank() } ?: title,
        introduction = translation?.description.takeUnless { it.isNullOrBlank() } ?: introduction,
        ctaSettings = ctaSettings?.translatedWith(translation?.settings)
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(answerType)
        dest.writeString(title)
        dest.writeString(introduction)
        dest.writeInt(maxPath)
        // writeParcelable stores the concrete class, so reading with the CtaSettings type restores
        // the same button settings class, or null.
        dest.writeParcelable(ctaSettings, flags)
    }

    /**
     * Named CREATOR so Android finds it as the class's static creator field.
     */
    companion object CREATOR : Parcelable.Creator<SurveyCtaSurveyPoint> {
        override fun createFromParcel(parcel: Parcel) = SurveyCtaSurveyPoint(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyCtaSurveyPoint>(size)
    }
}
