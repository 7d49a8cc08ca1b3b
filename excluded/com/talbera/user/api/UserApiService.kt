/*
 * Declares the Retrofit suspend endpoints for user account work: message counts, avatar upload,
 * nickname and password changes, phone binding, profile fetch and account closing. Every endpoint
 * is a POST; six send form-encoded fields, uploadProfile sends one multipart part and getProfile
 * sends no body. Each call returns its payload inside an ApiBaseResult wrapper, so callers check
 * that wrapper rather than a raw body.
 */
package com.talbera.user.api

import com.talbera.basic.bean.ApiBaseResult
import com.talbera.basic.bean.MessageCountBean
import com.talbera.basic.bean.UserInfoBean
import com.talbera.user.bean.BindPhoneResultBean
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UserApiService {

    @FormUrlEncoded
    @POST("/cpCgw/opt/msg/count")
    suspend fun getMessageCount(
        @Field("category") category: String,
        @Field("readMark") readMark: String,
        @Field("timeFrom") timeFrom: String,
    ): ApiBaseResult<List<MessageCountBean>>

    /**
     * The caller builds the whole part, including its form field name and media type;
     * UserRepository uses the name "file".
     */
    @Multipart
    @POST("/cpCgw/sub/user/profile/upload")
    suspend fun uploadProfile(
        @Part file: MultipartBody.Part
    ): ApiBaseResult<Any>

    @FormUrlEncoded
    @POST("/cpCgw/sub/user/profile/update")
    suspend fun updateNickname(
        @Field("nickName") nickName: String
    ): ApiBaseResult<Any>

    @POST("/cpCgw/sub/user/profile/get")
    suspend fun getProfile(): ApiBaseResult<UserInfoBean>

    /**
     * The payload type is nullable, so a result may carry no bind data.
     */
    @FormUrlEncoded
    @POST("/cpCgw/sub/user/profile/bind")
    suspend fun bindPhone(
        @Field("mobile") mobile: String,
        @Field("verifyCode") verifyCode: String
    ): ApiBaseResult<BindPhoneResultBean?>

    @FormUrlEncoded
    @POST("/cpCgw/sub/user/profile/reset_password")
    suspend fun resetPassword(
        @Field("mobile") mobile: String,
        @Field("verifyCode") verifyCode: String,
        @Field("newPwd") newPwd: String,
        @Field("type") type: String,
    ): ApiBaseResult<String>


    /**
     * Only the new password is sent here, with no mobile or verify code, unlike resetPassword.
     */
    @FormUrlEncoded
    @POST("/cpCgw/sub/user/profile/set_password")
    suspend fun setPassword(
        @Field("newPwd") newPwd: String
    ): ApiBaseResult<Any>


    /**
     * The Headers annotation adds a header named domain with value core_host, the only endpoint in
     * this interface that sets one.
     */
    @FormUrlEncoded
    @Headers("domain:core_host")
    @POST("/cpCgw/sub/user/user_closing")
    suspend fun closeAccount(
        @Field("mobile") mobile: String,
        @Field("code") code: String
    ): ApiBaseResult<Any?>

}
