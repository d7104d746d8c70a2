/*
 * Extension overloads of startActivity for Activity and Fragment that start either an explicit
 * Intent built from a target class or a ready Intent, optionally with a transition animation. Each
 * one delegates to the platform's startActivity(Intent) member, which wins over these extensions,
 * so the calls do not recurse.
 */
package com.raltevex.support.util

import android.app.Activity
import android.content.Intent
import androidx.annotation.AnimRes
import androidx.fragment.app.Fragment

/************************** Activity Start **************************/
fun <T : Activity> Activity.startActivity(targetClass: Class<T>) {
    startActivity(Intent(this, targetClass))
}

fun <T : Activity> Fragment.startActivity(targetClass: Class<T>) {
    startActivity(Intent(activity, targetClass))
}

fun <T : Activity> Activity.startActivity(targetClass: Class<T>, @AnimRes enterAnim: Int, @AnimRes exitAnim: Int) {
    startActivity(Intent(this, targetClass))
    overridePendingTransition(enterAnim, exitAnim)
}

fun <T : Activity> Fragment.startActivity(targetClass: Class<T>, @AnimRes enterAnim: Int, @AnimRes exitAnim: Int) {
    startActivity(Intent(activity, targetClass))
    // The ?. skips the animation when the fragment has no host activity. The start has already
    // been requested by then.
    activity?.overridePendingTransition(enterAnim, exitAnim)
}

fun <T : Activity> Activity.startActivity(intent: Intent, @AnimRes enterAnim: Int, @AnimRes exitAnim: Int) {
    startActivity(intent)
    overridePendingTransition(enterAnim, exitAnim)
}

fun <T : Activity> Fragment.startActivity(intent: Intent, @AnimRes enterAnim: Int, @AnimRes exitAnim: Int) {
    startActivity(intent)
    activity?.overridePendingTransition(enterAnim, exitAnim)
}
/************************** Activity Finish **************************/
