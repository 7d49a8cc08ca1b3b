/*
 * Holds the integer codes reported with a string payload through handleCallback for connection,
 * media, permission, stream and error events. DataSourceWebrtc forwards every code unchanged and
 * reacts itself only to reconnect success.
 */
package com.sdk.cphone.play

/**
 * All values are distinct, so a receiver can match on the code alone.
 */
object MsgCode {
    /**
     * 连接信息
     */
    const val CODE_CONNECT_SUCCESS = 500000
    const val CODE_CONNECT_START_RETRY = 500001
    const val CODE_CONNECT_REGISTER_SUCCESS = 500002
    const val CODE_CONNECT_SDP_SUCCESS = 500003

    /**
     * 第一帧显示时间
     */
    const val CODE_FIRST_FRAME_TIME = 500004

    /**
     * 设置显示参数
     */
    const val CODE_ON_SET_DISPLAY_PARAM = 500005
    const val CODE_START_AUDIO = 500006
    const val CODE_CLOSE_AUDIO = 500007
    /**
     * Start and close codes for one medium are not adjacent, so match them by name.
     */
    const val CODE_CLOSE_VIDEO = 500013
    const val CODE_START_VIDEO = 500008
    const val CODE_START_SENSORS = 500009
    const val CODE_STOP_SENSORS = 500014

    /**
     * 长链的权限验证码
     */
    const val CODE_PERMISSION_STATUS = 500010

    /**
     * 认证状态码
     */
    const val CODE_AUTH_STATUS = 500012

    /**
     * 重连成功
     */
    const val CODE_RETRY_CONNECT_SUCCESS = 500015

    /**
     * 云端文本数据
     */
    const val CODE_CLOUD_TEXT_DATA = 500018

    /**
     * 流
     */
    const val CODE_STREAM_BUMP_OFFLINE = 300001
    const val CODE_STREAM_LONG_PERIOD = 300002
    const val CODE_STREAM_NUM_ERR = 300403
    const val CODE_STREAM_DEVICE_ERROR = 102006
    const val CODE_STREAM_NO_PERM = 101005
    const val CODE_STREAM_TIME_EXPIRE = 101022

    /**
     * 错误码
     */
    const val CODE_ON_REGISTER_FAIL = 502001
    const val CODE_CONNECT_FAIL = 502002
    const val CODE_CONNECT_TIMEOUT = 502003
    const val CODE_REGISTER_TIMEOUT = 502004
    const val CODE_SDP_TIMEOUT = 502005

    const val CODE_CANDIDATE_TIMEOUT = 502006

    /**
     * 拉取license超时
     */
    const val CODE_PULL_LICENSE_TIMEOUT = 502008

}
