package com.raltevex.support.adapter

/**
 * Singleton no-argument callback; invoking it has no effect.
 */
internal object InvoiceOrderAdapterBindViewClickListener1 : (() -> Unit) {

    override fun invoke() {
    }
}
