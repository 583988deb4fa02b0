// Stand-in for the view properties the kotlin-android-extensions plugin generated for layout
// fragment_smart_home: the plugin is gone from current Kotlin. Written as it would have made them:
// each finds the view with the same id in the fragment's view; like the plugin's, it gives null while
// the fragment has no view.
package kotlinx.android.synthetic.main.fragment_smart_home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.fragment.app.Fragment
import ru.priridex.cesar.home.R

@Suppress("UNCHECKED_CAST")
private fun <T : View?> Fragment.findView(id: Int): T = view?.findViewById<View>(id) as T

val Fragment.home_recycler: RecyclerView
    get() = findView(R.id.home_recycler)

val Fragment.smart_home_swipe: SwipeRefreshLayout
    get() = findView(R.id.smart_home_swipe)

val Fragment.home_error_message: View
    get() = findView(R.id.home_error_message)
