/*
 * Exposes one entry method per home-module backend call. Each method builds a parameter map from
 * its arguments, hands a suspend block that calls the ZKHomeApi service to the shared request
 * extension, and sends the resulting ZKResponse either into a ResultStateWrapper field that the UI
 * observes or into callbacks the caller supplies. The callback variants wrap nullable lambdas so
 * that a missing callback becomes a handler that does nothing. The account-changing calls reduce
 * the outcome to a single Boolean. Several entry methods apply `!!` to their arguments, so they
 * throw before any request starts when given null.
 */
package com.lorrarex.home.ui.viewmodel

import android.content.Context
import android.util.Log
import com.azhon.appupdate.util.ApkUtil
import com.lorrarex.common.base.viewmodel.ZKBaseModel
import com.lorrarex.common.base.viewmodel.ZKBaseViewModel
import com.lorrarex.common.bean.User
import com.lorrarex.common.ext.request
import com.lorrarex.common.http.ZKResponse
import com.lorrarex.core.http.httpbase.ResultStateWrapper
import com.lorrarex.core.http.httpbase.exception.AppException
import com.lorrarex.home.api.ZKHomeApi
import com.lorrarex.home.api.homeApi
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

class HomeViewModel : ZKBaseViewModel<ZKBaseModel>() {

    /**
     * A getter rather than a stored field, so each block reads homeApi at the moment it runs
     * instead of keeping a value captured at construction.
     */
    private val service: ZKHomeApi get() = homeApi

    /**
     * Turns every value into its toString() form and collects the results into a new HashMap,
     * leaving the receiver unchanged. For example, sex stored as the Int 1 becomes "1", so callers
     * may put numbers or strings into the map and the service receives only strings.
     */
    private fun HashMap<String, Any>.ZkBody() = HashMap(mapValues { it.value.toString() })

    /**
     * Each wrapper below is the result channel for one or more request methods. They are public
     * vars, so any caller can swap an instance, but a request already started keeps writing to the
     * instance it was given when request was called.
     */
    var senCodeData = ResultStateWrapper<String>()
    var registerData = ResultStateWrapper<String>()
    var detailData = ResultStateWrapper<User>()
    var guideVideoUri = ResultStateWrapper<String>()
    var articleDetailData = ResultStateWrapper<ArticleDetailBean>()
    var reportReadDetailData = ResultStateWrapper<ReportReadInfo>()
    var chapterListData = ResultStateWrapper<List<chapterLevelBean>>()//句子等级
    var unitListData = ResultStateWrapper<List<UnitLeveBean>>()
    var articleListData = ResultStateWrapper<List<ArticleLeveBean>>()
    var orderInfoData = ResultStateWrapper<List<OrderBeanX>>()
    var articleListByLevelData = ResultStateWrapper<List<ChapterDetailBean>>()
    var chapterListResponseData = ResultStateWrapper<List<ChapterListBean>>()
    var playListData = ResultStateWrapper<List<ChapterDetailBean>>()//推荐
    var challengeQuestionListData = ResultStateWrapper<ArrayList<ChallengeBean>>()//挑战答题列表
    var eggListData = ResultStateWrapper<TreasuryBean>()
    var eggDetailData = ResultStateWrapper<TreasuryDetailBean>()
    var challengeReportData = ResultStateWrapper<ChallengeReportBean>()//挑战报告
    var challengeGrowth = ResultStateWrapper<ChallengeHomeInfo>()//挑战-成长记录-首页
    var growthRecordData = ResultStateWrapper<GrowthRecordBean>()
    var kefu = ResultStateWrapper<KefuBean>()
    /**
     * Unlike its neighbours this one is a val, so the instance observed for the goods list can
     * never be replaced.
     */
    val good: ResultStateWrapper<List<Good>> = ResultStateWrapper<List<Good>>()
    var order = ResultStateWrapper<OrderBean>()
    var updateData = ResultStateWrapper<UpdateInfo>()
    var getCountryListData = ResultStateWrapper<ArrayList<AreaCode>>()

    var cdkResultData = ResultStateWrapper<CdkRedeemResult>()

    fun sendCode(phoneNumber:String?,countryCode:String?){
        val map = HashMap<String,Any>()
        // `!!` throws NullPointerException here on a null phone number or country code, before
        // request is called, so nothing is sent.
        map["phoneNumber"] = phoneNumber!!
        map["countryCode"] = countryCode!!
        request({sendCodeBlock(map)}, senCodeData,true)
    }

