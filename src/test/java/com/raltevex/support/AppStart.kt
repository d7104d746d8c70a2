package com.raltevex.support

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The README's start (not part of the test run): the backend stand-in on a loopback port, then the app as Android
 * starts it (MyApp and its init tasks, then the launcher activity); prints each screen. -Dsteps drives it:
 * click:<id or text>; touchStart:<id> (a touch on a text's leading icon); grant:CAMERA,RECORD_AUDIO (the user allows);
 * type:<id>=<text> ({sms:<phone>} is the code last sent to that phone); page:<pager id>=<index>; wait:<ms>; back; open:<activity under com.raltevex.support>; relaunch.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp") // a tall screen, so that long forms and lists show whole
class AppStart {
    @Test
    fun start() {
        val app = AppDriver().launch()
        println(app.dump())
        for (step in System.getProperty("steps", "").split(';').map(String::trim).filter(String::isNotEmpty)) {
            val verb = step.substringBefore(':')
            val arg = step.substringAfter(':', "")
            when (verb) {
                "click" -> app.click(arg)
                // {sms:<phone>} stands for the code the user reads off the SMS that the stand-in sent
                "type" -> app.type(arg.substringBefore('='), arg.substringAfter('=').replace(Regex("\\{sms:(\\d+)\\}")) {
                    com.raltevex.stubserver.StubServer.smsCode(it.groupValues[1]).orEmpty()
                })
                "touchStart" -> app.touchStart(arg)
                "grant" -> app.grant(*arg.split(',').map { "android.permission.$it" }.toTypedArray())
                "page" -> app.page(arg.substringBefore('='), arg.substringAfter('=').toInt())
                "wait" -> app.settle(arg.toLong())
                "back" -> app.back()
                "relaunch" -> app.close().launch() // a new start of the app: its earlier screens are gone
                "open" -> {
                    @Suppress("UNCHECKED_CAST")
                    app.open(Class.forName("com.raltevex.support.$arg") as Class<out Activity>)
                }
                else -> error("unknown step $step")
            }
            println("> $step")
            println(app.dump())
        }
    }
}
