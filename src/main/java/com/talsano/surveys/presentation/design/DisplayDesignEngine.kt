package com.talsano.surveys.presentation.design

import com.talsano.surveys.entities.survey.theme.ThemeType

/**
 * Picks the design factory that builds a survey's screens for its theme.
 */
internal interface DisplayDesignEngine {
    fun getDesignFactory(themeType: ThemeType?): DesignFactory
}
