package com.lorrarex.home.ui.service

import com.lorrarex.home.ui.activity.ListenDetailActivity
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 听力时长上报管理器
 * 
 * 功能说明：
 * 1. 记录当前播放歌曲的 aid 和 reciteId
 * 2. 累积播放时长
 * 3. 自动上报播放时长
 * 
 * 上报时机：
 * - 更换播放歌曲时上报之前歌曲的时长
 * - 暂停播放时上报
 * - 播放完成时上报
 * - 播放停止时上报
 */
object HearingReportManager {
    
    // 当前播放的歌曲ID
    private var currentAid: Int = 0
    
    // 当前播放的听力ID
    private var currentReciteId: Int = 0
    
    // 累积播放时长（秒）
    private var accumulatedDuration: Long = 0L
    
    // 协程作用域，使用 IO 线程池避免阻塞主线程
    private val reportScope = CoroutineScope(Dispatchers.IO)
    
    // HomeViewModel实例，用于API调用
    private var viewModel: HomeViewModel? = null
    
    /**
     * 初始化管理器
     * @param homeViewModel HomeViewModel实例
     */
    fun initialize(homeViewModel: HomeViewModel) {
        this.viewModel = homeViewModel
    }
    
    /**
     * 开始记录新歌曲
     * 
     * @param aid 歌曲ID
     * @param reciteId 听力ID
     */
    fun startNewTrack(aid: Int, reciteId: Int) {
        // 如果之前有未上报的时长，先上报
        reportCurrentDuration("切换歌曲")
        
        // 设置新的播放信息
        currentAid = aid
        // reciteId is only logged; it is not passed to reportHear.
        currentReciteId = reciteId
        accumulatedDuration = 0L
    }
    
    /**
     * 累加播放时长
     * 应该在播放进度更新时调用
     * 
     * @param durationSeconds 本次需要累加的播放时长（秒）
     */
    fun addDuration(durationSeconds: Long) {
        // Zero and negative amounts are ignored.
        if (durationSeconds > 0) {
            accumulatedDuration += durationSeconds
        }
    }
    
    /**
     * 播放完成时上报
     */
    fun onTrackCompleted() {
        reportCurrentDuration("播放完成")
    }
    
    /**
     * 用户手动暂停时上报
     */
    fun onPlaybackPaused() {
        reportCurrentDuration("暂停播放")
    }
    
    /**
     * 播放停止时上报
     */
    fun onPlaybackStopped() {
        reportCurrentDuration("停止播放")
        // 清空当前歌曲信息
        clearCurrentTrack()
    }
    
    /**
     * 上报当前累积的播放时长
     * 
     * @param reason 上报原因（用于日志）
     */
    private fun reportCurrentDuration(reason: String) {
        // Values are copied before launching so a track change during the upload cannot alter what
        // is sent.
        val duration = accumulatedDuration
        // 如果时长为0，不需要上报
        if (duration <= 0) {
            return
        }
        val aid = currentAid
        val reciteId = currentReciteId
        // The click flag is taken and reset here with the rest, so it applies to one report only
        // and a click made during an upload stays for the next one.
        val clickArticle = ListenDetailActivity.isClickArticle
        ListenDetailActivity.isClickArticle = 0
        // 重置累积时长，上报使用已取出的值
        accumulatedDuration = 0L
        
        // Reports run on the IO dispatcher, so two quick reports may finish in either order.
        reportScope.launch {
            try {
                // 调用真正的上报接口
                viewModel?.reportHear(
                    aid = aid,
                    hearDuration = duration,
                    clickArticle = clickArticle
                )
                
                println("HearingReportManager: 上报成功 - $reason, 时长:${duration}秒, aid:$aid, reciteId:$reciteId")
                
            } catch (e: Exception) {
                // 上报失败时记录日志
                println("HearingReportManager: 上报失败 - $reason, 错误:${e.message}")
            }
        }
    }
    
    /**
     * 清空当前歌曲信息（不上报）
     */
    private fun clearCurrentTrack() {
        currentAid = 0
        currentReciteId = 0
        accumulatedDuration = 0L
    }
}
