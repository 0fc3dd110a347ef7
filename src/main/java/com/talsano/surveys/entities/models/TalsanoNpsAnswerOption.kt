package com.talsano.surveys.entities.models

/**
 * The eleven NPS scores, in ascending order.
 */
enum class TalsanoNpsAnswerOption(val value: Int) {
    Zero(0),
    One(1),
    Two(2),
    Three(3),
    Four(4),
    Five(5),
    Six(6),
    Seven(7),
    Eight(8),
    Nine(9),
    Ten(10);

    companion object {
        /**
         * Column by column for a 2-row grid: 0-5 on the top row, 6-10 below.
         */
        fun getPortraitHorizontalAnswers(): List<TalsanoNpsAnswerOption> =
            listOf(Zero, Six, One, Seven, Two, Eight, Three, Nine, Four, Ten, Five)
    }
}