    private suspend fun sendCodeBlock(map:HashMap<String,Any>): ZKResponse<String> {
        // The map passes through ZkBody, so the service receives string values only.
        return service.sendCode(map.ZkBody())
    }

    /**
     * 手机号登录
     */
    fun login(
        phoneNumber: String?,
        countryCode: String?,
        verifyCode: String?,
        vcid: String?,
        onSuccess: ((ZKResponse<String>) -> Unit)? = null,
        onFail: ((AppException) -> Unit)? = null,
    ) {
        val map = HashMap<String, Any>()
        map["phoneNumber"] = phoneNumber!!
        map["countryCode"] = countryCode!!
        map["verifyCode"] = verifyCode!!
        // The platform tag is a fixed value. The other four fields come from the caller, and each
        // of them throws on null.
        map["platform"] = "Android"
        map["vcid"] = vcid!!
        // Both callbacks are optional. loginSuccess and loginFail wrap them so that a null
        // callback still yields a callable handler that does nothing.
        request({loginBlock(map)}, loginSuccess(onSuccess),loginFail(onFail))
    }

    private suspend fun loginBlock(map:HashMap<String,Any>): ZKResponse<String> {
        return service.login(map.ZkBody())
    }

    /**
     * Returns a handler that forwards the whole ZKResponse unchanged, with no isSuccess() check,
     * so the caller has to inspect the response itself.
     */
    private fun loginSuccess(onSuccess: ((ZKResponse<String>) -> Unit)?): (ZKResponse<String>) -> Unit {
        return { response ->
            onSuccess?.invoke(response)
        }
    }

    private fun loginFail(onFail: ((AppException) -> Unit)?): (AppException) -> Unit {
        return { exception ->
            onFail?.invoke(exception)
        }
    }

    //首页个人信息提交
    fun register(nickName:String?,birthday:String?,headImgUrl:String?,sex:Int,kinsfolk:String){
        val map = HashMap<String, Any>()
        map["nickName"] = nickName!!
        map["birthday"] = birthday!!
        // Only headImgUrl tolerates null and sends an empty string in its place. nickName and
        // birthday throw on null.
        map["headImgUrl"] = headImgUrl ?: ""
        // The sex code is stored as text, so 2 becomes "2"; ZkBody would convert it in the same
        // way.
        map["sex"] = "" + sex
        map["kinsfolk"] = kinsfolk
        request({registerBlock(map)}, registerData,true)
    }

    private suspend fun registerBlock(map:HashMap<String,Any>):ZKResponse<String>{
        return service.register(map.ZkBody())
    }

    //首页获取个人信息
    fun getDetail(){
        request({getDetailBlock()}, detailData)
    }

    private suspend fun getDetailBlock():ZKResponse<User>{
        return service.getDetail()
    }

    fun getGuideVideo(type:Int){
        // type is passed straight to the service as an Int, not through a map.
        request({getGuideVideoBlock(type)}, guideVideoUri)
    }

    private suspend fun getGuideVideoBlock(type:Int):ZKResponse<String>{
        return service.getGuideVideo(type)
    }

    //首页获取文章
    fun getArticleDetail(aid:Int){
        // Built directly from String pairs, so no ZkBody pass is needed; aid 42 is sent as "42".
        val map = hashMapOf("aid" to aid.toString())
        request({getArticleDetailBlock(map)}, articleDetailData)
    }

    private suspend fun getArticleDetailBlock(map:HashMap<String,String>):ZKResponse<ArticleDetailBean>{
        return service.getArticleDetail(map)
    }

    //首页记录阅读
    fun recordReportRead(
        aid: Int,
        onSuccess: ((ZKResponse<Int>) -> Unit)? = null,
        onError: ((AppException) -> Unit)? = null
    ) {
        // The aid is converted to text here, whereas the map overload below sends whatever value
        // types the caller put in.
        val map = hashMapOf<String, Any>("aid" to aid.toString())
        request({recordReportReadBlock(map)}, recordReportReadSuccess(onSuccess), recordReportReadError(onError))
    }

    private suspend fun recordReportReadBlock(map:HashMap<String,Any>):ZKResponse<Int>{
        return service.recordReportRead(map)
    }

