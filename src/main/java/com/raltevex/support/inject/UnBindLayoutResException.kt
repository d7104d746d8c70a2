/*
 * Throwable subclass with no message, cause or fields of its own.
 */
package com.raltevex.support.inject

class UnBindLayoutResException : Throwable()
