/*
 * Profile-editing screen: initData wires the birthday picker, avatar, gender and submit handlers,
 * then fills the form from the stored user bean. Picking an avatar uploads the file, and on
 * success the returned URL is stored in headerUrl and shown. Submit checks the nickname, sex and
 * birthday, then passes them with headerUrl to HomeViewModel.updateUser. The gender handlers must
 * be registered before the prefill replays a gender click, and pvTime must be built before the
 * birthday click shows it.
 */
package com.lorrarex.home.ui.activity

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.lorrarex.common.utils.invisible
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.constant.ZKConstant
import com.lorrarex.common.imageloader.loadNormal
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.common.utils.visible
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.HeaderResult
import com.lorrarex.home.databinding.ActivityModifyBinding
import com.lorrarex.home.ui.dialog.PhotoDialog
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.utils.UploadRecordUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ModifyActivity : ZKBaseActivity<ActivityModifyBinding, HomeViewModel>() {

    override fun initContentView(savedInstanceState: Bundle?) =
        R.layout.activity_modify

    override fun initVariableId() = BR.viewModel

    override fun initData() {
        // Builds pvTime, a lateinit field that the birthday click reads, so it has to exist before
        // any click reaches setBirthdayClick's handler.
        timePickerView()

        setBirthdayClick()
        setAvatarClick()
        setGenderClick()
        registerClick()

        binding.ivBack.singleClick {
            finish()
        }

        val userBean = SPUtils.getUserBean()
        userBean?.let {
            binding.editNickName.setText(userBean.nickName)
            binding.tvEdit.setText(userBean.birthday)
            binding.tvGirlText.setTextColor(Color.parseColor("#828282"))
            binding.ivAvatar.loadNormal(userBean.headImgUrl)
            headerUrl = userBean.headImgUrl
            // performClick fires the handler set in setGenderClick, so sex and the highlight match
            // the stored value; any sex other than 1, including 0, selects the girl option.
            if (userBean.sex == 1) binding.optionBoy.performClick()
            else binding.optionGirl.performClick()
        }
    }

    private fun registerClick() {
        binding.ivSubmit.singleClick {
            if (binding.editNickName.text.isNullOrEmpty()) return@singleClick "请输入昵称".toast()
            // sex is still 0 until a gender option has been clicked.
            if (sex == 0) return@singleClick "请选择性别".toast()
            if (binding.tvEdit.text.isNullOrEmpty()) return@singleClick "请选择生日".toast()
            goRegister(headerUrl)
        }
    }

    private fun timePickerView() {
        val selectedDate = Calendar.getInstance()
        val currentYear = selectedDate.get(Calendar.YEAR)
        val currentMonth = selectedDate.get(Calendar.MONTH)
        val currentDate = selectedDate.get(Calendar.DAY_OF_MONTH)
        val startDate = Calendar.getInstance()
        // Calendar months are zero-based, so this is 1 January 1900; the range ends today, and the
        // default is 1 January of the current year.
        startDate.set(1900, 0, 1)
        val endDate = Calendar.getInstance()
        endDate.set(currentYear, currentMonth, currentDate)

        val defaultDate = Calendar.getInstance().apply {
            set(Calendar.YEAR, currentYear)
            set(Calendar.MONTH, 0)
            set(Calendar.DAY_OF_MONTH, 1)
        }

        pvTime = TimePickerBuilder(this) { date: Date, v: View? ->
            // 选中回调
            setBirthday(date)

        }
            .setItemVisibleCount(10)//最大显示数目
            .setCancelColor(Color.parseColor("#333333"))//取消按钮文字颜色
            .setSubmitColor(Color.parseColor("#333333"))//确定按钮文字颜色
            .setTitleText("生日")
            .setDate(defaultDate)//默认选中项
            .setRangDate(startDate, endDate)
            .setTitleBgColor(Color.WHITE)
            .build()
    }

    /**
     * Avatar URL sent on submit: empty at first, taken from the stored bean, and replaced after
     * each successful upload.
     */
    private var headerUrl = ""
    private fun goRegister(headerUrl: String) {
        viewModel.updateUser(
            binding.editNickName.text.toString(),
            sex, binding.tvEdit.text.toString(), headerUrl
        ) {
            // RESULT_OK is set before the flag is checked, so the caller gets OK even when the
            // update reports false; only true closes the screen.
            setResult(RESULT_OK)
            if (it) finish()
        }
    }

    /**
     * 0 means no gender chosen, 1 boy, 2 girl, as set in setGenderClick.
     */
    private var sex = 0

    private lateinit var pvTime: TimePickerView

    private fun setBirthday(date: Date) {
        // For example, 5 March 1990 becomes "1990-03-05".
        val dateStr =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)

        binding.tvEdit.setTextColor(Color.parseColor("#333333"))
        binding.tvEdit.text = dateStr
    }

    private fun setAvatarClick() {
        binding.ivAvatar.singleClick {
            PhotoDialog(this) {
                photoData(it)
            }.show()
        }
    }

    private fun setBirthdayClick() {
        binding.flSelect.singleClick {
            pvTime.show()
        }
    }

    private fun setGenderClick() {
        binding.optionGirl.singleClick {
            sex = 2
            binding.ivGirlSelect.visible()
            binding.ivBoySelect.invisible()
            binding.tvGirlText.setTextColor(Color.parseColor("#F0A01A"))
            binding.tvBoyText.setTextColor(Color.parseColor("#828282"))
        }
        binding.optionBoy.singleClick {
            sex = 1
            binding.ivGirlSelect.invisible()
            binding.ivBoySelect.visible()
            binding.tvGirlText.setTextColor(Color.parseColor("#828282"))
            binding.tvBoyText.setTextColor(Color.parseColor("#F0A01A"))
        }
    }

    /**
     * An empty url submits the profile with no avatar; any other url is uploaded instead and does
     * not submit.
     */
    private fun headerSelect(url: String) {
        if (url.isEmpty()) {
            goRegister("")
        } else {
            photoData(url)
        }
    }

    /**
     * The local path goes to the header-upload endpoint, and the result comes back through the
     * OkHttp callback, off the main thread.
     */
    private fun photoData(url: String) {
        UploadRecordUtils.upLoadFile(ZKConstant.ZKHost.UPLOAD_HEADER, url, object : Callback {
            // The toast is posted with runOnUiThread because this callback does not run on the
            // main thread.
            override fun onFailure(call: Call, e: IOException) = runOnUiThread { "头像上传失败".toast() }

            override fun onResponse(call: Call, response: Response) {
                // onResponse runs on an OkHttp background thread, where the body is read and
                // closed; a failed status or a body that is not JSON counts as a failed upload, which
                // keeps headerUrl. Views are touched only inside runOnUiThread, and only while the
                // activity is still alive.
                val header = response.use {
                    if (it.isSuccessful) runCatching { Gson().fromJson(it.body?.string(), HeaderResult::class.java) }.getOrNull() else null
                } ?: return onFailure(call, IOException("HTTP ${response.code}"))
                if (!isFinishing && !isDestroyed) {
                    runOnUiThread {
                        // A response whose data is null clears headerUrl, so the next submit sends
                        // an empty avatar.
                        headerUrl = header.data ?: ""
                        binding.ivAvatar.loadNormal(headerUrl)
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Landscape is requested again on every resume, not only at creation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }
}
