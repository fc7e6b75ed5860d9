/*
 * Small list and array helpers for random picking, joining three date parts with dots, and
 * element-wise array comparison.
 */
@file:JvmName("CollectionExtensionsKt")

package su.priritia.pivnoidvor.helpers.utils

import java.util.Random

/**
 * Random.nextInt(0) throws IllegalArgumentException, so an empty list fails here.
 */
fun <T> List<T>.randomElement(): T = this[Random().nextInt(size)]

fun Array<String>.asBirthDateString(): String {
    if (size != 3) throw java.lang.IllegalArgumentException("only length==3")

    return "${this[0]}.${this[1]}.${this[2]}"
}

fun Array<Int>.asBirthDateString(): String {
    if (size != 3) throw java.lang.IllegalArgumentException("only length==3")

    // Numbers are not padded, so 1, 2, 3 gives 1.2.3.
    return "${this[0]}.${this[1]}.${this[2]}"
}

/**
 * Null or different-length arrays give false, and the nullable result is never null.
 */
fun Array<String>.equal(other: Array<String>?): Boolean? {
    if (other == null) return false
    if (size != other.size) return false

    other.forEachIndexed { index, s ->
        if (s != this[index]) return false
    }

    return true
}

fun Array<Int>.equal(other: Array<Int>): Boolean {
    if (size != other.size) return false

    other.forEachIndexed { index, s ->
        if (s != this[index]) return false
    }

    return true
}
