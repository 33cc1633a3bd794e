/*
 * Fetches a challenge report by passing the challenge detail id straight to the home API, with no
 * check on the id here.
 */
package com.lorrarex.home.ui.viewmodel

import com.lorrarex.core.http.BaseResponse
import com.lorrarex.home.api.getHomeApi
import com.lorrarex.home.bean.ChallengeReportBean

suspend fun getRecordChallengeSummary(challengeDetailId:Int) : BaseResponse<ChallengeReportBean> {
    return getHomeApi().getRecordChallengeSummary(challengeDetailId)
}
