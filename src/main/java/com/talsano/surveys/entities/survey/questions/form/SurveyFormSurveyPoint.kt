/*
 * Models a form point whose settings and fields travel through a Parcel, take translations and are
 * shown by a FormDisplayer. The parcel constructor reads values in the order writeToParcel writes
 * them, and settings must be present on both sides.
 */
package com.talsano.surveys.entities.survey.questions.form

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readListCompat
import com.talsano.surveys.entities.readParcelableCompat
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.translations.SurveyPointTranslation
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyPointDisplayer
import com.talsano.surveys.presentation.form.FormDisplayer
import com.talsano.surveys.surveys.SurveyType

/**
 * Settings are non-null while allFields may be null; labels and required flags live in each
 * SurveyFormField.
 */
data class SurveyFormSurveyPoint(
    @Json(name = "id") override val id: Long,
    @Json(name = "answer_type") override val answerType: String,
    @Json(name = "content") override val title: String?,
    @Json(name = "description") override val introduction: String?,
    @Json(name = "max_path") override val maxPath: Int,
    @Json(name = "settings") val settings: SurveyFormPointSettings,
    @Json(name = "fields") val allFields: List<SurveyFormField>?
) : SurveyPoint, Parcelable {

    /**
     * Always SurveyType.FORM; not read from the constructor or the parcel.
     */
    override val type: String?
        get() = SurveyType.FORM

    /**
     * A null field list comes back as an empty one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readParcelableCompat<SurveyFormPointSettings>()!!,
        parcel.readListCompat<SurveyFormField>()
    )

    /**
     * Each call builds a new FormDisplayer around this point.
     */
    override fun getDisplayer(displayEngine: DisplayEngine): SurveyPointDisplayer<*> =
        FormDisplayer(this, displayEngine)

    /**
     * Texts, field labels (matched by id) and settings take the translation; a null or blank
     * translated text keeps the untranslated one.
     */
    override fun translatedWith(translation: SurveyPointTranslation?): SurveyPoint = copy(
        title = translation?.content.takeUnless { it.isNullOrBlank() } ?: title,
        introduction = translation?.description.takeUnless { it.isNullOrBlank() } ?: introduction,
        settings = settings.translatedWith(translation?.settings),
        allFields = allFields?.map { field ->
            val translatedLabel = translation?.fields?.find { it.id == field.id }?.value
            // A field with no matching translation, or a blank one, is kept as it is; e.g. field 5
            // with translated value "Email" gets that label, while "" keeps its own. Only the
            // first translation entry with the id is used.
            if (translatedLabel.isNullOrBlank()) field else field.copy(label = translatedLabel)
        }
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(answerType)
        dest.writeString(title)
        dest.writeString(introduction)
        dest.writeInt(maxPath)
        // Written non-null; the constructor's !! relies on it.
        dest.writeParcelable(settings, flags)
        // Written last with writeList; each field goes as a Parcelable and is read back by
        // readListCompat with the SurveyFormField class.
        dest.writeList(allFields)
    }

    /**
     * Named CREATOR so Android finds it as the class's static creator field.
     */
    companion object CREATOR : Parcelable.Creator<SurveyFormSurveyPoint> {
        override fun createFromParcel(parcel: Parcel) = SurveyFormSurveyPoint(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyFormSurveyPoint>(size)
    }
}
