/*
 * Suspend wrappers that send the advert-list and web-link requests to BasicApiManager.api and
 * return its ApiBaseResult as is. A nullable position or key is passed through unchanged.
 */
package com.talbera.basic.datasource

import com.talbera.basic.api.BasicApiManager
import com.talbera.basic.bean.AdvertBean
import com.talbera.basic.bean.ApiBaseResult
import com.talbera.basic.bean.WebLinkBean

class AdDataSource {

    suspend fun getAdvertList(position: String?): ApiBaseResult<MutableList<AdvertBean>> {
        return BasicApiManager.api.getAdvertList(position)
    }

    suspend fun getWebLink(key: String?): ApiBaseResult<WebLinkBean> {
        return BasicApiManager.api.getWebLink(key)
    }
}
