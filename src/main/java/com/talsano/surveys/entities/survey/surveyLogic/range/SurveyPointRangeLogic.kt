/*
 * Holds one range rule of a survey point, which Moshi fills from JSON and Android passes between
 * components as a Parcelable. The fields go out as int, long, long, two enums and a list. The
 * secondary constructor must read them back in exactly that order, so any new field needs matching
 * changes in both places.
 */
package com.talsano.surveys.entities.survey.surveyLogic.range

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator

data class SurveyPointRangeLogic(
    @Json(name = "order_number") val orderNumber: Int,
    @Json(name = "uid") val uid: Long,
    @Json(name = "go_to") val goTo: Long,
    @Json(name = "condition") val condition: SurveyLogicRangeCondition?,
    @Json(name = "operator") val logicOperator: SurveyLogicOperator?,
    @Json(name = "value") val values: List<Long>
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        condition = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readSerializable(
                SurveyLogicRangeCondition::class.java.classLoader,
                SurveyLogicRangeCondition::class.java
            )
        } else {
            parcel.readSerializable() as? SurveyLogicRangeCondition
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
                // List elements are boxed java.lang.Long, hence javaObjectType rather than the
                // primitive long class; the list stays empty if none were written.
                parcel.readList(list, Long::class.javaObjectType.classLoader, Long::class.javaObjectType)
            } else {
                @Suppress("DEPRECATION")
                parcel.readList(list, Long::class.javaObjectType.classLoader)
            }
        }
    )

    override fun describeContents() = 0
    /**
     * The write order here must stay in step with the read order in the parcel constructor above.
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
     * Naming the companion CREATOR exposes the static field that Android looks up to rebuild
     * instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<SurveyPointRangeLogic> {
        override fun createFromParcel(parcel: Parcel) = SurveyPointRangeLogic(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyPointRangeLogic>(size)
    }
}