    /**
     * Follows the same forwarding pattern as loginSuccess, typed for the Int payload. A null
     * onSuccess yields a handler that does nothing.
     */
    private fun recordReportReadSuccess(onSuccess: ((ZKResponse<Int>) -> Unit)?): (ZKResponse<Int>) -> Unit {
        return { response ->
            onSuccess?.invoke(response)
        }
    }

    private fun recordReportReadError(onError: ((AppException) -> Unit)?): (AppException) -> Unit {
        return { exception ->
            onError?.invoke(exception)
        }
    }

    /**
     * Sends the caller's map to the same endpoint as the aid overload, exactly as given.
     */
    fun recordReportRead(hashMap: HashMap<String, Any>,
        onSuccess: ((ZKResponse<Int>) -> Unit)? = null,
        onError: ((AppException) -> Unit)? = null){
        request({recordReportReadHashMapBlock(hashMap)},recordReportReadHashMapSuccess(onSuccess),recordReportReadHashMapError(onError))
    }

    private suspend fun recordReportReadHashMapBlock(hashMap: HashMap<String, Any>): ZKResponse<Int> {
        return service.recordReportRead(hashMap)
    }

    private fun recordReportReadHashMapSuccess(onSuccess: ((ZKResponse<Int>) -> Unit)?): (ZKResponse<Int>) -> Unit {
        return { response -> onSuccess?.invoke(response) }
    }

    private fun recordReportReadHashMapError(onError: ((AppException) -> Unit)?): (AppException) -> Unit {
        return { exception -> onError?.invoke(exception) }
    }

    ///首页获取文章详情
    fun getReportReadDetail(readDetailId:Int){
        // readDetailId is converted to text before it is sent, so 7 goes out as "7".
        val map = hashMapOf("readDetailId" to readDetailId.toString())
        request({getReportReadDetailBlock(map)}, reportReadDetailData)
    }

    private suspend fun getReportReadDetailBlock(map:HashMap<String,String>):ZKResponse<ReportReadInfo>{
        return service.getReportReadDetail(map)
    }


    fun getChapterList(){
        request({getChapterListBlock()}, chapterListData,true)
    }

    //句子等级列表
    private suspend fun getChapterListBlock():ZKResponse<List<chapterLevelBean>>{
        return service.getHList()
    }

    //单词等级列表
    fun getUnitList(
        levelId: Int,
        onSuccess: (ZKResponse<List<UnitLeveBean>>) -> Unit,
        onError: (AppException) -> Unit
    ) {
        val map = hashMapOf("levelId" to levelId.toString())
        // Callback form of getUnitList. The result goes only to the caller's handlers, and
        // unitListData is left untouched.
        request({getUnitListBlock(map)}, getUnitListSuccess(onSuccess), getUnitListError(onError))
    }

    private suspend fun getUnitListBlock(map:HashMap<String,String>):ZKResponse<List<UnitLeveBean>>{
        return service.getUnitList(map)
    }

    private fun getUnitListSuccess(onSuccess: ((ZKResponse<List<UnitLeveBean>>) -> Unit)?): (ZKResponse<List<UnitLeveBean>>) -> Unit {
        return { response ->
            onSuccess?.invoke(response)
        }
    }

    private fun getUnitListError(onError: ((AppException) -> Unit)?): (AppException) -> Unit {
        return { exception ->
            onError?.invoke(exception)
        }
    }

    /**
     * Observable form of getUnitList. It uses the same endpoint and the same levelId encoding as
     * the callback overload, but the result lands in unitListData.
     */
    fun getUnitList(levelId: Int){
        val map = hashMapOf("levelId" to levelId.toString())
        request({getUnitListAsyncBlock(map)}, unitListData,true)
    }

    private suspend fun getUnitListAsyncBlock(map:HashMap<String,String>):ZKResponse<List<UnitLeveBean>>{
        return service.getUnitList(map)
    }


    fun getArticleList(unitId:Int){
        // unitId is sent as text, and the result goes to articleListData.
        val map = hashMapOf("unitId" to unitId.toString())
        request({getArticleListBlock(map)}, articleListData,true)
    }

    private suspend fun getArticleListBlock(map:HashMap<String,String>):ZKResponse<List<ArticleLeveBean>>{
        return service.getArticleList(map)
    }

