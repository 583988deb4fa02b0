/*
 * Hosts one page per stored pin in a ViewPager with a circle indicator, and puts the selected
 * pin's name in the host MainTabScreen's toolbar. Pins are read once in onCreate into pins, which
 * the pager adapter also receives. The selected page comes from a pin passed in the arguments or
 * saved in shared preferences. It is restored on each resume and saved on pause. The toolbar
 * update icon goes to the current page and its visibility is set in onResume.
 */
package ru.priridex.cesar.home.ui.management;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.adapters.ViewPagerAdapter;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.exceptions.CannotFindPinException;
import ru.priridex.cesar.home.interfaces.FragmentWithUpdate;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.cyvitra.CirclePageIndicator;
import ru.priridex.cesar.home.util.SharedPrefsWorker;

public class ControlContainerFragment extends Fragment {

  public CirclePageIndicator pageIndicator;
  public ViewPager viewPager;
  /**
   * Read from the arguments and given to ViewPagerAdapter; newInstanceForPin does not set it, so
   * those instances get null.
   */
  public Class pageClass;
  public Realm realm;
  public final List<PinModelRealm> pins = new ArrayList<>();
  public FragmentPagerAdapter pagerAdapter;
  /**
   * Filled from getBoolean, which returns false when the key is absent, so this is never null
   * after onCreate.
   */
  public Boolean hideUpdateIcon;
  public ImageView updateIcon;
  /**
   * A pin to open once; restoreSelectedPage clears it after use.
   */
  public String pinForNoty;

