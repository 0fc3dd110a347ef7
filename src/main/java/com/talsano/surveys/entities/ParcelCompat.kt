/*
 * Reads lists, parcelables and serializables from a Parcel on both sides of API 33, and writes
 * nullable Booleans and Longs with a marker so null survives; each read must come in the same
 * order as its write.
 */
package com.talsano.surveys.entities

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

// Typed Parcel reads exist only from API 33 (TIRAMISU); older versions need the deprecated ones.

internal inline fun <reified T : Any> Parcel.readListCompat(): ArrayList<T> {
    // javaObjectType gives the boxed class, e.g. java.lang.Long for Long, so the element check
    // matches what the list holds.
    val clazz = T::class.javaObjectType
    // The returned list is always a new one, never null.
    return ArrayList<T>().also { list ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            readList(list, clazz.classLoader, clazz)
        } else {
            @Suppress("DEPRECATION")
            readList(list, clazz.classLoader)
        }
    }
}

internal inline fun <reified T : Parcelable> Parcel.readParcelableCompat(): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        readParcelable(T::class.java.classLoader, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        readParcelable(T::class.java.classLoader)
    }

internal inline fun <reified T : Serializable> Parcel.readSerializableCompat(): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        readSerializable(T::class.java.classLoader, T::class.java)
    } else {
        // The untyped read is cast with as?, so a value of another type comes back as null instead
        // of failing.
        @Suppress("DEPRECATION")
        readSerializable() as? T
    }

// Nullable values are written with a presence flag so null survives the round trip.

internal fun Parcel.writeBooleanOrNull(value: Boolean?) {
    writeInt(
        when (value) {
            null -> -1
            false -> 0
            true -> 1
        }
    )
}

/**
 * Any value other than -1 and 0 reads as true.
 */
internal fun Parcel.readBooleanOrNull(): Boolean? =
    when (readInt()) {
        -1 -> null
        0 -> false
        else -> true
    }

/**
 * A presence byte comes first and the long follows only when present, so null takes 1 byte and 42
 * takes 1 plus 8.
 */
internal fun Parcel.writeLongOrNull(value: Long?) {
    writeByte(if (value != null) 1 else 0)
    if (value != null) writeLong(value)
}

internal fun Parcel.readLongOrNull(): Long? =
    if (readByte() != 0.toByte()) readLong() else null
