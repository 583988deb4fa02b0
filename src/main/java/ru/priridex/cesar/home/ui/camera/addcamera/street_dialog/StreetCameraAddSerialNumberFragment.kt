/*
 * Collects a street camera's serial number and name, pre-filling the serial from the camera_id
 * argument, and reports valid input to a StreetCameraAddView parent. Validation runs when the name
 * field gets Enter or Done, or when the parent calls enableEditing. On failure it shows an error
 * under the first bad field and asks the parent to hide loading; on success it passes both values
 * to showCredentials. Separately, a global layout listener watches for the soft keyboard closing
 * and, when both fields are valid, asks the parent to show its dialog.
 */
package ru.priridex.cesar.home.ui.camera.addcamera.street_dialog

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.interfaces.cameracontract.IEditableAddCameraContract
import ru.priridex.cesar.home.ui.camera.addcamera.LockUnlockFragment
import ru.priridex.cesar.home.ui.util.Utils

class StreetCameraAddSerialNumberFragment : LockUnlockFragment(), IEditableAddCameraContract {
    /**
     * Assigned in registerKeyboardListener during onViewCreated; onDestroyView reads it, so it
     * must be assigned before then.
     */
    private lateinit var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    /**
     * Set false while the keyboard is shown and true once a hidden keyboard has been handled, so
     * each hide triggers one check; starting false means the first layout with the keyboard hidden
     * also triggers one.
     */
    private var keyboardVisible = false

    companion object {
        @JvmStatic
        fun newInstance(cameraId: String): StreetCameraAddSerialNumberFragment {
            return StreetCameraAddSerialNumberFragment().apply {
                arguments = Bundle().apply {
                    putString("camera_id", cameraId)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.add_camera_street_serial_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the keyboard listener so it stops running checks after this view is gone.
        requireActivity().window.decorView.findViewById<View>(android.R.id.content).rootView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onPause() {
        super.onPause()

        Utils.hideKeyboard(requireActivity())
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val etSerialNumber = view.findViewById<TextInputEditText>(R.id.et_serial_number)
        etSerialNumber.setText(arguments?.getString("camera_id"))

        val etCameraName = view.findViewById<TextInputEditText>(R.id.et_camera_name)
        etCameraName.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                validateInput()

                Utils.hideKeyboard(requireActivity())

                v.clearFocus()

                // Returning true consumes the action so the editor does not handle it further.
                return@OnEditorActionListener true
            }

            return@OnEditorActionListener false
        })

        // Enables red error styling on both layouts; the first clearErrors call turns display off
        // again until an error is set.
        showFieldErrors()

        registerKeyboardListener()
    }

    private fun validateInput() {
        if (view == null)
            return

        val serialNumber = requireView().findViewById<TextInputEditText>(R.id.et_serial_number).text.toString()
        val cameraName = requireView().findViewById<TextInputEditText>(R.id.et_camera_name).text.toString()

        // A value passes only with a non-whitespace character and not being the literal text null:
        // "  " and "null" fail, "Cam 1" passes.
        val isSerialNumberValid = serialNumber.isNotEmpty() && serialNumber.isNotBlank() && serialNumber != "null"
        val isCameraNameValid = cameraName.isNotEmpty() && cameraName.isNotBlank() && cameraName != "null"

        // Сбросить все ошибки перед установкой новых
        clearErrors()

        // The serial is checked first and returns early, so with both fields bad only the serial
        // error is shown.
        if (!isSerialNumberValid) {
            showSerialNumberError()
            return
        }

        if (!isCameraNameValid) {
            showCameraNameError()
            return
        }

        // Сбросить все ошибки, если оба значения корректны
        clearErrors()

        // Передать данные родителю, если оба значения корректны
        notifyParentSubmit(cameraName, serialNumber)
    }

    /**
     * Same checks as validateInput but never shows errors: it clears any shown ones and, only when
     * both fields pass, asks the parent to show its dialog.
     */
    private fun notifyParentIfValid() {
        if (view == null)
            return

        val serialNumber = requireView().findViewById<TextInputEditText>(R.id.et_serial_number).text.toString()
        val cameraName = requireView().findViewById<TextInputEditText>(R.id.et_camera_name).text.toString()

        val isSerialNumberValid = serialNumber.isNotEmpty() && serialNumber.isNotBlank() && serialNumber != "null"
        val isCameraNameValid = cameraName.isNotEmpty() && cameraName.isNotBlank() && cameraName != "null"

        // Сбросить все ошибки перед установкой новых
        clearErrors()

        // Уведомить родителя, если оба значения корректны
        if (isSerialNumberValid && isCameraNameValid && parentFragment is StreetCameraAddView) {
            (parentFragment as StreetCameraAddView).showDialog()
        }
    }

    /**
     * showSerialNumberError and showCameraNameError re-enable the error display this turns off.
     */
    private fun clearErrors() {
        requireView().findViewById<TextInputLayout>(R.id.til_serial_number).error = null
        requireView().findViewById<TextInputLayout>(R.id.til_serial_number).isErrorEnabled = false
        requireView().findViewById<TextInputLayout>(R.id.til_camera_name).error = null
        requireView().findViewById<TextInputLayout>(R.id.til_camera_name).isErrorEnabled = false
    }

    /**
     * Called before each field error is shown, so the parent leaves its loading state.
     */
    private fun resetParentState() {
        if (parentFragment is StreetCameraAddView) {
            (parentFragment as StreetCameraAddView).hideLoading()
        }
    }

    private fun isKeyboardShown(rootView: View?): Boolean {
        if (rootView == null)
            return false

        // Threshold in dp, scaled by density: at density 2.75 the gap must exceed 275 px.
        val softKeyboardHeight = 100
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val dm: DisplayMetrics = rootView.resources.displayMetrics
        // Root bottom 2400 minus visible bottom 1500 gives 900 px, above 275, so the keyboard
        // counts as shown.
        val heightDiff: Int = rootView.bottom - r.bottom
        return heightDiff > softKeyboardHeight * dm.density
    }

    private fun registerKeyboardListener() {
        val contentView = requireActivity().window.decorView.findViewById<View>(android.R.id.content)

        // Runs on every layout pass; the flag stops repeated checks until the keyboard has been
        // shown again.
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val isKeyboardShown = isKeyboardShown(contentView.rootView)

            if (isKeyboardShown) {
                keyboardVisible = false
            } else {
                // Если клавиатура скрыта и раньше она была видима, проверяем поля
                if (!keyboardVisible) {
                    keyboardVisible = true

                    // Вызываем функцию проверки полей
                    notifyParentIfValid()
                }
            }
        }

        contentView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }


