/*
 * A Boolean picks a branch: yes runs its block only on true and wraps the result, yesAgain
 * replaces it when permit returns true, and otherwise falls back only on Otherwise. A null from
 * yes still yields TransformData, so otherwise returns null.
 */
package com.oplus.signal.util

/**
 * Extension functions on Boolean for chaining yes / otherwise branches.
 */
sealed class BooleanExt<out T : Any>

class TransformData<out T : Any>(val data: T?) : BooleanExt<T>()

inline fun <T : Any> Boolean.yes(block: () -> T?): BooleanExt<T> {
    return when (this) {
        true -> TransformData(block())
        else -> Otherwise
    }
}

inline fun <T : Any> BooleanExt<T>.otherwise(block: () -> T?): T? {
    return when (this) {
        is TransformData -> data
        is Otherwise -> block()
    }
}

inline fun <T : Any> BooleanExt<T>.yesAgain(permit: () -> Boolean, block: () -> T?): BooleanExt<T> {
    return if (permit()) {
        TransformData(block())
    } else {
        if (this is TransformData) this else Otherwise
    }
}

// test
fun main() {
    // false.yes gives Otherwise, then permit true replaces it with "2"; the next permit false
    // keeps "2", so this prints "otherwise: 2".
    val yesAgainResult = false.yes { "1" }.yesAgain({ true }, {"2"})
    val otherwise = yesAgainResult.yesAgain({ false }, { "1" }).otherwise { "3" }
    println("otherwise: " + otherwise)
}
