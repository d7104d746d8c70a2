/*
 * Same shape as ContentView: a runtime-visible, inherited class annotation with a single Int value
 * that defaults to 0.
 */
package com.raltevex.support.inject

import java.lang.annotation.Inherited
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Inherited
annotation class ItemView(val value: Int = 0)
