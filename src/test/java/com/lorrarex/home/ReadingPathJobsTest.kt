/*
 * Robolectric tests that walk the reading path: story map, membership gate, guide question, review
 * quiz, home resume prompt, unit summary and story links. login signs in and, when asked, pays a
 * membership order and completes the listed stories through the api. It then stores the fetched
 * User in SPUtils, where the screens read it. The token it sets is used by get and post through
 * call, which asserts code 0 on every reply. Sounds never end by themselves here, so tests end
 * them with soundEnds and move time with pass, waiting for loaded state through until.
 */
package com.lorrarex.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.lorrarex.common.bean.User
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.home.bean.SaveReadInfo
import com.lorrarex.home.bean.getLastSaveReadInfo
import com.lorrarex.home.bean.updateLastSaveReadInfo
import com.lorrarex.home.ui.activity.*
import com.lorrarex.home.ui.dialog.ShowLockTipDialog
import com.lorrarex.home.utils.ExoPlayerManager
import com.lorrarex.home.utils.asAccountAssociatedSPKey
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The reading path: story map, membership gate, guide question, review quiz, resume, unit summary, re-read. */
class ReadingPathJobsTest : AppTest() {
    /**
     * Set by login and sent by every get and post.
     */
    private var token = ""

    @Test
    fun storyMapOpensAtUsersLevelAndUnitWithMarks() {
        // Before any login in this test, loading the map fails with the toast and closes the
        // loading dialog.
        launch<ReadHistoryActivity>()
        until { ShadowToast.getTextOfLatestToast() == "获取章节列表失败" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // A stored user with unitId 99 still gets a list of four stories.
        SPUtils.putUserBean(login("13900000811").copy(unitId = 99))
        val lost = launch<ReadHistoryActivity>()
        until { rows(lost, R.id.rvStories).size == 4 }
        // A member who finished 201 and 202, with 203 saved as last read, opens at level two with
        // its second unit selected.
        login("13900000801", vip = true, 201, 202)
        updateLastSaveReadInfo(SaveReadInfo(203, 1, 0L, 0, 2))
        val screen = Robolectric.buildActivity(ReadHistoryActivity::class.java).setup()
        val map = screen.get()
        until { rows(map, R.id.rvStories).size == 2 }
        assertEquals("第二级 探索", text(map, R.id.hChapterTitle))
        assertTrue(dot(map, R.id.indicator2, R.drawable.indicator_dot_selected) && dot(map, R.id.indicator1, R.drawable.indicator_dot_normal))
        val units = rows(map, R.id.rvHChapters)
        assertEquals(listOf("汉朝故事", "唐明故事"), units.map { text(it, R.id.tvTitle) })
        assertTrue(units[1].isSelected && !units[0].isSelected)
        val (a203, a204) = rows(map, R.id.rvStories)
        assertEquals("李白写诗", text(a203, R.id.tvTitle))
        // 203 is marked new and last read, and drawn in the unlocked colour, while 204 is locked.
        assertTrue(a203.shows(R.id.ivNew) && !a204.shows(R.id.ivNew))
        assertTrue(a203.shows(R.id.lyLastRead) && !a204.shows(R.id.lyLastRead))
        assertEquals(ContextCompat.getColor(map, R.color.story_unlocked_text_color), a203.findViewById<TextView>(R.id.tvTitle).currentTextColor)
        assertTrue(a204.shows(R.id.ivLock) && !a203.shows(R.id.ivLock))
        // The first unit has three rows, and the last one is the unit summary.
        units[0].performClick()
        until { rows(map, R.id.rvStories).size == 3 }
        assertEquals("田博士总结", text(rows(map, R.id.rvStories)[2], R.id.tvTitle))
        // The previous level shows its own units. Its second unit shows a lock yet still lists two
        // stories when clicked.
        map.tap(R.id.btnPrev)
        until { rows(map, R.id.rvHChapters).map { text(it, R.id.tvTitle) } == listOf("上古传说", "聪明的孩子") }
        assertEquals("第一级 启蒙", text(map, R.id.hChapterTitle))
        assertTrue(dot(map, R.id.indicator1, R.drawable.indicator_dot_selected))
        val (u11, u12) = rows(map, R.id.rvHChapters)
        assertTrue(!u11.shows(R.id.ivLock) && u12.shows(R.id.ivLock))
        until { rows(map, R.id.rvStories).size == 4 }
        u12.performClick()
        until { rows(map, R.id.rvStories).size == 2 }
        // The stored user is replaced while the screen is paused. Resuming reloads it and drops
        // the lock once 101–103 are finished.
        screen.pause()
        login("13900000801", false, 101, 102, 103)
        screen.resume()
        until { !rows(map, R.id.rvHChapters)[1].shows(R.id.ivLock) }
        map.tap(R.id.btnNext)
        until { text(map, R.id.hChapterTitle) == "第二级 探索" }
    }

    @Test
    fun membershipGateOffersPurchaseAndLockTip() {
        login("13800000001")
        val map = launch<ReadHistoryActivity>()
        until { rows(map, R.id.rvStories).size == 4 }
        // A new user without membership: summary rows start nothing, 102 gets the lock tip, and
        // 103 gets the membership offer.
        val (_, a102, a103, summary) = rows(map, R.id.rvStories)
        summary.performClick()
        assertNull(started(map))
        a102.performClick()
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip is ShowLockTipDialog && tip.isShowing)
        tip.tap(R.id.ivCancel)
        assertFalse(tip.isShowing)
        a103.performClick()
        val gate = ShadowDialog.getLatestDialog()
        assertTrue(text(gate, R.id.tvContent).startsWith("你还不是会员"))
        assertEquals("立即开通", text(gate, R.id.tvSure))
        gate.tap(R.id.tvSure)
        // Accepting the offer opens the purchase screen and finishes the map.
        opens<PurchaseActivity>(started(map))
        assertTrue(map.isFinishing)
        login("13800000003")
        val expired = launch<ReadHistoryActivity>()
        until { rows(expired, R.id.rvStories).size == 4 }
        rows(expired, R.id.rvStories)[2].performClick()
        // For the second account, the gate text contains 到期.
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tvContent).contains("到期"))
    }

    @Test
    fun guideQuestionGoesOnToReading() {
        login("13900000803")
        val map = launch<ReadHistoryActivity>()
        until { rows(map, R.id.rvStories).size == 4 }
        rows(map, R.id.rvStories)[0].performClick()
        val open = started(map)
        // The first story opens the guide question with aid 101. Launching it saves a record whose
        // server entry is for story 101.
        opens<GuideAnswerActivity>(open, "aid" to 101)
        val guide = launch<GuideAnswerActivity>(open)
        until { "猜一猜，《仓颉造字》里会发生什么？" in screenTexts(guide) }
        val options = rows(guide, R.id.rvOptions)
        assertEquals(listOf("主人公想出了好办法", "大家都去睡觉了", "什么也没有发生"), options.map { text(it, R.id.tvContent) })
        val readDetailId = getLastSaveReadInfo()!!.readDetailId
        assertEquals(101, get("record/getReadDetail?readDetailId=$readDetailId").asJsonObject["aid"].asInt)
        // After 1100 ms the question audio plays. Ending it starts the first option's audio 1100
        // ms later.
        pass(1100)
        assertTrue(playing().endsWith("media/question.mp3"))
        soundEnds()
        pass(1100)
        assertTrue(playing().endsWith("media/option1.mp3"))
        // Picking the second option plays the correct-answer sound. After 4100 ms the reading
        // opens with the same record, saved at stage 2.
        options[1].performClick()
        assertEquals("rawresource:///${R.raw.select_correct}", playing())
        pass(4100)
        opens<ReadDetailActivity>(started(guide), "aid" to 101, "readDetailId" to readDetailId)
        assertEquals(2, getLastSaveReadInfo()!!.readProgress)
    }

    @Test
    fun reviewQuizCountsWrongAnswersAndPostsTheReport() {
        login("13900000804")
        val id = post("record/reportRead", """{"aid":"101"}""").asInt
        val quiz = review(id)
        assertEquals("1/2", text(quiz, R.id.tvProgress))
        // On page one, a wrong pick then a right pick counts one error. Page two is answered right
        // first time, giving 0.
        options(quiz, 0)[1].performClick()
        assertEquals("rawresource:///${R.raw.select_incorrect}", playing())
        pass(600)
        options(quiz, 0)[0].performClick()
        soundEnds()
        pass(2100)
        assertEquals(1, quiz.viewPage2.currentItem)
        options(quiz, 1)[0].performClick()
        soundEnds()
        // Finishing posts status "1", the intent's 90 s duration and 56 words, then opens the
        // report.
        pass(4100)
        until { quiz.isFinishing }
        opens<ReadReportActivity>(started(quiz), "aid" to 101, "readDetailId" to id)
        val stored = get("record/getReadDetail?readDetailId=$id").asJsonObject
        assertEquals("1" to 90, stored["status"].asString to stored["duration"].asInt)
        assertEquals(listOf(1, 0), stored["errorCount"].asJsonArray.map { it.asJsonObject["errorCount"].asInt })
        assertEquals(56, stored["wordNum"].asInt)
    }

    @Test
    fun reviewStepButtonsGoBackToGuideOrReading() {
        login("13900000805")
        val id = post("record/reportRead", """{"aid":"101"}""").asInt
        val quiz = review(id)
        // The step buttons reopen the guide (page_type 1) or the reading, each for the same story.
        quiz.tap(R.id.btnStepGuide)
        opens<GuideAnswerActivity>(started(quiz), "page_type" to 1, "aid" to 101)
        val again = review(id)
        again.tap(R.id.btnStepRead)
        opens<ReadDetailActivity>(started(again), "aid" to 101, "readDetailId" to id)
    }

    @Test
    fun homeOffersToResumeAStoryAfterTheGuideVideoOnce() {
        login("13900000806")
        // The guide saves a last-read entry. Home first shows the video dialog, which has
        // btnCancel, and it is the only dialog for a second.
        val guide = Robolectric.buildActivity(GuideAnswerActivity::class.java, Intent().putExtra("aid", 101)).setup()
        until { "猜一猜，《仓颉造字》里会发生什么？" in screenTexts(guide.get()) }
        val saved = getLastSaveReadInfo()!!
        guide.pause().stop().destroy()
        var home = launch<HomeActivity>()
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnCancel) != null }
        val video = ShadowDialog.getLatestDialog()
        pass(1000)
        assertEquals(listOf(video), showing())
        // The resume prompt appears only after the video dialog closes. Accepting it reopens the
        // guide in page_type 1 on the saved record.
        until { pass(100); video !in showing() }
        val resume = showing().single()
        assertEquals("是否要继续阅读上次未完成的故事?", text(resume, R.id.tvContent))
        resume.tap(R.id.tvSure)
        val open = started(home)
        opens<GuideAnswerActivity>(open, "page_type" to 1)
        val resumed = launch<GuideAnswerActivity>(open)
        until { "猜一猜，《仓颉造字》里会发生什么？" in screenTexts(resumed) }
        assertEquals(saved.readDetailId, resumed.readDetailId)
        home = launch<HomeActivity>()
        until { showing().isNotEmpty() }
        pass(1000)
        // On the next home launch, declining clears the saved entry and sets the checkLastRead
        // flag to false.
        showing().single().tap(R.id.tvCancel)
        assertNull(getLastSaveReadInfo())
        assertFalse(SPUtils.getBooleanSp(asAccountAssociatedSPKey("checkLastRead"), true))
    }

    @Test
    fun unitSummaryUnlocksOnReturnPlaysAndReportsTheWatchedSeconds() {
        login("13900000807", vip = true, 201)
        val controller = Robolectric.buildActivity(ReadHistoryActivity::class.java).setup()
        val map = controller.get()
        until { rows(map, R.id.rvStories).size == 3 }
        // Finishing 202 through its review quiz unlocks the unit summary, which shows once the
        // paused map resumes.
        assertTrue(rows(map, R.id.rvStories)[2].shows(R.id.ivLock))
        controller.pause()
        val quiz = review(post("record/reportRead", """{"aid":"202"}""").asInt, 202, "张骞带回了什么种子？")
        options(quiz, 0)[0].performClick()
        soundEnds()
        pass(2100)
        options(quiz, 1)[0].performClick()
        soundEnds()
        pass(4100)
        until { quiz.isFinishing }
        controller.resume()
        until { rows(map, R.id.rvStories).size == 3 && !rows(map, R.id.rvStories)[2].shows(R.id.ivLock) }
        rows(map, R.id.rvStories)[2].performClick()
        val open = started(map)
        // Unit 21 is the summary opened from that row.
        opens<UnitSummaryActivity>(open, "unitId" to 21)
        val summary = launch<UnitSummaryActivity>(open)
        until { pass(10); summary.findViewById<View>(R.id.clPlayerControl).isEnabled }
        // Real sleep, because the watched time the summary reports is checked against at least 2
        // more than 120.
        Thread.sleep(2200)
        summary.onBackPressed()
        val leave = ShadowDialog.getLatestDialog()
        assertEquals("还没有完成该环节，确认要离开吗？", text(leave, R.id.tvContent))
        // tvSure here stays on the screen, and tvCancel leaves, which marks the summary status 2.
        leave.tap(R.id.tvSure)
        assertFalse(summary.isFinishing)
        summary.onBackPressed()
        ShadowDialog.getLatestDialog().tap(R.id.tvCancel)
        until { summaryStatus(21) == 2 }
        assertTrue(summary.isFinishing)
        assertTrue(get("growth/getReadGrowth?cureType=1").asJsonObject["readDuration"].asInt - 120 >= 2)
        // Another member with 201 and 202 finished reopens the same summary intent.
        login("13900000817", vip = true, 201, 202)
        val nextScreen = Robolectric.buildActivity(UnitSummaryActivity::class.java, open).setup()
        val next = nextScreen.get()
        until { pass(10); next.findViewById<View>(R.id.clPlayerControl).isEnabled }
        val video = (next.findViewById<View>(R.id.videoView) as PlayerView).player!!
        // Pausing and resuming the activity stops and restarts the video.
        nextScreen.pause()
        assertFalse(video.playWhenReady)
        nextScreen.resume()
        assertTrue(video.playWhenReady)
        // Tapping the video shows the controls. After a pause they hide within 3 s and the video
        // stays stopped.
        next.tap(R.id.clPlayerControl)
        val controls = next.findViewById<View>(R.id.groupPlayControl)
        assertTrue(controls.isShown)
        next.tap(R.id.ivControlPause)
        pass(3100)
        assertFalse(controls.isShown || (next.findViewById<View>(R.id.videoView) as PlayerView).player!!.playWhenReady)
        // The challenge button opens the knowledge challenge, and the summary status becomes 2.
        next.tap(R.id.ivGotoChallenge)
        opens<KnowledgeChallengeActivity>(started(next))
        until { summaryStatus(21) == 2 }
    }

    @Test
    fun storyLinksOfQuestionsAndEggsReopenTheStory() {
        login("13900000808", vip = true, 101, 102, 103, 104)
        val challenge = launch<ChallengeActivity>()
        val hint = challenge.findViewById<TextView>(R.id.tvNewTopicText)
        until { hint.isShown && "<<" in hint.text }
        // The hint names a story between << and >>, and its single span opens that story's guide
        // question.
        val title = hint.text.toString().substringAfter("<<").substringBefore(">>")
        (hint.text as Spanned).getSpans(0, hint.text.length, ClickableSpan::class.java).single().onClick(hint)
        val fromChallenge = launch<GuideAnswerActivity>(started(challenge))
        until { "猜一猜，《$title》里会发生什么？" in screenTexts(fromChallenge) }
        val answers = """[{"questionId":10150,"answer":"河里的鱼","answerResult":0}]"""
        // A challenge with one wrong answer is posted. Its report row's info icon, and the
        // treasury egg's story title, each reopen story 101's guide.
        val id = post("record/reportChallenge", """{"articleCount":1,"duration":30,"totalCount":1,"rightCount":0,"questionAnswerDetailList":$answers}""").asInt
        val report = launch<ChallengeReportActivity>(Intent().putExtra("challengeDetailId", id))
        until { rows(report, R.id.rvList).size == 1 }
        rows(report, R.id.rvList)[0].tap(R.id.ivInfo)
        opens<GuideAnswerActivity>(started(report), "aid" to 101)
        val egg = launch<TreasuryDetailActivity>(Intent().putExtra("eggId", 1))
        until { text(egg, R.id.tvRight) == "仓颉造字" }
        egg.tap(R.id.tvRight)
        opens<GuideAnswerActivity>(started(egg), "aid" to 101)
    }

    private inline fun <reified T : Activity> launch(intent: Intent = Intent()) = Robolectric.buildActivity(T::class.java, intent).setup().get()
    /**
     * The class name is compared along with each named extra; a missing extra reads as 0.
     */
    private inline fun <reified T : Activity> opens(i: Intent, vararg extras: Pair<String, Int>) =
        assertEquals(listOf(T::class.java.name) + extras, listOf(i.component!!.className) + extras.map { it.first to i.getIntExtra(it.first, 0) })
    private fun until(done: () -> Boolean) = waitUntil(30, done)
    /**
     * Robolectric removes the intent from its queue, so each call returns the next one, or null
     * when nothing was started.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick()
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    private fun View.shows(id: Int) = findViewById<View>(id).isShown

    private fun review(id: Int, aid: Int = 101, question: String = "仓颉是看到什么想到造字的？"): GuideAnswerActivity {
        // page_type 2 with readDuration 90 opens the guide screen as the review quiz. The helper
        // waits for the question and all three options.
        val intent = Intent().putExtra("aid", aid).putExtra("readDetailId", id).putExtra("readDuration", 90).putExtra("page_type", 2)
        val quiz = launch<GuideAnswerActivity>(intent)
        until { question in screenTexts(quiz) && rows(quiz, R.id.rvOptions).size == 3 }
        return quiz
    }

    private fun playing() = ExoPlayerManager.exoPlayer!!.currentMediaItem!!.playbackProperties!!.uri.toString()

    /**
     * Only dialogs still showing, out of all that were ever shown.
     */
    private fun showing() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The end of a sound, which Robolectric's ExoPlayer never reaches. */
    private fun soundEnds() = ExoPlayerManager.onCompletionCallback!!.invoke()

    /**
     * Level two's unit list; first throws if the unit is absent.
     */
    private fun summaryStatus(unitId: Int) = get("navigation/unit-list?levelId=2").asJsonArray
        .map { it.asJsonObject }.first { it["unitId"].asInt == unitId }["summaryReadStatus"].asInt

    /** A stored login as the login screen leaves it; [vip]: a month paid through the billing stand-in; [read]: stories finished. */
    private fun login(phone: String, vip: Boolean = false, vararg read: Int): User {
        token = signIn(phone, user = false)
        // Creates a membership order and marks it paid on the server.
        if (vip) server.payOrder(post("payment/createOrder", """{"goodsId":"2","payType":"3"}""").asJsonObject["userOrderNo"].asString)
        // Each listed story is opened and then completed with 60 s and no errors.
        for (aid in read) {
            val id = post("record/reportRead", """{"aid":"$aid"}""").asInt
            post("record/reportRead", """{"aid":"$aid","readDetailId":$id,"duration":60,"errorCount":[]}""")
        }
        val user = Gson().fromJson(get("user/getUserDetail"), User::class.java)
        SPUtils.putUserBean(user)
        return user
    }

    private fun get(path: String) = call(path, null)
    private fun post(path: String, body: String) = call(path, body)

    /** [api] as the stored user, asserting code 0; returns the reply's data. */
    private fun call(path: String, body: String?): JsonElement =
        api(path, body, token).also { assertEquals(it.toString(), 0, it["code"].asInt) }["data"]

    /**
     * ViewPager2's first child is its internal RecyclerView. The page must already be bound, or !!
     * throws.
     */
    private fun options(quiz: GuideAnswerActivity, page: Int) =
        rows((quiz.viewPage2.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(page)!!.itemView, R.id.rvOptions)

    private fun rows(a: Activity, id: Int) = rows(a.window.decorView, id)
    /**
     * Returns only rows that have a bound holder, so off-screen items are left out. A missing
     * RecyclerView or adapter gives an empty list.
     */
    private fun rows(root: View, id: Int): List<View> {
        val rv = root.findViewById<RecyclerView>(id) ?: return emptyList()
        return (0 until (rv.adapter?.itemCount ?: 0)).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /**
     * Drawables loaded from the same resource share a constant state, so this shows which dot
     * image is set.
     */
    private fun dot(a: Activity, id: Int, res: Int) =
        a.findViewById<View>(id).background.constantState == ContextCompat.getDrawable(a, res)!!.constantState

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()
}
