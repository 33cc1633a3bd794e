/*
 * Holds stateless helpers for the home module. They produce current date strings, turn second
 * counts into text, put drawables and image spans on a TextView, snapshot a NestedScrollView into
 * a Bitmap and parse JSON while tolerating null. They also configure and start an APK download,
 * test for punctuation, format percentages and play times, and hook the end of a SeekBar drag. The
 * object has no fields, so each helper works only from its arguments, resources and the system
 * clock.
 */
package com.lorrarex.home.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.azhon.appupdate.manager.DownloadManager
import com.azhon.appupdate.util.ApkUtil
import com.lorrarex.common.utils.ZKGsonUtils
import com.lorrarex.home.R
import com.lorrarex.home.bean.UpdateInfo
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

object CommonUtils {
    /**
     * 获取阅读时间
     */
    fun getReadTime():String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())

    /**
     * 获取日期
     */
    fun getCurrentDate():String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    /**
     * 转换秒为分钟
     */
    fun secondsToMinutes(seconds: Long): Long = ceil(seconds / 60.0).toLong()

    /**
     * 秒数转时分秒
     */
    fun formatSeconds(totalSeconds: Long): String {
        // There is no hour unit here, so the minute count can pass 59. For example, 3700 gives "61
        // 分 40 秒", and 0 gives "0 秒".
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return when {
            minutes > 0 && seconds > 0 -> "$minutes 分 $seconds 秒"
            minutes > 0 -> "$minutes 分"
            else -> "$seconds 秒"
        }
    }

    /**
     * 秒数转时分秒
     */
    fun formatSecondsTwo(totalSeconds: Long): String {
        // Same split as formatSeconds, but with ' and '' marks. For example, 125 gives "2 ' 5 ''".
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return when {
            minutes > 0 && seconds > 0 -> "$minutes ' $seconds ''"
            minutes > 0 -> "$minutes '"
            else -> "$seconds ''"
        }
    }

    /**
     * 秒数转时分秒
     */
    fun formatSecondsToHourMinuteSecond(seconds: Long): String {
        // Zero parts are dropped, even a zero minute between hours and seconds. For example, 3605
        // gives "1时5秒", 3660 gives "1时1分" and 0 gives "0秒".
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val remainingSeconds = seconds % 60

        return when {
            hours > 0 && minutes > 0 && remainingSeconds > 0 -> "$hours" + "时" + "$minutes" + "分" + "$remainingSeconds" + "秒"
            hours > 0 && minutes > 0 -> "$hours" + "时" + "$minutes" + "分"
            hours > 0 && remainingSeconds > 0 -> "$hours" + "时" + "$remainingSeconds" + "秒"
            hours > 0 -> "$hours" + "时"
            minutes > 0 && remainingSeconds > 0 -> "$minutes" + "分" + "$remainingSeconds" + "秒"
            minutes > 0 -> "$minutes" + "分"
            else -> "$remainingSeconds" + "秒"
        }
    }

    /**
     * 设置左侧图片
     */
    fun setLeftDrawable(textView: TextView, drawableResId: Int) {
        val drawable = ContextCompat.getDrawable(textView.context, drawableResId)
        // The intrinsic-bounds variant sizes the drawable from its own dimensions, so no setBounds
        // call is needed.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * 设置右侧图片
     */
    fun TextView.setRightDrawable(drawableResId: Int) {
        val drawable = ContextCompat.getDrawable(context, drawableResId)
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    /**
     * 设置右侧图片
     */
    fun addImageToTextViewRight(textView: TextView, text: String, drawableResId: Int) {
        // The trailing space keeps the image apart from the text.
        val spannableStringBuilder = SpannableStringBuilder("$text ")
        val drawable =
            BitmapDrawable(
                textView.resources,
                BitmapFactory.decodeResource(textView.resources, drawableResId)
            )
        // ImageSpan draws with the drawable's bounds, so they are set to the bitmap's intrinsic
        // size.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
        val start = spannableStringBuilder.length
        spannableStringBuilder.append("  ")
        // Only the first of the two appended spaces, from start to start + 1, is replaced by the
        // image.
        spannableStringBuilder.setSpan(imageSpan, start, start + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        textView.text = spannableStringBuilder
    }

    fun getShareBitmap(scrollView: NestedScrollView): Bitmap {
        var h = 0
        val bitmap: Bitmap
        // 获取ScrollView实际高度
        for (i in 0 until scrollView.childCount) {
            // Child heights are summed to get the full content height rather than just the visible
            // viewport.
            h += scrollView.getChildAt(i).height
        }
        // 创建对应大小的bitmap
        bitmap = Bitmap.createBitmap(scrollView.width, h, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        // RGB_565 has no alpha channel, so a plain colour background is painted first. Any other
        // kind of background is not painted by this step.
        val drawable = scrollView.background
        if (drawable is ColorDrawable) {
            canvas.drawColor(drawable.color)
        }
        scrollView.draw(canvas)
        return bitmap
    }

    /**
     *  json转对象，json为空或解析失败时返回null
     * @param T 对象
     */
    inline fun <reified T> String?.fromJson(): T? = if (isNullOrBlank()) null else try {
        // Any parse failure yields null instead of an exception. Because T is reified, its class
        // is known at runtime.
        ZKGsonUtils.getGsonInstance().fromJson(this, T::class.java)
    } catch (e: Exception) {
        null
    }

    /**
     * 开始升级
     */
    fun startUpdate(mActivity: Activity, updateInfo: UpdateInfo) {
        // These settings only describe the download. Nothing starts until build() and download()
        // are called at the end.
        val builder: DownloadManager.Builder = DownloadManager.Builder(mActivity).apply {
            apkUrl(updateInfo.updateAppUrl) //下载地址
            apkName("${mActivity.resources.getString(R.string.app_name)}v${updateInfo.appVersion}.apk")//更新文件名
            smallIcon(R.mipmap.app_logo)//下载进度中的icon图标
            showNewerToast(true)//最新版本提示
            apkVersionCode(updateInfo.versionCode)//版本号
            apkVersionName(updateInfo.appVersion)//版本名
            apkDescription(updateInfo.updateInfo)//更新说明
            enableLog(true)//日志
            jumpInstallPage(true)//安装应用
            dialogButtonTextColor(Color.WHITE)//文字色
            showNotification(true)//显示通知栏进度条
            showBgdToast(true)
            dialogProgressBarColor(ContextCompat.getColor(mActivity, R.color.app_update_progress))
            forcedUpgrade(isForcedUpgrade(mActivity, updateInfo))
        }

        // build() may return null, and in that case no download is started.
        builder.build()?.download()
    }

    /**
     * 是否是强制版本
     */
    private fun isForcedUpgrade(context: Context, updateInfo: UpdateInfo): Boolean {
        // The update is forced if the server flag equals 1 or the installed version code is below
        // minAppVersion. For example, installed version 40 with a minimum of 42 forces it even
        // when forceUpdate is 0.
        return updateInfo.forceUpdate == 1 || ApkUtil.getVersionCode(context) < updateInfo.minAppVersion
    }

    /**
     * 根据文字类型判断当前文字是否为标点符号
     */
    fun isPunctuation(char: String): Boolean {
        // Only one-character strings can match, so "" and "ab" return false. CONTROL is in the set
        // as well, so a newline or tab returns true.
        if (char.length != 1) return false
        return setOf(
            Character.CONNECTOR_PUNCTUATION,
            Character.DASH_PUNCTUATION,
            Character.START_PUNCTUATION,
            Character.END_PUNCTUATION,
            Character.INITIAL_QUOTE_PUNCTUATION,
            Character.FINAL_QUOTE_PUNCTUATION,
            Character.OTHER_PUNCTUATION,
            Character.CONTROL
        ).map { it.toInt() }.toSet().contains(Character.getType(char[0]))
    }

    fun toPercent(value: Double): String {
        // Going through toString keeps the decimal digits as shown instead of the double's binary
        // expansion. HALF_UP then rounds, so 0.125 becomes 12.5 and then "13%".
        val multipliedValue = BigDecimal((value * 100).toString())
            .setScale(0, RoundingMode.HALF_UP)
            .toString()
        return "$multipliedValue%"
    }

    /**
     * 将秒数转换为分:秒格式
     */
    fun formatPlayTime(timeInSeconds: Int): String {
        // Minutes are not capped at 59, so 3725 gives "62:05".
        val minutes = timeInSeconds / 60
        val seconds = timeInSeconds % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * seekBar滑动结束监听
     */
    fun setOnStopTrackingListener(seekBar: SeekBar, onStopTracking: (seekBar: SeekBar, progress: Int) -> Unit) {
        // This replaces any listener already set on the seekBar, and only the end of a touch drag
        // reaches the callback.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Progress is read when the touch ends. Changes made from code do not fire the
                // callback.
                seekBar?.let { onStopTracking(it, it.progress) }
            }

        })
    }
}
