/*
 * Null-aware Boolean helpers that run a block and return the receiver for chaining.
 */
package com.raltevex.updateapputils.extension

fun Boolean?.yes(block: () -> Unit): Boolean? = apply { if (this == true) block() }
/**
 * Null counts as "no", so this block runs for both false and null.
 */
fun Boolean?.no(block: () -> Unit): Boolean? = apply { if (this != true) block() }
