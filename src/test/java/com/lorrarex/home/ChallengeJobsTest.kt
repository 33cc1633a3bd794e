/*
 * Drives the knowledge challenge, its report and review, the reading growth chart and the egg
 * treasury under Robolectric against the stub server. Data is seeded straight at the server with
 * the token that signIn returns: read reports a story as read to the end, and challenge posts a
 * finished challenge, so screens open on known counts. Charts are drawn and tapped with touch so
 * their marker shows, and the answer list is flung with swipe. shownDialog waits for a message
 * dialog and skips the loading one. Each test signs in with its own phone number.
 */
package com.lorrarex.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.home.ui.activity.ChallengeActivity
import com.lorrarex.home.ui.activity.ChallengeReportActivity
import com.lorrarex.home.ui.activity.GrowthRecordActivity
import com.lorrarex.home.ui.activity.KnowledgeChallengeActivity
import com.lorrarex.home.ui.activity.ReadHistoryActivity
import com.lorrarex.home.ui.activity.TreasuryActivity
import com.lorrarex.home.ui.activity.TreasuryDetailActivity
import com.lorrarex.home.utils.ExoPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Knowledge challenge, challenge report, reading growth and the egg treasury. */
class ChallengeJobsTest : AppTest() {
    @Test
    fun challengeHomeShowsCountsAndChartWithMarker() {
        val token = signIn("13900001101")
        // One challenge with two answers, so the home must show one challenge and two answers.
        challenge(token, 10150 to "鸟兽的脚印", 10250 to "堆高墙")
        val home = Robolectric.buildActivity(KnowledgeChallengeActivity::class.java).setup().get()
        val chart = home.findViewById<LineChart>(R.id.chart)
        // The chart data arrives from the server, so the counts are read only after it is set.
        waitUntil { chart.data != null }
        assertEquals("1", text(home, R.id.tvChallengNumber))
        assertEquals("2", text(home, R.id.tvTotalAnswersQuantity))
        assertEquals(listOf("完全掌握的", "熟悉的", "模糊的", "不熟悉的"), chart.data.dataSets.map { it.label })
        // The familiar series, at index 1, ends at 1.
        assertEquals("1", chart.data.dataSets[1].entries.last().y.toInt().toString())
        // The tap near the top middle selects a point, and the marker text must then end with the
        // count unit 个.
        touch(chart)
        assertTrue((chart.marker as View).findViewById<TextView>(R.id.tvContent).text.endsWith("个"))
        home.findViewById<View>(R.id.ivGotoChallenge).performClick()
        assertEquals(ChallengeActivity::class.java.name, started(home))
    }

    @Test
    fun challengeIsRefusedWithTooFewStoriesRead() {
        signIn("13900001102")
        val quiz = Robolectric.buildActivity(ChallengeActivity::class.java).setup().get()
        // With no story read, the quiz shows a refusal saying fewer than four stories were read,
        // instead of questions.
        val dialog = shownDialog()
        assertTrue(text(dialog, R.id.tvContent).startsWith("你所阅读故事少于4个"))
        // Confirming opens the reading history and closes the quiz.
        dialog.findViewById<View>(R.id.tvSure).performClick()
        assertEquals(ReadHistoryActivity::class.java.name, started(quiz))
        assertTrue(quiz.isFinishing)
    }

