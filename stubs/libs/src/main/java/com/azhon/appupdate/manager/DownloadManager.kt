// A small stand-in for the AppUpdate library (com.azhon.appupdate), written for this app.
package com.azhon.appupdate.manager

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.azhon.appupdate.util.ApkUtil
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Offers a newer version in a dialog. On "升级" it downloads the APK on a background thread,
 * showing progress in the dialog when the upgrade is forced (the dialog then cannot be closed) and
 * in a notification when wanted, and then opens the system installer.
 */
class DownloadManager private constructor(private val options: Builder) {
    private val activity = options.activity
    private val notifications = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    class Builder(internal val activity: Activity) {
        internal var url = ""
        internal var fileName = "update.apk"
        internal var icon = android.R.drawable.stat_sys_download
        internal var newerToast = false
        internal var versionCode = Int.MAX_VALUE
        internal var versionName = ""
        internal var description = ""
        internal var log = false
        internal var install = true
        internal var buttonTextColor: Int? = null
        internal var notification = true
        internal var bgdToast = true
        internal var progressColor: Int? = null
        internal var forced = false

        fun apkUrl(apkUrl: String) = apply { url = apkUrl }
        fun apkName(apkName: String) = apply { fileName = apkName }
        fun smallIcon(smallIcon: Int) = apply { icon = smallIcon }
        fun showNewerToast(showNewerToast: Boolean) = apply { newerToast = showNewerToast }
        fun apkVersionCode(apkVersionCode: Int) = apply { versionCode = apkVersionCode }
        fun apkVersionName(apkVersionName: String) = apply { versionName = apkVersionName }
        fun apkDescription(apkDescription: String) = apply { description = apkDescription }
        fun enableLog(enable: Boolean) = apply { log = enable }
        fun jumpInstallPage(jumpInstallPage: Boolean) = apply { install = jumpInstallPage }
        fun dialogButtonTextColor(color: Int) = apply { buttonTextColor = color }
        fun showNotification(showNotification: Boolean) = apply { notification = showNotification }
        fun showBgdToast(showBgdToast: Boolean) = apply { bgdToast = showBgdToast }
        fun dialogProgressBarColor(color: Int) = apply { progressColor = color }
        fun forcedUpgrade(force: Boolean) = apply { forced = force }
        fun build() = DownloadManager(this)
    }

    fun download() {
        if (options.versionCode <= ApkUtil.getVersionCode(activity)) {
            if (options.newerToast) toast("当前已是最新版本")
            return
        }
        val bar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
            visibility = View.GONE
            options.progressColor?.let { progressTintList = ColorStateList.valueOf(it) }
        }
        // A plain platform AlertDialog with the title, description and buttons stands in for the
        // library's own styled update dialog, so only the button text colour and progress colour
        // options reach it.
        val dialog = AlertDialog.Builder(activity)
            .setTitle("发现新版本 ${options.versionName}")
            .setMessage(options.description)
            .setCancelable(!options.forced)
            .setPositiveButton("升级", null)
            .apply { if (!options.forced) setNegativeButton("取消", null) }
            .create()
        val padding = (24 * activity.resources.displayMetrics.density).toInt()
        dialog.setView(bar, padding, 0, padding, padding)
        dialog.show()
        val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        options.buttonTextColor?.let { button.setTextColor(it) }
        options.progressColor?.let { button.setBackgroundColor(it) }
        button.setOnClickListener {
            if (options.forced) {
                button.isEnabled = false
                bar.visibility = View.VISIBLE
            } else {
                dialog.dismiss()
                if (options.bgdToast) toast("正在后台下载新版本…")
            }
            start(bar, dialog)
        }
    }

    /**
     * Unlike the AppUpdate library, which downloads through its own service, this stub downloads
     * on a plain background thread that keeps a reference to the activity and reports progress
     * through runOnUiThread.
     */
    private fun start(bar: ProgressBar, dialog: AlertDialog) = thread {
        val file = File(activity.getExternalFilesDir(null) ?: activity.filesDir, options.fileName)
        try {
            log("downloading ${options.url} to $file")
            val connection = URL(options.url).openConnection() as HttpURLConnection
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IllegalStateException("HTTP ${connection.responseCode}")
            val total = connection.contentLengthLong
            var done = 0L
            var shown = -2
            connection.inputStream.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        val percent = if (total > 0) (done * 100 / total).toInt() else -1
                        if (percent != shown) activity.runOnUiThread { progress(bar, percent) }
                        shown = percent
                    }
                }
            }
            log("downloaded $done bytes")
            activity.runOnUiThread {
                notifications.cancel(NOTIFICATION_ID)
                dialog.dismiss()
                if (options.install) install(file)
            }
        } catch (e: Exception) {
            log("download failed: $e")
            activity.runOnUiThread {
                notifications.cancel(NOTIFICATION_ID)
                bar.visibility = View.GONE
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = true
                toast("下载失败，请稍后重试")
            }
        }
    }

    /** [percent] is -1 when the size is unknown. */
    private fun progress(bar: ProgressBar, percent: Int) {
        bar.isIndeterminate = percent < 0
        bar.progress = percent
        if (!options.notification) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifications.createNotificationChannel(NotificationChannel(CHANNEL, "应用更新", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(activity, CHANNEL)
            .setSmallIcon(options.icon)
            .setContentTitle(options.fileName)
            .setProgress(100, percent.coerceAtLeast(0), percent < 0)
            .setOngoing(true)
            .build()
        notifications.notify(NOTIFICATION_ID, notification)
    }

    private fun install(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            log("install failed: $e")
            toast("无法打开安装程序")
        }
    }

    private fun toast(text: String) = Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()

    private fun log(message: String) {
        if (options.log) Log.d("AppUpdate", message)
    }

    private companion object {
        const val CHANNEL = "appupdate"
        const val NOTIFICATION_ID = 1011
    }
}
