package com.talsano.surveys.entities.survey.questions.question

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * One answer option of a question. Equality ignores the comment typed by the user.
 */
data class QuestionPointAnswer(
    @Json(name = "id") val id: Long,
    @Json(name = "possible_answer") val possibleAnswer: String,
    @Json(name = "adding_comment_available") val addingCommentAvailable: Boolean = false
) : Parcelable {

    /**
     * The user's comment for this option; screen state only, never read from JSON.
     */
    @Transient
    var comment: String? = null

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readByte() != 0.toByte()
    ) {
        comment = parcel.readString()
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(possibleAnswer)
        dest.writeByte(if (addingCommentAvailable) 1 else 0)
        dest.writeString(comment)
    }

    companion object CREATOR : Parcelable.Creator<QuestionPointAnswer> {
        override fun createFromParcel(parcel: Parcel) = QuestionPointAnswer(parcel)
        override fun newArray(size: Int) = arrayOfNulls<QuestionPointAnswer>(size)
    }
}
