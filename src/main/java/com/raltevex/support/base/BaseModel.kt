/*
 * Base for models: getRequestBodyForJson serializes any object with a new Gson into a UTF-8 JSON
 * OkHttp request body.
 */
package com.raltevex.support.base

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 模型基类
 */
open class BaseModel : IBaseModel {

    /**
     * 将对象转为JSON请求体
     */
    fun getRequestBodyForJson(any: Any): RequestBody {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(any))
    }
}
