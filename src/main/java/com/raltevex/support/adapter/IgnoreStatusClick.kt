/*
 * A zero-argument function object whose invocation does nothing.
 */
package com.raltevex.support.adapter

internal object IgnoreStatusClick : (() -> Unit) {

    override fun invoke() {
    }
}
