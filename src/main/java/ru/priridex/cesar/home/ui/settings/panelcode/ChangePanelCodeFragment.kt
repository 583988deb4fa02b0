/*
 * Drives a screen where the user asks for a new panel code for a given user number. Tapping
 * update_user_code opens a confirmation dialog, and confirming sends the stored selected pin and
 * the typed number to ChangePanelCodeViewModel. The fragment then follows the view model's
 * newCodeState. Loading locks the input and shows a progress bar, Success replaces the entry
 * layout with one showing the returned code, and Error picks a message dialog by HTTP status and
 * unlocks the input. onViewCreated must run before any request, since it creates the view model
 * and wires the button.
 */
package ru.priridex.cesar.home.ui.settings.panelcode

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

import java.io.IOException

import retrofit2.HttpException

import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.injection.Injectors
import ru.priridex.cesar.home.model.AppState
import ru.priridex.cesar.home.ui.Main.MainTabScreen
import ru.priridex.cesarcar_home.model.DialogInfo
import ru.priridex.cesarcar_home.model.response.NewCodeErrorResponse
import ru.priridex.cesarcar_home.model.response.NewCodeResponse
import ru.priridex.cesarcar_home.view.DialogFactory

class ChangePanelCodeFragment : Fragment() {

    /**
     * Assigned in onViewCreated. Reaching requestCodeChange before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ChangePanelCodeViewModel

    companion object {
        fun newInstance(): ChangePanelCodeFragment {
            return ChangePanelCodeFragment()
        }
    }

    private fun requestCodeChange(pin: String, userNumber: String) {
        viewModel.requestNewCode(pin, userNumber)
    }


    /**
     * Reconfigures the activity-wide toolbar for this screen. Casting the activity to
     * MainTabScreen means this fragment only works when hosted by that activity; any other host
     * throws ClassCastException.
     */
    private fun setupToolbar() {
        val toolbar = activity?.findViewById<Toolbar>(R.id.toolbar)!!
        val title = activity!!.findViewById<TextView>(R.id.toolbar_title)
        title.text = getString(R.string.settings_change_panel_code)
        title.textSize = 20.0f
        val icon = toolbar.findViewById<ImageView>(R.id.updateIcon)
        icon.visibility = View.INVISIBLE
        val arrowIcon = toolbar.findViewById<ImageView>(R.id.toolbar_arrow_icon)
        arrowIcon.visibility = View.INVISIBLE
        val drawerToggle = (activity as MainTabScreen).getDrawerToggle()
        drawerToggle.isDrawerIndicatorEnabled = false
        val drawerLayout = (activity as MainTabScreen).findViewById<DrawerLayout>(R.id.drawer_layout)
        // Locking the drawer closed stops it from being swiped open while this screen is shown.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        val backIcon = toolbar.findViewById<LinearLayout>(R.id.backIconTouch)
        backIcon.visibility = View.VISIBLE
        backIcon.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // The back area delegates to the activity's own back handling rather than popping
                // this fragment directly.
                activity?.onBackPressed()
            }
        })
    }

    private fun showConfirmDialog() {
        // The pin is read once, when the dialog is built. The user number is read from code_input
        // inside the trailing lambda, so it takes the text as it is when that lambda runs.
        val sharedPrefsWorker = Injectors.getInjector(context).sharedPrefsWorker
        val pinCode = sharedPrefsWorker.selectedPin

        DialogFactory.createInfoDialog(
            DialogInfo(
                getString(R.string.attention_dialog),
                getString(R.string.attention_description),
                getString(R.string.attention_confirm),
                getString(R.string.attention_cancel),
                { ->
                    requestCodeChange(pinCode, "${view!!.findViewById<TextInputEditText>(R.id.code_input).text}")
                })
            , activity).show()
    }

    /**
     * Hides the entry layout and shows the result layout with the code filled in. Its confirm
     * button pops the back stack to leave the screen.
     */
    private fun showNewCodeLayout(code: String) {
        val layoutNewCode = view!!.findViewById<ConstraintLayout>(R.id.layout_new_code)
        layoutNewCode.visibility  = View.VISIBLE
        val layoutEnterCode = view!!.findViewById<ConstraintLayout>(R.id.layout_enter_code)
        layoutEnterCode.visibility  = View.GONE
        val confirmButton = view!!.findViewById<Button>(R.id.confirm_new_code)
        confirmButton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                fragmentManager?.popBackStack()
            }
        })
        val valueTextView =  view!!.findViewById<TextView>(R.id.new_code_value)
        valueTextView.text = code
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_change_panel_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // ViewModelProviders.of(this) scopes the view model to this fragment, so a view recreated
        // by a configuration change gets the same instance and its current newCodeState.
        viewModel = ViewModelProviders.of(this).get(ChangePanelCodeViewModel::class.java)
        setupToolbar()
        view.findViewById<Button>(R.id.update_user_code).setOnClickListener {
            showConfirmDialog()
        }


        // The observer is bound to viewLifecycleOwner, so it only receives values while the
        // fragment's view exists, which the view!! calls below depend on.
        viewModel.newCodeState.observe(viewLifecycleOwner, object : Observer<(AppState<NewCodeResponse>)> {
            override fun onChanged(appState: AppState<NewCodeResponse>?) {
                when (appState) {
                    is AppState.Error -> {

                        val error = appState.error
                        // An error other than HttpException has no status and shows no dialog.
                        val errorDialog: Dialog? = when ((error as? HttpException)?.code()) {
                            in 400..499 -> {
                                val body = (error as HttpException).response()?.errorBody()
                                val adapter = Gson().getAdapter(NewCodeErrorResponse::class.java)
                                try {
                                    val errorParsed = adapter.fromJson(body?.string())!!
                                    DialogFactory.createMessageDialog(activity, errorParsed.error.clientMessage)
                                } catch (e: IOException) {
                                    null
                                } catch (e: RuntimeException) {
                                    null
                                }
                            }

                            // Statuses 520 and 522 get fixed localized messages. Any other status,
                            // for example 500, falls to the else branch and shows no dialog.
                            520 ->
                                DialogFactory.createMessageDialog(activity, getString(R.string.change_code_520))
                            522 ->
                                DialogFactory.createMessageDialog(activity, getString(R.string.change_code_522))
                            else -> {

                                null
                            }
                        }
                        errorDialog?.show()
                        // Whether or not a dialog was shown, the button and input are re-enabled
                        // and the progress bar hidden so the user can try again.
                        view!!.findViewById<Button>(R.id.update_user_code).setEnabled(true)
                        view!!.findViewById<TextInputEditText>(R.id.code_input).setEnabled(true)
                        view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    }
                    is AppState.Success -> {

                        // The progress bar and disabled controls are left as they are, because the
                        // entry layout holding the input is hidden by showNewCodeLayout.
                        showNewCodeLayout((appState as AppState.Success<NewCodeResponse>).data.newCode)
                    }
                    is AppState.Loading -> {
                        // Disabling the button while a request runs keeps a second request from
                        // being started from it.
                        view!!.findViewById<Button>(R.id.update_user_code).setEnabled(false)
                        view!!.findViewById<TextInputEditText>(R.id.code_input).setEnabled(false)
                        view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                    }
                    // A null value leaves the screen unchanged.
                    null -> {}
                }
            }


        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
