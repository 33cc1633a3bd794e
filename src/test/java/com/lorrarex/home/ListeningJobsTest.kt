/*
 * Drives the listening screens end to end under Robolectric against the server that the AppTest
 * base class talks to. Each test logs a phone number in, reports stories as read so that they
 * become playable, opens the level list or player activities and then steps the main looper with
 * pass, play or waitUntil until the shared player state changes. AudioPlayServiceManager,
 * ExoServicePlayerManager and the activities' companion fields are static state that outlives one
 * activity, so freshPlayer resets them before each test. Assertions read that state through
 * playingId, icon, text and screenTexts, and they read server-side counts through api.
 */
package com.lorrarex.home

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.home.ui.activity.ChapterDetailActivity
import com.lorrarex.home.ui.activity.ChapterListActivity
import com.lorrarex.home.ui.activity.GuideAnswerActivity
import com.lorrarex.home.ui.activity.HomeActivity
import com.lorrarex.home.ui.activity.ListenDetailActivity
import com.lorrarex.home.ui.activity.ReadHistoryActivity
import com.lorrarex.home.ui.service.AudioPlayService
import com.lorrarex.home.ui.service.AudioPlayServiceManager
import com.lorrarex.home.utils.ExoBgmServicePlayerManager
import com.lorrarex.home.utils.ExoServicePlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The listening theatre: levels, a level's stories, the player service and its screens. */
class ListeningJobsTest : AppTest() {
    /**
     * Read on each access rather than stored, so every use sees the application of the test
     * currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test. It stops the service, turns the sleep timer off and clears the
     * static playlist and article flag, because these survive from the previous test in the same
     * process and would leak playlist size, shutdown option or isClickArticle into the next one.
     */
    @Before
    fun freshPlayer() {
        AudioPlayServiceManager.stopService(app)
        AudioPlayServiceManager.setShutdownOption(AudioPlayServiceManager.ShutdownOption.DISABLED)
        ChapterListActivity.playList = emptyList()
        ListenDetailActivity.isClickArticle = 0
    }

    @Test
    fun levelsListAndPlaylistStartsAtLastSongPlayed() {
        // Stories 101 and 102 are marked read, and 102 is stored as the last song played, so the
        // list should open with a two-item playlist positioned on 102.
        login("13900001001", 101, 102)
        SPUtils.putIntSp("currentPlayingSongId", 102)
        val list = Robolectric.buildActivity(ChapterListActivity::class.java).setup().get()
        waitUntil { "启蒙故事会" in screenTexts(list) }
        // Lets the list finish handing its playlist to the player service before the service-side
        // size is checked.
        pass(600)
        assertEquals(2, AudioPlayServiceManager.getPlaylistSize())
        waitUntil { "大禹治水" in screenTexts(list) }
    }

