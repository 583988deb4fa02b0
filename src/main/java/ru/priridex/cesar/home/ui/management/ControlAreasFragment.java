/*
 * Lists the areas of the current pin's panel as rows built from area_control_item. Row count is
 * kept in step with the area list, and the header state bar is updated from detached copies. The
 * fragment opens a Realm in onCreate and closes it in onDestroy. A load starts on each onStart and
 * on onUpdateUi while the fragment is visible, and onStop clears pending subscriptions. Each row's
 * switch sends an arm or disarm command, except in demo mode.
 */
package ru.priridex.cesar.home.ui.management;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.AreaModelRealm;
import ru.priridex.cesar.home.db.realm.model.PanelModelRealm;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.net.NetService;
import ru.priridex.cesar.home.ui.util.StateBarUtils;
import ru.priridex.cesar.home.ui.util.TransitionWorker;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.NotifyUtils;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * Shows one row per area of the current pin's panel, each with a switch to arm or disarm it. Areas
 * reload on every start and on onUpdateUi.
 */
public class ControlAreasFragment extends Fragment implements UpdateUiCallback {

  public LinearLayout areaContainer;
  public ProgressBar areasProgress;
  public TextView emptyText;
  /**
   * Read from the fragment's Realm in onCreate, so it is valid only until onDestroy closes that
   * Realm.
   */
  public PinModelRealm pinModel;
  /**
   * clear rather than unsubscribe is used on it, so the same container can take new loads after
   * onStop.
   */
  public final CompositeSubscription subscriptions = new CompositeSubscription();
  public Realm realm;
  public StateBarUtils stateBarUtils;
  public View stateBar;
  public ImageView stateIcon;
  public TextView stateText;
  /**
   * One holder per row, in the same order as the rows in areaContainer and as the area list last
   * bound.
   */
  public final List<ViewHolder> viewHolders = new ArrayList<>();

