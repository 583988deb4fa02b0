/*
 * Base fragment that keeps the host activity's navigation drawer locked closed for as long as its
 * view exists, locking it in onViewCreated and unlocking it in onDestroyView. The host must be a
 * MainTabScreen containing the drawer_layout view, otherwise the cast or lookup fails. Subclasses
 * that override these callbacks must call super to keep the drawer behaviour.
 */
package ru.priridex.cesar.home.ui.camera.addcamera

import android.os.Bundle
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.ui.Main.MainTabScreen

open class LockUnlockFragment : Fragment() {

    protected fun lockDrawer() {
        val drawerToggle = (requireActivity() as MainTabScreen).drawerToggle
        drawerToggle.isDrawerIndicatorEnabled = true
        val drawerLayout = requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    protected fun unlockDrawer() {
        val drawerToggle = (requireActivity() as MainTabScreen).drawerToggle
        drawerToggle.isDrawerIndicatorEnabled = true
        val drawerLayout = requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unlockDrawer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lockDrawer()
    }
}
