/*
 * Shows a card for renaming one camera, with a text field pre-filled with the camera's display
 * name. Submit sends the camera id, the typed name and ArgsWorker.getRawPin() to the rest
 * service's changeCameraName. The request runs on the io scheduler and reports back on the main
 * thread to this fragment, which is its own Observer. While the request is pending, a progress
 * view replaces the card. An error restores the card; success notifies the optional contract and
 * removes the fragment.
 */
package ru.priridex.cesar.home.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.interfaces.cameracontract.IChangeCameraNameContract;
import ru.priridex.cesar.home.model.response.ChangeCameraNameResult;
import ru.priridex.cesar.home.model.response.NewRequestResult;
import ru.priridex.cesar.home.model.response.video.CameraItemResponse;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesarcar_home.utils.ToastUtil;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Because the fragment is the Observer, onNext and onError run on the main thread and can touch
 * the bound views directly.
 */
public class ChangeNameDialogFragment extends Fragment implements Observer<NewRequestResult<ChangeCameraNameResult>>{

    @BindView(R.id.new_name)
    public EditText newNameEditText;

    @BindView(R.id.without_click)
    public View back;

    @BindView(R.id.cancel)
    public Button cancel;

    @BindView(R.id.submit)
    public Button submit;

    @BindView(R.id.progress)
    public View progress;

    @BindView(R.id.card)
    public View card;

    /**
     * Optional listener set through setContract; when it is null, a successful rename only closes
     * the fragment.
     */
    public IChangeCameraNameContract contract;

    /**
     * Read from the "ID" argument in onCreateView, so it is set before onViewCreated fills the
     * text field.
     */
    public CameraItemResponse cameraItem;

    /**
     * Kept so onDestroyView can unsubscribe, which stops a late response from calling back after
     * the views are gone.
     */
    private Subscription renameSubscription;

    /**
     * Stores the camera under the "ID" key, the same key onCreateView reads back, so instances
     * need to come from here.
     */
    public static ChangeNameDialogFragment newInstance(CameraItemResponse cameraItem){
        ChangeNameDialogFragment fragment = new ChangeNameDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ID", cameraItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void dismissFragment(ChangeNameDialogFragment fragment){
        fragment.dismiss();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        cameraItem = getArguments().getParcelable("ID");
        View v = inflater.inflate(R.layout.camera_name_dialog_fragment, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    /**
     * Hides the keyboard only when some view in the activity has focus; otherwise it does nothing.
     */
    public final void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        newNameEditText.setText(cameraItem.getDisplayName());
        // Puts the cursor after the prefilled text, e.g. "Garage" gives index 6, so typing
        // continues at the end.
        newNameEditText.setSelection(newNameEditText.getText().length());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFragment(ChangeNameDialogFragment.this);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFragment(ChangeNameDialogFragment.this);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isValidName(newNameEditText.getText())){
                    renameSubscription = Injectors.getInjector(requireContext())
                            .getRestService()
                            .changeCameraName(cameraItem.getCameraId(), newNameEditText.getText().toString(), ArgsWorker.getRawPin())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(ChangeNameDialogFragment.this);
                    // Swaps the card for the progress view until a callback arrives: onError swaps
                    // back and onNext removes the fragment.
                    progress.setVisibility(View.VISIBLE);
                    card.setVisibility(View.GONE);
                } else {
                    ToastUtil.showError(getActivity().getString(R.string.wrong_camera_name_error), getActivity().getApplicationContext());
                }

            }
        });

    }

    @Override
    public void onStart(){
        super.onStart();
        // Asks for the soft keyboard on the name field each time the fragment becomes visible.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(newNameEditText, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes before super so no pending response reaches onNext or onError after the
        // view is torn down.
        if (renameSubscription != null) {
            renameSubscription.unsubscribe();
            renameSubscription = null;
        }
        super.onDestroyView();
    }

    public boolean isValidName(CharSequence name){
        return true;
    }

    /**
     * Hides the keyboard while the field still has focus, then removes the fragment.
     * commitAllowingStateLoss lets the removal go through even after the activity state is saved,
     * e.g. when a response arrives late.
     */
    public final void dismiss(){
        hideKeyboard();
        newNameEditText.clearFocus();
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Restores the card so the user can edit the name and submit again.
        Activity parentActivity = getActivity();
        Toast.makeText(parentActivity.getApplicationContext(), parentActivity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        progress.setVisibility(View.GONE);
        card.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNext(NewRequestResult<ChangeCameraNameResult> changeCameraNameResult) {
        // Notifies the listener before removal, while the fragment is still attached.
        if(contract != null) {
            contract.renameCamera();
        }
        dismiss();
    }

    public void setContract(IChangeCameraNameContract contract) {
        this.contract = contract;
    }
}
