// Stand-in for the view properties the kotlin-android-extensions plugin generated for layout
// dialog_add_camera_layout: the plugin is gone from current Kotlin. Written as it would have made them:
// each finds the view with the same id in the fragment's view; like the plugin's, it gives null while
// the fragment has no view.
package kotlinx.android.synthetic.main.dialog_add_camera_layout

import android.view.View
import android.widget.Button
import android.widget.TextView
import ru.cyvitra.CirclePageIndicator
import ru.priridex.cesar.home.ui.widgets.ControlledViewPager
import androidx.fragment.app.Fragment
import ru.priridex.cesar.home.R

@Suppress("UNCHECKED_CAST")
private fun <T : View?> Fragment.findView(id: Int): T = view?.findViewById<View>(id) as T

val Fragment.btn_cancel: Button
    get() = findView(R.id.btn_cancel)

val Fragment.btn_close: View
    get() = findView(R.id.btn_close)

val Fragment.btn_done: View
    get() = findView(R.id.btn_done)

val Fragment.btn_ok: Button
    get() = findView(R.id.btn_ok)

val Fragment.btn_repeat: View
    get() = findView(R.id.btn_repeat)

val Fragment.frame_error: View
    get() = findView(R.id.frame_error)

val Fragment.frame_success: View
    get() = findView(R.id.frame_success)

val Fragment.indicator: CirclePageIndicator
    get() = findView(R.id.indicator)

val Fragment.tv_error: TextView
    get() = findView(R.id.tv_error)

val Fragment.tv_title: View
    get() = findView(R.id.tv_title)

val Fragment.view_pager: ControlledViewPager
    get() = findView(R.id.view_pager)
