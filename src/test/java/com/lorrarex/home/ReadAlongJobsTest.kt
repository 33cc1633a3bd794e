/*
 * Robolectric tests that drive the read-along screen, its report screen and the media service, in
 * landscape. Each test signs in with its own phone number and opens a reading record for story 101
 * through the inherited api helper. It then launches the activity with that record's id. openStory
 * and openReport set the shared fields token, readId and screen, which later steps and helpers
 * read, so a test that tears down or rebuilds the screen must call openStory first. The test
 * reaches the two audio channels by reflection on DualChannelPlayerManager, and it moves time with
 * pass and ShadowSystemClock so that delayed work runs.
 */
package com.lorrarex.home

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.home.bean.SaveReadInfo
import com.lorrarex.home.bean.lastSaveReadInfo
import com.lorrarex.home.bean.updateLastSaveReadInfo
import com.lorrarex.home.ui.activity.GuideAnswerActivity
import com.lorrarex.home.ui.activity.ReadDetailActivity
import com.lorrarex.home.ui.activity.ReadReportActivity
import com.lorrarex.home.ui.activity.TreasuryActivity
import com.lorrarex.home.ui.dialog.EggDialog
import com.lorrarex.home.ui.dialog.PhraseDialog
import com.lorrarex.home.ui.dialog.WxShareDialog
import com.lorrarex.home.ui.service.ReadDetailService
import com.lorrarex.home.utils.DualChannelPlayerManager
import com.lorrarex.home.utils.asAccountAssociatedSPKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Read-along (ReadDetailActivity) and what it opens; the app runs in landscape only. */
@Config(qualifiers = "land")
class ReadAlongJobsTest : AppTest() {
    @Test
    fun readAlongShowsStoryPlaysAndKeepsProgress() {
        // The saved progress of 2000 ms shows as 00:02. The story length of 3096 ms, checked later
        // as the bar's max, shows as 00:03.
        val read = openStory("13900000901", progress = 2000)
        assertEquals("00:02" to "00:03", read.text(R.id.tvCurrentTime) to read.text(R.id.tvTotalDuration))
        // A backward drag is accepted and saved at once: the progress becomes 1000 ms and
        // readProgress keeps the stage 2 that openStory saved.
        drag(read, 1000)
        assertEquals(1000L to 2, lastSaveReadInfo!!.let { it.playerProgress to it.readProgress })
        // A forward drag is refused: the toast appears after 100 ms and the bar snaps back to
        // 1000.
        drag(read, 2500)
        pass(100)
        assertEquals("往前拖动是无效的哦", ShadowToast.getTextOfLatestToast())
        assertEquals(1000, read.findViewById<SeekBar>(R.id.seekBar).progress)
        // One second after launch, notification 1001 carries the story title, and the two players
        // hold the narration file and the music file.
        pass(1000)
        val notification = shadowOf(read.getSystemService(NotificationManager::class.java)).getNotification(1001)
        assertEquals("仓颉造字", notification.extras.getString("android.title"))
        assertEquals(listOf("story1.mp3", "bgm1.mp3"), listOf("exoPlayer", "bgmPlayer").map { uri(player(it)!!) })
        // The record icon shows and the paragraph list is hidden until ivModel switches to text
        // mode, which swaps the two.
        assertTrue(read.view(R.id.viewIconRecord).isShown && !read.view(R.id.mRv).isShown)
        read.view(R.id.ivModel).performClick()
        pass(100)
        assertTrue("符号" in paragraph(read).text.toString() && !read.view(R.id.viewIconRecord).isShown)
        // The loop steps the clock 10 ms at a time until narration ends. Music ends with it, and
        // no dialog is left showing.
        waitUntil { pass(10); player("exoPlayer")!!.playbackState == Player.STATE_ENDED }
        assertEquals(Player.STATE_ENDED, player("bgmPlayer")!!.playbackState)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(3096, read.findViewById<SeekBar>(R.id.seekBar).max)
        assertEquals("00:03" to "00:03", read.text(R.id.tvCurrentTime) to read.text(R.id.tvTotalDuration))
        // After the end, the pause icon shows. One tap switches to the playing icon; a second tap,
        // 600 ms later, pauses again and clears playWhenReady on both players.
        assertEquals(R.drawable.icon_play_pause, icon(read, R.id.ivPause))
        read.view(R.id.ivPause).performClick()
        assertEquals(R.drawable.icon_play_playing, icon(read, R.id.ivPause))
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        read.view(R.id.ivPause).performClick()
        assertEquals(R.drawable.icon_play_pause, icon(read, R.id.ivPause))
        assertFalse(player("exoPlayer")!!.playWhenReady || player("bgmPlayer")!!.playWhenReady)
    }

