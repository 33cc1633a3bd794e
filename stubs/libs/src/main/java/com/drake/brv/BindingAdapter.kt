// A small stand-in for the BRV library (com.drake.brv), written for this app.
package com.drake.brv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** Shows [models], each in the item layout registered for its class with [addType]. */
class BindingAdapter : RecyclerView.Adapter<BindingAdapter.BindingViewHolder>() {
    @PublishedApi
    internal val typePool = HashMap<Class<*>, Any.(Int) -> Int>()
    private var onBind: (BindingViewHolder.() -> Unit)? = null

    var models: List<Any?>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inline fun <reified M : Any> addType(layout: Int) {
        typePool[M::class.javaObjectType] = { layout }
    }

    @Suppress("UNCHECKED_CAST")
    inline fun <reified M : Any> addType(noinline block: M.(Int) -> Int) {
        typePool[M::class.javaObjectType] = block as Any.(Int) -> Int
    }

    fun onBind(block: BindingViewHolder.() -> Unit) {
        onBind = block
    }

    override fun getItemCount() = models?.size ?: 0

    /** The view type is the item's layout id. */
    override fun getItemViewType(position: Int): Int {
        val model = models!![position]!!
        val type = model.javaClass
        val block = typePool[type] ?: typePool.entries.firstOrNull { it.key.isAssignableFrom(type) }?.value
            ?: throw NoSuchElementException("No item type added for ${type.name}")
        return model.block(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return BindingViewHolder(view)
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        holder.model = models!![position]
        onBind?.invoke(holder)
    }

    inner class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val context: Context = itemView.context
        val adapter: BindingAdapter = this@BindingAdapter
        internal var model: Any? = null

        /** A data-binding layout's root is tagged "<folder>/<name>_0" until it is bound. */
        @PublishedApi
        internal var viewBinding: ViewBinding? =
            if ((itemView.tag as? String)?.startsWith("layout") == true) DataBindingUtil.bind<ViewDataBinding>(itemView) else null

        @Suppress("UNCHECKED_CAST")
        fun <M> getModel(): M = model as M

        /** Calls the generated static bind(View) of [B] once and keeps the result. */
        inline fun <reified B : ViewBinding> getBinding(): B = viewBinding as? B
            ?: (B::class.java.getMethod("bind", View::class.java).invoke(null, itemView) as B).also { viewBinding = it }

        fun <V : View?> findView(id: Int): V = itemView.findViewById<V>(id)!!
    }
}
