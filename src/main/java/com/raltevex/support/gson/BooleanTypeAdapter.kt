package com.raltevex.support.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.util.Locale

class BooleanTypeAdapter : TypeAdapter<Boolean>() {

    /**
     * A null value is written as false.
     */
    override fun write(writer: JsonWriter?, value: Boolean?) {
        value?.let {
            writer?.value(it)
        } ?: writer?.value(false)
    }

    /**
     * A string is true for "true" in any case or for "1". A number is true when nonzero. Any other
     * token yields false; a null is consumed, so the fields after it still read.
     */
    override fun read(reader: JsonReader?): Boolean? {
        return when (reader?.peek()) {
            JsonToken.STRING -> {
                reader.nextString().run {
                    toLowerCase(Locale.CHINA) == "true" || this == "1"
                }
            }
            JsonToken.NUMBER -> reader.nextLong() != 0L
            JsonToken.BOOLEAN -> reader.nextBoolean()
            JsonToken.NULL -> reader.nextNull().let { false }
            else -> false
        }
    }

}
