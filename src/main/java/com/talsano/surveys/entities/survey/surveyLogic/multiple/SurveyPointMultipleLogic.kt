/*
 * Holds one multiple-choice rule as Moshi reads it: orderNumber, goTo, a nullable condition and
 * its values list. It moves through a Parcel in one order shared by writeToParcel and the parcel
 * constructor.
 */
package com.talsano.surveys.entities.survey.surveyLogic.multiple

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readListCompat
import com.talsano.surveys.entities.readSerializableCompat

/**
 * Values are the answer ids the selection is compared with.
 */
data class SurveyPointMultipleLogic(
    @Json(name = "order_number") val orderNumber: Int,
    @Json(name = "go_to") val goTo: Long,
    @Json(name = "condition") val condition: SurveyLogicMultipleCondition?,
    @Json(name = "value") val values: List<Long>
) : Parcelable {
    /**
     * Reads orderNumber, goTo, condition, then the values list, in the order they are written; the
     * JSON key is "value" although the property name is plural.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readSerializableCompat<SurveyLogicMultipleCondition>(),
        parcel.readListCompat<Long>()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(orderNumber)
        dest.writeLong(goTo)
        dest.writeSerializable(condition)
        // The values are written with writeList as boxed Long entries.
        dest.writeList(values)
    }

    companion object CREATOR : Parcelable.Creator<SurveyPointMultipleLogic> {
        override fun createFromParcel(parcel: Parcel) = SurveyPointMultipleLogic(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyPointMultipleLogic>(size)
    }
}