  public ViewPager.OnPageChangeListener pageChangeListener =
      new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
          // Each swipe or programmatic page change updates the title, currentPosition and the
          // pages' update state.
          showPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
      };

  public static ControlContainerFragment newInstance(Class clazz) {
    ControlContainerFragment fragment = new ControlContainerFragment();
    Bundle args = createArgs(clazz);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Index into both pins and the adapter, kept by showPage.
   */
  public int currentPosition = 0;

  public static ControlContainerFragment newInstanceForPin(String pin) {
    ControlContainerFragment fragment = new ControlContainerFragment();
    Bundle args = new Bundle();
    args.putBoolean("hideUpdateIcon", true);
    args.putString("pin_for_noty", pin);
    fragment.setArguments(args);
    return fragment;
  }

  public static Bundle createArgs(Class clazz) {
    Bundle bargs = new Bundle();
    bargs.putSerializable("pageClassArg", clazz);
    return bargs;
  }

  public final void updateCurrentFragment() {
    // Gives the toolbar update icon to the shown page when that page supports updates.
    if (pagerAdapter.getItem(currentPosition) instanceof FragmentWithUpdate) {
      ((FragmentWithUpdate) pagerAdapter.getItem(currentPosition)).setPreviewImage(updateIcon);
    }
  }

  public void setCurrentPage(int position) {
    viewPager.setCurrentItem(position);
    // With no pin at position, for example position 0 with no pins, the title falls back to the
    // app name instead of calling showPage.
    if (pins.size() > position) {
      showPage(position);
    } else {
      setToolbarTitle(getString(R.string.app_name));
    }
  }

  /**
   * Requires position below pins.size(), or get throws.
   */
  public final void showPage(int position) {
    setToolbarTitle(pins.get(position).getPinNameWrapper().getPinNameOrPin());
    currentPosition = position;
    refreshFragments();
  }

  public final List<PinModelRealm> queryPins(Realm realm) {
    return realm.where(PinModelRealm.class).findAll();
  }

  /**
   * Linear search by pin value: for pins A, B, C and pin "B" the result is 1; a missing or null
   * pin throws.
   */
  public final int findPinIndex(String pin) throws CannotFindPinException {
    int i = 0;
    for (PinModelRealm pinModel : pins) {
      if (pinModel.getPin().equals(pin)) {
        return i;
      } else {
        i++;
      }
    }
    throw new CannotFindPinException();
  }

  public final void notifyCurrentPaused() {
    if (pagerAdapter.getItem(currentPosition) instanceof FragmentWithUpdate) {
      ((FragmentWithUpdate) pagerAdapter.getItem(currentPosition)).startUpdates();
    }
  }

  public void restoreSelectedPage() {
    String selectedPin;
    // A pin from a notification wins once and is then cleared, so later resumes use the saved pin.
    if (pinForNoty != null && !TextUtils.isEmpty(pinForNoty)) {
      selectedPin = pinForNoty;
      pinForNoty = null;
    } else {
      SharedPrefsWorker sharedPrefsWorker = new SharedPrefsWorker(getActivity());
      selectedPin = sharedPrefsWorker.getSelectedPin();
    }
    int index = 0;
    try {
      index = findPinIndex(selectedPin);
    } catch (CannotFindPinException e) {
      // unknown pin: fall back to the first page
    }
    setCurrentPage(index);
  }

  public void saveSelectedPin() {
    SharedPrefsWorker sharedPrefsWorker = new SharedPrefsWorker(getActivity());
    // The guard skips saving when no pin exists at currentPosition.
    if (pins.size() > currentPosition) {
      sharedPrefsWorker.setSelectedPin(pins.get(currentPosition).getPin());
    }
  }

  public final void setToolbarTitle(String title) {
    // The cast requires the host activity to be a MainTabScreen.
    MainTabScreen mainTabScreen = (MainTabScreen) getActivity();
    mainTabScreen.setToolbarTitle(title);
  }

  public final void refreshFragments() {
    for (int position = 0; position < pagerAdapter.getCount(); position++) {
      Fragment fragment = pagerAdapter.getItem(position);
      // The type test is made on the current page's item, and each page is then cast on that
      // result: the current page gets the icon, and every other page gets startUpdates.
      if (pagerAdapter.getItem(currentPosition) instanceof FragmentWithUpdate) {
        if (position == currentPosition) {
          ((FragmentWithUpdate) fragment).setPreviewImage(updateIcon);
        } else {
          ((FragmentWithUpdate) fragment).startUpdates();
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    realm = Realm.getDefaultInstance();
    pageClass = (Class) getArguments().getSerializable("pageClassArg");
    hideUpdateIcon = getArguments().getBoolean("hideUpdateIcon");
    pinForNoty = getArguments().getString("pin_for_noty");
    // Filled once, so pins stored later do not appear until the fragment is created again.
    pins.addAll(queryPins(realm));
    pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(),
        pageClass, pins);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.screen_control_with_viewpager, container, false);
    viewPager = (ViewPager) view.findViewById(R.id.pagerHistory);
    viewPager.setAdapter(pagerAdapter);
    pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicatorPin);
    pageIndicator.setViewPager(viewPager);
    viewPager.addOnPageChangeListener(pageChangeListener);
    // ViewPager raises limits below 1 to 1, so one page on each side is still kept.
    viewPager.setOffscreenPageLimit(0);
    float density  = getResources().getDisplayMetrics().density;
    // 6 dp in pixels: with density 2 the radius is 12 px.
    pageIndicator.setRadius(6 * density);
    pageIndicator.setPageColor(getResources().getColor(R.color.indicator_empty_color));
    pageIndicator.setFillColor(getResources().getColor(R.color.new_style_blue));
    // The update icon belongs to the activity's toolbar, not to this fragment's layout.
    Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    updateIcon = (ImageView) toolbar.findViewById(R.id.updateIcon);

    // Without a passed pin, the saved one is copied into pinForNoty for restoreSelectedPage. A
    // passed pin selects its page now, and an unknown one throws here instead of falling back to
    // 0.
    if (pinForNoty == null || pinForNoty.equals("")) {
      SharedPrefsWorker sharedPrefsWorker = new SharedPrefsWorker(getActivity());
      pinForNoty = sharedPrefsWorker.getSelectedPin();
    } else {
      setCurrentPage(findPinIndex(pinForNoty));
    }
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    realm.close();
  }

  /**
   * Leaving the screen saves the selected pin and hides the shared toolbar icon, whose animation
   * is cleared first.
   */
  @Override public void onPause() {
    super.onPause();
    notifyCurrentPaused();
    updateIcon.clearAnimation();
    updateIcon.setVisibility(View.INVISIBLE);
    saveSelectedPin();

  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs before the icon decision, so that decision uses the restored position.
    restoreSelectedPage();
    // With no pin at the position the icon is hidden. hideUpdateIcon is unboxed here.
    if (pins.size() <= currentPosition || pins.get(currentPosition).isCameraOnly()
        || hideUpdateIcon) {
      updateIcon.setVisibility(View.INVISIBLE);
    } else {
      updateIcon.setVisibility(View.VISIBLE);
    }
    // The shown page gets the icon last, so a page that hides it keeps it hidden.
    updateCurrentFragment();
  }
}
