package com.raltevex.updateapputils.model

/**
 * 更新配置
 *
 * @property isDebug 是否输出日志
 * @property alwaysShowDownLoadDialog 下载时是否一直显示更新弹窗(显示进度)
 * @property isForce 是否强制更新：取消即退出应用
 * @property apkSavePath apk保存目录，为空时用应用的 files 目录
 * @property apkSaveName apk文件名，为空时用包名
 * @property isShowNotification 是否在通知栏显示下载进度
 * @property notifyImgRes 通知栏图标
 */
data class UpdateConfig(
    var isDebug: Boolean = false,
    var alwaysShowDownLoadDialog: Boolean = false,
    var isForce: Boolean = false,
    var apkSavePath: String = "",
    var apkSaveName: String = "",
    var isShowNotification: Boolean = true,
    var notifyImgRes: Int = 0
)
