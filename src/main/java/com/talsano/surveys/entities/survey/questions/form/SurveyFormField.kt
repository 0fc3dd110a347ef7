/*
 * Describes one form input and carries it through a Parcel in the order id, type, label, required.
 */
package com.talsano.surveys.entities.survey.questions.form

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * One input of a form point. The field type is one of FormSurveyFieldType; the label is shown to
 * the user.
 */
data class SurveyFormField(
    @Json(name = "id") val id: Long,
    @Json(name = "type") val fieldType: String,
    @Json(name = "label") val label: String?,
    @Json(name = "required") val required: Boolean = false
) : Parcelable {

    /**
     * fieldType is written non-null, so the !! holds for parcels this class wrote; required reads
     * as true for any nonzero byte.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(fieldType)
        dest.writeString(label)
        // required is stored as a single byte, 1 or 0.
        dest.writeByte(if (required) 1 else 0)
    }

    /**
     * Named CREATOR so Android finds it as the static creator field.
     */
    companion object CREATOR : Parcelable.Creator<SurveyFormField> {
        override fun createFromParcel(parcel: Parcel) = SurveyFormField(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyFormField>(size)
    }
}
