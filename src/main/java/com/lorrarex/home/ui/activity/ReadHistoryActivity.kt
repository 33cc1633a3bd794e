/*
 * Loads a three-step chain of levels, units and articles and shows them in two lists. initData
 * asks for the levels. The level observer picks a level and asks for its units, the unit observer
 * picks a unit and asks for its articles, and the article observer fills the story list, adds an
 * optional summary row and scrolls it. The fields levelList, unitList, articleList,
 * currentLevelIndex and currentUnitIndex are shared by the observers, the row-binding callbacks
 * and the click handlers, so each index must be set before the response that depends on it
 * arrives. firstOpen lets the user's cached level and unit win only on the first pass, and
 * onResume refreshes the selected unit and its articles when returning to this screen.
 */
package com.lorrarex.home.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.bindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.common.utils.gone
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.visible
import com.lorrarex.core.http.httpbase.HttpResultState
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.ArticleLeveBean
import com.lorrarex.home.bean.SaveReadInfo
import com.lorrarex.home.bean.UnitLeveBean
import com.lorrarex.home.bean.chapterLevelBean
import com.lorrarex.home.databinding.ActivityReadHistoryBinding
import com.lorrarex.home.databinding.ItemHChapterBinding
import com.lorrarex.home.databinding.ItemStoryBinding
import com.lorrarex.home.ui.dialog.CommonDialog
import com.lorrarex.home.ui.dialog.ShowLockTipDialog
import com.lorrarex.home.ui.viewmodel.HomeViewModel

/**
 * 阅读历史页面（标准MVVM模式）
 * - 使用ZKBaseActivity框架
 * - 通过ViewModel获取数据
 */
class ReadHistoryActivity : ZKBaseActivity<ActivityReadHistoryBinding, HomeViewModel>() {

    // ===================== 数据 =====================

    /** 等级列表 */
    private val levelList = mutableListOf<chapterLevelBean>()

    /** 当前等级索引 */
    private var currentLevelIndex = 0

    /** 单元列表 */
    private val unitList = mutableListOf<UnitLeveBean>()

    /** 当前单元索引 */
    private var currentUnitIndex = 0

    /** 文章列表 */
    private val articleList = mutableListOf<ArticleLeveBean>()

    /** 上一次阅读信息 */
    private var lastSaveReadInfo: SaveReadInfo? = null

    /** 是否是第一次进入 */
    private var firstOpen = true


    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_read_history
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    /**
     * Both adapters are set up before the first request so the observers always have a list to
     * assign models to. The loading dialog opened here is closed later by an observer, on article
     * success, on any error or when a list comes back empty.
     */
    override fun initData() {
        setupViews()
        setupObservers()
        showDialog()
        // 获取等级列表
        viewModel.getChapterList()
    }

