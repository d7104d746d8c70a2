/*
 * Wraps a Long timestamp and compares instances by that value alone.
 */
package com.raltevex.support.entity

/**
 * Php玩的一手好时间戳
 */
data class PhpTimeStamp (
        val timeStamp: Long = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PhpTimeStamp

        return timeStamp == other.timeStamp
    }

    override fun hashCode(): Int {
        // Matches equals, which compares only timeStamp.
        return timeStamp.hashCode()
    }
}
