/*
 * A question and its answer, mapped by Gson; each is an empty string until set.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 常见问题
 */
class QuestionEntity : Serializable {
    @SerializedName("question")
    var question: String = ""

    @SerializedName("answer")
    var answer: String = ""
}