    fun getOrderInfo(){
        request({getOrderInfoBlock()}, orderInfoData, true)
    }

    private suspend fun getOrderInfoBlock():ZKResponse<List<OrderBeanX>>{
        return service.getOrderInfo()
    }

    fun getArticleListByLevel(levelId:Int){
        // This call and getUnitList both send the key levelId, but they reach different service
        // methods and fill different wrappers.
        val map = hashMapOf("levelId" to levelId.toString())
        request({getArticleListByLevelBlock(map)}, articleListByLevelData)
    }

    private suspend fun getArticleListByLevelBlock(map:HashMap<String,String>):ZKResponse<List<ChapterDetailBean>>{
        return service.getArticleListByLevel(map)
    }

    fun getHearLevelList(){
        request({getHearLevelListBlock()}, chapterListResponseData)
    }

    private suspend fun getHearLevelListBlock():ZKResponse<List<ChapterListBean>>{
        return service.getHearLevelList()
    }

    ///获取挑战问题列表
    fun getChallengeQuestionList(){
        request({getChallengeQuestionListBlock()}, challengeQuestionListData,true)
    }

    private suspend fun getChallengeQuestionListBlock():ZKResponse<ArrayList<ChallengeBean>>{
        return service.getChallengeQuestionList()
    }

    fun getPhraseByWord(
        aid: Int,
        readDetailId: Int,
        word: String,
        onSuccess: (ZKResponse<WordInfo>) -> Unit,
        onError: (AppException) -> Unit
    ) {
        val map = hashMapOf(
            "aid" to aid.toString(),
            "readDetailId" to readDetailId.toString(),
            "word" to word
        )
        // onSuccess and onError are non-null here, so they go to request directly without a
        // wrapping helper.
        request({ getPhraseByWordBlock(map) }, onSuccess, onError)
    }

    private suspend fun getPhraseByWordBlock(map: HashMap<String, String>): ZKResponse<WordInfo> {
        return service.getPhraseByWord(map)
    }

    fun reportSummary(unitId:Int,watchDuration:Int){
        // The values stay as Int and the map skips ZkBody, so the map handed to the service holds
        // numbers rather than strings; watchDuration 90 stays the Int 90.
        val map = hashMapOf<String, Any>("unitId" to unitId, "watchDuration" to watchDuration)
        // Both handlers are empty lambdas, so success and failure alike are dropped and the caller
        // gets no feedback.
        request({reportSummaryBlock(map)}, reportSummarySuccess, reportSummaryError)
    }

    //错误回调
    private val reportSummaryError: (AppException) -> Unit = {

    }

    //成功回调
    private val reportSummarySuccess: (ZKResponse<Any>) -> Unit = {

    }

    private suspend fun reportSummaryBlock(map:HashMap<String,Any>):ZKResponse<Any>{
        return service.reportSummary(map)
    }

    fun getEggList(page:Int){
        // Paging always asks for four items per page, and only the page number varies; page 3
        // sends pageNum "3" with pageSize "4".
        val map = hashMapOf("pageNum" to ""+page, "pageSize" to "4")
        request({getEggListBlock(map)}, eggListData)
    }

    private suspend fun getEggListBlock(map:HashMap<String,String>):ZKResponse<TreasuryBean>{
        return service.getEggList(map)
    }

    fun getEggDetail(eggId:Int){
        // eggId is turned into text by string concatenation, so 5 becomes "5".
        val map = hashMapOf("eggId" to ""+eggId)
        request({getEggDetailBlock(map)}, eggDetailData)
    }

    private suspend fun getEggDetailBlock(map:HashMap<String,String>):ZKResponse<TreasuryDetailBean>{
        return service.getEggDetail(map)
    }

    //推荐数据
    fun getPlayList(){
        request({getPlayListBlock()}, playListData)
    }

    private suspend fun getPlayListBlock():ZKResponse<List<ChapterDetailBean>>{
        return service.getPlayList()
    }

