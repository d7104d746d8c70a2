package com.raltevex.updateapputils.model

import com.raltevex.updateapputils.constant.UiType

/**
 * 更新弹窗样式
 *
 * @property uiType 见 [UiType]
 * @property customLayoutId uiType 为 [UiType.CUSTOM] 时使用的布局，需含与默认布局相同的 id
 */
data class UiConfig(
    var uiType: String = UiType.SIMPLE,
    var customLayoutId: Int? = null
)
