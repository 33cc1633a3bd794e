/*
 * Shows one detail record fetched by id: initData reads "eggId" from the intent, pauses the
 * background audio service and asks the view model for the detail, and the observer then fills the
 * title, adds a link to GuideAnswerActivity, starts the online audio and renders the content in
 * the WebView. The page comes from an asset template whose placeholders are filled with the
 * content, the image URL, size values chosen by isPad() and the speaker icon as a base64 PNG data
 * URI. The page's speaker calls back through the "AndroidBridge" object to toggle playback of the
 * stored audio URL, and the player is released on both pause and destroy.
 */
package com.lorrarex.home.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import androidx.core.content.ContextCompat
import com.lorrarex.common.base.activity.ZKBaseActivity
import com.lorrarex.common.ext.observeState
import com.lorrarex.common.utils.singleClick
import com.lorrarex.home.BR
import com.lorrarex.home.R
import com.lorrarex.home.databinding.ActivityTreasuryDetailBinding
import com.lorrarex.home.ui.service.AudioPlayServiceManager
import com.lorrarex.home.ui.viewmodel.HomeViewModel
import com.lorrarex.home.utils.ExoPlayerManager
import com.lorrarex.home.utils.isPad
import java.io.ByteArrayOutputStream

// Data class for parameters
private data class Params(
    val imageWidth: Int,
    val imageHeight: Int,
    val textSize: Int,
    val speakerSize: Int,
    val speakerBottom: Int,
    val speakerLeft: Int
)

class TreasuryDetailActivity : ZKBaseActivity<ActivityTreasuryDetailBinding, HomeViewModel>() {



    /**
     * Holds the audio URL from the latest detail so the bridge can start playback again. It stays
     * empty until a detail arrives, so a speaker tap before then passes "" to playOnline.
     */
    var audio=""
    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_treasury_detail

    override fun initVariableId(): Int = com.lorrarex.home.BR.viewModel

    override fun initData() {
        setupClickListeners()
        setupWebView()

        // Falls back to 0 when the extra is missing, and that id is still requested.
        val id = intent.getIntExtra("eggId",0)

        // Pausing the service's playback keeps it from overlapping the ExoPlayerManager audio that
        // the observer starts.
        if (AudioPlayServiceManager.isPlaying()) {
            AudioPlayServiceManager.pause()
        }

        // The result arrives through eggDetailData in onCreateObserver. setupWebView runs first,
        // so the bridge is attached before loadHtmlContent loads a page.
        viewModel.getEggDetail(id)


    }

    // Setup click listeners
    private fun setupClickListeners() {
        binding.ivBack.singleClick {
            finish()
        }


    }

    // Setup WebView
    private fun setupWebView() {
        binding.webView.apply {
            settings.apply {
                // JavaScript must be on for the template to call AndroidBridge.onSpeakerClicked.
                javaScriptEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                setSupportZoom(false)
                builtInZoomControls = false
                displayZoomControls = false
                defaultTextEncodingName = "UTF-8"
                allowFileAccess = true
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                cacheMode = WebSettings.LOAD_NO_CACHE
                loadsImagesAutomatically = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            }

            setBackgroundColor(android.graphics.Color.TRANSPARENT)
            isVerticalScrollBarEnabled = true
            isHorizontalScrollBarEnabled = false
            // The page reaches this object under the name "AndroidBridge", and it exposes only
            // onSpeakerClicked, the one @JavascriptInterface method.
            addJavascriptInterface(WebAppInterface(), "AndroidBridge")
        }
    }

