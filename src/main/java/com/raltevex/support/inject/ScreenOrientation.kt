/*
 * Restricts an Int to the ActivityInfo.SCREEN_ORIENTATION_* constants listed here, so lint flags
 * any other value where this annotation sits. With source retention it leaves nothing in compiled
 * classes.
 */
package com.raltevex.support.inject

import android.content.pm.ActivityInfo
import androidx.annotation.IntDef

/**
 * 屏幕方向，取值为 ActivityInfo.SCREEN_ORIENTATION_*
 */
@IntDef(
    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
    ActivityInfo.SCREEN_ORIENTATION_USER,
    ActivityInfo.SCREEN_ORIENTATION_BEHIND,
    ActivityInfo.SCREEN_ORIENTATION_SENSOR,
    ActivityInfo.SCREEN_ORIENTATION_NOSENSOR,
    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
    ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR,
    ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE,
    ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT,
    ActivityInfo.SCREEN_ORIENTATION_FULL_USER,
    ActivityInfo.SCREEN_ORIENTATION_LOCKED
)
/**
 * Covers fields, properties, parameters and functions; on a function it marks the return value as
 * one of these constants.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.SOURCE)
annotation class ScreenOrientation
