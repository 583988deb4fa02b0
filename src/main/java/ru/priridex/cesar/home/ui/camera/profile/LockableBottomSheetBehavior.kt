/*
 * Adds a locked switch to the Material bottom sheet behavior. While locked is true, it ignores
 * drags, flings and nested scrolls from the sheet or a scrolling child, so the user cannot move
 * the sheet. While locked is false, every call goes to BottomSheetBehavior unchanged. Setting the
 * sheet state from code is not intercepted here.
 */
package ru.priridex.cesar.home.ui.camera.profile

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

class LockableBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {

    /**
     * Checked on every event, so it can be switched at any time, and a gesture that is already
     * running is cut off from that point on.
     */
    var locked = false

    constructor() : super() {}

    /**
     * This constructor lets the behavior be named in a layout_behavior attribute in XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Returning false leaves the touch stream to the sheet's children.
     */
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return if (locked) {
            false
        } else super.onInterceptTouchEvent(parent, child, event)
    }

    override fun onNestedPreFling(coordinatorLayout: CoordinatorLayout, child: V, target: View, velocityX: Float,
                                  velocityY: Float): Boolean {
        return if (locked) {
            false
        } else super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
    }

    /**
     * Leaves consumed untouched, so the scrolling child keeps all of dy.
     */
    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (locked) {
        } else {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        }
    }

    /**
     * Declining here means the other nested scroll callbacks are not delivered to this behavior
     * for that scroll.
     */
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int,
                                     type: Int): Boolean {
        return if (locked) {
            false
        } else super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, type: Int) {
        if (locked) {
        } else {
            super.onStopNestedScroll(coordinatorLayout, child, target, type)
        }
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return if (locked) {
            false
        } else super.onTouchEvent(parent, child, event)
    }

}