    @Test
    fun tappingAnnotatedWordShowsPhrasePlaysWordThenExplanationAndPausesNarration() {
        val read = openStory("13900000902")
        pass(1000)
        tapWord(read, "符号")
        // The phrase dialog lists each character with its pinyin, followed by the explanation.
        waitUntil { ShadowDialog.getLatestDialog() is PhraseDialog }
        val dialog = ShadowDialog.getLatestDialog() as PhraseDialog
        assertTrue(screenTexts(dialog.window!!.decorView).containsAll(listOf("符", "fú", "号", "hào", "用来表示事物的记号。")))
        // A lambda rather than a value, so each call reads the dialog's private player field again
        // and sees whichever item it now holds.
        val wordPlayer = { PhraseDialog::class.java.getDeclaredField("exoPlayer").apply { isAccessible = true }.get(dialog) as SimpleExoPlayer }
        assertEquals("word.mp3", uri(wordPlayer()))
        // The word audio is followed by the annotation audio in the same player. Narration stays
        // paused while they play, and closing the dialog resumes both channels.
        waitUntil { pass(100); uri(wordPlayer()) == "annotation.mp3" }
        assertEquals(R.drawable.icon_play_pause, icon(read, R.id.ivPause))
        assertFalse(player("exoPlayer")!!.playWhenReady)
        dialog.findViewById<View>(R.id.ivClose).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(R.drawable.icon_play_playing, icon(read, R.id.ivPause))
        assertTrue(player("exoPlayer")!!.playWhenReady && player("bgmPlayer")!!.playWhenReady)
    }

    @Test
    fun playAndPauseWhileTheStoryLoadsThenTheNotificationToggleStartsAndPausesIt() {
        val read = openStory("13900000911")
        // Main-looper tasks run one at a time, up to 1000, until the manager's exoPlayer field
        // holds a new instance, which means the story load has replaced the player.
        val old = player("exoPlayer")
        repeat(1000) { if (player("exoPlayer") === old) shadowOf(Looper.getMainLooper()).runOneTask() }
        // Play and then pause, with both taps made while the media is still preparing.
        read.view(R.id.ivPause).performClick()
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        read.view(R.id.ivPause).performClick()
        // Once both players are ready, neither plays, because the pause taken during loading
        // holds.
        waitUntil { listOf("exoPlayer", "bgmPlayer").all { player(it)!!.playbackState == Player.STATE_READY } }
        assertFalse(player("exoPlayer")!!.playWhenReady || player("bgmPlayer")!!.playWhenReady)
        val service = readService()
        // The media session is a private field read by reflection, and it must already be active.
        val session = ReadDetailService::class.java.getDeclaredField("mediaSession").apply { isAccessible = true }.get(service) as MediaSessionCompat
        assertTrue(session.isActive)
        // onStartCommand is called directly, with start ids 1 and 2. The first toggle starts both
        // channels with music at volume 0.2, and the second pauses them; the screen's icon follows
        // each time.
        val toggle = Intent(read, ReadDetailService::class.java).setAction(ReadDetailService.ACTION_PLAY_PAUSE)
        service.onStartCommand(toggle, 0, 1)
        assertTrue(player("exoPlayer")!!.isPlaying && player("bgmPlayer")!!.isPlaying)
        assertEquals(0.2f, player("bgmPlayer")!!.volume)
        assertEquals(R.drawable.icon_play_playing, icon(read, R.id.ivPause))
        service.onStartCommand(toggle, 0, 2)
        assertFalse(player("exoPlayer")!!.playWhenReady || player("bgmPlayer")!!.playWhenReady)
        assertEquals(R.drawable.icon_play_pause, icon(read, R.id.ivPause))
    }