    // 上报挑战答题结果
    fun recordChallengeAnswerInfoDirect(params: HashMap<String, Any>, callback: (Boolean, Int?) -> Unit) {
        // Logs the full parameter map at debug level before the request starts. The one callback
        // is passed to both the success handler and the error handler built below.
        Log.d("HomeViewModel", "开始上报挑战答题结果，参数: $params")
        // The callback gets the success flag and the challengeDetailId the server returns (null on
        // failure).
        request({recordChallengeAnswerInfoDirectBlock(params)}, RecordChallengeAnswerInfoDirectCallback(callback), RecordChallengeAnswerInfoDirectErrorHandler(callback))
    }

    /**
     * params reaches reportChallenge as given, without ZkBody, so its value types are whatever the
     * caller put in.
     */
    private suspend fun recordChallengeAnswerInfoDirectBlock(params: HashMap<String, Any>): ZKResponse<Any> {
        return service.reportChallenge(params)
    }

    //挑战报告
    fun getRecordChallengeSummary(challengeDetailId:Int){
        // challengeDetailId goes to the service as an Int argument, not through a map.
        request({getRecordChallengeSummaryBlock(challengeDetailId)}, challengeReportData)
    }

    private suspend fun getRecordChallengeSummaryBlock(challengeDetailId:Int):ZKResponse<ChallengeReportBean>{
        return service.getRecordChallengeSummary(challengeDetailId)
    }

    fun reportHear(aid:Int,hearDuration:Long,clickArticle:Int){
        // All three values are turned into text by string concatenation; a hearDuration of 15000L
        // becomes "15000".
        val map = hashMapOf("aid" to ""+aid,"hearDuration" to ""+hearDuration,"clickArticle" to ""+clickArticle)
        // Only a success handler is passed, and that handler ignores the response.
        request({reportHearBlock(map)}, reportHearSuccess)
    }

    //成功回调
    private val reportHearSuccess: (ZKResponse<Any>) -> Unit = {

    }

    private suspend fun reportHearBlock(map:HashMap<String,String>):ZKResponse<Any>{
        return service.reportHear(map)
    }

    //挑战成长记录-首页
    fun getChallengeGrowth(){
        request({getChallengeGrowthBlock()}, challengeGrowth)
    }

    private suspend fun getChallengeGrowthBlock():ZKResponse<ChallengeHomeInfo>{
        return service.getChallengeGrowth()
    }

    /**
     * 注销账号
     */
    fun cancelAccount(onResult: (Boolean) -> Unit = defaultCancelAccountResult) {
        // Both handlers reduce the outcome to a Boolean: true only when the response reports
        // isSuccess(), and false for a non-success response or an exception.
        request({ cancelAccountBlock() }, cancelAccountSuccess(onResult), cancelAccountError(onResult))
    }

    /**
     * Declared after cancelAccount, but it is still set up during construction, so the default
     * argument is ready by the time any outside caller can invoke cancelAccount.
     */
    private val defaultCancelAccountResult: (Boolean) -> Unit = {}

    private suspend fun cancelAccountBlock(): ZKResponse<String> {
        return service.cancelUser()
    }

    private fun cancelAccountSuccess(onResult: ((Boolean) -> Unit)?): (ZKResponse<String>) -> Unit {
        return { response ->
            if (response.isSuccess()) {
                onResult?.invoke(true)
            } else {
                onResult?.invoke(false)
            }
        }
    }

    private fun cancelAccountError(onResult: ((Boolean) -> Unit)?): (AppException) -> Unit {
        // The exception itself is discarded, and the caller learns only that the call failed.
        return { exception ->
            onResult?.invoke(false)
        }
    }

    /**
     * 更新用户信息
     */
    fun updateUser(
        nickName: String? = null,
        sex: Int? = null,
        birthday: String? = null,
        headImgUrl: String? = null,
        onResult: (Boolean) -> Unit = defaultUpdateUserResult
    ) {
        // Only non-null arguments are added, so calling with no arguments sends an empty map;
        // updateUser(sex = 1) sends just sex "1".
        val map = HashMap<String, Any>()
        nickName?.let { map["nickName"] = it }
        sex?.let { map["sex"] = it.toString() }
        birthday?.let { map["birthday"] = it }
        headImgUrl?.let { map["headImgUrl"] = it }
        // The map goes through ZkBody in updateUserBlock before it reaches the service.
        request({ updateUserBlock(map) }, updateUserSuccess(onResult), updateUserError(onResult))
    }

    private val defaultUpdateUserResult: (Boolean) -> Unit = {}

