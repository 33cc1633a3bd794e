/*
 * Collects a nickname, gender, birthday and optional avatar, asks HomeViewModel to register, and
 * closes the screen once registerData reports success. initData builds the birthday picker and
 * wires every click handler. Choosing an avatar leads through PhotoDialog to an upload whose
 * result URL lands in headerUrl. Submitting reads that field, the nickname box, the birthday text
 * and sex.
 */
package com.lorrarex.home.ui.activity

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import com.lorrarex.common.utils.invisible
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.constant.ZKConstant
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.imageloader.loadNormal
import com.lorrarex.common.utils.singleClick
import com.lorrarex.common.utils.toast
import com.lorrarex.common.utils.visible
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.bean.HeaderResult
import com.lorrarex.home.databinding.ActivityRegisterBinding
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

class RegisterInfoActivity :
    ZKBaseActivity<ActivityRegisterBinding, HomeViewModel>() {

    /**
     * Built once in timePickerView from initData, before the birthday click that calls show() is
     * wired.
     */
    private lateinit var pvTime: TimePickerView
    /**
     * 0 means no choice yet and blocks submit; the boy option sets 1 and the girl option sets 2.
     */
    private var sex: Int = 0

    /**
     * Empty until an upload response carries a URL; while it is empty, submit opens the photo
     * dialog instead of registering.
     */
    private var headerUrl = ""

    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_register

    override fun initVariableId(): Int = BR.viewModel

    override fun initData() {
        timePickerView()
        setBirthdayClick()
        setAvatarClick()
        setGenderClick()
        registerClick()
        // Success here is the only way submit leaves the screen; other states leave the form as it
        // is.
        observeState(viewModel.registerData) {
            onSuccess { finish() }
        }
    }

    private fun registerClick() {
        binding.ivSubmit.singleClick {
            // Checks run in order and stop at the first missing field, so one toast shows per tap.
            if (binding.editNickName.text.isNullOrEmpty()) {
                toast("请输入昵称")
                return@singleClick
            }
            if (sex == 0) {
                toast("请选择性别")
                return@singleClick
            }
            if (binding.tvEdit.text.isNullOrEmpty()) {
                toast("请选择生日")
                return@singleClick
            }
            if (headerUrl.isEmpty()) {
                // This dialog gets true and routes its result through headerSelect, unlike the
                // avatar tap, which uploads directly.
                PhotoDialog(
                    this,
                    true
                ) { headerSelect(it) }.show()
                return@singleClick
            }
            goRegister(headerUrl)
        }
    }

    private fun timePickerView() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val startDate = Calendar.getInstance()
        // The indexed set maps to Calendar.set(year, month, day) with a zero-based month, so this
        // is the first day of 1900, the earliest birthday offered.
        startDate[1900, 0] = 1
        val endDate = Calendar.getInstance()
        // Caps the range at today, so no future birthday can be picked.
        endDate[year, month] = day
        val selectedDate = Calendar.getInstance()
        // The wheels open on the first day of the current year, not on today.
        selectedDate[year, 0] = 1
        pvTime = TimePickerBuilder(
            this
        ) { date, _ ->
            setBirthday(date)
        }
            .setItemVisibleCount(10)
            .setCancelColor(Color.parseColor("#333333"))
            .setSubmitColor(Color.parseColor("#333333"))
            .setTitleText("生日")
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setTitleBgColor(Color.WHITE)
            .build()
    }

    private fun goRegister(url: String) {
        viewModel.register(
            binding.editNickName.text.toString(),
            binding.tvEdit.text.toString(),
            url,
            sex,
            ""
        )
    }

    private fun setBirthday(date: Date) {
        // Four-digit year, zero-padded month and day; goRegister sends this exact text as the
        // birthday.
        val dateStr = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
        binding.tvEdit.setTextColor(Color.parseColor("#333333"))
        binding.tvEdit.setText(dateStr)
    }

    private fun setAvatarClick() {
        binding.ivAvatar.singleClick {
            PhotoDialog(
                this
            ) { photoData(it) }.show()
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
     * An empty URL registers at once with no avatar. Any other value is uploaded, and a successful
     * upload only sets headerUrl, so registering takes another tap on submit.
     */
    fun headerSelect(url: String) {
        if (url.isEmpty()) {
            goRegister("")
        } else {
            photoData(url)
        }
    }

    fun photoData(url: String) {
        UploadRecordUtils.upLoadFile(
            ZKConstant.ZKHost.UPLOAD_HEADER,
            url,
            object : Callback {
                // OkHttp calls this off the main thread, hence the post to the UI thread;
                // onResponse also routes bad statuses and unparsable bodies here.
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread { toast("头像上传失败") }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read and closed here, on the OkHttp thread; a failed status or a
                    // body that is not JSON counts as a failed upload.
                    val header = response.use {
                        if (it.isSuccessful) runCatching { Gson().fromJson(it.body?.string(), HeaderResult::class.java) }.getOrNull() else null
                    } ?: return onFailure(call, IOException("HTTP ${response.code}"))
                    // Skips view updates when the activity is closing or gone by the time the
                    // upload returns.
                    if (!isFinishing && !isDestroyed) {
                        runOnUiThread {
                            // A response without data leaves headerUrl empty, so the next submit
                            // opens the photo dialog again.
                            headerUrl = header.data ?: ""
                            binding.ivAvatar.loadNormal(headerUrl)
                        }
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, keeping this screen in sensor-driven landscape.
        requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }
}
