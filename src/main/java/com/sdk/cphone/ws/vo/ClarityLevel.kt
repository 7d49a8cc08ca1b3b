package com.sdk.cphone.ws.vo

/**
 * 分辨率
 * @property resolutionLevel Int? 支持的分辨率
 */
class ClarityLevel(resolution: Int) {
    /**
     * Nullable, but the constructor always sets it. Only a later assignment can make it null.
     */
    var resolutionLevel: Int? = resolution
}
