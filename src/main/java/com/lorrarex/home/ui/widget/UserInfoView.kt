/*
 * Shows the stored user's nickname and head image in this frame, reading the user bean from
 * SPUtils and loading the image URL through loadNormal.
 */
package com.lorrarex.home.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.lorrarex.common.imageloader.loadNormal
import com.lorrarex.common.utils.SPUtils
import com.lorrarex.home.databinding.ViewUserInfoBinding

class UserInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val binding = ViewUserInfoBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Shows the user saved by the last detail load.
     */
    fun loadData() {
        // With no stored user the method returns at once, and the views keep whatever they already
        // showed.
        val user = SPUtils.getUserBean() ?: return
        binding.tvName.text = user.nickName
        binding.ivAvatar.loadNormal(user.headImgUrl)
    }
}