    @Test
    fun challengeAnswersAllQuestionsAndOpensItsReport() {
        val token = signIn("13800000002")
        // Stories 101 to 104, four in all, meet the minimum the quiz asks for.
        for (aid in 101..104) read(token, aid)
        val quiz = Robolectric.buildActivity(ChallengeActivity::class.java).setup().get()
        waitUntil { text(quiz, R.id.tvQuestionSequence) == "1 / 8" }
        // After 1100 ms the horn animation for the question audio must be visible.
        pass(1100)
        assertEquals(View.VISIBLE, quiz.findViewById<View>(R.id.ivQuestionHornGif).visibility)
        quiz.findViewById<View>(R.id.ivBack).performClick()
        val leave = shownDialog()
        assertEquals("还没有完成该环节，\n离开后答题进度会消失哦", text(leave, R.id.tvContent))
        // The sure button here only closes the dialog; the quiz and its progress stay.
        leave.findViewById<View>(R.id.tvSure).performClick()
        assertTrue(!leave.isShowing && !quiz.isFinishing)
        var rights = 0
        for (n in 0 until 8) {
            assertEquals("${n + 1} / 8", text(quiz, R.id.tvQuestionSequence))
            val options = quiz.findViewById<RecyclerView>(R.id.mRv)
            waitUntil { options.childCount == 3 }
            // n % 2 alternates between the first and second option, so both positions are picked
            // over the eight questions.
            val item = options.getChildAt(n % 2)
            val answer = item.findViewById<TextView>(R.id.tvItemAnswer)
            // Whether the pick is right is read from the activity's own question list, so the test
            // works for any answer order.
            val right = answer.text == quiz.challengeList[n].rightAnswers
            answer.performClick()
            val other = options.getChildAt(2)
            // Tapping another option after answering must change nothing: its mark stays
            // invisible.
            other.findViewById<View>(R.id.tvItemAnswer).performClick()
            assertEquals(View.INVISIBLE, other.findViewById<View>(R.id.ivRightIcon).visibility)
            val mark = shadowOf(item.findViewById<View>(R.id.ivRightIcon).background).createdFromResId
            assertEquals(if (right) R.drawable.ic_right else R.drawable.ic_error, mark)
            if (right) rights++
            if (n == 0) {
                // On the first question a back press asks again, and its sure button must keep the
                // quiz going; the answer sound's completion callback must be set by then, because
                // every later round invokes it without waiting.
                quiz.onBackPressed()
                shownDialog().findViewById<View>(R.id.tvSure).performClick()
                waitUntil { ExoPlayerManager.onCompletionCallback != null }
            }
            // The answer sound ends (ExoPlayer has no decoder under Robolectric, so its end is played here).
            ExoPlayerManager.onCompletionCallback!!.invoke()
            // 1600 ms lets the delayed move to the next question run before the next round checks
            // its number.
            pass(1600)
        }
        // After the eighth answer the quiz finishes and opens the report for the saved challenge.
        waitUntil { quiz.isFinishing }
        val next = shadowOf(quiz).nextStartedActivity
        assertEquals(ChallengeReportActivity::class.java.name, next.component!!.className)
        val id = next.getIntExtra("challengeDetailId", -1)
        val stored = api("record/getChallengeDetail?challengeDetailId=$id", token = token)["data"].asJsonObject
        assertEquals(8, stored["totalCount"].asInt)
        // The server's right count must equal the number of picks the test saw marked right.
        assertEquals(rights, stored["rightCount"].asInt)
    }

    @Test
    fun challengeReportShowsTotalsAndListAndContinues() {
        val token = signIn("13900001104")
        // Two answers are posted with a right count of 0, and the report reads its figures from
        // the server.
        val id = challenge(token, 10150 to "鸟兽的脚印", 10151 to "手机")
        val report = Robolectric.buildActivity(ChallengeReportActivity::class.java, Intent().putExtra("challengeDetailId", id)).setup().get()
        waitUntil { text(report, R.id.tvCurrentChallengeCount) == "2" }
        assertEquals("1", text(report, R.id.tvAnswerCount))
        assertTrue(text(report, R.id.tvChallengeData).contains("累计挑战了2道历史知识题"))
        val rows = report.findViewById<RecyclerView>(R.id.rvList)
        // One row for each answered question.
        assertEquals(2, rows.childCount)
        assertEquals("仓颉造字", rows.getChildAt(1).findViewById<TextView>(R.id.tvTitle).text)
        // Continuing starts a new quiz and closes the report.
        report.findViewById<View>(R.id.ivContinueChallenge).performClick()
        assertEquals(ChallengeActivity::class.java.name, started(report))
        assertTrue(report.isFinishing)
    }

    @Test
    fun reviewAnswersSwipesThroughReadOnly() {
        val token = signIn("13900001105")
        val id = challenge(token, 10150 to "天上的星星", 10250 to "挖河道引水")
        val report = Robolectric.buildActivity(ChallengeReportActivity::class.java, Intent().putExtra("challengeDetailId", id)).setup().get()
        report.findViewById<View>(R.id.tvLookCollection).performClick()
        // The review is the same ChallengeActivity, started with the report's intent.
        val look = Robolectric.buildActivity(ChallengeActivity::class.java, shadowOf(report).nextStartedActivity).setup().get()
        waitUntil { text(look, R.id.tvQuestionSequence) == "1 / 2" }
        val options = look.findViewById<RecyclerView>(R.id.mRv)
        waitUntil { options.childCount == 3 }
        // In review every option is disabled, so no question can be answered again.
        assertTrue((0..2).none { options.getChildAt(it).findViewById<View>(R.id.tvItemAnswer).isEnabled })
        // A leftward fling moves to the next question, and a rightward one moves back.
        swipe(look, -300f)
        assertEquals("2 / 2", text(look, R.id.tvQuestionSequence))
        swipe(look, 300f)
        assertEquals("1 / 2", text(look, R.id.tvQuestionSequence))
        report.findViewById<View>(R.id.ivFinishChallenge).performClick()
        assertTrue(report.isFinishing)
    }

