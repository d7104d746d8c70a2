/*
 * A callback object that takes an array of strings and does nothing when invoked.
 */
package com.raltevex.support.adapter

internal object CancelDrawbackCallback : (Array<String>) -> Unit {

    override fun invoke(args: Array<String>) {

    }
}
