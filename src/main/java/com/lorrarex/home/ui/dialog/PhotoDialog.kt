/*
 * Bottom sheet offering album, camera, skip and cancel. Album and camera each register a one-shot
 * result launcher on the host activity, launch it and close the sheet. The callback writes the
 * image into a new cache file and passes its path to onResult.
 */
package com.lorrarex.home.ui.dialog

import android.content.Context
import android.graphics.Bitmap
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import com.lorrarex.common.utils.setVisible
import com.lorrarex.common.utils.singleClick
import com.lorrarex.home.R
import java.io.File
import java.io.OutputStream

/**
 * Picks or takes a picture and hands back the path of its copy in the cache; with flag true a
 * skip button hands back "".
 */
class PhotoDialog(
    context: Context,
    private val flag: Boolean = false,
    private val onResult: (path: String) -> Unit
) : BaseBottomDialog(context) {
    /**
     * The context must be a ComponentActivity, since its result registry and cache dir are used;
     * any other context makes the cast throw.
     */
    private val host = context as ComponentActivity

    override fun layoutId(): Int = R.layout.dialog_photo

    override fun init() {
        findViewById<TextView>(R.id.tvAlbum).singleClick {
            // The album copies the picked file's bytes unchanged, so the file gets a .jpg name
            // whatever format was picked.
            pick(ActivityResultContracts.GetContent(), "image/*") { uri, out ->
                host.contentResolver.openInputStream(uri)!!.use { it.copyTo(out) }
            }
        }
        findViewById<TextView>(R.id.tvCamera).singleClick {
            // The camera only yields a preview bitmap, which is compressed to JPEG at quality 90.
            pick(ActivityResultContracts.TakePicturePreview(), null) { bitmap, out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            }
        }
        findViewById<TextView>(R.id.tvSkip).apply {
            setVisible(flag)
            singleClick {
                dismiss()
                onResult("")
            }
        }
        findViewById<TextView>(R.id.tvCancel).singleClick { dismiss() }
    }

    /**
     * A cancelled pick or a failed copy hands back nothing.
     */
    private fun <I, O> pick(contract: ActivityResultContract<I, O?>, input: I, write: (O, OutputStream) -> Unit) {
        // lateinit lets the callback refer to its own launcher so it can unregister after one
        // result.
        lateinit var launcher: ActivityResultLauncher<I>
        launcher = host.activityResultRegistry.register("photo", contract) { result ->
            launcher.unregister()
            result ?: return@register
            val file = File(host.cacheDir, "photo_${System.currentTimeMillis()}.jpg")
            runCatching { file.outputStream().use { write(result, it) } }
                .onSuccess { onResult(file.path) }
        }
        launcher.launch(input)
        // The sheet closes right after launching; the launcher lives on the host's registry, so
        // the result still arrives.
        dismiss()
    }
}
