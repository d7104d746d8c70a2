/*
 * Keeps the app's persistent settings and login data in the default MMKV store behind typed
 * properties. Each getter decodes its key with a fixed default. Each setter goes through
 * saveValue, which picks the MMKV encode overload from the value's runtime type. One shared
 * instance is reached through the companion. hasLoginIn reads only the token, so it becomes false
 * once clearUserInfo has run.
 */
package com.raltevex.support.util

import android.annotation.SuppressLint
import com.raltevex.support.entity.UserInfoEntity
import com.tencent.mmkv.MMKV

@SuppressLint("ApplySharedPref")
class SavedData {

    /**
     * Lazy, so the MMKV store is fetched on the first read or write, not when the singleton is
     * built.
     */
    private val mmkv by lazy { MMKV.defaultMMKV() }

    /**
     * Returns this so writes can be chained. A value of a type not matched here, such as a List or
     * a Short, falls through the when and is silently not stored.
     */
    fun saveValue(key: String, value: Any): SavedData {
        when (value) {
            is Boolean -> {
                mmkv.encode(key, value)
            }
            is String -> {
                mmkv.encode(key, value)
            }
            is Int -> {
                mmkv.encode(key, value)
            }
            is Long -> {
                mmkv.encode(key, value)
            }
            is Set<*> -> {
                // Only String elements are kept. For example, setOf("a", 1, "b") is stored as
                // {"a", "b"}, and a set with no strings is stored empty.
                val list: MutableList<String> = mutableListOf()
                value.forEach {
                    if (it is String) {
                        list.add(it)
                    }
                }
                mmkv.encode(key, list.toMutableSet())
            }
            is Float -> {
                mmkv.encode(key, value)
            }
            is Double -> {
                mmkv.encode(key, value)
            }
            is ByteArray -> {
                mmkv.encode(key, value)
            }
        }
        return this
    }

    private fun removeValue(key: String): SavedData {
        mmkv.remove(key)
        return this
    }

    private fun getByteArray(key: String): ByteArray? {
        return mmkv.decodeBytes(key)
    }

    private fun getDouble(key: String, defValue: Double): Double {
        return mmkv.decodeDouble(key, defValue)
    }

    private fun getFloat(key: String, defValue: Float): Float {
        return mmkv.decodeFloat(key, defValue)
    }

    private fun getBoolean(key: String, defValue: Boolean): Boolean {
        return mmkv.decodeBool(key, defValue)
    }

    private fun getInt(key: String, defValue: Int): Int {
        return mmkv.decodeInt(key, defValue)
    }

    private fun getLong(key: String, defValue: Long): Long {
        return mmkv.decodeLong(key, defValue)
    }

    private fun getSet(key: String, defValue: Set<String>): Set<String>? {
        return mmkv.decodeStringSet(key, defValue)
    }

    fun getString(key: String, default: String) = mmkv.decodeString(key, default)


    var hasShowGuid: Boolean
        get() = getBoolean(KEY_GUID_SHOW, false)
        set(value) {
            saveValue(KEY_GUID_SHOW, value)
        }

    var hasShowAgreement: Boolean
        get() = getBoolean(KEY_SHOW_AGREEMENT, false)
        set(value) {
            saveValue(KEY_SHOW_AGREEMENT, value)
        }

    /**
     * The getter yields "" when nothing is stored, because blank values remove the key instead of
     * writing it.
     */
    var relationId: String?
        get() = getString(KEY_RELATION_ID, "")
        set(value) {
            // Reads the stored value first to skip unchanged writes. With "a" stored, setting "a"
            // does nothing and "b" writes it. null, "" or "  " removes the key.
            val isChange = value != relationId
            when {
                isChange && value != null && value.isNotBlank() -> {
                    saveValue(KEY_RELATION_ID, value)
                }
                value == null || value.isBlank() -> {
                    removeValue(KEY_RELATION_ID)
                }
            }
        }

    var isPartner: Boolean
        get() = getBoolean(KEY_IS_PARTNER, false)
        set(value) {
            saveValue(KEY_IS_PARTNER, value)
        }

    var token: String
        get() = getString(KEY_TOKEN, "")
        set(value) {
            saveValue(KEY_TOKEN, value)
        }

    private var tokenExpireTime: Long
        get() = getLong(KEY_TOKEN_EXPIRE_TIME, 0L)
        set(value) {
            // Compares with the stored value so an unchanged expiry time is not written again.
            if (value != tokenExpireTime) {
                saveValue(KEY_TOKEN_EXPIRE_TIME, value)
            }
        }

    var registerTime: Long
        get() = getLong(KEY_REGISTER_TIME, 0L)
        set(value) {
            saveValue(KEY_REGISTER_TIME, value)
        }