    private suspend fun updateUserBlock(param: HashMap<String, Any>): ZKResponse<String> {
        return service.updateUser(param.ZkBody())
    }

    //联系客服
    fun getCustomerService(){
        // Shares the kefu wrapper with getAssistant, so an observer sees whichever of the two
        // responses is written last and cannot tell them apart from the wrapper alone.
        request({getCustomerServiceBlock()}, kefu)
    }

    private suspend fun getCustomerServiceBlock():ZKResponse<KefuBean>{
        return service.getCustomerService()
    }

    fun getAssistant() {
        // Calls a different service method from getCustomerService but writes into the same kefu
        // wrapper.
        request({ getAssistantBlock() }, kefu)
    }

    private suspend fun getAssistantBlock(): ZKResponse<KefuBean> {
        return service.getAssistant()
    }

    /**
     * Uses the same Boolean reduction as cancelAccountSuccess: isSuccess() true gives true, and
     * anything else gives false.
     */
    private fun updateUserSuccess(onResult: ((Boolean) -> Unit)?): (ZKResponse<String>) -> Unit {
        return { response ->
            if (response.isSuccess()) {
                onResult?.invoke(true)
            } else {
                onResult?.invoke(false)
            }
        }
    }

    private fun updateUserError(onResult: ((Boolean) -> Unit)?): (AppException) -> Unit {
        // As with cancelAccountError, the exception is dropped and the caller gets only false.
        return { exception ->
            onResult?.invoke(false)
        }
    }

    //句子成长记录
    fun getReadGrowth(cureType: Int) {
        // cureType is sent as text, so 2 becomes "2".
        val map = hashMapOf("cureType" to "" + cureType)
        request({ getReadGrowthBlock(map) }, growthRecordData)
    }

    private suspend fun getReadGrowthBlock(map: HashMap<String, String>): ZKResponse<GrowthRecordBean> {
        return service.getReadGrowth(map)
    }

    fun getGood() {
        // The goods list comes from the service's appList call and lands in the good wrapper.
        request({ getGoodBlock() }, good, true)
    }

    private suspend fun getGoodBlock(): ZKResponse<List<Good>> {
        return service.appList()
    }

    fun createOrder(goodsId: Int) {
        val map = HashMap<String, Any>()
        // Only goodsId varies. Every other field is a constant sent with every order, and ZkBody
        // leaves those strings unchanged.
        map["goodsId"] = goodsId.toString()
        map["payType"] = "3"
        map["tradeType"] = "APP"
        map["transformType"] = "4"
        map["userSource"] = "APP购买"
        request({ createOrderBlock(map) }, order)
    }

    private suspend fun createOrderBlock(data: HashMap<String, Any>): ZKResponse<OrderBean> {
        return service.createOrder(data.ZkBody())
    }

    //版本更新
    fun getUpdate(context: Context) {
        val map = HashMap<String, Any>()
        // The installed version code, read through ApkUtil from the given context, is sent as
        // text. The platform value here is lowercase "android", while login and getCountryList
        // send "Android".
        map["versionCode"] = "${ApkUtil.getVersionCode(context)}"
        map["platform"] = "android"
        request({ getUpdateBlock(map) }, updateData)
    }

    //版本更新-2
    private suspend fun getUpdateBlock(param: HashMap<String, Any>): ZKResponse<UpdateInfo> {
        return service.getAppVersion(param.ZkBody())
    }

    //国家列表
    fun getCountryList() {
        val map = HashMap<String, Any>()
        // This is the only parameter; the country list does not depend on any caller input.
        map["platform"] = "Android"
        request({ getCountryListBlock(map) }, getCountryListData, true)
    }

    //国家列表-2
    private suspend fun getCountryListBlock(param: HashMap<String, Any>): ZKResponse<ArrayList<AreaCode>> {
        return service.getCountryList(param.ZkBody())
    }

    // CDK兑换
    fun redeemCdk(cdk: String) {
        val map = HashMap<String, Any>()
        // The code is placed in the map as given, and ZkBody leaves a String value unchanged.
        map["cdkCode"] = cdk
        request({ redeemCdkBlock(map) }, cdkResultData)
    }

    private suspend fun redeemCdkBlock(param: HashMap<String, Any>): ZKResponse<CdkRedeemResult> {
        return service.redeemCdk(param.ZkBody())
    }
}
