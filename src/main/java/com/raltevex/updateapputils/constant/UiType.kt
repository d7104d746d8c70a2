/*
 * String constants naming three UI styles, and each value equals its own name.
 */
package com.raltevex.updateapputils.constant

object UiType {
    /**
     * 简约
     */
    const val SIMPLE = "SIMPLE"

    /**
     * 丰富
     */
    const val PLENTIFUL = "PLENTIFUL"

    /**
     * 自定义
     */
    const val CUSTOM = "CUSTOM"
}
