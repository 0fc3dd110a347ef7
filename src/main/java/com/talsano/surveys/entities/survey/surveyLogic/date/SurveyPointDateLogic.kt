/*
 * Holds one date rule as Moshi reads it: orderNumber, goTo and a nullable condition. It moves
 * through a Parcel in one order shared by writeToParcel and the parcel constructor.
 */
package com.talsano.surveys.entities.survey.surveyLogic.date

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readSerializableCompat

/**
 * Date rules only test whether the question was answered, so they carry no values.
 */
data class SurveyPointDateLogic(
    @Json(name = "order_number") val orderNumber: Int,
    @Json(name = "go_to") val goTo: Long,
    @Json(name = "condition") val condition: SurveyLogicDateCondition?
) : Parcelable {
    /**
     * Reads Int, then Long, then the condition as a Serializable enum, matching writeToParcel; a
     * different order would read the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readSerializableCompat<SurveyLogicDateCondition>()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(orderNumber)
        dest.writeLong(goTo)
        dest.writeSerializable(condition)
    }

    companion object CREATOR : Parcelable.Creator<SurveyPointDateLogic> {
        override fun createFromParcel(parcel: Parcel) = SurveyPointDateLogic(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyPointDateLogic>(size)
    }
}
