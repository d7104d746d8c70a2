/*
 * Marks the state that shows real content; the service gives it the layout's success view.
 */
package com.raltevex.support.loading

class SuccessCallback : Callback()
