/*
 * Reads a payment type code from JSON, given as a number or a string, into a ModeOfPaymentEntity
 * and never returns null; write produces no output.
 */
package com.raltevex.support.gson

import com.raltevex.support.R
import com.raltevex.support.entity.ModeOfPaymentEntity
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class WayOfPayTypeAdapter : TypeAdapter<ModeOfPaymentEntity>() {

    override fun read(reader: JsonReader?): ModeOfPaymentEntity {
        return when (reader?.peek()) {
            JsonToken.NUMBER -> {
                val type = reader.nextInt()
                ModeOfPaymentEntity().also {
                    // Only code 1 fills in the icon resource and display name; any other number
                    // leaves the entity's defaults.
                    if (type == 1) {
                        it.iconRes = R.mipmap.ic_way_of_pay_ali
                        it.modeOfPaymentName = "支付宝"
                    }
                }
            }
            JsonToken.STRING -> {
                val type = reader.nextString()
                // A blank string gives a default entity.
                if (type.isNullOrBlank()) {
                    ModeOfPaymentEntity()
                } else {
                    ModeOfPaymentEntity().also {
                        // Codes "2" through "5" are matched but change nothing, so they read the
                        // same as unknown codes.
                        when (type) {
                            "1" -> {
                                it.iconRes = R.mipmap.ic_way_of_pay_ali
                                it.modeOfPaymentName = "支付宝"
                            }
                            "2" -> {

                            }
                            "3" -> {

                            }
                            "4" -> {

                            }
                            "5" -> {

                            }
                        }
                    }
                }
            }
            JsonToken.NULL -> {
                // The null is consumed and a default entity returned, so the field gets a non-null
                // empty entity.
                reader.nextNull()
                ModeOfPaymentEntity()
            }
            else -> {
                ModeOfPaymentEntity()
            }
        }
    }

    override fun write(writer: JsonWriter?, value: ModeOfPaymentEntity?) {

    }
}
