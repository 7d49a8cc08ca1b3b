/*
 * Wraps four UserApiService calls, asking UserApiManager for the service on each call and
 * returning its ApiBaseResult unchanged. Only uploadAvatar does work of its own, turning a File
 * into a multipart part first. All methods are suspend, so they must be called from a coroutine.
 */
package com.talbera.user.repository

import com.talbera.basic.bean.ApiBaseResult
import com.talbera.basic.bean.MessageCountBean
import com.talbera.basic.bean.UserInfoBean
import com.talbera.basic.data.http.ext.HttpUrlExt
import com.talbera.user.api.UserApiManager
import com.talbera.user.api.UserApiService
import java.io.File
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserRepository {
    suspend fun updateNickname(nickName: String): ApiBaseResult<Any> {
        return UserApiManager.getApi<UserApiService>().updateNickname(nickName)
    }

    /**
     * The file body is streamed by OkHttp when the request is written, so a missing or unreadable
     * file fails at send time, not here.
     */
    suspend fun uploadAvatar(file: File): ApiBaseResult<Any> {
        val part = MultipartBody.Part.createFormData(
            "file",
            file.name,
            RequestBody.create(HttpUrlExt.parseMedia("multipart/form-data"), file)
        )
        return UserApiManager.getApi<UserApiService>().uploadProfile(part)
    }

    /**
     * The three strings go to the form fields unchecked.
     */
    suspend fun getMessageCount(
        category: String,
        readMark: String,
        timeFrom: String
    ): ApiBaseResult<List<MessageCountBean>> {
        return UserApiManager.getApi<UserApiService>().getMessageCount(category, readMark, timeFrom)
    }

    suspend fun getProfile(): ApiBaseResult<UserInfoBean> {
        return UserApiManager.getApi<UserApiService>().getProfile()
    }
}
