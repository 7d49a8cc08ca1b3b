/*
 * Forwards the instance-info and play-auth calls to BasicApiManager.api and returns its
 * ApiBaseResult unchanged, passing a nullable token through as is.
 */
package com.talbera.basic.datasource

import com.talbera.basic.api.BasicApiManager
import com.talbera.basic.bean.ApiBaseResult
import com.talbera.basic.bean.InstanceBean
import com.talbera.basic.bean.PlayerBean

class PlayerDataSourceIml {


    suspend fun getInstanceInfo(insId: Long): ApiBaseResult<InstanceBean> {
        return BasicApiManager.api.getInstanceInfo(insId)
    }

    suspend fun getPlayAuthInfo(token: String?): ApiBaseResult<List<PlayerBean>> {
        return BasicApiManager.api.getPlayAuthInfo(token)
    }

}
