/*
 * Lazily builds one Retrofit client for BasicApiService. Its interceptor stamps every request with
 * the stored login token, the install id and the client id, and request wraps calls so that
 * network errors come back as results instead of exceptions.
 */
package com.talbera.basic.api

import com.talbera.basic.bean.ApiBaseResult
import com.talbera.basic.global.HttpConfig
import com.talbera.libutil.commonutil.Clog
import com.talbera.libutil.commonutil.MMKVUtil
import kotlinx.coroutines.CancellationException
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 接口管理：请求带上登录 token 与安装标识
 */
object BasicApiManager {
    val api: BasicApiService by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("token", MMKVUtil.decodeString("token"))
                        .header("cuid", HttpConfig.CUID)
                        .header("clientId", HttpConfig.CLIENT_ID)
                        .build()
                )
            }
            .build()
        Retrofit.Builder()
            .baseUrl(HttpConfig.BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(BasicApiService::class.java)
    }

    /**
     * 发起请求，网络异常也以失败结果返回（协程取消照常抛出）
     */
    suspend fun <T> request(call: suspend BasicApiService.() -> ApiBaseResult<T>): ApiBaseResult<T> {
        return try {
            api.call()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Clog.e("BasicApiManager", "request failed", e)
            // Code -1 makes isSuccess false, and data is null.
            ApiBaseResult(-1, "网络异常，请稍后重试", null)
        }
    }
}
