/*
 * Holds a reflection-based debug formatter and a helper that drops null map entries.
 */
package com.talsano.surveys.utils

import java.lang.reflect.Modifier
import java.util.LinkedList

internal fun reflectionToString(obj: Any): String {
    val fieldEntries = LinkedList<String?>()
    var clazz: Class<*>? = obj.javaClass
    // Walks up the superclass chain so that inherited instance fields are listed too, while static
    // fields are skipped.
    while (clazz != null) {
        clazz.declaredFields
            .filter { !Modifier.isStatic(it.modifiers) }
            .forEach {
                it.isAccessible = true
                fieldEntries.add("${it.name}=${it[obj]?.toString()?.trim()}")
            }
        clazz = clazz.superclass
    }
    return "${obj.javaClass.simpleName}=[${fieldEntries.joinToString(", ")}]"
}

/**
 * Entries with a null value are dropped, e.g. {a=1, b=null} gives {a=1}.
 */
fun <T> filterOutNullValues(map: Map<String, T?>): HashMap<String, T> = map
    .mapNotNull { (key, value) -> value?.let { key to it } }
    .toMap(hashMapOf())