    @Test
    fun annotatedWordWithoutEntryShowsToast() {
        val read = openStory("13900000903")
        read.view(R.id.ivModel).performClick()
        pass(100)
        // This tap leaves the playing icon showing. Clicking the word, which has no dictionary
        // entry, keeps it that way and only produces the toast.
        read.view(R.id.ivPause).performClick()
        clickSpan(paragraph(read), "绳子")
        assertEquals(R.drawable.icon_play_playing, icon(read, R.id.ivPause))
        waitUntil { ShadowToast.getTextOfLatestToast() == "相关释义暂未发布，请稍后再试" }
    }

    @Test
    fun readingSettingsAreKeptAndApplied() {
        val read = openStory("13900000904")
        pass(1000)
        read.view(R.id.ivModel).performClick()
        pass(100)
        // In text mode, a tap on clMain opens the reading-settings panel. Each of its three rows
        // is tapped once.
        read.view(R.id.clMain).performClick()
        val panel = read.view(R.id.readSettingView)
        assertTrue(panel.isShown)
        panel.findViewById<View>(R.id.tvTextSize).performClick()
        panel.findViewById<View>(R.id.tvSpeed).performClick()
        panel.findViewById<View>(R.id.tvSkip).performClick()
        pass(100)
        // One tap per row gives large text, 1.25x speed and skip-intro on, stored as 2, 2 and 1.
        // The default of -1 would show if a key were never written.
        assertTrue(screenTexts(panel).containsAll(listOf("字号：大", "语速：1.25x", "跳过片头：开")))
        assertEquals(listOf(2, 2, 1), listOf("text_size", "play_speed", "skipFront").map { SPUtils.getIntSp(it, -1) })
        val sizes = paragraph(read).text.let { (it as Spanned).getSpans(0, it.length, AbsoluteSizeSpan::class.java) }
        // The smallest size span on the paragraph is 24, which shows the new size reached the
        // text.
        assertEquals(24, sizes.minOf { it.size })
        assertEquals(1.25f, player("exoPlayer")!!.playbackParameters.speed)
        // The panel hides itself after 5 s without input.
        pass(5000)
        assertFalse(panel.isShown)
        // Restart: the saved entry names aid 102, while the relaunch intent is still story 101.
        // The player starts at 1000 ms, not at the entry's 2000 ms.
        screen.pause().stop().destroy()
        updateLastSaveReadInfo(SaveReadInfo(102, readId, 2000, 0, 2))
        Robolectric.buildActivity(ReadDetailActivity::class.java, read.intent).setup()
        waitUntil { pass(10); player("exoPlayer") != null }
        assertEquals(1000L, player("exoPlayer")!!.currentPosition)
    }

