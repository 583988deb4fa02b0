/*
 * Shows a single "what's new" page. It reads the item stored under "data" by create, puts its
 * description in the text view and loads the cached image from filePath into the image view with
 * Picasso. filePath is expected to be set by the caching step in UpdaterDialogFragment before the
 * page is created.
 */
package ru.priridex.cesar.home.ui.updater

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.squareup.picasso.Picasso

import java.io.File

import ru.priridex.cesar.home.R

class UpdaterPageFragment: Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.updater_page_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If there is no "data" argument, both views are left as inflated.
        arguments?.getParcelable<WhatsNewResponce>("data")?.let {
            requireView().findViewById<TextView>(R.id.newsDescription).apply {
                text = it.descriptionText
            }

            // The image is read from the local cache file, not from the Base64 payload, which has
            // already been cleared by then.
            Picasso.with(context).load(File(it.filePath)).into(requireView().findViewById<ImageView>(R.id.newsImage))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun create(item: WhatsNewResponce): UpdaterPageFragment {
            return UpdaterPageFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("data", item)
                }
            }
        }
    }
}
