package com.raltevex.live.library.natives

/**
 * 描述: 直播状态相关
 */
interface LiveStateChangedListener {

    /**
     * 连接到推流服务器
     * */
    fun connect(path: String = "") {}

    /**
     * 连接推流服务器失败
     * */
    fun onConnectFailure() {}

    /**
     * 准备push环境
     * */
    fun prepare() {}

    /**
     * 开始推流
     * */
    fun startPush()

    /**
     * 停止推流
     * */
    fun stopPush()

    /**
     * 暂停推流
     * */
    fun pausePush() {}

    /**
     * 开关美音
     * */
    fun switchAudio() {}

    /**
     * 销毁
     * */
    fun onDestroy()
}
