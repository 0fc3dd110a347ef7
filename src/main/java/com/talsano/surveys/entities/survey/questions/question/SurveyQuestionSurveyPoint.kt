/*
 * Models a question point: the shared SurveyPoint fields, settings that may be null, and its
 * answer options, which default to an empty list in the constructor. getDisplayer chooses one of
 * eight displayers by answerType and throws for any other value. translatedWith returns a copy
 * with title, introduction, settings and option labels translated. writeToParcel and the parcel
 * constructor move the seven fields in one shared order.
 */
package com.talsano.surveys.entities.survey.questions.question

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.talsano.surveys.entities.readListCompat
import com.talsano.surveys.entities.readParcelableCompat
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.translations.SurveyPointTranslation
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyPointDisplayer
import com.talsano.surveys.presentation.question.csat.QuestionCsatDisplayer
import com.talsano.surveys.presentation.question.date.QuestionDateDisplayer
import com.talsano.surveys.presentation.question.multiple.QuestionMultipleDisplayer
import com.talsano.surveys.presentation.question.numerical.QuestionNumericalDisplayer
import com.talsano.surveys.presentation.question.shape.QuestionShapeDisplayer
import com.talsano.surveys.presentation.question.single.QuestionSingleDisplayer
import com.talsano.surveys.presentation.question.smileyscale.SmileyScaleDisplayer
import com.talsano.surveys.presentation.question.text.QuestionTextDisplayer
import com.talsano.surveys.surveys.QuestionSurveyAnswerType
import com.talsano.surveys.surveys.SurveyType

/**
 * A question point. Its answer type (see QuestionSurveyAnswerType) picks the settings class and
 * the displayer.
 */
data class SurveyQuestionSurveyPoint(
    @Json(name = "id") override val id: Long,
    @Json(name = "answer_type") override val answerType: String,
    @Json(name = "content") override val title: String?,
    @Json(name = "description") override val introduction: String?,
    @Json(name = "max_path") override val maxPath: Int,
    @JvmField @Json(name = "settings") val settings: SurveyQuestionPointSettings?,
    @JvmField @Json(name = "answers") val answers: List<QuestionPointAnswer> = emptyList()
) : SurveyPoint, Parcelable {

    /**
     * Computed on each read, so every instance reports SurveyType.QUESTION whatever its
     * answerType.
     */
    override val type: String?
        get() = SurveyType.QUESTION

    /**
     * Settings are read without !!, so a null from the parcel stays null, as the property allows;
     * the answers list comes last, matching writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readParcelableCompat<SurveyQuestionPointSettings>(),
        parcel.readListCompat<QuestionPointAnswer>()
    )

    /**
     * The branches compare answerType by equality, so a value that differs from every constant,
     * even only in case or spacing, reaches the else branch and throws IllegalStateException; a
     * new answer type needs its own branch here.
     */
    override fun getDisplayer(displayEngine: DisplayEngine): SurveyPointDisplayer<*> =
        when (answerType) {
            QuestionSurveyAnswerType.SINGLE -> QuestionSingleDisplayer(this, displayEngine)
            QuestionSurveyAnswerType.MULTIPLE -> QuestionMultipleDisplayer(this, displayEngine)
            QuestionSurveyAnswerType.TEXT -> QuestionTextDisplayer(this, displayEngine)
            QuestionSurveyAnswerType.DATE -> QuestionDateDisplayer(this, displayEngine)
            QuestionSurveyAnswerType.CSAT -> QuestionCsatDisplayer(this, displayEngine)
            QuestionSurveyAnswerType.NUMERICAL -> QuestionNumericalDisplayer(this, displayEngine)
            QuestionSurveyAnswerType.SHAPE -> QuestionShapeDisplayer(this, displayEngine)
            QuestionSurveyAnswerType.SMILEY_SCALE -> SmileyScaleDisplayer(this, displayEngine)
            else -> throw IllegalStateException("Unknown question answer type: $answerType")
        }

    /**
     * Texts, answer options (matched by id) and settings take the translation; a null or blank
     * translated text keeps the untranslated one.
     */
    override fun translatedWith(translation: SurveyPointTranslation?): SurveyPoint = copy(
        title = translation?.content.takeUnless { it.isNullOrBlank() } ?: title,
        introduction = translation?.description.takeUnless { it.isNullOrBlank() } ?: introduction,
        settings = settings?.translatedWith(translation?.settings),
        answers = answers.map { answer ->
            val translatedAnswer = translation?.answers?.find { it.id == answer.id }?.value
            // Options keep their order. An option with no translation entry for its id, or whose
            // entry is null or blank, is kept as the same instance. Otherwise copy swaps only the
            // label, and the new instance's comment starts as null because comment is not a
            // constructor property. With options 1 "Yes" and 2 "No" and a single translation entry
            // for id 2 reading "Nein", the result is "Yes", "Nein". If several entries share an
            // id, find takes the first.
            if (translatedAnswer.isNullOrBlank()) answer else answer.copy(possibleAnswer = translatedAnswer)
        }
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(answerType)
        dest.writeString(title)
        dest.writeString(introduction)
        dest.writeInt(maxPath)
        dest.writeParcelable(settings, flags)
        // Answers go last as a list; writeList writes each option as a Parcelable, so its comment
        // is written too.
        dest.writeList(answers)
    }

    /**
     * Because the companion is named CREATOR, the class gets the static field that Parcel reading
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<SurveyQuestionSurveyPoint> {
        override fun createFromParcel(parcel: Parcel) = SurveyQuestionSurveyPoint(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SurveyQuestionSurveyPoint>(size)
    }
}
