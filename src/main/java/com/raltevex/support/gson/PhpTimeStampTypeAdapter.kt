/*
 * Converts between JSON timestamps in seconds and PhpTimeStamp values held in milliseconds.
 */
package com.raltevex.support.gson

import com.raltevex.support.entity.PhpTimeStamp
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class PhpTimeStampTypeAdapter : TypeAdapter<PhpTimeStamp>() {

    override fun write(writer: JsonWriter?, value: PhpTimeStamp?) {
        value?.let {
            // Integer division drops sub-second parts: 1500999 ms is written as 1500.
            writer?.value(it.timeStamp / 1000)
        } ?: writer?.nullValue()
    }

    override fun read(reader: JsonReader?): PhpTimeStamp? {
        return when (reader?.peek()) {
            JsonToken.NUMBER -> {
                // 1500 seconds becomes 1500000 ms.
                PhpTimeStamp(reader.nextLong() * 1000)
            }
            JsonToken.STRING -> {
                reader.nextString().run {
                    try {
                        // A string that is not a whole number, such as an empty one, yields the
                        // current time instead of null.
                        this.toLongOrNull()?.let {
                            PhpTimeStamp(it * 1000)
                        }?:PhpTimeStamp(System.currentTimeMillis())
                    } catch (e: Exception) {
                        null
                    }
                }
            }
            JsonToken.NULL -> {
                reader.nextNull()
                // Consuming the JSON null keeps the following fields readable.
                return null
            }
            else -> null
        }
    }

}
