package com.raltevex.support.entity

/**
 * 一组常见问题
 *
 * @property icon 分组图标
 * @property type 分组名称
 * @property qaList 组内问题
 */
class QuestionGroupEntity {
    var icon: Int = 0
    var type: String = ""
    var qaList: MutableList<QuestionEntity> = mutableListOf()
}
