/*
 * Builds a Gson with each adapter from SupportNetworkRequestInfo's map, then checks how booleans,
 * PHP timestamps, image paths and pay types are read from JSON, and how a timestamp is written
 * back. read parses the whole JSON text as the reified type, so every case is a bare value, not an
 * object.
 */
package com.raltevex.support.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.raltevex.support.R
import com.raltevex.support.application.SupportNetworkRequestInfo
import com.raltevex.support.entity.ModeOfPaymentEntity
import com.raltevex.support.entity.NoSchemeImageUrl
import com.raltevex.support.entity.PhpTimeStamp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The adapters of SupportNetworkRequestInfo, registered as NetworkApi registers them. */
@RunWith(RobolectricTestRunner::class)
class TypeAdaptersTest {
    /**
     * Registers every type-to-adapter pair from the map on one builder.
     */
    private val gson: Gson = GsonBuilder().apply {
        for ((type, adapter) in SupportNetworkRequestInfo().getGsonTypeAdapterMap()) registerTypeAdapter(type, adapter)
    }.create()

    private inline fun <reified T> read(json: String): T? = gson.fromJson(json, T::class.java)

    @Test
    fun booleansFromStringsAndNumbers() {
        // Reads as primitive boolean: the string "1", the string "TRUE" and the number 2 give
        // true; 0, "no" and null give false.
        val flag = Boolean::class.javaPrimitiveType
        assertEquals(listOf(true, true, true, false, false, false),
            listOf("\"1\"", "\"TRUE\"", "2", "0", "\"no\"", "null").map { gson.fromJson(it, flag) })
    }

    @Test
    fun phpSecondsBecomeMilliseconds() {
        // Seconds become milliseconds, whether the JSON value is a number or a string: 1234 reads
        // as 1234000.
        assertEquals(PhpTimeStamp(1234000), read<PhpTimeStamp>("1234"))
        assertEquals(PhpTimeStamp(1234000), read<PhpTimeStamp>("\"1234\""))
        // Writing truncates to whole seconds: 1234567 ms is written as 1234.
        assertEquals("1234", gson.toJson(PhpTimeStamp(1234567)))
    }

    @Test
    fun imagePathsGetTheImageHostOfTheSetting() {
        // The expected prefix follows the stub.port system property, the same one AppDriver reads.
        val host = "http://127.0.0.1:${System.getProperty("stub.port")}/img/"
        assertEquals(NoSchemeImageUrl(host + "a/b.png"), read<NoSchemeImageUrl>("\"a/b.png\""))
        // A blank path yields an empty URL rather than the host alone, while a JSON null yields no
        // object.
        assertEquals(NoSchemeImageUrl(""), read<NoSchemeImageUrl>("\" \""))
        assertNull(read<NoSchemeImageUrl>("null"))
    }

    @Test
    fun payTypeOneIsAlipayOthersKeepTheDefault() {
        // Pay type 1 reads the same from a number or a string. Type 3 reads as an entry equal to a
        // default-constructed one.
        assertEquals("支付宝", read<ModeOfPaymentEntity>("1")!!.modeOfPaymentName)
        assertEquals(R.mipmap.ic_way_of_pay_ali, read<ModeOfPaymentEntity>("\"1\"")!!.iconRes)
        assertEquals(ModeOfPaymentEntity(), read<ModeOfPaymentEntity>("\"3\""))
    }
}
