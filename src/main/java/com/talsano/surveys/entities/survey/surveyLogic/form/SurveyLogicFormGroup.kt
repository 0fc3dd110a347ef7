/*
 * Holds one group of a form rule as Moshi reads it: a nullable condition, a nullable operator that
 * joins the group's fields, and the field ids. writeToParcel and the parcel constructor move these
 * three fields in one shared order.
 */
package com.talsano.surveys.entities.survey.surveyLogic.form

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readListCompat
import com.talsano.surveys.entities.readSerializableCompat
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator

/**
 * Fields are form field ids; -1 stands for any field of the form.
 */
data class SurveyLogicFormGroup(
    @Json(name = "condition") val condition: SurveyLogicFormCondition?,
    @Json(name = "field_operator") val fieldOperator: SurveyLogicOperator?,
    @Json(name = "fields") val fields: List<Long>
) : Parcelable {
    /**
     * Reads condition, operator, then the field id list, the order in which writeToParcel writes
     * them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readSerializableCompat<SurveyLogicFormCondition>(),
        parcel.readSerializableCompat<SurveyLogicOperator>(),
        parcel.readListCompat<Long>()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(condition)
        dest.writeSerializable(fieldOperator)
        // The ids go through writeList as boxed Long values.
        dest.writeList(fields)
    }

    companion object CREATOR : Parcelable.Creator<SurveyLogicFormGroup> {
        override fun createFromParcel(parcel: Parcel) = SurveyLogicFormGroup(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyLogicFormGroup>(size)
    }
}
