/*
 * Displays one photo full-screen in a zoomable RSTouchImageView; the fragment is built by
 * newInstance, which puts the RSPhoto and an index into its arguments. onCreate reads those
 * arguments and creates an ImageLoader with a fresh RSBitmapCache. onCreateView measures the
 * display width and asks GarteFenAPI for an image URL sized to that width. The load reports back
 * through RSResponseImage: completImageLoad hides the spinner and onAPIErrorCallback shows a
 * toast.
 */
package com.gartefen.fragments

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import com.android.volley.toolbox.ImageLoader
import com.gartefen.R
import com.gartefen.api.RSBitmapCache
import com.gartefen.api.GarteFenAPI
import com.gartefen.api.model.RSPhoto
import com.gartefen.api.response.RSResponseImage
import com.gartefen.api.response.RSResponseImageI
import com.gartefen.util.RSTouchImageView
import com.gartefen.view.RSApplication

class RSScreenPageFragment: Fragment(), RSResponseImageI {

    private var index: Int = 0

    private var photo: RSPhoto? = null
    private var initialLoad: ProgressBar? = null
    private var imageLoader: ImageLoader? = null

    //OBJECT FUNCTIONS
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //SETUP

        this.photo = if (this.arguments != null) this.arguments!!.getParcelable<RSPhoto>(RSScreenPageFragment.PHOTO_URL) else null
        // Without arguments, photo is null and index is -1. onCreateView dereferences photo, so
        // the fragment has to come from newInstance.
        this.index = if (this.arguments != null) this.arguments!!.getInt(RSScreenPageFragment.INDEX) else -1

        val imageCache = RSBitmapCache()
        // Each creation gets a new cache; the photo is fetched through the API's one request queue.
        imageLoader = ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.rs_fullscreen_image, container, false) as ViewGroup

        //SETUP LOADING ANIMATION
        this.initialLoad = rootView.findViewById<View>(R.id.inital_load_image) as ProgressBar



        try {
            this.initialLoad!!.indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        } catch(e: Exception) {

        }


        val imgDisplay = rootView.findViewById<View>(R.id.imgDisplay) as RSTouchImageView


        val display = activity!!.windowManager.defaultDisplay


        // getRealSize includes system decoration areas. Older platforms that lack this method
        // raise NoSuchMethodError, and the code then falls back to getSize.
        val size = Point()
        try {
            display.getRealSize(size)
        } catch (e: NoSuchMethodError) {
            display.getSize(size)
        }

        val width = size.x

        // The width in pixels is sent as a string, for example "1080" on a 1080-pixel-wide
        // display, together with the photo's type id and type. The load is tagged "photo".
        imgDisplay.setImageUrl(GarteFenAPI.getInstance().generateStoreImage(photo!!.photoTypeId, photo!!.photoType.toString(), width.toString()), imageLoader, "photo", RSResponseImage(this))
        return rootView
    }


    override fun completImageLoad(bitmapImage: Bitmap, tag: String) {
        // Only a successful load hides the spinner.
        this.initialLoad!!.visibility = View.GONE
    }

    override fun onAPIErrorCallback(error: String) {
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show()
    }

    companion object {

        const val PHOTO_URL = "photo"
        const val INDEX = "index"

        /**
         * retainInstance keeps this instance across configuration changes, so its arguments, photo
         * and ImageLoader are kept and onCreate does not run again.
         */
        fun newInstance(photo: RSPhoto, index: Int): RSScreenPageFragment {
            val screenPageFragment = RSScreenPageFragment()
            val args = Bundle()
            args.putParcelable(RSScreenPageFragment.PHOTO_URL, photo)
            args.putInt(RSScreenPageFragment.INDEX, index)
            screenPageFragment.arguments = args
            screenPageFragment.retainInstance = true

            return screenPageFragment
        }
    }
}