    @Test
    fun musicVolumeStepsAndBarAreAppliedAndKept() {
        val read = openStory("13900000905")
        pass(1000)
        read.view(R.id.ivBgmVolume).performClick()
        pass(100)
        // The volume popup is its own window, so it is found as the newest root view rather than
        // through the activity.
        val popup = rootViews().last()
        // One step is 10: add gives 30 (volume 0.3), and two subtracts give 10.
        popup.find(R.id.tvAdd)!!.performClick()
        assertEquals(30, SPUtils.getIntSp("voiceNum"))
        assertEquals(0.3f, player("bgmPlayer")!!.volume)
        popup.find(R.id.tvSubtract)!!.performClick()
        popup.find(R.id.tvSubtract)!!.performClick()
        assertEquals(10, SPUtils.getIntSp("voiceNum"))
        val bar = popup.find(R.id.seekBar) as SeekBar
        // A touch at 30% of the bar's height from the top gives 70, so the value rises from bottom
        // to top: (1 - 0.3) × 100.
        for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 1f, bar.height * 0.3f, 0))
        assertEquals(70, SPUtils.getIntSp("voiceNum"))
        assertEquals(0.7f, player("bgmPlayer")!!.volume)
    }

    @Test
    fun backAsksToConfirmLeaving() {
        val read = openStory("13900000906")
        // In the leave-confirm dialog, tvCancel is the leave button. It finishes the activity and
        // clears the account-scoped checkLastRead flag.
        read.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue("还没有完成该环节，确认要离开吗？" in screenTexts(dialog.window!!.decorView))
        dialog.findViewById<View>(R.id.tvCancel).performClick()
        assertTrue(read.isFinishing)
        assertFalse(SPUtils.getBooleanSp(asAccountAssociatedSPKey("checkLastRead"), true))
        screen.pause().stop().destroy()
        // Once the screen is destroyed and 1100 ms pass, the manager's exoPlayer field is null.
        pass(1100)
        assertEquals(null, player("exoPlayer"))
    }

    @Test
    fun goNextOpensReviewQuizWithReadingTime() {
        // The duration of 40 saved at launch becomes readDuration on the quiz intent. page_type 2
        // and the record id are passed with it, and the reading screen finishes.
        val read = openStory("13900000907", duration = 40)
        read.view(R.id.ivGoNext).performClick()
        val next = shadowOf(read).nextStartedActivity
        assertEquals(GuideAnswerActivity::class.java.name, next.component!!.className)
        assertEquals(listOf(101, 2, readId, 40), listOf("aid", "page_type", "readDetailId", "readDuration").map { next.getIntExtra(it, -1) })
        assertTrue(read.isFinishing)
    }

    @Test
    fun reportShowsReadingAndFirstReadEggOpensTreasury() {
        val report = openReport("13900000908")
        // 65 s of reading shows as 0 h 1 min 5 s. The 56 counts the story's words.
        assertTrue(screenTexts(report).containsAll(listOf("《仓颉造字》", "0小时1分5秒", "56个字",
            "小朋友，你已经累计阅读了1分5秒， 阅读了56个字了，继续加油呀")))
        // The first report opens the egg dialog by itself. Its link opens the treasury with egg 1,
        // clearing activities above an existing one, then finishes the report and dismisses the
        // egg.
        val egg = ShadowDialog.getLatestDialog() as EggDialog
        assertTrue("《甲骨文》" in screenTexts(egg.window!!.decorView))
        clickSpan(egg.findViewById(R.id.tvTip), "我的宝库")
        val next = shadowOf(report).nextStartedActivity
        assertEquals(TreasuryActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("eggId", 0))
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, next.flags)
        assertTrue(report.isFinishing && !egg.isShowing)
    }

    @Test
    fun reportWithoutStoryShowsToastAndCloses() {
        logIn("13900000909")
        // With no aid or record id in the intent, the report shows a toast and finishes within 500
        // ms.
        val report = Robolectric.buildActivity(ReadReportActivity::class.java).setup().get()
        pass(500)
        assertTrue(report.isFinishing)
        assertEquals("该故事正在调整，请稍后重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareSendsReportToWeChatFriendsOrMoments() {
        val report = openReport("13900000910")
        // Dismisses the egg dialog that every first report opens, so the share dialog becomes the
        // latest.
        ShadowDialog.getLatestDialog().dismiss()
        report.view(R.id.ivShareReport).performClick()
        val share = ShadowDialog.getLatestDialog() as WxShareDialog
        assertTrue("分享至" in screenTexts(share.window!!.decorView))
        // Both tvCancel and tvSure attempt a share and end in the same failure toast. tvCancel
        // also closes the dialog, and the test waits 600 ms before reopening it.
        share.findViewById<View>(R.id.tvCancel).performClick()
        assertEquals("分享失败，请确认已安装微信", ShadowToast.getTextOfLatestToast())
        assertFalse(share.isShowing)
        pass(600)
        report.view(R.id.ivShareReport).performClick()
        share.findViewById<View>(R.id.tvSure).performClick()
        assertEquals("分享失败，请确认已安装微信", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The bearer token of the current login, set by logIn and sent with each api call.
     */
    private var token = ""
    /**
     * The record id from the last openStory or openReport. Checks and restarts reuse it.
     */
    private var readId = 0
    /**
     * Set only by openStory, and used by tests that tear down the read-along screen.
     */
    private lateinit var screen: ActivityController<ReadDetailActivity>

    /** A stored login of a fresh user, as the login screen leaves it. */
    private fun logIn(phone: String) { token = signIn(phone) }

    /** Story 101 after the guide question (which starts the reading), optionally saved at [progress] ms. */
    private fun openStory(phone: String, progress: Long = 0, duration: Int = 0): ReadDetailActivity {
        logIn(phone)
        // A reportRead call with only an aid opens a new record and returns its id in data.
        readId = api("record/reportRead", """{"aid":101}""", token)["data"].asInt
        // Saved stage 2 is written before launch only when progress or duration is nonzero, so the
        // activity starts from it.
        if (progress + duration > 0) updateLastSaveReadInfo(SaveReadInfo(101, readId, progress, duration, 2))
        val intent = Intent(RuntimeEnvironment.getApplication(), ReadDetailActivity::class.java)
            .putExtra("aid", 101).putExtra("readDetailId", readId)
        screen = Robolectric.buildActivity(ReadDetailActivity::class.java, intent).setup()
        val read = screen.get()
        // Launch is done once the title has loaded, which means the story data has arrived.
        waitUntil { read.text(R.id.tvTitle) == "仓颉造字" }
        return read
    }

    /** The report of story 101 read once for 65 s, as the review quiz submits it. */
    private fun openReport(phone: String): ReadReportActivity {
        logIn(phone)
        readId = api("record/reportRead", """{"aid":101}""", token)["data"].asInt
        // A second reportRead with the record id, no errors and 65 s completes the record, which
        // the report then shows.
        api("record/reportRead", """{"aid":101,"readDetailId":$readId,"errorCount":[],"duration":65}""", token)
        val intent = Intent(RuntimeEnvironment.getApplication(), ReadReportActivity::class.java)
            .putExtra("aid", 101).putExtra("readDetailId", readId)
        val report = Robolectric.buildActivity(ReadReportActivity::class.java, intent).setup().get()
        waitUntil { "《仓颉造字》" in screenTexts(report) }
        return report
    }

    private fun Activity.view(id: Int): View = findViewById(id)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Compares the drawable's source resource id as recorded by the Robolectric shadow, since
     * drawables have no equality.
     */
    private fun icon(a: Activity, id: Int) = shadowOf(a.findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * Only the file name of the current item, such as story1.mp3.
     */
    private fun uri(p: SimpleExoPlayer) = p.currentMediaItem!!.playbackProperties!!.uri.lastPathSegment

    /**
     * A depth-first search that includes the view itself, visits children in order and returns
     * null when nothing matches.
     */
    private fun View.find(id: Int): View? = if (this.id == id) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(id) } }

    private fun paragraph(read: Activity): TextView =
        read.findViewById<RecyclerView>(R.id.mRv).findViewById(R.id.tvParagraph)

    private fun tapWord(read: Activity, word: String) {
        read.view(R.id.ivModel).performClick()
        pass(100)
        clickSpan(paragraph(read), word)
    }

    private fun clickSpan(tv: TextView, word: String) {
        val text = tv.text as Spanned
        val at = text.indexOf(word)
        // Takes the word's first occurrence; single() fails unless exactly one clickable span
        // overlaps it.
        text.getSpans(at, at + word.length, ClickableSpan::class.java).single().onClick(tv)
    }

    /** A drag of the progress bar to [to] ms, as the user's finger does it. */
    private fun drag(read: Activity, to: Int) {
        val bar = read.findViewById<SeekBar>(R.id.seekBar)
        // Calls the listener in the same order as a finger drag: start, change with fromUser true,
        // stop.
        val l = shadowOf(bar).onSeekBarChangeListener
        l.onStartTrackingTouch(bar)
        bar.progress = to
        l.onProgressChanged(bar, to, true)
        l.onStopTrackingTouch(bar)
    }

    /**
     * Binds the service and takes the instance from its binder.
     */
    private fun readService() = bound(ReadDetailService::class.java) { (it as ReadDetailService.ReadDetailServiceBinder).getService() }

    /**
     * A private field of the manager object, which is null once the player is released.
     */
    private fun player(name: String) = DualChannelPlayerManager.javaClass.getDeclaredField(name)
        .apply { isAccessible = true }.get(DualChannelPlayerManager) as SimpleExoPlayer?

    @Suppress("UNCHECKED_CAST")
    private fun rootViews(): List<View> = Class.forName("android.view.WindowManagerGlobal").let { c ->
        c.getDeclaredField("mViews").apply { isAccessible = true }.get(c.getMethod("getInstance").invoke(null)) as List<View>
    }

    /**
     * Collects the non-blank text of each TextView under root, in depth-first order.
     */
    private fun screenTexts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }
}