    @Test
    fun readingGrowthShowsMonthAndAll() {
        // A first open with no stored token must still close its dialog on its own.
        Robolectric.buildActivity(GrowthRecordActivity::class.java).setup()
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        val token = signIn("13900001106")
        read(token, 101)
        val growth = Robolectric.buildActivity(GrowthRecordActivity::class.java).setup().get()
        val chart = growth.findViewById<LineChart>(R.id.chart)
        waitUntil { chart.data != null }
        assertEquals("1", text(growth, R.id.tvChallengNumber))
        assertEquals("2", text(growth, R.id.tvTotalAnswersQuantity))
        assertEquals(listOf("听故事时长", "阅读时长"), chart.data.dataSets.map { it.label })
        // The all filter reloads the chart over the whole record, where the reading series holds a
        // single point.
        growth.findViewById<View>(R.id.tvAllFilter).performClick()
        waitUntil { chart.data?.dataSets?.get(1)?.entries?.size == 1 }
        touch(chart)
        // The marker for that point shows its time, ending in 2 and the minute unit.
        assertTrue((chart.marker as View).findViewById<TextView>(R.id.tvContent).text.endsWith("2分钟"))
    }

    @Test
    fun treasuryWithNoEggOffersToGoRead() {
        signIn("13900001107")
        val treasury = Robolectric.buildActivity(TreasuryActivity::class.java).setup().get()
        // A user who has read nothing has no egg, so the treasury shows a dialog instead of a
        // list.
        val dialog = shownDialog()
        assertEquals("你还暂未解锁彩蛋，请先前往阅读进行解锁吧~", text(dialog, R.id.tvContent))
        // Cancelling closes the treasury.
        dialog.findViewById<View>(R.id.tvCancel).performClick()
        assertTrue(treasury.isFinishing)
    }

