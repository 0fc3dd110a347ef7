package com.talsano.surveys.helpers

import com.talsano.surveys.traits.UserTrait

class UserTraitsDifferencesProvider {

    /**
     * Key to value of each trait with a value that was not sent yet, or was sent with another
     * value. Cleared (null) values are skipped; for a repeated key the last differing value wins.
     */
    fun calculateTraitsDifferences(
        alreadySent: Map<String, String>,
        traits: List<UserTrait>
    ): Map<String, String> {
        val differences = LinkedHashMap<String, String>()
        traits.forEach { trait ->
            val value = trait.value ?: return@forEach
            if (alreadySent[trait.key] != value) {
                differences[trait.key] = value
            }
        }
        return differences
    }
}
