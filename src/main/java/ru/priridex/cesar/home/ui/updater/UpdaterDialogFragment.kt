/*
 * Shows a paged list of "what's new" items passed in through the arguments, one page per item.
 * onViewCreated sorts the items by windowOrder and writes each item's Base64 image to the cache
 * folder off the main thread through cacheImage. It then adds one UpdaterPageFragment per cached
 * item to UpdaterPageAdapter on the main thread. The Back and Next buttons move currentPage.
 * Stepping past the last page stores a Realm record that marks the release as shown, refreshes
 * MainTabScreen and pops the back stack. Pending caching work is dropped in onDestroyView.
 */
package ru.priridex.cesar.home.ui.updater

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import io.realm.Realm

import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.db.realm.model.UpdaterWhatsNewModelRealm
import ru.priridex.cesar.home.interfaces.cameracontract.OnFragmentAddListener
import ru.priridex.cesar.home.ui.Main.MainTabScreen
import ru.priridex.cesar.home.ui.widgets.ControlledViewPager
import ru.cyvitra.CirclePageIndicator

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class UpdaterDialogFragment: Fragment(), OnFragmentAddListener {

    /**
     * Holds the caching subscription, so clearing it in onDestroyView stops pages from being added
     * once the view is gone.
     */
    private val subscriptions = CompositeSubscription()
    private lateinit var pageAdapter: UpdaterPageAdapter
    /**
     * Changed only by the buttons and ranges from 0 to pageCount, where pageCount means one step
     * past the last page.
     */
    private var currentPage: Int = 0

    private fun setupIndicator(count: Int) {
        val indicator = requireView().findViewById<CirclePageIndicator>(R.id.indicator)
        indicator.fillColor = ContextCompat.getColor(activity!!, R.color.colorAccent)
        indicator.pageColor = ContextCompat.getColor(activity!!, R.color.color_dialog_button)
        indicator.setViewPager(requireView().findViewById<ControlledViewPager>(R.id.view_pager))
        // Gets the full expected total rather than the adapter's count, which starts at zero and
        // grows as images are cached.
        indicator.setDrawItemsCount(count)
        indicator.setSnap(false)
    }

    private fun setupViewPager(pageCount: Int) {
        val pager = requireView().findViewById<ControlledViewPager>(R.id.view_pager)

        pager.adapter = pageAdapter
        pager.setScrolled(false)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                requireView().findViewById<TextView>(R.id.btn_back).isEnabled = position != 0
                // With 3 pages, position 2 shows the done label and every earlier position shows
                // next.
                requireView().findViewById<TextView>(R.id.btn_next).text = if(position != pageCount-1) getString(R.string.next) else getString(R.string.done)
            }

        })
    }

    // Decodes the Base64 image into a PNG in the cache dir and keeps only its path
    private fun cacheImage(responce: WhatsNewResponce): Observable<WhatsNewResponce> {
        // Because of subscribeOn, the decode and file writes in map run on an IO thread rather
        // than the caller's.
        return Observable
                .just(responce)
                .subscribeOn(Schedulers.io())
                .map {
                    val path = requireActivity().cacheDir.path
                    // The file is named after windowOrder in a folder per release, so order 2 ends
                    // up at cacheDir/UpdateImages/<releaseVersion>/2.png. createNewFile does
                    // nothing if that file exists, and FileOutputStream then overwrites it.
                    val fileName = "${ it.windowOrder.toString() }.png"

                    val imageDirectory = File("${ path }/UpdateImages/${ it.releaseVersion }/")
                    if(!imageDirectory.exists()) imageDirectory.mkdirs()

                    val file = File(imageDirectory, fileName)
                    file.createNewFile()

                    val decodedBytes = Base64.decode(it.file, Base64.DEFAULT)

                    val bytes = ByteArrayOutputStream()
                    // The !! throws when the bytes do not decode to an image, and
                    // onErrorResumeNext in onViewCreated then drops that item.
                    val bitmap = BitmapDrawable(resources, ByteArrayInputStream(decodedBytes)).bitmap!!
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes)

                    val fo = FileOutputStream(file)
                    fo.write(bytes.toByteArray())
                    fo.flush()
                    fo.close()

                    // The page fragment reads the image from filePath, so the Base64 text is not
                    // carried on in the item's parcel.
                    it.file = null
                    it.filePath = "$imageDirectory/$fileName"
                    return@map it
                }
    }

    override fun onFragmentAdded(position: Int) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return layoutInflater.inflate(R.layout.dialog_updater_container_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subscriptions.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // A missing "data" argument gives an empty list. Sorting makes page order follow ascending
        // windowOrder.
        val data = arguments?.getParcelableArrayList<WhatsNewResponce>("data")?.sortedBy { it.windowOrder} ?: emptyList()
        val pageCount = data.size
        // Starts empty, and a page is added only once its image has been cached, in page order.
        pageAdapter = UpdaterPageAdapter(
                childFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                ArrayList(),
                this)

        // concatMap caches one item at a time and emits results in input order. An item whose
        // caching fails is skipped, so the adapter can end up with fewer pages than pageCount. The
        // error and completion handlers do nothing.
        subscriptions.add(Observable
                .from(data)
                .concatMap {cacheImage(it).onErrorResumeNext(Observable.empty<WhatsNewResponce>())}
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    pageAdapter.addFragment(UpdaterPageFragment.create(it))
                },{

                },{

                })
        )
        // Both helpers take pageCount from the full data list, not from how many pages have been
        // added so far.
        setupViewPager(pageCount)
        setupIndicator(pageCount)

        requireView().findViewById<TextView>(R.id.btn_back).apply {
            isEnabled = false
            setOnClickListener {
                // Back lowers currentPage but never below 0.
                if(currentPage > 0)
                    currentPage = currentPage - 1
                requireView().findViewById<ControlledViewPager>(R.id.view_pager).setCurrentItem(currentPage, true)
            }
        }

        requireView().findViewById<TextView>(R.id.btn_next).apply {
            setOnClickListener {
                // Next can raise currentPage to pageCount. With 3 items the third click makes it
                // 3, which triggers the save below using data[2], the last item's releaseVersion.
                if(currentPage < pageCount) {
                    currentPage = currentPage + 1
                }
                requireView().findViewById<ControlledViewPager>(R.id.view_pager).setCurrentItem(currentPage, true)
                if(currentPage == pageCount) {
                    // use closes the Realm instance after the transaction. The record is inserted
                    // or updated, and the screen refresh and back-stack pop run inside the
                    // transaction block.
                    Realm.getDefaultInstance().use { realm -> realm.executeTransaction {
                        it.copyToRealmOrUpdate(
                                UpdaterWhatsNewModelRealm().apply {
                                    isShow = true
                                    releaseVersion = data[currentPage - 1].releaseVersion!!
                                }
                        )
                        (requireActivity() as MainTabScreen).refreshController()
                        fragmentManager?.popBackStack()
                    } }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(data: List<WhatsNewResponce>): UpdaterDialogFragment {
            return UpdaterDialogFragment().apply {
                arguments = Bundle().apply {
                    // putParcelableArrayList needs an ArrayList, so the incoming list is copied
                    // into one.
                    putParcelableArrayList("data", ArrayList(data))
                }
            }
        }
    }
}