    // Load HTML content
    fun loadHtmlContent(content: String, imageUrl: String) {
        try {
            val inputStream = assets.open("treasury_detail.html")
            val htmlTemplate = inputStream.bufferedReader().use { it.readText() }
            // A pad gets a 640x360 image, 28 text and a 60 speaker at 20/20 offsets. Phones get
            // half of each size, except text at 20 instead of 14.
            val params = if (isPad()) {
                Params(
                    imageWidth = 640,
                    imageHeight = 360,
                    textSize = 28,
                    speakerSize = 60,
                    speakerBottom = 20,
                    speakerLeft = 20
                )
            } else {
                Params(
                    imageWidth = 320,
                    imageHeight = 180,
                    textSize = 20,
                    speakerSize = 30,
                    speakerBottom = 10,
                    speakerLeft = 10
                )
            }

            // Destructure the params for easy access
            val (imageWidth, imageHeight, textSize, speakerSize, speakerBottom, speakerLeft) = params

            // Convert speaker icon to base64
            val speakerIconBase64 = drawableToBase64(R.drawable.ic_guide_speaker)

            // Each replace swaps every occurrence of its placeholder. Content and imageUrl go in
            // unescaped, so markup in content renders as HTML. If the icon conversion returned "",
            // the data URI has an empty payload.
            var finalHtml = htmlTemplate
                .replace("{{IMAGE_URL}}", imageUrl)
                .replace("{{CONTENT}}", content)
                // 动态替换所有尺寸参数
                .replace("{{IMAGE_WIDTH}}", imageWidth.toString())
                .replace("{{IMAGE_HEIGHT}}", imageHeight.toString())
                .replace("{{TEXT_SIZE}}", textSize.toString())
                .replace("{{SPEAKER_ICON}}", "data:image/png;base64,$speakerIconBase64")
                .replace("{{SPEAKER_SIZE}}", speakerSize.toString())
                .replace("{{SPEAKER_BOTTOM}}", speakerBottom.toString())
                .replace("{{SPEAKER_LEFT}}", speakerLeft.toString())

            // The asset base URL lets relative paths in the template resolve against the app's
            // assets.
            binding.webView.loadDataWithBaseURL(
                "file:///android_asset/",
                finalHtml,
                "text/html",
                "UTF-8",
                null
            )

        } catch (e: Exception) {
            // Any failure, such as a missing template asset, is only logged, and the WebView keeps
            // what it showed before.
            e.printStackTrace()

        }
    }

    /**
     * NO_WRAP keeps the base64 on one line so it fits inside a single data URI. The method returns
     * "" when the drawable is missing or any step throws.
     */
    private fun drawableToBase64(drawableId: Int): String {
        return try {
            val drawable = ContextCompat.getDrawable(this, drawableId)
            if (drawable == null) {
                return ""
            }

            val bitmap = drawableToBitmap(drawable)
            val outputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            val imageBytes = outputStream.toByteArray()
            Base64.encodeToString(imageBytes, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Other drawables are drawn at their intrinsic
     * size. A size of -1 makes createBitmap throw, and drawableToBase64 catches that as "".
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }

        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Bounds cover the whole canvas so the drawable fills the bitmap.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    override fun onCreateObserver() {
        observeState(viewModel.eggDetailData) {
            // Each success reruns this block, which rebinds the link listener and restarts the
            // audio.
            onSuccess { detail ->
                binding.tvTitle.text = detail.name

                // 获取 TextView 的 Paint 对象并应用下划线标志
                binding.tvRight.text=detail.title
                // OR-ing adds the underline while keeping the paint's existing flags.
                binding.tvRight.paint.flags = binding.tvRight.paint.flags or Paint.UNDERLINE_TEXT_FLAG
                binding.tvRight.singleClick {
                    val intent = Intent(this@TreasuryDetailActivity, GuideAnswerActivity::class.java)
                    intent.putExtra("aid",detail.aid)
                    startActivity(intent)
                }

                // Stored for the bridge, which replays it after onPause has released the player.
                audio=detail.audio

                ExoPlayerManager.playOnline(this@TreasuryDetailActivity, audio)
                loadHtmlContent(detail.content,detail.contentImage)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ExoPlayerManager.releasePlayer()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen stops the audio. It plays again only when the page's speaker is
        // tapped.
        ExoPlayerManager.releasePlayer()
    }


    /**
     * JavaScript calls arrive on a WebView thread rather than the main thread, so the body is
     * posted with runOnUiThread before it touches the player.
     */
    private inner class WebAppInterface {
        @JavascriptInterface
        fun onSpeakerClicked() {
            runOnUiThread {
                // If audio is playing, a tap pauses it. If paused with audio loaded, a tap resumes
                // it. Otherwise a tap starts the stored URL from scratch.
                if (ExoPlayerManager.isPlaying()) {
                    ExoPlayerManager.pause()
                } else {
                    if (ExoPlayerManager.hasCurrentAudio()) {
                        ExoPlayerManager.resume()
                    } else {
                        ExoPlayerManager.playOnline(this@TreasuryDetailActivity, audio)
                    }
                }
            }
        }
    }
}