    /**
     * Sets no messages; it only colours error text red and enables error display on both layouts.
     */
    private fun showFieldErrors() {
        // Установите красный цвет текста ошибок для полей ввода
        val serialNumberLayout = requireView().findViewById<TextInputLayout>(R.id.til_serial_number)
        val cameraNameLayout = requireView().findViewById<TextInputLayout>(R.id.til_camera_name)

        // Установите красный цвет
        serialNumberLayout.setErrorTextColor(
            ColorStateList.valueOf(
                Color.RED
            )
        )
        serialNumberLayout.isErrorEnabled = true

        cameraNameLayout.setErrorTextColor(
            ColorStateList.valueOf(
                Color.RED
            )
        )
        cameraNameLayout.isErrorEnabled = true
    }

    private fun showCameraNameError() {
        resetParentState()
        val cameraNameLayout = requireView().findViewById<TextInputLayout>(R.id.til_camera_name)
        // Enabling first restores the display clearErrors turned off.
        cameraNameLayout.isErrorEnabled = true

        // Установить ошибку
        cameraNameLayout.error = getString(R.string.camera_name_not_valid)
    }

    private fun showSerialNumberError() {
        resetParentState()

        val serialNumberLayout = requireView().findViewById<TextInputLayout>(R.id.til_serial_number)
        serialNumberLayout.isErrorEnabled = true

        // Установить ошибку
        serialNumberLayout.error = getString(R.string.camera_not_valid_serial)
    }

    /**
     * Lets the parent trigger the same validation as pressing Done; it does nothing when the view
     * does not exist.
     */
    override fun enableEditing() {
        validateInput()
    }

    /**
     * The parent receives the serial number first and the name second, the reverse of this
     * method's parameter order.
     */
    private fun notifyParentSubmit(cameraName: String, serialNumber: String) {
        if (parentFragment is StreetCameraAddView) {
            // Вызываем метод в родительском фрагменте с переданными данными
            (parentFragment as StreetCameraAddView).showCredentials(serialNumber, cameraName)
        }
    }
}
