// Stand-in for the view properties the kotlin-android-extensions plugin generated for layout
// fragment_settings_change_pins_names: the plugin is gone from current Kotlin. Written as it would have made them:
// each finds the view with the same id in the fragment's view; like the plugin's, it gives null while
// the fragment has no view.
package kotlinx.android.synthetic.main.fragment_settings_change_pins_names

import android.view.View
import android.widget.ListView
import androidx.fragment.app.Fragment
import ru.priridex.cesar.home.R

@Suppress("UNCHECKED_CAST")
private fun <T : View?> Fragment.findView(id: Int): T = view?.findViewById<View>(id) as T

val Fragment.lvChangePins: ListView
    get() = findView(R.id.lvChangePins)

val Fragment.main_pin_name: View
    get() = findView(R.id.main_pin_name)

val Fragment.progress_frame: View
    get() = findView(R.id.progress_frame)
