/*
 * Holds one form rule as Moshi reads it: orderNumber, goTo, a nullable operator and its groups,
 * each of them a SurveyLogicFormGroup. writeToParcel and the parcel constructor move the four
 * fields in one shared order, with the groups written as a list of Parcelables.
 */
package com.talsano.surveys.entities.survey.surveyLogic.form

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readListCompat
import com.talsano.surveys.entities.readSerializableCompat
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator

/**
 * The operator joins the groups; each group joins its own fields.
 */
data class SurveyPointFormLogic(
    @Json(name = "order_number") val orderNumber: Int,
    @Json(name = "go_to") val goTo: Long,
    @Json(name = "operator") val logicOperator: SurveyLogicOperator?,
    @Json(name = "groups") val groups: List<SurveyLogicFormGroup>
) : Parcelable {
    /**
     * Reads orderNumber, goTo, operator, then the groups list, mirroring writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readSerializableCompat<SurveyLogicOperator>(),
        parcel.readListCompat<SurveyLogicFormGroup>()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(orderNumber)
        dest.writeLong(goTo)
        dest.writeSerializable(logicOperator)
        dest.writeList(groups)
    }

    /**
     * Because the companion is named CREATOR, the class gets the static field that Parcel reading
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<SurveyPointFormLogic> {
        override fun createFromParcel(parcel: Parcel) = SurveyPointFormLogic(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyPointFormLogic>(size)
    }
}