    /**
     * 设置生命周期观察者
     */
    private fun setupObservers() {
        // 监听等级列表
        viewModel.chapterListData.observe(this) { result ->
            when (result) {
                is HttpResultState.Success -> {
                    // A null payload is ignored, so the previous levels and screen stay as they
                    // were.
                    val allLevels = result.data
                    if (allLevels != null) {
                        levelList.clear()
                        levelList.addAll(allLevels)

                        if (levelList.isNotEmpty()) {
                            // 尝试从用户缓存中选择默认等级
                            val user = SPUtils.getUserBean()
                            // Starts at the first level. On first open, a nonzero cached levelId
                            // picks the matching level instead. indexOfFirst gives -1 when no
                            // level matches, and coerceAtLeast turns that into 0. For example,
                            // levelId 5 found at index 3 gives 3, and an absent levelId gives 0.
                            var targetIndex = 0
                            // firstOpen is cleared in the unit observer, not here, so the cached
                            // unit can still be applied to the units of this first level.
                            if (user != null && firstOpen) {
                                if (user.levelId != 0) {
                                    targetIndex = levelList.indexOfFirst { it.levelId == user.levelId }
                                        .coerceAtLeast(0)
                                }
                            }
                            // onLevelSelected sets the index, title and indicator and requests the
                            // level's units. The next two lines set the title and indicator again
                            // for the same index.
                            onLevelSelected(targetIndex)
                            binding.hChapterTitle.text = levelList[targetIndex].levelName
                            updateIndicator()
                        } else {
                            Log.d("ReadHistory", "levelList is empty")
                            // With no level there is no unit request, so the loading chain ends
                            // here.
                            dismissDialog()
                        }

                        // 刷新单元列表
                        binding.rvHChapters.models = unitList
                    }
                }

                is HttpResultState.Error -> {
                    Log.e("ReadHistory", "levelListData error: ${result.error.message}")
                    // Any failure ends the load chain, so the dialog is closed before the toast is
                    // shown.
                    dismissDialog()
                    Toast.makeText(
                        this,
                        "获取章节列表失败",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                else -> {
                    // 等待其他状态（如加载中）
                }
            }
        }

        // 监听单元列表数据
        viewModel.unitListData.observe(this) { result ->
            when (result) {
                is HttpResultState.Success -> {
                    val data = result.data
                    if (data != null) {
                        unitList.clear()
                        // Units are kept in ascending sort order. currentUnitIndex and the adapter
                        // positions of unit rows all refer to this sorted order.
                        unitList.addAll(data.sortedBy { it.sort })
                        if (unitList.isNotEmpty()) {
                            // 尝试从用户缓存中选择默认单元
                            val user = SPUtils.getUserBean()
                            var targetIndex = 0
                            if (user != null && firstOpen) {
                                // After the first unit response, later unit loads (for example
                                // after prev or next) always start at the first unit.
                                firstOpen = false
                                if (user.unitId != 0) {
                                    // coerceAtLeast(0) falls back to the first unit when the
                                    // cached unitId is absent, as the level observer does.
                                    targetIndex = unitList.indexOfFirst { it.unitId == user.unitId }
                                        .coerceAtLeast(0)
                                }
                            }
                            // This requests the unit's articles, and the dialog stays open until
                            // that response arrives.
                            onUnitSelected(targetIndex)
                        } else {
                            Log.d(" ", "unitList is empty")
                            // No article request follows, so the loading dialog ends here.
                            dismissDialog()
                            // 清空当前单元索引和文章列表
                            currentUnitIndex = 0
                            articleList.clear()
                            // Showing the cleared list removes the previous unit's stories from
                            // the screen.
                            binding.rvStories.models = articleList
                        }

                        // Reassigning the models rebinds every unit row, so the selection state
                        // drawn from currentUnitIndex is current.
                        binding.rvHChapters.models = unitList
                    }
                }

                is HttpResultState.Error -> {
                    Log.e("ReadHistory1", "unitsData error: ${result.error.message}")
                    dismissDialog()
                    Toast.makeText(
                        this,
                        "获取单元列表失败",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                else -> {
                    // 等待其他状态（如加载中）
                }
            }
        }

        // 监听文章列表数据
        viewModel.articleListData.observe(this) { result ->
            when (result) {
                is HttpResultState.Success -> {
                    // The last-read info is read from a top-level value on every article success,
                    // so rows bound after this can mark the article the user last read.
                    lastSaveReadInfo = com.lorrarex.home.bean.lastSaveReadInfo
                    Log.d("TAG", "setupObservers: $lastSaveReadInfo")
                    // The dialog is dismissed before the null check, so a null payload still
                    // closes it.
                    dismissDialog()

                    val data = result.data
                    if (data != null) {
                        articleList.clear()
                        articleList.addAll(data)
                        // addSummaryVideoItem assigns the shown models itself, from a copy of
                        // articleList plus the optional summary row. articleList itself never
                        // holds that row.
                        addSummaryVideoItem()
                        // The scroll uses indices into articleList. These match the shown rows
                        // because the summary row can only sit after the last article.
                        scrollToLatestUnlockedArticle(articleList)
                    }
                }

                is HttpResultState.Error -> {
                    dismissDialog()
                    Log.e("ReadHistory1", "articlesData error: ${result.error.message}")
                    Toast.makeText(
                        this,
                        "获取文章列表失败",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                else -> {
                    // 等待其他状态（如加载中）
                }
            }
        }
    }

    /**
     * 设置视图
     */
    private fun setupViews() {
        // 设置单元列表
        binding.rvHChapters.linear().setup {
            // 设置单元布局
            addType<UnitLeveBean>(R.layout.item_h_chapter)
            // Binding reads currentUnitIndex, so a selection change shows only after
            // notifyDataSetChanged or new models.
            onBind {
                setUnitData(this)
            }
        }

        // 设置文章列表
        binding.rvStories.linear().setup {
            // 设置文章布局
            addType<ArticleLeveBean>(R.layout.item_story)
            onBind {
                setArticleData(this)
            }
        }

        // 返回按钮
        binding.btnBack.setOnClickListener {
            finish()
        }

        // 上一章按钮
        binding.btnPrev.setOnClickListener {
            // The bounds checks for prev and next are in the handlers, so these buttons only step
            // one level within range.
            onPrevClicked()
        }

        // 下一章按钮
        binding.btnNext.setOnClickListener {
            onNextClicked()
        }
    }

    /**
     * 设置单元数据
     */
    private fun setUnitData(holder: BindingAdapter.BindingViewHolder) {
        val data = holder.getModel<UnitLeveBean>()
        val binding = holder.getBinding<ItemHChapterBinding>()

        // 设置选中状态
        binding.root.isSelected = holder.adapterPosition == currentUnitIndex
        // 设置点击事件
        binding.root.setOnClickListener {
            // adapterPosition is read at click time, so it matches the row's current place.
            // NO_POSITION (-1) is rejected by the range check in onUnitSelected.
            onUnitSelected(holder.adapterPosition)
        }
        // 设置单元名称
        binding.tvTitle.text = data.unitName
        // The lock icon is hidden only for statuses 1 and 2. Status 0 (STATUS_LOCKED) and any
        // unknown value show it.
        when (data.readStatus) {
            STATUS_LOCKED -> {
                binding.ivLock.visibility = View.VISIBLE
            }

            STATUS_COMPLETED,
            STATUS_IN_PROGRESS -> {
                binding.ivLock.visibility = View.GONE
            }

            else -> {
                binding.ivLock.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 设置文章数据
     */
    private fun setArticleData(holder: BindingAdapter.BindingViewHolder) {
        val data = holder.getModel<ArticleLeveBean>()
        val binding = holder.getBinding<ItemStoryBinding>()
        // id -1 marks the summary row that addSummaryVideoItem builds. Its click skips the
        // membership and lock checks used by real articles.
        if (data.id == -1L) {
            // 这是一个总结视频项
            binding.root.singleClick {
                // 获取当前单元的总结视频信息
                val currentUnit = unitList.getOrNull(currentUnitIndex)
                // Only a unit whose summaryReadStatus is not locked opens the summary. A tap on a
                // locked summary does nothing.
                if (currentUnit != null && currentUnit.summaryReadStatus != STATUS_LOCKED) {
                    // 跳转到 UnitSummaryActivity
                    val intent = Intent(this, UnitSummaryActivity::class.java)
                    intent.putExtra("unitId", currentUnit.unitId) // 传递单元ID
                    // A null video link is sent as an empty string, so the extra is always a
                    // non-null String.
                    intent.putExtra(
                        "summaryVideo",
                        currentUnit.summaryVideo ?: ""
                    ) // 传递总结视频链接
                    startActivity(intent)
                }
            }

        } else {
            // 设置点击事件
            binding.root.singleClick {
                // readPermission 0 and 2 open the membership dialog with a not-a-member message
                // and an expired-membership message. Any other value goes on to the lock check.
                when (data.readPermission) {
                    0 -> {
                        showMembershipDialog("你还不是会员\n若想继续阅读，请前往开通哦~")
                    }

                    2 -> {
                        showMembershipDialog("你的适趣大历史VIP已经到期了啦！\n若想继续历史探索，请前往续费哦~")
                    }

                    else -> {
                        when (data.readStatus) {
                            // A locked article shows the lock tip instead of opening.
                            STATUS_LOCKED -> {
                                ShowLockTipDialog(holder.context).show()
                            }

                            else -> {
                                onArticleSelected(data)
                            }
                        }
                    }
                }
            }
        }
        // The last-read marker shows when the saved aid, widened to Long, equals this row's id.
        // Null info means no marker.
        val isShow = lastSaveReadInfo?.let { it.aid.toLong() == data.id } ?: false
        // 设置标题
        binding.tvTitle.text = data.title
        // 设置状态
        when (data.readStatus) {
            // For a completed article the title is white and the lock icon is INVISIBLE, which
            // keeps its space so titles line up across rows.
            STATUS_COMPLETED -> {
                binding.clContent.setBackgroundResource(R.drawable.bg_story)
                binding.tvTitle.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        android.R.color.white
                    )
                )
                binding.ivLock.visibility = View.INVISIBLE
            }

            STATUS_IN_PROGRESS -> {
                binding.clContent.setBackgroundResource(R.drawable.bg_story)
                // For an in-progress item, only the summary row gets a white title. Real articles
                // stay gray like locked ones.
                if (data.id == -1L) {
                    binding.tvTitle.setTextColor(
                        ContextCompat.getColor(
                            binding.root.context,
                            android.R.color.white
                        )
                    )
                } else {
                    binding.tvTitle.setTextColor(
                        ContextCompat.getColor(
                            binding.root.context,
                            android.R.color.darker_gray
                        )
                    )
                }
                binding.ivLock.visibility = View.INVISIBLE
            }

            else -> {
                binding.clContent.setBackgroundResource(R.drawable.bg_story)
                binding.tvTitle.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        android.R.color.darker_gray
                    )
                )
                // Any status other than 1 or 2, including locked, shows the lock icon.
                binding.ivLock.visibility = View.VISIBLE
            }
        }
        // Rows are recycled, so each bind first resets the last-read tag to its default colors.
        // Only highlighted rows then switch it to the other colors.
        setLastReadTagHighlight(binding)
        // isHighlight 1 overrides the status styling above: a different background, an unlocked
        // title color and the other tag colors.
        if (data.isHighlight == 1) {
            binding.clContent.setBackgroundResource(R.drawable.bg_story_normal)
            binding.tvTitle.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    R.color.story_unlocked_text_color
                )
            )
            closeLastReadTagHighlight(binding)
        }
        // Visibility is set in both branches because a recycled row may still show the marker from
        // its last article.
        if (isShow) {
            binding.lyLastRead.visible()
        } else {
            binding.lyLastRead.gone()
        }
        val isNew = data.isNew == 1
        // The new badge is set every bind for the same recycling reason, and only isNew == 1 shows
        // it.
        binding.ivNew.visibility = if (isNew) View.VISIBLE else View.GONE
    }

    /**
     * Colors the tag's start text, icon tint and end text with one color resource, so the
     * last-read tag reads as one unit.
     */
    private fun setLastReadTagHighlight(binding: ItemStoryBinding) {
        binding.tvLastReadStart.setTextColor(
            ContextCompat.getColor(
                binding.root.context,
                R.color.color_FACF86
            )
        )
        binding.ivLastReadTag.imageTintList =
            ContextCompat.getColorStateList(binding.root.context, R.color.color_FACF86)
        binding.tvLastReadEnd.setTextColor(
            ContextCompat.getColor(
                binding.root.context,
                R.color.color_FACF86
            )
        )
    }

    /**
     * Same three views as setLastReadTagHighlight but with the other color resource. It is used
     * only on rows with isHighlight 1.
     */
    private fun closeLastReadTagHighlight(binding: ItemStoryBinding) {
        binding.tvLastReadStart.setTextColor(
            ContextCompat.getColor(
                binding.root.context,
                R.color.color_806D54
            )
        )
        binding.ivLastReadTag.imageTintList =
            ContextCompat.getColorStateList(binding.root.context, R.color.color_806D54)
        binding.tvLastReadEnd.setTextColor(
            ContextCompat.getColor(
                binding.root.context,
                R.color.color_806D54
            )
        )
    }

    /**
     * 等级选择事件
     */
    private fun onLevelSelected(position: Int) {
        // The position is not checked here. Callers keep it in range: the observer uses a found or
        // zero index on a non-empty list, and the prev and next handlers check both ends.
        currentLevelIndex = position
        // The unit list still holds the old level's units until the new response replaces them,
        // even though currentUnitIndex is reset to 0 below.
        val selectedLevel = levelList[position]

        // 更新等级标题
        binding.hChapterTitle.text = selectedLevel.levelName

        // 重置单元索引
        currentUnitIndex = 0

        // 加载单元列表
        viewModel.getUnitList(selectedLevel.levelId)

        // 更新指示器
        updateIndicator()
    }


    /**
     * 单元选择事件
     */
    private fun onUnitSelected(position: Int) {
        // 添加安全检查：确保unitList不为空且position有效
        if (unitList.isEmpty() || position < 0 || position >= unitList.size) {
            // This catches -1 from a recycled row and indexes left stale by a shorter new list.
            Log.e("ReadHistory1", "Invalid unit position: $position, unitList size: ${unitList.size}")
            return
        }

        // 更新选中状态
        currentUnitIndex = position
        // A full refresh redraws both the previously selected row and the newly selected one.
        binding.rvHChapters.bindingAdapter?.notifyDataSetChanged()

        // 获取选中的单元信息
        val selectedUnit = unitList[position]

        // 加载文章列表
        viewModel.getArticleList(selectedUnit.unitId)
    }

    /**
     * 添加总结视频项到文章列表
     */
    private fun addSummaryVideoItem() {
        // 确保unitList不为空且currentUnitIndex有效
        if (unitList.isEmpty() || currentUnitIndex < 0 || currentUnitIndex >= unitList.size) {
            // Without a valid current unit, the plain articles are shown with no summary row.
            binding.rvStories.models = articleList
            return
        }

        val currentUnit = unitList[currentUnitIndex]
        // The summary row is added to a copy, so articleList keeps only server articles for
        // scrolling and later clears.
        val updatedArticleList = articleList.toMutableList()

        // 检查当前单元是否有总结视频
        // summaryVideo字段可能为null
        if (!currentUnit.summaryVideo.isNullOrEmpty()) {
            // 创建总结视频项
            val summaryVideoItem = ArticleLeveBean(
                id = -1L, // 特殊ID标识总结视频
                title = "田博士总结", // 总结视频标题
                readStatus = currentUnit.summaryReadStatus // 阅读状态与单元状态保持一致
            )

            // 添加到文章列表末尾
            updatedArticleList.add(summaryVideoItem)
        }


        // The summary row goes last. For example, 5 articles plus a summary give 6 rows, with the
        // summary at index 5.
        binding.rvStories.models = updatedArticleList
        // Unit rows are refreshed as well, so their selection state matches the unit whose
        // articles are now shown.
        binding.rvHChapters.bindingAdapter?.notifyDataSetChanged()
    }

    /**
     * 文章选择事件
     */
    private fun onArticleSelected(article: ArticleLeveBean) {

        // When no reading is saved, or it belongs to another article, the article is opened from
        // the start, with its Long id narrowed to Int for the extra.
        if (lastSaveReadInfo == null || lastSaveReadInfo?.aid?.toLong() != article.id) {
            val intent = Intent(this, GuideAnswerActivity::class.java)
            intent.putExtra("aid", article.id.toInt())
            startActivity(intent)
        } else {
            // A saved reading resumes at its stage: 1 opens the guide page, 2 opens the read
            // detail and 3 opens the review page. A null or any other value opens nothing, and
            // none of these intents carries an article id.
            when (lastSaveReadInfo?.readProgress) {
                1 -> {
                    val intent = Intent(this, GuideAnswerActivity::class.java)
                    intent.putExtra("page_type", GuideAnswerActivity.PAGE_TYPE_GUIDE)
                    startActivity(intent)
                }

                2 -> {
                    val intent = Intent(this, ReadDetailActivity::class.java)
                    startActivity(intent)
                }

                3 -> {
                    val intent = Intent(this, GuideAnswerActivity::class.java)
                    intent.putExtra("page_type", GuideAnswerActivity.PAGE_TYPE_REVIEW)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onResume() {
        // On the first resume unitList is still empty, so the refresh below runs only after a unit
        // has been selected.
        super.onResume()
        if (unitList.isNotEmpty() && currentUnitIndex >= 0 && currentUnitIndex < unitList.size) {
            val selectedLevel = levelList[currentLevelIndex]
            // The first lambda receives the fresh unit list. The second only reloads the current
            // unit's articles from the existing unitList.
            viewModel.getUnitList(selectedLevel.levelId, {
                runCatching {
                    val lastUnitBean = it.data
                    // The lists must be the same size for one index to refer to the same unit in
                    // both. The newer bean is swapped in when it is the same unit, so a status
                    // changed elsewhere shows. runCatching absorbs null data or index errors.
                    if (unitList.size == lastUnitBean.size) {
                        // For example, if both lists have 4 units and index 2 holds the same
                        // unitId in each, the newer bean at 2 replaces the old one.
                        if (unitList[currentUnitIndex].unitId == lastUnitBean[currentUnitIndex].unitId) {
                            unitList[currentUnitIndex] = lastUnitBean[currentUnitIndex]
                        }
                    }
                }
                // Articles are reloaded whether or not a bean was swapped in, so article statuses
                // changed elsewhere show too.
                if (currentUnitIndex >= 0 && currentUnitIndex < unitList.size) {
                    // 获取选中的单元信息
                    val selectedUnit = unitList[currentUnitIndex]
                    // 加载文章列表
                    viewModel.getArticleList(selectedUnit.unitId)
                }
                // Reassigning the models rebinds the unit rows, so a changed lock state of the
                // swapped unit is redrawn.
                binding.rvHChapters.models = unitList
            }, {
                val selectedUnit = unitList[currentUnitIndex]
                viewModel.getArticleList(selectedUnit.unitId)
            })

        }
    }

    /**
     * 上一章点击事件
     */
    private fun onPrevClicked() {
        // At the first level this does nothing.
        if (currentLevelIndex > 0) {
            onLevelSelected(currentLevelIndex - 1)
        }
    }

    /**
     * 下一章点击事件
     */
    private fun onNextClicked() {
        // At the last level this does nothing. For example, with 7 levels and index 6, next is
        // ignored.
        if (currentLevelIndex < levelList.size - 1) {
            onLevelSelected(currentLevelIndex + 1)
        }
    }

    /**
     * 更新指示器状态
     * 7个指示器，每个对应一个等级
     */
    private fun updateIndicator() {
        // There are exactly seven dots. A level index of 7 or more leaves every dot unselected.
        val indicators = listOf(
            binding.indicator1,
            binding.indicator2,
            binding.indicator3,
            binding.indicator4,
            binding.indicator5,
            binding.indicator6,
            binding.indicator7
        )

        // 重置所有指示器为 unselected 状态
        indicators.forEach { indicator ->
            indicator.setBackgroundResource(R.drawable.indicator_dot_normal)
        }

        // 设置当前等级对应的指示器为 selected 状态
        if (currentLevelIndex < indicators.size && currentLevelIndex >= 0) {
            // For example, currentLevelIndex 2 selects the third dot.
            indicators[currentLevelIndex].setBackgroundResource(R.drawable.indicator_dot_selected)
        }
    }

    /**
     * @param message 消息
     */
    private fun showMembershipDialog(message: String) {
        // Each button closes this screen: the first just finishes, and the second opens
        // PurchaseActivity and then finishes, so leaving the purchase screen does not return here.
        CommonDialog(
            this,
            message,
            "残忍退出",
            "立即开通",
            false,
            {
                finish()
            },
            {
                val intent = Intent(this, PurchaseActivity::class.java)
                startActivity(intent)
                finish()
            }
        ).show()
    }

    /**
     * 滚动到最新可阅读的文章
     * 查找条件：isHighlight=1 的文章中 id 最大的一条
     * 如果没有找到，则滚动到 readStatus=0 的文章中 id 最小的一条
     */
    private fun scrollToLatestUnlockedArticle(articles: List<ArticleLeveBean>) {
        // 查找 isHighlight=1 的最后一条文章（id最大）
        var targetArticle: ArticleLeveBean? = articles
            .filter { it.isHighlight == 1 }
            .maxByOrNull { it.id }

        // 如果没找到，则查找 readStatus=0 的第一条文章（id最小）
        if (targetArticle == null) {
            // With no highlighted article, the target falls back to the locked article with the
            // smallest id. For example, highlighted ids 3 and 7 give 7; with none highlighted,
            // locked ids 9 and 12 give 9.
            targetArticle = articles.filter { it.readStatus == STATUS_LOCKED }.minByOrNull { it.id }
        }

        // 找到目标文章的位置并滚动
        targetArticle?.let { article ->
            val position = articles.indexOf(article)
            // indexOf uses equals on the same list the target came from, so a found target always
            // has a valid position.
            if (position >= 0) {
                binding.rvStories.scrollToPosition(position)
            }
        }
    }

    /**
     * These status values are shared by a unit's readStatus, its summaryReadStatus and an
     * article's readStatus, and the summary row copies summaryReadStatus into its readStatus.
     */
    companion object {
        /** 未解锁状态 */
        const val STATUS_LOCKED = 0

        /** 学习中状态 */
        const val STATUS_IN_PROGRESS = 1

        /** 已完成状态 */
        const val STATUS_COMPLETED = 2
    }
}
