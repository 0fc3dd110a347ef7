/*
 * Holds one text rule as Moshi reads it: orderNumber, goTo, a nullable condition, a nullable
 * operator and a list of string values. writeToParcel and the parcel constructor move the five
 * fields in one shared order, so a new field must be added at the same place in both.
 */
package com.talsano.surveys.entities.survey.surveyLogic.text

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readListCompat
import com.talsano.surveys.entities.readSerializableCompat
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator

/**
 * Unlike its siblings the operator is read as `operator`; values are the texts to look for.
 */
data class SurveyPointTextLogic(
    @Json(name = "order_number") val orderNumber: Int,
    @Json(name = "go_to") val goTo: Long,
    @Json(name = "condition") val condition: SurveyLogicTextCondition?,
    @Json(name = "operator") val operator: SurveyLogicOperator?,
    @Json(name = "value") val values: List<String>
) : Parcelable {
    /**
     * Read order must mirror writeToParcel exactly.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readSerializableCompat<SurveyLogicTextCondition>(),
        parcel.readSerializableCompat<SurveyLogicOperator>(),
        parcel.readListCompat<String>()
    )

    override fun describeContents() = 0
    /**
     * Two Serializable enums are written back to back, condition then operator; the constructor
     * reads them in that order, so swapping them here would hand each read the other's enum.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(orderNumber)
        dest.writeLong(goTo)
        dest.writeSerializable(condition)
        dest.writeSerializable(operator)
        dest.writeList(values)
    }

    companion object CREATOR : Parcelable.Creator<SurveyPointTextLogic> {
        override fun createFromParcel(parcel: Parcel) = SurveyPointTextLogic(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyPointTextLogic>(size)
    }
}
