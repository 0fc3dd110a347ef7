/*
 * Represents a user attribute as a key with a nullable string value. The secondary constructors
 * turn numbers, booleans and dates into strings, so every trait stores the same text form.
 * Equality and hashing use both key and value, so two traits match only when both agree. The
 * nested subclasses fix the key to a preset string and forward the given value.
 */
package com.talsano.surveys.traits

import com.talsano.surveys.utils.toIsoString
import java.util.Date

open class UserTrait(
    @JvmField val key: String,
    @JvmField val value: String?,
) {

    /**
     * Stores value.toString(), so 3 becomes "3" and 2.5 becomes "2.5".
     */
    constructor(key: String, value: Number) : this(
        key,
        value.toString(),
    )

    /**
     * Stores "true" or "false".
     */
    constructor(key: String, value: Boolean) : this(
        key,
        value.toString(),
    )

    /**
     * Stores the date as the text returned by toIsoString.
     */
    constructor(key: String, value: Date) : this(
        key,
        value.toIsoString(),
    )

    /**
     * Reports whether value is null; the primary constructor and the nested classes accept a null
     * value directly.
     */
    fun hasClearedValue() = value == null

    /**
     * Only key and value are compared, not the runtime class, so Email("a") equals
     * UserTrait("email", "a") in both directions.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserTrait) return false

        if (key != other.key) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        // Uses the usual 31-multiplier combination, consistent with equals. A null value adds 0,
        // so UserTrait("k", null) hashes to 31 * "k".hashCode().
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    @Deprecated("To be removed in future update. Please use UserTrait(“user_id”, value) instead")
    class UserId(value: String?) : UserTrait(
        TRAIT_KEY,
        value,
    ) {
        /**
         * TRAIT_KEY is the only preset key exposed as a constant; the other nested classes write
         * their key strings inline.
         */
        companion object {

            const val TRAIT_KEY = "user_id"
        }
    }

    @Deprecated("To be removed in future update. Please use UserTrait(“first_name”, value) instead")
    class FirstName(value: String?) : UserTrait(
        "first_name",
        value,
    )

    @Deprecated("To be removed in future update. Please use UserTrait(“last_name”, value) instead")
    class LastName(value: String?) : UserTrait(
        "last_name",
        value,
    )

    @Deprecated("To be removed in future update. Please use UserTrait(“email”, value) instead")
    class Email(value: String?) : UserTrait(
        "email",
        value,
    )

    @Deprecated("To be removed in future update. Please use UserTrait(“organization”, value) instead")
    class Organization(value: String?) : UserTrait(
        "organization",
        value,
    )

    @Deprecated("To be removed in future update. Please use UserTrait(“department”, value) instead")
    class Department(value: String?) : UserTrait(
        "department",
        value,
    )

    @Deprecated("To be removed in future update. Please use UserTrait(“job_title”, value) instead")
    class JobTitle(value: String?) : UserTrait(
        "job_title",
        value,
    )

    @Deprecated("To be removed in future update. Please use UserTrait(“phone”, value) instead")
    class Phone(value: String?) : UserTrait(
        "phone",
        value,
    )

    @Deprecated("To be removed in future update. Please use UserTrait(“website”, value) instead")
    class Website(value: String?) : UserTrait(
        "website",
        value,
    )

    /**
     * Address only groups the address-related trait classes and is not a UserTrait itself.
     */
    class Address {

        @Deprecated("To be removed in future update. Please use UserTrait(“address_one”, value) instead")
        class FirstLine(value: String?) : UserTrait(
            "address_one",
            value,
        )

        @Deprecated("To be removed in future update. Please use UserTrait(“address_two”, value) instead")
        class SecondLine(value: String?) : UserTrait(
            "address_two",
            value,
        )

        @Deprecated("To be removed in future update. Please use UserTrait(“city”, value) instead")
        class City(value: String?) : UserTrait(
            "city",
            value,
        )

        @Deprecated("To be removed in future update. Please use UserTrait(“state”, value) instead")
        class State(value: String?) : UserTrait(
            "state",
            value,
        )

        @Deprecated("To be removed in future update. Please use UserTrait(“zip”, value) instead")
        class ZipCode(value: String?) : UserTrait(
            "zip",
            value,
        )
    }

    @Deprecated("To be removed in future update. Please use UserTrait(“fax”, value) instead")
    class Fax(value: String?) : UserTrait(
        "fax",
        value,
    )

    @Deprecated("To be removed in future update. Please use UserTrait(“annual_revenue”, value) instead")
    class AnnualRevenue(value: String?) : UserTrait(
        "annual_revenue",
        value,
    )

    @Deprecated("To be removed in future update. Please use UserTrait(“employees”, value) instead")
    class Employees(value: String?) : UserTrait(
        "employees",
        value,
    )

    @Deprecated("To be removed in future update. Please use UserTrait(“industry”, value) instead")
    class Industry(value: String?) : UserTrait(
        "industry",
        value,
    )
}
