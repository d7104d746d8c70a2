package com.raltevex.support.base

/**
 * 模型接口
 *        功能：获取数据
 */
interface IBaseModel {
}
