/*
 * Passes the caller's parameter map unchanged to the home API's getPhraseByWord and returns its
 * ZKResponse wrapping a WordInfo.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.common.http.ZKResponse
import com.lorrarex.home.api.getHomeApi
import com.lorrarex.home.bean.WordInfo
import java.util.HashMap

suspend fun getPhraseByWord(params: HashMap<String, String>): ZKResponse<WordInfo> {
    return getHomeApi().getPhraseByWord(params)
}
