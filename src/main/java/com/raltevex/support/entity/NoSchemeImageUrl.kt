/*
 * Wraps an image URL string as a value whose equality and hash code depend only on that string, so
 * equal URLs match in sets and maps.
 */
package com.raltevex.support.entity

/**
 *
 * 不带协议头的图片Url
 *
 */
data class NoSchemeImageUrl(val url: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null or non-NoSchemeImageUrl argument is unequal.
        if (javaClass != other?.javaClass) return false

        other as NoSchemeImageUrl

        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        return url.hashCode()
    }
}
