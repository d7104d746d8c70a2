/*
 * Deserializes a JSON string into a NoSchemeImageUrl by prefixing a base read from the
 * support.imageUrl system property, which has a built-in default; writing emits the stored url or
 * null.
 */
package com.raltevex.support.gson

import com.raltevex.support.entity.NoSchemeImageUrl
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class ImageUrlTypeAdapter: TypeAdapter<NoSchemeImageUrl>() {

    override fun write(writer: JsonWriter?, value: NoSchemeImageUrl?) {
        value?.let {
            writer?.value(it.url)
        } ?: writer?.nullValue()
    }

    override fun read(reader: JsonReader?) : NoSchemeImageUrl? {
        return when (reader?.peek()){
            JsonToken.STRING->{
                val url = reader.nextString()
                // A blank string gives an empty url without the base; otherwise the base and
                // string are joined with no separator added.
                if (url.isNullOrBlank()){
                    NoSchemeImageUrl("")
                } else{
                    NoSchemeImageUrl(System.getProperty("support.imageUrl", "http://cdn.images.example/") + url)
                }
            }
            JsonToken.NULL->{
                reader.nextNull()
                null
            }
            else->{
                null
            }
        }
    }
}