    var inviteCode: String
        get() = getString(KEY_INVITE_CODE, "")
        set(value) {
            saveValue(KEY_INVITE_CODE, value)
        }

    var tel: String
        get() = getString(KEY_PHONE, "")
        set(value) {
            saveValue(KEY_PHONE, value)
        }

    var permissionNetPager: Boolean
        get() = getBoolean(KEY_PERMISSION_NET_PAGE, false)
        set(value) {
            saveValue(KEY_PERMISSION_NET_PAGE, value)
        }

    var userId: String
        get() = getString(KEY_USER_ID, "" ?: "")
        set(value) {
            saveValue(KEY_USER_ID, value)
        }

    var needRefreshCollection: Boolean
        get() = getBoolean(KEY_NEED_REFRESH_COLLECT, false)
        set(value) {
            saveValue(KEY_NEED_REFRESH_COLLECT, value)
        }

    var needRefreshFootprint: Boolean
        get() = getBoolean(KEY_NEED_REFRESH_FOOTPRINT, false)
        set(value) {
            saveValue(KEY_NEED_REFRESH_FOOTPRINT, value)
        }

    var needRefreshMine: Boolean
        get() = getBoolean(KEY_NEED_REFRESH_MINE, false)
        set(value) {
            saveValue(KEY_NEED_REFRESH_MINE, value)
        }

    var shareGoodsId: String
        get() = getString(KEY_SHARE_GOODS_ID, "" ?: "")
        set(value) {
            saveValue(KEY_SHARE_GOODS_ID, value)
        }

    var avatar: String
        get() {
            return getString("avatar", "")
        }
        set(value) {
            saveValue("avatar", value)
        }

    var hasPwdOfLogin: Boolean
        get() {
            return getBoolean("hasPwdOfLogin", false)
        }
        set(value) {
            saveValue("hasPwdOfLogin", value)
        }

    var hasPwdOfPayment: Boolean
        get() {
            return getBoolean("hasPwdOfPayment", false)
        }
        set(value) {
            saveValue("hasPwdOfPayment", value)
        }

    /**
     * 键盘高度
     */
    var keyboardHeight: Int
        get() = getInt("keyboardHeight", 5)
        set(value) {
            saveValue("keyboardHeight", value)
        }


    /**
     * Copies only these four profile fields. token, userId and the other session keys are left
     * untouched.
     */
    fun saveUserInfo(userInfoEntity: UserInfoEntity) {
        tel = userInfoEntity.tel
        avatar = userInfoEntity.avatar
        hasPwdOfLogin = userInfoEntity.hasPwdOfLogin
        hasPwdOfPayment = userInfoEntity.hasPwdOfPayment
    }

    /**
     * Removes only these session keys. phone, avatar, user id, the password flags and the display
     * and refresh flags keep their stored values.
     */
    fun clearUserInfo() {
        removeValue(KEY_TOKEN)
        removeValue(KEY_TOKEN_EXPIRE_TIME)
        removeValue(KEY_REGISTER_TIME)
        removeValue(KEY_RELATION_ID)
        removeValue(KEY_INVITE_CODE)
    }

    /**
     * True only when the token has a non-whitespace character. After clearUserInfo the key is
     * gone, the getter falls back to "", and this returns false.
     */
    fun hasLoginIn() = token.isNotBlank()

    companion object {

        private const val KEY_GUID_SHOW = "guidShow"
        private const val KEY_SHOW_AGREEMENT = "showAgreement"
        private const val KEY_RELATION_ID = "relationId"
        private const val KEY_IS_PARTNER = "is_partner"
        private const val KEY_TOKEN = "token"
        private const val KEY_TOKEN_EXPIRE_TIME = "tokenExpireTime"
        private const val KEY_REGISTER_TIME = "registerTime"
        private const val KEY_INVITE_CODE = "inviteCode"
        private const val KEY_PHONE = "phone"

        // 网络分页权限
        private const val KEY_PERMISSION_NET_PAGE = "permissionNetPager"

        private const val KEY_USER_ID = "user_id"
        private const val KEY_NEED_REFRESH_COLLECT = "refresh_collect"
        private const val KEY_NEED_REFRESH_FOOTPRINT = "refresh_footprint"
        private const val KEY_NEED_REFRESH_MINE = "refresh_mine"
        private const val KEY_SHARE_GOODS_ID = "share_goods_id"

        // Delegates to Holder.instance. The JVM initializes Holder on first access, so both
        // instance and getInstance return the same object.
        val instance: SavedData by lazy { Holder.instance }

        // The instance property already compiles to a JVM getter named getInstance, so this
        // function needs another JVM name to avoid a signature clash. Kotlin callers still write
        // getInstance().
        @JvmName("getInstanceFn")
        fun getInstance(): SavedData = instance

    }

    private object Holder {
        val instance = SavedData()
    }

}
