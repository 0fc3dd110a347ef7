package com.talsano.surveys.presentation.design

import com.talsano.surveys.entities.survey.theme.ThemeType

internal class DisplayDesignEngineImpl : DisplayDesignEngine {

    private val microDesignFactory = MicroDesignFactory()

    // The micro design is the only one, so every theme type gets it.
    override fun getDesignFactory(themeType: ThemeType?): DesignFactory = microDesignFactory
}
