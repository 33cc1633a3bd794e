/*
 * Declares the Retrofit suspend endpoints for the home module, covering account, reading and
 * challenge records, articles and navigation, eggs, goods and orders, contacts, countries and
 * update checks. Each method must be called from a coroutine and returns a ZKResponse wrapping its
 * typed payload. GET calls pass filters as query strings through @Query or @QueryMap, with keys
 * chosen by the caller. POST calls send a HashMap as the body, serialized by whatever converter
 * Retrofit is built with. getChallengeGrowth sends cureType 2 when the caller omits it.
 */
package com.lorrarex.home.api

import com.lorrarex.common.bean.User
import com.lorrarex.common.http.ZKResponse
import com.lorrarex.home.bean.AreaCode
import com.lorrarex.home.bean.ArticleDetailBean
import com.lorrarex.home.bean.ArticleLeveBean
import com.lorrarex.home.bean.CdkRedeemResult
import com.lorrarex.home.bean.ChallengeBean
import com.lorrarex.home.bean.ChallengeHomeInfo
import com.lorrarex.home.bean.ChallengeReportBean
import com.lorrarex.home.bean.ChapterDetailBean
import com.lorrarex.home.bean.ChapterListBean
import com.lorrarex.home.bean.Good
import com.lorrarex.home.bean.GrowthRecordBean
import com.lorrarex.home.bean.KefuBean
import com.lorrarex.home.bean.OrderBean
import com.lorrarex.home.bean.OrderBeanX
import com.lorrarex.home.bean.ReportReadInfo
import com.lorrarex.home.bean.TreasuryBean
import com.lorrarex.home.bean.TreasuryDetailBean
import com.lorrarex.home.bean.UnitLeveBean
import com.lorrarex.home.bean.UpdateInfo
import com.lorrarex.home.bean.WordInfo
import com.lorrarex.home.bean.chapterLevelBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import java.util.ArrayList
import java.util.HashMap

/**
 * 首页模块接口
 */
interface ZKHomeApi {

    /** 用户详情 */
    @GET("user/getUserDetail")
    suspend fun getDetail(): ZKResponse<User>

    /** 用户注销 */
    @POST("account/cancel")
    suspend fun cancelUser(): ZKResponse<String>

    /** 阅读成长进度记录 */
    @GET("growth/getReadGrowth")
    suspend fun getReadGrowth(@QueryMap params: HashMap<String, String>): ZKResponse<GrowthRecordBean>

    /** 阅读录音上报 */
    @POST("record/reportRead")
    suspend fun recordReportRead(@Body params: HashMap<String, Any>): ZKResponse<Int>

    /** 发送验证码 */
    @GET("sms/sendCode")
    suspend fun sendCode(@QueryMap params: HashMap<String, String>): ZKResponse<String>

    /** 获取阅读报告明细 */
    @GET("record/getReadDetail")
    suspend fun getReportReadDetail(@QueryMap params: HashMap<String, String>): ZKResponse<ReportReadInfo>

    /**
     * Fetches every article at once with no filter; getArticleListByLevel returns the same type
     * narrowed by a query map.
     */
    @GET("article/listAll")
    suspend fun getPlayList(): ZKResponse<List<ChapterDetailBean>>

    /** 登录 */
    @POST("account/login")
    suspend fun login(@Body params: HashMap<String, String>): ZKResponse<String>

    /** 按单词获取单词详情 */
    @GET("phrase/getByWord")
    suspend fun getPhraseByWord(@QueryMap params: HashMap<String, String>): ZKResponse<WordInfo>

    /** 获取引导视频地址 */
    @GET("config/getGuideVideo")
    suspend fun getGuideVideo(@Query("type") type: Int): ZKResponse<String>

    /** 获取试炼挑战成长数据 */
    @GET("growth/getChallengeGrowth")
    suspend fun getChallengeGrowth(@Query("cureType") cureType: Int = 2): ZKResponse<ChallengeHomeInfo>

    /** 上报试炼挑战完整摘要 */
    @POST("record/reportSummary")
    suspend fun reportSummary(@Body params: HashMap<String, Any>): ZKResponse<Any>

    /** 获取试炼挑战报告 */
    @GET("record/getChallengeDetail")
    suspend fun getRecordChallengeSummary(@Query("challengeDetailId") challengeDetailId: Int): ZKResponse<ChallengeReportBean>

