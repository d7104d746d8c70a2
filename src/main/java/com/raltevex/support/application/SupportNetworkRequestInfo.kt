/*
 * Supplies the network layer with request headers and Gson type adapters. The header map starts
 * with the device type, set at construction, and its token entry is refreshed from the saved login
 * on every header request. The adapter map registers custom Gson adapters for primitive booleans,
 * PHP-style timestamps, payment modes and scheme-less image URLs. Both getters hand back the same
 * mutable instances each time.
 */
package com.raltevex.support.application

import android.util.ArrayMap
import com.raltevex.network.INetworkRequestInfo
import com.raltevex.support.entity.ModeOfPaymentEntity
import com.raltevex.support.entity.NoSchemeImageUrl
import com.raltevex.support.entity.PhpTimeStamp
import com.raltevex.support.gson.BooleanTypeAdapter
import com.raltevex.support.gson.ImageUrlTypeAdapter
import com.raltevex.support.gson.PhpTimeStampTypeAdapter
import com.raltevex.support.gson.WayOfPayTypeAdapter
import com.raltevex.support.util.SavedData
import com.google.gson.TypeAdapter

class SupportNetworkRequestInfo : INetworkRequestInfo {
    private val headerMap = ArrayMap<String, String>()
    private val typeAdapterMap = ArrayMap<Class<out Any>, TypeAdapter<out Any>>()

    override fun isDebug(): Boolean {
        return false
    }

    /**
     * Returns the shared map itself, not a copy. The token header follows the saved login: it is
     * dropped once the token is cleared (logout, session expiry).
     */
    override fun getRequestHeaderMap(): ArrayMap<String, String> {
        synchronized(this) {
            val savedData = SavedData.instance
            // Both blocks lock the same object, so this inner one re-enters the monitor already
            // held by the outer one.
            synchronized(this) {
                if (savedData.hasLoginIn()) {
                    headerMap["XX-Token"] = savedData.token
                } else {
                    headerMap.remove("XX-Token")
                }
                return headerMap
            }
        }
    }

    override fun getGsonTypeAdapterMap(): ArrayMap<Class<out Any>, TypeAdapter<out Any>> {
        return typeAdapterMap
    }

    init {
        // javaPrimitiveType is non-null for Boolean, so the !! here cannot throw.
        typeAdapterMap[Boolean::class.javaPrimitiveType!!] = BooleanTypeAdapter()
        typeAdapterMap[PhpTimeStamp::class.java] = PhpTimeStampTypeAdapter()
        typeAdapterMap[ModeOfPaymentEntity::class.java] = WayOfPayTypeAdapter()
        typeAdapterMap[NoSchemeImageUrl::class.java] = ImageUrlTypeAdapter()

        headerMap["XX-Device-Type"] = DEVICE_TYPE
    }

    companion object {
        const val DEVICE_TYPE = "android"
    }
}
