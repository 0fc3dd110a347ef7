package com.talsano.surveys.entities.attributes

import androidx.annotation.DimenRes
import com.talsano.surveys.R

/**
 * Ids match the talsanoTextInputStyle enum values of the MicroTalsanoTextInput styleable.
 */
enum class MicroTalsanoTextInputStyle(
    val id: Int,
    @DimenRes val height: Int?,
    val singleLine: Boolean,
    val maxLines: Int
) {
    COMMENT(0, R.dimen.talsano_micro_input_height_comment, false, 4),
    FORM(1, null, true, 1);

    companion object {
        /**
         * An unknown id gives COMMENT, the attribute's default.
         */
        fun mapIdToStyle(id: Int): MicroTalsanoTextInputStyle =
            values().firstOrNull { it.id == id } ?: COMMENT
    }
}