    @Test
    fun noStoryReadYetOffersToGoRead() {
        // Logs in without reading any story, so the list has nothing to play and should show the
        // prompt dialog instead.
        login("13900001002")
        val list = Robolectric.buildActivity(ChapterListActivity::class.java).setup().get()
        // The dialog is built asynchronously, so the test waits until its content view exists
        // before reading it.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvContent) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("你还暂未阅读故事，请先前往阅读哦~", dialog.findViewById<TextView>(R.id.tvContent).text.toString())
        // Confirming the dialog should open ReadHistoryActivity and close the empty list.
        dialog.findViewById<View>(R.id.tvSure).performClick()
        assertEquals(ReadHistoryActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        assert(list.isFinishing)
    }

    @Test
    fun levelStoriesPlayTheTappedOne() {
        val token = login("13900001003", 101, 102)
        // Reports 5 seconds of listening to 101 only, so the detail screen is expected to show one
        // listen for one story and zero for the other.
        api("record/reportHear", "{\"aid\":101,\"hearDuration\":5}", token)
        val list = Robolectric.buildActivity(ChapterListActivity::class.java).setup().get()
        waitUntil { "启蒙故事会" in screenTexts(list) && ChapterListActivity.playList.size == 2 }
        // row climbs from the level's title text to the nearest clickable ancestor, which is the
        // level row itself.
        list.window.decorView.row("启蒙故事会").performClick()
        val detail = Robolectric.buildActivity(ChapterDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        waitUntil { "大禹治水" in screenTexts(detail) }
        val texts = screenTexts(detail)
        assert(texts.containsAll(listOf("仓颉造字", "已听1次", "已听0次", "来源：上古传说"))) { texts }
        pass(600)
        detail.window.decorView.row("大禹治水").performClick()
        assertEquals(ListenDetailActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        // Tapping a story both starts the full-screen player and switches the service to that
        // story, here 102.
        waitUntil { playingId() == 102 && AudioPlayServiceManager.isPlaying() }
    }

    @Test
    fun playbackControlsFollowTheUserEverywhere() {
        // The playlist is 101, 102, 201 in that order, which the next/previous checks below rely
        // on.
        val list = openList("13900001004")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        list.click(R.id.ivPlay)
        // Both activities observe the same player, so one play tap must switch the home icon and
        // the list icon together.
        waitUntil { home.icon(R.id.ivPlay) == R.drawable.icon_home_listen_play && list.icon(R.id.ivPlay) == R.drawable.icon_play_playing }
        // Worked order: next from 101 gives 102, play-all restarts at the first item 101, and
        // previous from 101 wraps to the last item 201.
        list.click(R.id.ivNext)
        assertEquals(102, playingId())
        list.click(R.id.ivPlayAll)
        assertEquals(101, playingId())
        list.click(R.id.ivPrevious)
        assertEquals(201, playingId())
        pass(300)
        val bar = list.findViewById<SeekBar>(R.id.playProgress)
        // Sets the bar to 2 and fires the stop-tracking callback by hand, as a user's drag would;
        // the player should then seek to at least 2000 ms, so the bar counts seconds.
        bar.progress = 2
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assert(ExoServicePlayerManager.getCurrentPosition() >= 2000)
        playUntil { AudioPlayServiceManager.isPlaying() }
        val svc = service()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Sends the intent held by action k of notification 1001 straight into the service's
        // onStartCommand, as a tap on that notification button would.
        fun tap(k: Int) = svc.onStartCommand(shadowOf(nm.getNotification(1001).actions[k].actionIntent).savedIntent, 0, 1)
        // Action 1 pauses, so both screens go back to their paused icons.
        tap(1)
        waitUntil { home.icon(R.id.ivPlay) == R.drawable.icon_home_listen && list.icon(R.id.ivPlay) == R.drawable.icon_play_pause }
        // From 201, action 2 wraps forward to 101 and action 0 then wraps back to 201.
        tap(2)
        assertEquals(101, playingId())
        tap(0)
        assertEquals(201, playingId())
        play(1000)
        val am = shadowOf(app.getSystemService(AudioManager::class.java))
        // Reported permanent loss of audio focus must stop playback and reset the home icon.
        am.lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        waitUntil { !AudioPlayServiceManager.isPlaying() && home.icon(R.id.ivPlay) == R.drawable.icon_home_listen }
    }

    @Test
    fun fullScreenPlayerShowsStoryTimesAndSkipsIntro() {
        login("13900001005", 101, 102)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.click(R.id.ivPlay)
        // The home play button opens the list, and the list in turn starts the full-screen player;
        // each activity is built from the intent its predecessor started.
        val list = Robolectric.buildActivity(ChapterListActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val player = Robolectric.buildActivity(ListenDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        waitUntil { ChapterListActivity.playList.size == 2 }
        pass(1100)
        waitUntil { player.text(R.id.tvTitle) == "仓颉造字" && AudioPlayServiceManager.isPlaying() }
        assert(player.text(R.id.tvStoryContent).startsWith("很久以前"))
        // The story runs 3 seconds, so after about 1.5 s of playback the clock reads 00:01 out of
        // 00:03.
        play(1500)
        assertEquals("00:03", player.text(R.id.tvTotalTime))
        assertEquals("00:01", player.text(R.id.tvCurrentTime))
        // The ivAll button toggles between the picture and the text; isClickArticle is 0 while the
        // picture shows and 1 once the text is back.
        player.click(R.id.ivAll)
        assert(player.findViewById<View>(R.id.ivStoryImage).isShown && !player.findViewById<View>(R.id.tvStoryContent).isShown)
        assertEquals(0, ListenDetailActivity.isClickArticle)
        pass(600)
        player.click(R.id.ivAll)
        assert(player.findViewById<View>(R.id.tvStoryContent).isShown)
        assertEquals(1, ListenDetailActivity.isClickArticle)
        // Turning intro skipping on selects the button and stores skipFront=1; the next story then
        // starts at 1000 ms or later instead of 0.
        player.click(R.id.ivSkip)
        assert(player.findViewById<View>(R.id.ivSkip).isSelected && SPUtils.getIntSp("skipFront") == 1)
        player.click(R.id.ivNext)
        assertEquals(102, playingId())
        assert(ExoServicePlayerManager.getCurrentPosition() >= 1000)
    }

    @Test
    fun playlistPlaysTappedSongAndPlayModeCyclesAndIsKept() {
        val list = openList("13900001006")
        list.click(R.id.ivPlayList)
        val dialog = ShadowDialog.getLatestDialog()
        // The playlist dialog loads its rows asynchronously, so the test waits for all three
        // titles and the 00:03 duration.
        waitUntil { texts(dialog.window!!.decorView).containsAll(listOf("仓颉造字", "大禹治水", "蔡伦造纸", "00:03")) }
        val mode = dialog.findViewById<TextView>(R.id.tvPlayMode)
        assertEquals("顺序播放", mode.text.toString())
        // Each tap moves the mode one step along the cycle shown by the three labels asserted
        // here, and the list screen's shuffle icon follows it.
        mode.performClick()
        assertEquals("循环播放", mode.text.toString())
        waitUntil { list.icon(R.id.ivShuffle) == R.drawable.cycle_playback }
        pass(600)
        mode.performClick()
        assertEquals("随机播放", mode.text.toString())
        // A newly created service instance reports mode 3, so the chosen mode is kept outside the
        // dialog and outside any single service object.
        assertEquals(3, Robolectric.buildService(AudioPlayService::class.java).create().get().getPlayMode())
        (dialog.window!!.decorView.row("蔡伦造纸")).performClick()
        assertEquals(201, playingId())
        assert(!dialog.isShowing)
    }

    @Test
    fun sleepTimerStopsAfterTheCurrentSongAndTakesCustomChoices() {
        val list = openList("13900001007")
        list.click(R.id.ivCover)
        val player = Robolectric.buildActivity(ListenDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // Opens the sleep-timer sheet on the player and taps the row with the given label; returns
        // the sheet so the caller can check it afterwards.
        fun option(text: String): Dialog {
            player.click(R.id.ivShutdown)
            val d = ShadowDialog.getLatestDialog()
            d.window!!.decorView.row(text).performClick()
            return d
        }
        option("自定义个数")
        // Confirming the custom-count dialog without changing it selects CUSTOM_COUNT.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(AudioPlayServiceManager.ShutdownOption.CUSTOM_COUNT, AudioPlayServiceManager.currentShutdownOption)
        pass(600)
        option("自定义时间")
        // Confirming the custom-time dialog without changes sets 30 minutes, that is 1,800,000 ms.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(30 * 60_000L, AudioPlayServiceManager.shutdownDuration)
        pass(600)
        val sheet = option("播放完当前音频")
        // The sheet's custom-time row now shows the chosen 30 minutes in its label.
        assert("自定义时间 (30分钟)" in texts(sheet.window!!.decorView))
        pass(400)
        assert(!sheet.isShowing)
        player.click(R.id.ivPlay)
        waitUntil { AudioPlayServiceManager.isPlaying() }
        // With stop-after-current chosen, the 3-second story 101 ends within these 4 s and
        // playback stops instead of moving on to 102.
        play(4000)
        assertEquals(101, playingId())
        assert(!AudioPlayServiceManager.isPlaying())
    }

    @Test
    fun listeningTimeIsReportedAndShowsInTheGrowthRecordAndAGuidePageLeavesItPaused() {
        val list = openList("13900001008")
        // The session token saved by login, reused for direct server calls at the end.
        val token = SPUtils.getStringSp("sid", "")
        list.click(R.id.ivCover)
        val player = Robolectric.buildActivity(ListenDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        player.click(R.id.ivPlay)
        // Starts on 101 and keeps playing until the service has moved on to 102, so 101 counts as
        // heard once.
        playUntil { playingId() == 102 }
        player.click(R.id.ivAll)
        play(600)
        player.click(R.id.ivAll)
        playUntil { ExoServicePlayerManager.getCurrentPosition() >= 1200 }
        player.click(R.id.ivNext)
        // Moving to the next story resets the article flag that the ivAll toggles set.
        waitUntil { ListenDetailActivity.isClickArticle == 0 }
        playUntil { ExoServicePlayerManager.getCurrentPosition() >= 1200 }
        player.click(R.id.ivPlay)
        // A guide page is opened for 101 while the player is paused, then torn down, and nothing
        // may be playing afterwards.
        val guide = Robolectric.buildActivity(GuideAnswerActivity::class.java, Intent().putExtra("aid", 101)).setup()
        play(600)
        guide.pause().stop().destroy()
        assertFalse(AudioPlayServiceManager.isPlaying() || ExoBgmServicePlayerManager.isPlaying())
        player.click(R.id.ivPlay)
        playUntil { ExoServicePlayerManager.getCurrentPosition() >= 2400 }
        // Stopping the service by its stop action is what the test waits on for the listening
        // reports to reach the server.
        service().onStartCommand(Intent(app, AudioPlayService::class.java).setAction(AudioPlayService.ACTION_STOP), 0, 1)
        fun heard() = api("article/listAll", null, token).getAsJsonArray("data").map { it.asJsonObject.get("hearCount").asInt }
        // The hear counts are compared in the order article/listAll returns them, which the test
        // expects to be 1, 1, 2.
        waitUntil { heard() == listOf(1, 1, 2) }
        val growth = api("growth/getReadGrowth?cureType=1", null, token).getAsJsonObject("data").getAsJsonObject("readGrowthCure")
        // The newest point of the growth curve must hold at least 6, from the wall time that play
        // spent sleeping.
        assert(growth.getAsJsonArray("hearDuration").last().asInt >= 6)
    }

    /**
     * Logs in with stories 101, 102 and 201 read and opens the list; it waits until both the
     * activity's playlist and the service's playlist hold all three.
     */
    private fun openList(phone: String): Activity {
        login(phone, 101, 102, 201)
        val list = Robolectric.buildActivity(ChapterListActivity::class.java).setup().get()
        waitUntil { ChapterListActivity.playList.size == 3 }
        pass(800)
        assertEquals(3, AudioPlayServiceManager.getPlaylistSize())
        return list
    }

    /** Lets [ms] of playback pass on the looper and the wall clock (listened time is wall time). */
    private fun play(ms: Long) = repeat((ms / 100).toInt()) {
        // Each step advances the looper by 100 ms and also sleeps 100 ms, since listened time is
        // measured on the wall clock. Values under 100 give no steps; play(1500) runs 15 steps.
        pass(100)
        Thread.sleep(100)
    }

    /**
     * Checks the condition up to 100 times, playing 100 ms between failed checks, so it waits at
     * most about 10 s; it returns without failing if the condition never holds.
     */
    private fun playUntil(done: () -> Boolean) = repeat(100) { if (!done()) play(100) }

    /**
     * Null when the service has no current chapter.
     */
    private fun playingId() = AudioPlayServiceManager.getCurrentChapter()?.id

    /**
     * Binds to the player service and unwraps the binder into the running AudioPlayService
     * instance.
     */
    private fun service() = bound(AudioPlayService::class.java) { (it as AudioPlayService.AudioPlayBinder).getService() }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Returns the drawable resource id the ImageView was last given, which is how the tests tell
     * play and pause icons apart.
     */
    private fun Activity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * Collects the text of every TextView under the view, depth first in child order; any other
     * leaf view adds nothing.
     */
    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()

    /** The clickable row that shows [text]. */
    private fun View.row(text: String): View {
        // Depth-first search for the first TextView whose whole text equals the label exactly.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        waitUntil { find(this) != null }
        var v = find(this)!!
        // Climbs parents until one has a click listener. If none does, the cast fails at the root,
        // which is not a View.
        while (!v.hasOnClickListeners()) v = v.parent as View
        return v
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Logs [phone] in as a stored login would and finishes reading [read] stories. */
    private fun login(phone: String, vararg read: Int): String {
        // Creates the session through the base class, then reports each given story as read.
        val token = signIn(phone, user = false)
        for (aid in read) {
            // The first report returns a detail id; the second report sends that id with a
            // 60-second duration to finish the read.
            val id = api("record/reportRead", "{\"aid\":$aid}", token).get("data").asInt
            api("record/reportRead", "{\"aid\":$aid,\"readDetailId\":$id,\"duration\":60}", token)
        }
        return token
    }
}