    /** 上报试炼过程 */
    @POST("record/reportChallenge")
    suspend fun reportChallenge(@Body params: HashMap<String, Any>): ZKResponse<Any>

    /**
     * The body map holds only string values, unlike the Any-valued reading and challenge reports.
     */
    @POST("record/reportHear")
    suspend fun reportHear(@Body params: HashMap<String, String>): ZKResponse<Any>

    /**
     * Registers a user from string fields and returns a string payload.
     */
    @POST("user/register")
    suspend fun register(@Body params: HashMap<String, String>): ZKResponse<String>

    /** 试炼挑战 */
    @GET("question/challengeQuestionList")
    suspend fun getChallengeQuestionList(): ZKResponse<ArrayList<ChallengeBean>>

    /**
     * Sends profile fields as a string map and returns a string payload.
     */
    @POST("user/updateUser")
    suspend fun updateUser(@Body params: HashMap<String, String>): ZKResponse<String>

    /**
     * Loads the navigation h-list as chapterLevelBean items, taking no parameters.
     */
    @GET("navigation/h-list")
    suspend fun getHList(): ZKResponse<List<chapterLevelBean>>

    /**
     * Loads the navigation hear-level list as ChapterListBean items, taking no parameters.
     */
    @GET("navigation/hear-level-list")
    suspend fun getHearLevelList(): ZKResponse<List<ChapterListBean>>

    /**
     * Returns units for whatever selection the query map describes.
     */
    @GET("navigation/unit-list")
    suspend fun getUnitList(@QueryMap params: HashMap<String, String>): ZKResponse<List<UnitLeveBean>>

    /**
     * Returns articles filtered by the caller's query map as ArticleLeveBean items.
     */
    @GET("article/list")
    suspend fun getArticleList(@QueryMap params: HashMap<String, String>): ZKResponse<List<ArticleLeveBean>>

    /**
     * Returns one TreasuryBean rather than a bare list.
     */
    @GET("egg/list")
    suspend fun getEggList(@QueryMap params: HashMap<String, String>): ZKResponse<TreasuryBean>

    /**
     * Lists goods for the app, taking no parameters.
     */
    @GET("goods/appList")
    suspend fun appList(): ZKResponse<List<Good>>

    /**
     * Creates a payment order from string fields and returns an OrderBean.
     */
    @POST("payment/createOrder")
    suspend fun createOrder(@Body params: HashMap<String, String>): ZKResponse<OrderBean>

    /** 兑换礼品码 */
    @POST("giftCdk/redeemCdk")
    suspend fun redeemCdk(@Body params: HashMap<String, String>): ZKResponse<CdkRedeemResult>

    /**
     * Returns the same ChapterDetailBean list as getPlayList, narrowed by the query map.
     */
    @GET("article/listByLevel")
    suspend fun getArticleListByLevel(@QueryMap params: HashMap<String, String>): ZKResponse<List<ChapterDetailBean>>

    /**
     * Returns the detail of one egg, selected through the query map.
     */
    @GET("egg/detail")
    suspend fun getEggDetail(@QueryMap params: HashMap<String, String>): ZKResponse<TreasuryDetailBean>

    /**
     * This endpoint and getAssistant both return a KefuBean payload.
     */
    @GET("user/getCustomerService")
    suspend fun getCustomerService(): ZKResponse<KefuBean>

    @GET("user/getAssistant")
    suspend fun getAssistant(): ZKResponse<KefuBean>

    /**
     * Returns orders as OrderBeanX, a type separate from the OrderBean that createOrder returns.
     */
    @GET("orderInfo/getOrderList")
    suspend fun getOrderInfo(): ZKResponse<List<OrderBeanX>>

    /**
     * Returns the full content of one article, selected by the query map.
     */
    @GET("article/detail")
    suspend fun getArticleDetail(@QueryMap params: HashMap<String, String>): ZKResponse<ArticleDetailBean>

    /**
     * Returns the country list as AreaCode items, filtered by the query map.
     */
    @GET("config/getCountryList")
    suspend fun getCountryList(@QueryMap params: HashMap<String, String>): ZKResponse<ArrayList<AreaCode>>

    /**
     * Uses POST with a string body even though it only reads data, and returns UpdateInfo.
     */
    @POST("config/appUpdateInfo")
    suspend fun getAppVersion(@Body params: HashMap<String, String>): ZKResponse<UpdateInfo>
}
