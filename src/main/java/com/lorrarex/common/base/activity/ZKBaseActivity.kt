/*
 * Base activity: onCreate inflates the layout id from initContentView through data binding, builds
 * the activity-scoped ViewModel named by the subclass's second type argument, binds it under
 * initVariableId, then runs initData and onCreateObserver. Both lateinit fields are set before
 * those hooks run. showDialog builds one progress dialog on first use and reuses it afterwards.
 */
package com.lorrarex.common.base.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.lorrarex.common.base.viewmodel.ZKBaseViewModel
import java.lang.reflect.ParameterizedType

/**
 * The ViewModel class is the second type argument of the subclass's supertype.
 */
abstract class ZKBaseActivity<VB : ViewDataBinding, VM : ZKBaseViewModel<*>> : AppCompatActivity() {

    lateinit var binding: VB
    lateinit var viewModel: VM
    val mActivity: AppCompatActivity get() = this
    val mContext: Context get() = this
    private var loadingDialog: Dialog? = null

    abstract fun initContentView(savedInstanceState: Bundle?): Int

    abstract fun initVariableId(): Int

    open fun initData() {}

    open fun onCreateObserver() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, initContentView(savedInstanceState))
        // Works only when the concrete class extends ZKBaseActivity directly with concrete type
        // arguments; otherwise the casts below throw.
        @Suppress("UNCHECKED_CAST")
        val vmClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<VM>
        viewModel = ViewModelProvider(this)[vmClass]
        binding.setVariable(initVariableId(), viewModel)
        binding.lifecycleOwner = this
        initData()
        onCreateObserver()
    }

    /** 加载中弹框 */
    fun showDialog() {
        val dialog = loadingDialog ?: Dialog(this).apply { setContentView(ProgressBar(context)) }
        loadingDialog = dialog
        // A finishing activity skips show, though the dialog is still created and kept for later
        // calls.
        if (!isFinishing) dialog.show()
    }

    fun dismissDialog() {
        loadingDialog?.dismiss()
    }
}
