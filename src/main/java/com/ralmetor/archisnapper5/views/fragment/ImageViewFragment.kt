/*
 * Shows one image from a URL in a zoomable PhotoView, or an error dialog when no URL is available.
 * newInstance stores the URL in the arguments Bundle, and onViewCreated reads it back and hands it
 * to initData. Because initData looks up the PhotoView through requireView, it may only run once
 * the view exists, which is why it is called from onViewCreated and not onCreate.
 */
package com.ralmetor.archisnapper5.views.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.StringSignature
import com.github.chrisbanes.photoview.PhotoView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom

class ImageViewFragment : Fragment() {

    companion object {
        const val FRAGMENT_TAG = "ImageViewFragment"
        /**
         * Bundle key that newInstance writes and onViewCreated reads.
         */
        private var URL_TAG = "url_tag"

        fun newInstance(url: String): ImageViewFragment {
            val fragment = ImageViewFragment()
            // The 2 is only the Bundle's initial capacity; one entry is stored.
            val args = Bundle(2).also {
                it.putString(URL_TAG, url)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_image_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // A missing URL becomes an empty string, which sends initData down the error-dialog
            // path.
            val url = it.getString(URL_TAG) ?: ""
            initData(url)
        }
    }

    private fun initData(url: String) {
        if (url.isNotEmpty()) {
            // No disk cache, plus a signature from the current time, gives every load a new cache
            // key, so the image is fetched fresh each time the view is created.
            Glide.with(activity)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.color.color_white)
                .signature(StringSignature(System.currentTimeMillis().toString()))
                .into(requireView().findViewById<PhotoView>(R.id.view_big_pictures_fragment))
        } else {
            // The dialog is built only while the fragment still has an activity; otherwise nothing
            // is shown.
            activity?.let { activityCompat ->
                DialogCustom().title(getString(R.string.cant_show_photo))
                    .firstButtonText(getString(R.string.ok))
                    .onlyFirstButton()
                    .isCancelable(true)
                    .build(activityCompat).show()
            }
        }
    }
}
