/*
 * Holds one read-only text message with its sender's user ID and nickname.
 */
package com.raltevex.support.entity

/**
 * As a plain class, two instances with equal fields are not equal.
 */
class Barrage(
    val userId: String,
    val nickName: String,
    val text: String,
)
