/*
 * Wraps a success callback as a function object that can go wherever a ZKResponse unit-list
 * handler is expected, and invoking it forwards the response unchanged.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.common.http.ZKResponse
import com.lorrarex.home.bean.UnitLeveBean

class GetUnitListOnSuccess(private val onSuccess:(ZKResponse<List<UnitLeveBean>>) -> Unit) : ((ZKResponse<List<UnitLeveBean>>) -> Unit) {
    override fun invoke(response: ZKResponse<List<UnitLeveBean>>) {
        onSuccess(response)
    }

}
