/*
 * Fragment base: onCreateView inflates the layout, builds the ViewModel named by the second type
 * argument and binds it. onViewCreated then runs initData and onCreateObserver, so both hooks see
 * the binding and ViewModel already set. The dialog helpers go through mActivity, which onAttach
 * records.
 */
package com.lorrarex.common.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.base.viewmodel.ZKBaseViewModel
import java.lang.reflect.ParameterizedType

/**
 * Same contract as ZKBaseActivity; the ViewModel belongs to the fragment and the loading dialog
 * to the hosting ZKBaseActivity.
 */
abstract class ZKBaseFragment<VB : ViewDataBinding, VM : ZKBaseViewModel<*>> : Fragment() {

    lateinit var binding: VB
    lateinit var viewModel: VM
    lateinit var mActivity: AppCompatActivity

    abstract fun initContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): Int

    abstract fun initVariableId(): Int

    open fun initData() {}

    open fun onCreateObserver() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if the host is not an AppCompatActivity.
        mActivity = context as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, initContentView(inflater, container, savedInstanceState), container, false)
        // Needs the concrete fragment to extend ZKBaseFragment directly with concrete type
        // arguments.
        @Suppress("UNCHECKED_CAST")
        val vmClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<VM>
        // Scoped to the fragment, so a view recreated after the back stack reuses the same
        // ViewModel.
        viewModel = ViewModelProvider(this)[vmClass]
        binding.setVariable(initVariableId(), viewModel)
        // viewLifecycleOwner stops bound LiveData updates once the view is destroyed, even while
        // the fragment itself lives on.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        onCreateObserver()
    }

    /**
     * No-op when the host is some other AppCompatActivity.
     */
    fun showDialog() {
        (mActivity as? ZKBaseActivity<*, *>)?.showDialog()
    }

    fun dismissDialog() {
        (mActivity as? ZKBaseActivity<*, *>)?.dismissDialog()
    }
}
