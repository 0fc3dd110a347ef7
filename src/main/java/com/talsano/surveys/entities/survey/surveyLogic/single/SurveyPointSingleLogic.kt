/*
 * Holds one single-choice rule of a survey point, which Moshi fills from JSON and Android sends
 * through a Parcel. writeToParcel emits orderNumber, uid, goTo, condition, operator, then values.
 * The parcel constructor consumes them in that same sequence, so reordering or adding a field on
 * only one side shifts every later read.
 */
package com.talsano.surveys.entities.survey.surveyLogic.single

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator

data class SurveyPointSingleLogic(
    @Json(name = "order_number") val orderNumber: Int,
    @Json(name = "uid") val uid: Long,
    @Json(name = "go_to") val goTo: Long,
    @Json(name = "condition") val condition: SurveyLogicSingleCondition?,
    @Json(name = "operator") val logicOperator: SurveyLogicOperator?,
    @Json(name = "value") val values: List<Long>
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        condition = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readSerializable(
                SurveyLogicSingleCondition::class.java.classLoader,
                SurveyLogicSingleCondition::class.java
            )
        } else {
            parcel.readSerializable() as? SurveyLogicSingleCondition
        },
        logicOperator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readSerializable(
                SurveyLogicOperator::class.java.classLoader,
                SurveyLogicOperator::class.java
            )
        } else {
            parcel.readSerializable() as? SurveyLogicOperator
        },
        ArrayList<Long>().also { list ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Passing the boxed Long class matches the java.lang.Long objects that writeList
                // stored for each element.
                parcel.readList(list, Long::class.javaObjectType.classLoader, Long::class.javaObjectType)
            } else {
                @Suppress("DEPRECATION")
                parcel.readList(list, Long::class.javaObjectType.classLoader)
            }
        }
    )

    override fun describeContents() = 0
    /**
     * Any change here must be mirrored in the parcel constructor, which reads the fields in this
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(orderNumber)
        dest.writeLong(uid)
        dest.writeLong(goTo)
        dest.writeSerializable(condition)
        dest.writeSerializable(logicOperator)
        dest.writeList(values)
    }

    /**
     * Android finds the static CREATOR field by name, so the companion must keep this name.
     */
    companion object CREATOR : Parcelable.Creator<SurveyPointSingleLogic> {
        override fun createFromParcel(parcel: Parcel) = SurveyPointSingleLogic(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyPointSingleLogic>(size)
    }
}