  // No-op listener set while the switch state is changed programmatically
  public final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
  };

  public static void updateAreas(ControlAreasFragment controlAreasFragment,
      List<AreaModelRealm> areas) {
    controlAreasFragment.showAreas(areas);
  }

  public static View inflateItemView(Context context) {
    // Inflated with no parent, so layout parameters from the item's root element are not applied
    // before addView.
    return LayoutInflater.from(context).inflate(R.layout.area_control_item, null);
  }

  public static ControlAreasFragment newInstance() {
    ControlAreasFragment fragment = new ControlAreasFragment();
    return fragment;
  }

  /**
   * If the row count differs from the area count, or no rows exist yet, all rows are rebuilt;
   * otherwise the existing rows are rebound in place. For example, 3 rows and 4 areas gives a
   * rebuild of 4 rows, while 3 and 3 rebinds the same rows.
   */
  public void bindAreas(List<AreaModelRealm> areas) {
    if (viewHolders.isEmpty() || areas.size() != viewHolders.size()) {
      areaContainer.removeAllViews();
      viewHolders.clear();
      for (AreaModelRealm area : areas) {
        ViewHolder viewHolder = createViewHolder(getActivity());
        viewHolders.add(viewHolder);
        areaContainer.addView(viewHolder.getItemView());
        viewHolder.bind(area);
      }
    } else {
      int i = 0;
      for (AreaModelRealm area : areas) {
        viewHolders.get(i).bind(area);
        i++;
      }
    }
  }

  public ViewHolder createViewHolder(Context context) {
    View view = inflateItemView(context);
    return new ViewHolder(view);
  }

  public final void showAreas(List<AreaModelRealm> areas) {
    areasProgress.setVisibility(View.INVISIBLE);
    areaContainer.setVisibility(View.VISIBLE);
    emptyText.setVisibility(View.INVISIBLE);
    bindAreas(areas);
  }

  public final void loadAreas() {
    // Observable.just is given the panel at once, and with no scheduler the chain runs on the
    // calling thread before loadAreas returns.
    subscriptions.add(Observable.just(pinModel.getPanel())
        .map(PanelModelRealm::getAreaModels)
        .subscribe(new Subscriber<List<AreaModelRealm>>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            areasProgress.setVisibility(View.INVISIBLE);
            areaContainer.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
          }

          @Override
          public void onNext(List<AreaModelRealm> areas) {
            // A null or empty list goes to the same path as a failure, showing the empty text
            // instead of rows.
            if (areas == null || areas.size() < 1) {
              onError(new IllegalStateException("No areas"));
              return;
            }
            updateAreas(ControlAreasFragment.this, areas);
            // copyFromRealm gives unmanaged copies, so the state bar keeps values that do not
            // depend on this Realm.
            stateBarUtils.updateFromAreas(realm.copyFromRealm(areas));
          }
        }));
  }

  @Override public void onUpdateUi() {
    // Only visible fragments reload, which skips hidden pages.
    if (isVisible()) {
      loadAreas();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    realm = Realm.getDefaultInstance();
    pinModel = ArgsWorker.extractPin(realm);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_control_areas, container, false);
    areaContainer = (LinearLayout) view.findViewById(R.id.area_item_container);
    areasProgress = (ProgressBar) view.findViewById(R.id.areas_recycler_progress);
    emptyText = (TextView) view.findViewById(R.id.empty_text);

    stateBar = view.findViewById(R.id.state_bar2);
    stateIcon = (ImageView) view.findViewById(R.id.state_icon2);
    stateText = (TextView) view.findViewById(R.id.state_text2);
    stateBarUtils = new StateBarUtils(stateIcon, stateText);
    // A new view hierarchy is created here, so holders pointing at the previous views are dropped
    // and bindAreas builds fresh rows.
    viewHolders.clear();
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    realm.close();
    subscriptions.clear();
  }

  @Override
  public void onStart() {
    super.onStart();
    loadAreas();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Stops delivery of any load in progress while the fragment is not started.
    subscriptions.clear();
  }

  /**
   * An inner class, so its rows reach the fragment's pinModel, activity, strings and shared no-op
   * listener.
   */
  public class ViewHolder {
    public TextView title;
    public ImageView stateIcon;
    public TextView stateText;
    public Switch switchButton;
    public View itemView;

    public ViewHolder(View itemView) {
      title = (TextView) itemView.findViewById(R.id.title);

      stateIcon = (ImageView) itemView.findViewById(R.id.state_icon);
      stateText = (TextView) itemView.findViewById(R.id.state_text);
      switchButton = (Switch) itemView.findViewById(R.id.switch_button);
      this.itemView = itemView;
    }

    /**
     * In demo mode the toggle is undone and a dialog shown, and no command is sent.
     */
    private void onSwitchChanged(AreaModelRealm area, CompoundButton buttonView, boolean isChecked) {
      if (MyApp.isDemo()) {
        buttonView.setChecked(!isChecked);
        NotifyUtils notifyUtils = new NotifyUtils(getActivity());
        notifyUtils.createDemoDialog(getActivity());
      } else {
        Context cont = itemView.getContext();
        String category;
        String action;
        String label;
        if (isChecked) {
          category = cont.getString(R.string.analytics_category_name_main_arm_current);
          action = cont.getString(R.string.analytics_action_name_main_arm_current);
          label = cont.getString(R.string.analytics_label_name_main_arm_current);
        } else {
          category = cont.getString(R.string.analytics_category_name_main_disarm_current);
          action = cont.getString(R.string.analytics_action_name_main_disarm_current);
          label = cont.getString(R.string.analytics_label_name_main_disarm_current);
        }

        trackEvent(action, category, label);

        // The target state is 2 when checked and 1 otherwise, the same codes bind reads: 2 shows
        // the armed text and 1 the disarmed text.
        NetService.enqueueChangeOne(getActivity(), pinModel.getPanel().getImei(),
            pinModel.getPin(), area.getNumber(), isChecked ? 2 : 1);
      }
    }

    public void bind(AreaModelRealm area) {
      // Remembers the enabled state so the temporary disable below can be undone.
      boolean sw = switchButton.isEnabled();
      title.setText(area.getName());
      if (area.getState() == 2) {
        stateIcon.setImageResource(R.mipmap.blue_lock_fill);
        if (!switchButton.isChecked()) {
          // The no-op listener replaces the previous bind's listener, so setChecked here cannot
          // send a command for the area shown before.
          switchButton.setOnCheckedChangeListener(checkedChangeListener);
          switchButton.setEnabled(false);
          switchButton.setChecked(true);
          switchButton.setEnabled(sw);
        }
        stateText.setText(R.string.on_arm);
      } else if (area.getState() == 1) {
        stateIcon.setImageResource(R.mipmap.blue_unlock);
        if (switchButton.isChecked()) {
          switchButton.setOnCheckedChangeListener(checkedChangeListener);
          switchButton.setEnabled(false);
          switchButton.setChecked(false);
          switchButton.setEnabled(sw);
        }
        stateText.setText(R.string.on_disarm);
      }

      // Without permission the switch and text are hidden, and the icon becomes the dark lock
      // whatever the state.
      if (area.getSecurityPermission()) {
        switchButton.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.VISIBLE);
      } else {
        switchButton.setVisibility(View.INVISIBLE);
        stateIcon.setImageResource(R.mipmap.dark_lock);
        stateText.setVisibility(View.INVISIBLE);
      }
      TransitionWorker transitionWorker = new TransitionWorker(new Handler(getActivity().getMainLooper()));
      // These flags are tested in turn, so a later one wins: error and success together end
      // enabled, and success with waited ends disabled. If none is set, the enabled state kept
      // above stays.
      if (area.isError()) {
        transitionWorker.startBadTransition(itemView);
        switchButton.setEnabled(false);
      }
      if (area.isSuccess()) {
        transitionWorker.startGoodTransition(itemView);
        switchButton.setEnabled(true);
      }
      if (area.isNone()) {
        transitionWorker.setNoTransition(itemView);
        switchButton.setEnabled(true);
      }
      if (area.isWaited()) {
        transitionWorker.startWaitTransition(itemView);
        switchButton.setEnabled(false);
      }

      // The real listener is attached last, after every programmatic change, so binding never
      // triggers onSwitchChanged.
      switchButton.setOnCheckedChangeListener(
          (buttonView, isChecked) -> onSwitchChanged(area, buttonView, isChecked));
      getItemView().invalidate();
    }

    public View getItemView() {
      return itemView;
    }

    /**
     * getString here is the fragment's, so it needs the fragment attached.
     */
    public final void trackEvent(String actionName, String category, String label) {
      FirebaseTrackerModel trackerModel =
          new FirebaseTrackerModel(actionName, category, label);
      Injectors.getInjector(itemView.getContext()).getFirebaseTracker()
          .trackEvent(getString(R.string.analytics_screen_name_main), trackerModel);
    }
  }
}