    @Test
    fun treasuryPagesAndOpensEggsOrTheUnlockTip() {
        val token = signIn("13900001108")
        read(token, 101)
        val treasury = Robolectric.buildActivity(TreasuryActivity::class.java).setup().get()
        // Two pages of eggs: four on the first page and one on the second.
        waitUntil { text(treasury, R.id.tvPageInfo) == "1/2" }
        treasury.findViewById<View>(R.id.ivPrevious).performClick()
        waitUntil { true }
        // Previous on the first page leaves the page at 1/2.
        assertEquals("1/2", text(treasury, R.id.tvPageInfo))
        val eggs = treasury.findViewById<RecyclerView>(R.id.mRv)
        assertEquals(4, eggs.adapter!!.itemCount)
        eggs.getChildAt(0).findViewById<View>(R.id.llBg).performClick()
        val next = shadowOf(treasury).nextStartedActivity
        assertEquals(TreasuryDetailActivity::class.java.name, next.component!!.className)
        // The unlocked first egg opens its detail with eggId 1.
        assertEquals(1, next.getIntExtra("eggId", 0))
        eggs.getChildAt(1).findViewById<View>(R.id.llBg).performClick()
        val tip = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTip)
        // A locked egg shows a tip naming the story that unlocks it, and tapping the tip opens the
        // reading history.
        assertEquals("若想获得该宝物，请阅读《大禹治水》", tip.text.toString())
        tip.performClick()
        assertEquals(ReadHistoryActivity::class.java.name, started(treasury))
        treasury.findViewById<View>(R.id.ivNext).performClick()
        waitUntil { text(treasury, R.id.tvPageInfo) == "2/2" }
        assertEquals(1, eggs.adapter!!.itemCount)
        // 600 ms lets the click debounce lapse, so an unchanged page below means the last page was
        // reached, not that the tap was dropped.
        pass(600)
        treasury.findViewById<View>(R.id.ivNext).performClick()
        waitUntil { true }
        assertEquals("2/2", text(treasury, R.id.tvPageInfo))
    }

    @Test
    fun eggDetailShowsTemplateAndSpeakerToggles() {
        signIn("13900001109")
        // The controller is kept so the screen can be paused and destroyed at the end.
        val screen = Robolectric.buildActivity(TreasuryDetailActivity::class.java, Intent().putExtra("eggId", 1)).setup()
        val detail = screen.get()
        waitUntil { text(detail, R.id.tvTitle) == "甲骨文" }
        assertEquals("仓颉造字", text(detail, R.id.tvRight))
        val web = shadowOf(detail.findViewById<android.webkit.WebView>(R.id.webView))
        // The egg page is HTML loaded with a base URL and holds the egg text and an image URL on
        // the server.
        val html = web.lastLoadDataWithBaseURL.data
        assertTrue(html.contains("刻在龟甲和兽骨上的古老文字。") && html.contains(server.baseUrl() + "media/egg1.png"))
        val bridge = web.getJavascriptInterface("AndroidBridge")
        // onSpeakerClicked is what the page calls through the AndroidBridge interface; the test
        // calls it here by reflection.
        val speaker = bridge.javaClass.getMethod("onSpeakerClicked").apply { isAccessible = true }
        // The egg audio starts by itself; pass(100) advances main-looper time so the delayed
        // playback work runs, within 20 seconds.
        waitUntil(20) { pass(100).let { ExoPlayerManager.isPlaying() } }
        // Each speaker call toggles playback: the first pauses and the second plays again.
        speaker.invoke(bridge)
        waitUntil { !ExoPlayerManager.isPlaying() }
        speaker.invoke(bridge)
        waitUntil { pass(100).let { ExoPlayerManager.isPlaying() } }
        screen.pause().destroy()
        // Pausing and destroying the screen must release the current audio.
        assertTrue(!ExoPlayerManager.hasCurrentAudio())
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity.component!!.className

    /** The message dialog (not the loading one) once it shows. */
    private fun shownDialog(): Dialog {
        // The loading dialog has no tvContent view, so only a message dialog ends the wait.
        waitUntil { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.tvContent) != null } == true }
        return ShadowDialog.getLatestDialog()
    }

    /** Draws [chart] and taps it in the middle, high up (at the largest values), as a finger would. */
    private fun touch(chart: LineChart) {
        // The first draw lays the chart's values out on screen so the tap can hit a point.
        chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down then up with the same time, at half the width and a fifth of the height, make
            // one tap.
            chart.dispatchTouchEvent(MotionEvent.obtain(t, t, action, chart.width / 2f, chart.height / 5f, 0))
        }
        // The marker fills its text while the chart draws, so this second draw sets the text that
        // the test reads.
        chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))
    }

    /** A horizontal fling over the answer list by [dx] pixels. */
    private fun swipe(a: Activity, dx: Float) {
        val list = a.findViewById<View>(R.id.mRv)
        val t = SystemClock.uptimeMillis()
        val x = list.width / 2f
        // Events run 20 ms apart at y 50, moving half of dx and then all of it, which the list
        // takes as a horizontal drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, 50f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, 50f, 0))
        // Runs the main looper once so the page change settles.
        waitUntil { true }
    }

    /** Reads story [aid] to the end, reported as the app's guide and review pages do. */
    private fun read(token: String, aid: Int) {
        // The first report, with only aid, returns the id of a new read record.
        val id = api("record/reportRead", """{"aid":"$aid"}""", token)["data"].asInt
        // The second report closes that record with 100 words, a duration of 90 and no errors.
        api("record/reportRead", """{"aid":$aid,"readDetailId":$id,"errorCount":[],"wordNum":100,"duration":90}""", token)
    }

    /** Posts a finished challenge as ChallengeActivity does; returns its id. */
    private fun challenge(token: String, vararg answers: Pair<Int, String>): Int {
        // Each pair becomes one answer object. Two pairs give totalCount 2, while rightCount is
        // always sent as 0 and articleCount as 1.
        val list = answers.joinToString(",") { """{"questionId":${it.first},"answer":"${it.second}"}""" }
        return api("record/reportChallenge",
            """{"articleCount":1,"duration":30,"totalCount":${answers.size},"rightCount":0,"questionAnswerDetailList":[$list]}""", token)["data"].asInt
    }
}
