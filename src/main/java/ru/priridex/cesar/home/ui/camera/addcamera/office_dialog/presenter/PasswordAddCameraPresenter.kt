/*
 * Checks the Wi-Fi name (SSID), password and camera name entered when adding a camera, and reports
 * the result to an optional view. submitCredentials first checks the SSID and password against one
 * allowed character set. It then checks for an empty password, an empty camera name and the
 * minimum length, in that order, and calls submitCameraCredentials only when every check passes.
 * An SSID stored by setSsid is shown later by displaySsid. No view call is made when the view is
 * null.
 */
package ru.priridex.cesar.home.ui.camera.addcamera.office_dialog.presenter

import ru.priridex.cesar.home.interfaces.cameracontract.IPasswordAddCameraView

class PasswordAddCameraPresenter(
    private val view: IPasswordAddCameraView?,
) {

    companion object {
        /**
         * Minimum password length: a 7-character password fails and an 8-character one passes.
         */
        const val PASSWORD_MIN_LENGTH = 8
    }
    /**
     * Starts empty and keeps the value from setSsid until displaySsid sends it to the view.
     */
    private var ssid: String = ""

    /**
     * Matches only when the whole string is one or more letters, digits, or characters from
     * _-!@#$%^ and space, so an empty string never matches.
     */
    private fun isValidInput(input: String) = input.matches(
        Regex("[A-Za-z0-9_\\-!@#$%^ ]+")
    )

    fun onStart() {}

    /**
     * Nothing to release: the presenter runs no requests.
     */
    fun destroy() {}


    /**
     * When a view exists, this always shows the password-required state. It hides password
     * progress only if both fields pass the character check and the password is at least 8
     * characters long.
     */
    fun validateFields(ssid: String, password: String, cameraName: String) {
        if (view != null) {
            val isPasswordLengthValid = password.length >= PASSWORD_MIN_LENGTH
            val isSsidValid = isValidInput(ssid)
            val isPasswordValid = isValidInput(password)

            view.showPasswordRequired()
            if (isSsidValid && isPasswordValid && isPasswordLengthValid) {
                view.hidePasswordProgress()
            }
        }
    }

    fun displaySsid() {
        view?.setPasswordText(ssid)
    }

    /**
     * Clears the password first, then signals that the check is done.
     */
    fun resetView() {
        view?.clearPassword()
        view?.onPasswordChecked()
    }

    fun setSsid(ssid: String) {
        this.ssid = ssid
    }

    /**
     * Each failing character check is reported on its own, so an empty or invalid SSID and
     * password both show. Either failure stops any further step.
     */
    fun submitCredentials(ssid: String, password: String, cameraName: String) {
        val isPasswordLengthValid = password.length >= PASSWORD_MIN_LENGTH
        val isSsidValid = isValidInput(ssid)
        val isPasswordValid = isValidInput(password)

        if (!isSsidValid) view?.showCheckType(CheckType.WIFI_NAME)
        if (!isPasswordValid) view?.showCheckType(CheckType.PASSWORD)

        if (isSsidValid && isPasswordValid) {
            if (view != null) {
                // For example, password "abc12345" with an empty camera name passes the character
                // and length checks but sets CAMERA_NAME.
                if (password.isEmpty()) {
                    view?.setCheckType(CheckType.PASSWORD)
                } else if (cameraName.isEmpty()) {
                    view?.setCheckType(CheckType.CAMERA_NAME)
                } else {
                    // For example, password "abc" with a non-empty name sets PASSWORD instead of
                    // submitting.
                    if (isPasswordLengthValid) {
                        view?.showPasswordRequired()
                        // case: all good
                        view?.submitCameraCredentials(
                            ssid,
                            password,
                            cameraName
                        )
                    } else {
                        if (!isPasswordLengthValid) {
                            view?.setCheckType(CheckType.PASSWORD)
                        } else {
                            view?.showCheckType(CheckType.UNKNOWN) // should never get here
                        }
                    }
                }

            }
        }

    }

    enum class CheckType {
        WIFI_NAME, PASSWORD, CAMERA_NAME, UNKNOWN
    }

}
