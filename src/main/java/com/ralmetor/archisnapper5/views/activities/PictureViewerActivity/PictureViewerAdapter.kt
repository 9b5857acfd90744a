/*
 * Pager adapter that makes one ImageViewFragment per URL in urls, and keeps fragment state through
 * FragmentStatePagerAdapter.
 */
package com.ralmetor.archisnapper5.views.activities.PictureViewerActivity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ralmetor.archisnapper5.views.fragment.ImageViewFragment

class PictureViewerAdapter(fm: FragmentManager, var urls: ArrayList<String>): FragmentStatePagerAdapter(fm){

    override fun getCount(): Int {
        return urls.size
    }

    override fun getItem(position: Int): Fragment {
        // Any position outside the list is read as the first URL.
        val index = if (position < 0 || position >= count) 0 else position
        val url = urls[index]
        return ImageViewFragment.newInstance(url)
    }
}
