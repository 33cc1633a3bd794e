/*
 * Shows a dialog-styled screen that fetches a QR code and WeChat id for either an assistant or
 * customer service, depending on the stored user, and lets the user save that QR image to the
 * gallery. initData picks the branch, triggers the matching view model request and observes
 * viewModel.kefu, filling the QR view and the two fields on success. Tapping the add button hands
 * imageUrl to the first saveImageToGallery, which downloads it as a Bitmap with Glide and passes
 * it, named from the URL, to the second overload. That overload inserts a MediaStore row, writes
 * the JPEG into it and then publishes the entry.
 */
package com.lorrarex.home.ui.activity

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.imageloader.loadNormal
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.ZKToastUtils
import com.lorrarex.common.utils.toast
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.databinding.ActivityDialogAddTutorBinding
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import java.io.File

/**
 * 弹出的窗口 Dialog的写法可以参考这个Demo
 */
class DialogAddTutorActivity: ZKBaseActivity<ActivityDialogAddTutorBinding, HomeViewModel>() {

    /**
     * Both fields stay null until the kefu observer reports success; a null imageUrl makes the
     * add-button tap do nothing.
     */
    var wechat :String ?=null
    var imageUrl :String ?=null
    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_dialog_add_tutor
    }

    override fun initVariableId(): Int = BR.viewModel

    override fun initData() {
        binding.ivClose.singleClick {
            //必须要写finish()关闭当前Activity
           finish()
        }
        //获取助教信息
        showDialog()
        // Users with valid == 1 get the assistant's code, and all others get customer service.
        // Both paths fill the same fields from viewModel.kefu. With no stored user the loading
        // dialog is dismissed and nothing is fetched.
        SPUtils.getUserBean()?.run {
            if(valid==1){  //如果是认证用户走的助教时的逻辑
                binding.ivAddTeacher.setImageResource(R.drawable.ic_add_teacher)
                binding.ivMain.setImageResource(R.drawable.dialog_banner)
                viewModel.getAssistant()
                observeState(viewModel.kefu) {
                    dismissDialog()
                    onSuccess {
                        binding.ivQrCode.loadNormal(it.imgUrl)
                        wechat = it.weChat
                        imageUrl = it.imgUrl
                    }
                    onFailed {
                        toast("获取助教信息失败")
                    }
                }
            }else{ //如果是没有认证的用户走客服的逻辑
                binding.ivAddTeacher.setImageResource(R.drawable.ic_add_teacher2)
                binding.ivMain.setImageResource(R.drawable.bg_add_teacher2)
                showDialog()
                viewModel.getCustomerService()
                observeState(viewModel.kefu) {
                    dismissDialog()
                    onSuccess {
                        binding.ivQrCode.loadNormal(it.imgUrl)
                        wechat = it.weChat
                        imageUrl = it.imgUrl
                    }
                    onFailed {
                        toast("获取客服信息失败")
                    }
                }
            }
        } ?: dismissDialog()
        binding.ivAddTeacher.singleClick {
            // 二维码地址尚未获取到时不做处理
            imageUrl?.let { url -> saveImageToGallery(this, url) }
        }
    }

    /**
     * Loads the URL as a Bitmap into an anonymous CustomTarget; the bitmap is used only inside
     * onResourceReady, so onLoadCleared has nothing to release.
     */
    private fun saveImageToGallery(context: Context, imageUrl: String) {
        Glide.with(context).asBitmap().load(imageUrl).into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {}
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // The file name is the text after the last slash, e.g. "a/b/qr.png" gives
                // "qr.png"; with no slash lastIndexOf returns -1, so the whole string is used.
                val imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1)
                saveImageToGallery(context, resource, imageName)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                ZKToastUtils.show( "下载图片失败!请截屏微信扫码添加")
            }
        })
    }

    /**
     * On Android Q and later the row gets a RELATIVE_PATH and IS_PENDING = 1, so it stays hidden
     * from other apps while being written. Below Q, DATA holds an absolute path under the app's
     * external files "Pictures" directory.
     */
    private fun saveImageToGallery(context: Context, bitmap: Bitmap, fileName: String) {
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        val contentResolver = context.contentResolver
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(
                MediaStore.Images.Media.RELATIVE_PATH,
                "Pictures/SQGeneralKnowledge"
            )
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1)
            ZKToastUtils.show( "二维码已保存到相册，前往微信扫码添加即可")
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        } else {
            val file = File(context.getExternalFilesDir(null), "Pictures")
            if (!file.exists()) {
                file.mkdirs()
            }
            contentValues.put(MediaStore.Images.Media.DATA, File(file, fileName).absolutePath)
            ZKToastUtils.show( "二维码已保存到相册，前往微信扫码添加即可")
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        }

        // insert can return null, in which case nothing is written and the method stops after the
        // toast.
        if (uri == null || uri.path == null) {
            ZKToastUtils.show("保存图片失败!请截屏微信扫码添加")
            return;
        }
        // Any exception from writing or publishing, including the error() thrown on a failed
        // compress, lands in onFailure. That handler deletes the inserted row, so no empty gallery
        // entry is left behind.
        runCatching {
            contentResolver.openOutputStream(uri)?.use {
                // Quality 100 is the highest JPEG setting; compress returns false rather than
                // throwing when encoding fails.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)) {
                    error("压缩失败")
                }
                it.flush()
            }
            // On Q and later, clearing the values and setting IS_PENDING to 0 makes the finished
            // image visible. Below Q the values were never cleared, so DATA still holds the path
            // put earlier, and the media scanner broadcast is sent for that file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.clear()
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                contentResolver.update(uri, contentValues, null, null)
            } else {
                context.sendBroadcast(
                    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(contentValues.getAsString(MediaStore.Images.Media.DATA))))
                )
            }
            ZKToastUtils.show("二维码已保存到相册，前往微信扫码添加即可")
        }.onFailure {
            // A SecurityException gets its own permission message; every other failure asks the
            // user to take a screenshot instead.
            ZKToastUtils.show(
                if (it is SecurityException) "权限不足"
                else "保存失败!请截屏微信扫码添加"
            )
            it.printStackTrace()
            contentResolver.delete(uri, null, null)
        }
    }

}
