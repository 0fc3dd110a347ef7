package com.talsano.surveys.presentation.cta

import com.talsano.surveys.entities.survey.theme.MicroColorScheme

class MicroEmptyCtaContentFragment : CtaContentFragment<MicroColorScheme>() {
    /**
     * This takes a nullable scheme, unlike the submit fragment; null and non-null are both
     * ignored.
     */
    override fun applyColorScheme(colorScheme: MicroColorScheme?) {
        // no color scheme to apply here
    }
}
