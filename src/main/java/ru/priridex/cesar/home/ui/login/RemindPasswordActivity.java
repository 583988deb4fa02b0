/*
 * Lets the user ask for a password reminder by login and email. The send click records an
 * analytics event and passes both texts to the view model. bindToViewModel subscribes to the view
 * model's error, loading and success streams. These show a red toast, update or hide the progress
 * message, or show a green toast and close the screen.
 */
package ru.priridex.cesar.home.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravera.android.androidframework.ui.base.ViewActivity;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.util.NotifyUtils;
import ru.priridex.cesar.home.view_model.RemindPasswordViewModel;

public class RemindPasswordActivity extends ViewActivity<RemindPasswordViewModel> {

  @BindView(R.id.login)
  public EditText mLoginView;
  @BindView(R.id.email)
  public EditText mEmailView;

  /**
   * The choice rests on the view model's current loading value, not on the argument: a null value
   * hides the progress, and any other value shows message.
   */
  private void updateLoadingMessage(String message) {
    if (mViewModel.getLoading4().getValue() == null) {
      hideProgress();
    } else {
      updateMessage(message);
    }
  }

  /**
   * The success value is not read, so any emission shows the confirmation toast and closes the
   * screen.
   */
  private void showSuccessAndFinish(Boolean success) {
    NotifyUtils notifyUtils = new NotifyUtils(this);
    notifyUtils.showGreenToast(R.string.remind_successfully_send);
    finish();
  }

  private void showErrorToast(String error) {
    NotifyUtils notifyUtils = new NotifyUtils(this);
    notifyUtils.showRedToast(error);
  }

  /**
   * Turns the three string resource ids into text and logs the event under the remind-password
   * screen name.
   */
  public final void trackAnalyticsEvent(int actionId, int categoryId, int labelId) {
    FirebaseTrackerModel trackerModel =
        new FirebaseTrackerModel(getString(actionId), getString(categoryId), getString(labelId));
    Injectors.getInjector(this).getFirebaseTracker()
        .trackEvent(getString(R.string.analytics_screen_name_remind_password), trackerModel);
  }

  @Override
  public void bindToViewModel() {
    // Each subscription goes through addSubscription so the base activity holds it.
    addSubscription(mViewModel.getError4().subscribe(error -> showErrorToast(error)));
    addSubscription(
        mViewModel.getLoading4().subscribe(message -> updateLoadingMessage(message)));
    addSubscription(mViewModel.getSuccess4().subscribe(success -> showSuccessAndFinish(success)));
  }

  @Override
  public void onBackPressed() {
    // Back only finishes this activity; no result is set.
    this.finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_remind_password);
    // Binding must follow setContentView, because ButterKnife looks the annotated views up in the
    // content just set.
    ButterKnife.bind(this);

    Toolbar toolbar = findViewById(R.id.toolbar);
    LinearLayout backIconTouch = toolbar.findViewById(R.id.backIconTouch);
    backIconTouch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        RemindPasswordActivity.this.finish();
      }
    });
    ImageView updateIcon = toolbar.findViewById(R.id.updateIcon);
    // The shared toolbar's refresh icon has no use on this screen, so it is hidden.
    updateIcon.setVisibility(View.GONE);
    TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
    toolbarTitle.setText(getString(R.string.remind_password));
  }

  @OnClick(R.id.send)
  public void onSendButtonClick() {

    // The event is logged before the request, so it is counted whatever the request's outcome.
    trackAnalyticsEvent(R.string.analytics_action_name_remind_remind_password,
        R.string.analytics_category_name_remind_remind_password,
        R.string.analytics_label_name_remind_remind_password);
    // Both fields go to the view model as raw text; nothing is checked or trimmed here.
    mViewModel.remindPassword(this, mLoginView.getText().toString(), mEmailView.getText().toString());
  }
}
