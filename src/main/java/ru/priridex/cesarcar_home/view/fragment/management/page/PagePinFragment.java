/*
 * Shows one trinket's state on a page: its address or coordinates, last-update times, PIN, stored
 * name, plate and four on/off flags. A bottom menu swaps the parent's content frame for the
 * control, history or location screen, and the location screen opens only after the location
 * permission is granted. The toolbar refresh icon spins for three seconds, then queues a data
 * request to TrinketStateService2. A local broadcast receiver takes each new trinket list, stores
 * it in StatesInstance and rebinds this page's item. setupBottomMenu must run first, because it
 * sets the activity field that the request and receiver registration use.
 */
package ru.priridex.cesarcar_home.view.fragment.management.page;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.StatesInstance;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.service.TrinketStateService2;
import ru.priridex.cesarcar_home.view.DialogFactory;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlHistoryFragment;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlLocationFragment;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlManagementFragment;

/**
 * Каждый экземпляр этого класса хранит один PIN-блок для отображения
 */

public class PagePinFragment extends Fragment {
    // Ключи для хранения параметров
    // Ключ для хранения номера страницы (карточки)
    private static final String ARG_PAGE_NUMBER = "arg_page_number";

    // Номер текущей карточки
    private int pageNumber;

    // Список всех брелоков
    private ArrayList<TrinketState> states;

    //ID брелока
    private long trinketId;

    // Сервис настроек
    private PreferencesService preferencesService;

    /**
     * Built by createIntentFilter and needed by registerReceiver2, so onCreateView creates it just
     * before registering.
     */
    IntentFilter intentFilter;
    private View rootView;
    /**
     * Set in setupBottomMenu and read by requestTrinkets, registerReceiver2 and
     * unregisterReceiver2; onCreateView declares its own local of the same name, which hides this
     * field there.
     */
    Activity activity;

    /**
     * The page index and the whole list travel in the arguments bundle, which the framework keeps
     * when it recreates the fragment, so onCreate can always rebuild both.
     */
    public static PagePinFragment newInstance(int page, ArrayList<TrinketState> tstates) {
        // Создаем фрагмент со своим номером
        PagePinFragment pageFragment = new PagePinFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_PAGE_NUMBER, page);
        // "STATES_EXTRA" is the same key the bottom-menu handlers use when they pass the list to
        // the next screen.
        arguments.putParcelableArrayList("STATES_EXTRA", tstates);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Достаем из аргкментов свой номер
        pageNumber = getArguments().getInt(ARG_PAGE_NUMBER);
        // Both values are always taken from the arguments; the saved bundle read below does not
        // replace them.
        states = getArguments().getParcelableArrayList("STATES_EXTRA");


        // Достаем из сохраненного состояния номер страницы и список брелоков
        int savedPageNumber = -1;
        if (savedInstanceState != null) {
            savedPageNumber = savedInstanceState.getInt("save_page_number");
            ArrayList<TrinketState> saveStates = savedInstanceState.getParcelableArrayList("save_states");
        }
    }

    /**
     * Создает разметку фрагмента, заполняет поля текущего брелока
     * и настраивает обработчики нажатий.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Указываем, какой макет использовать
        rootView = inflater.inflate(
                R.layout.screen_control_pin_fragment,
                container,
                false);


        // Must come before performClick, because the info button only gets its listener here; it
        // must also come before requestTrinkets or registerReceiver2 can run, as it assigns the
        // activity field they use.
        setupBottomMenu(rootView);
        /*
         * Кнопка Info - делаем ее нажатой по умолчанию изначально
         */
        ImageButton info = (ImageButton) rootView.findViewById(R.id.ib_bottom_menu_button_info);
        // Инициализируем обработчики событий нажатий
        info.performClick();

        // Достаем текущий брелок из списка по номеру
        final TrinketState state = states.get(pageNumber);
        // This local, not the field, is what the PIN and refresh listeners below capture.
        Activity activity = getActivity();
        DataProvider dataProvider = DataProvider.getInstance(activity);
        // Must be set before bindTrinketState runs, which reads the stored name through this
        // service by trinketId.
        this.preferencesService = dataProvider.createPreferencesService(activity);
        // ...и получаем его ID
        this.trinketId = state.getId();
        // Заполнение полей на экране
        bindTrinketState(rootView, state);

        // Инициализируем обработчик событий нажатий для редактирования PIN имени
        TextView pin = (TextView) rootView.findViewById(R.id.tvIconEdit);
        // Each click builds a new dialog, passes it the nameValue view and this trinket's id, and
        // shows it if it is not already showing.
        pin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView tvPin = (TextView) rootView.findViewById(R.id.nameValue);
                Dialog chooseDialog = DialogFactory.createEditPinNameDialog(tvPin, activity, state.getId());
                if (!chooseDialog.isShowing()) {
                    chooseDialog.show();
                }
            }
        });

        // Ставим обработчик событий для кнопки обновления
        final Toolbar toolbarContent = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The toolbar belongs to the activity, not the page, so every page sets this same icon;
        // setOnClickListener replaces the earlier handler, so the last page to build its view owns
        // the refresh.
        final ImageView updateIcon = (ImageView) toolbarContent.findViewById(R.id.updateIcon);
        updateIcon.setVisibility(View.VISIBLE);
        updateIcon.setImageResource(R.drawable.reload_icon);
        updateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Animation animRotate = AnimationUtils.loadAnimation(activity, R.anim.clockwise_rotation);
                // With an infinite repeat count the icon keeps turning until clearAnimation runs
                // after the delay.
                animRotate.setRepeatCount(Animation.INFINITE);
                updateIcon.startAnimation(animRotate);
                // A new Timer, with its own thread, is made for each click and is used for one
                // scheduled task only.
                final Timer timer = new Timer();
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling inside its only task ends the Timer thread once the task has
                        // run.
                        timer.cancel();
                        // The Timer runs on its own thread. Clearing the animation and sending the
                        // request are done on the UI thread. A screen that has gone by then
                        // sends no request.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) requestTrinkets();
                                updateIcon.clearAnimation();
                            }
                        });
                    }
                };
                // 3000 ms: the spinner shows for three seconds before the request is sent.
                timer.schedule(tt, 3000L);
            }
        });

        createIntentFilter();
        registerReceiver2();

        return rootView;
    }

    /**
     * Builds a work intent marked as a data request for the trinket list, with the update flag
     * set, and queues it on TrinketStateService2. Any data that comes back is applied only by
     * receiver, and only if it arrives as a local broadcast that matches intentFilter.
     */
    private void requestTrinkets() {
        boolean needUpdate = true;
        Intent intent = new Intent(getActivity(), TrinketStateService2.class);
        intent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        intent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_TRINKETS.toString());
        intent.putExtra("NEED_UPDATE_EXTRA", needUpdate);
        // Uses the activity field from setupBottomMenu, not getActivity().
        TrinketStateService2.enqueueWorking(activity, intent);
    }

    /**
     * Wires the four bottom buttons. Each handler marks its own button as pressed and resets the
     * other three, so exactly one shows pressed after any click.
     */
    private void setupBottomMenu(View rootView) {
        activity = getActivity();

        final ImageButton control = (ImageButton) rootView.findViewById(R.id.ib_bottom_menu_button_control);
        final ImageButton history = (ImageButton) rootView.findViewById(R.id.ib_bottom_menu_button_history);
        final ImageButton info = (ImageButton) rootView.findViewById(R.id.ib_bottom_menu_button_info);
        final ImageButton map = (ImageButton) rootView.findViewById(R.id.ib_bottom_menu_button_map);

        // Переход к управлению
        control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Устанавливаем состояния кнопок - для текущей нажатие
                control.setBackgroundResource(R.drawable.bottom_menu_button_control_pressed);
                history.setBackgroundResource(R.drawable.bottom_menu_button_history);
                info.setBackgroundResource(R.drawable.bottom_menu_button_info);
                map.setBackgroundResource(R.drawable.bottom_menu_button_map);

                // Создаем screenControlFragment, затем создаем FragmentTransaction
                Fragment newFragment = new ScreenControlManagementFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelableArrayList("STATES_EXTRA",
                        StatesInstance.getInstance().getTrinketStates());
                newFragment.setArguments(arguments);
                // Uses the parent's manager because content_frame lives in the parent's container,
                // not in this page's child manager; the fragment must therefore be nested, or
                // getParentFragment() returns null.
                FragmentManager fm = PagePinFragment.this.getParentFragment().getFragmentManager();
                // Заменяем фрагмент, который был здесь ранее, фрагментом, созданным выше
                fm.beginTransaction().
                        replace(R.id.content_frame, newFragment).
                        addToBackStack(null).
                        commit();

            }
        });

        // Переход к истории
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Устанавливаем состояния кнопок - для текущей нажатие
                history.setBackgroundResource(R.drawable.bottom_menu_button_history_pressed);
                control.setBackgroundResource(R.drawable.bottom_menu_button_control);
                info.setBackgroundResource(R.drawable.bottom_menu_button_info);
                map.setBackgroundResource(R.drawable.bottom_menu_button_map);

                // Создаем screenHistoryFragment, затем создаем FragmentTransaction
                Fragment newFragment = new ScreenControlHistoryFragment();
                // Добавляем список брелков в бандл
                Bundle arguments = new Bundle();
                // Passes the list held by StatesInstance rather than this page's states, so the
                // new screen gets the list last stored by receiver.
                arguments.putParcelableArrayList("STATES_EXTRA",
                        StatesInstance.getInstance().getTrinketStates());
                newFragment.setArguments(arguments);

                // Unlike control and location, this uses commitAllowingStateLoss, which does not
                // throw when the state has already been saved; that change may be lost if the
                // activity is later restored.
                FragmentManager fm = PagePinFragment.this.getParentFragment().getFragmentManager();
                // Заменяем фрагмент, который был здесь ранее, фрагментом, созданным выше
                fm.beginTransaction().
                        replace(R.id.content_frame, newFragment).
                        addToBackStack(null).
                        commitAllowingStateLoss();
            }
        });

        // Переход к инфо
        info.setOnClickListener(new View.OnClickListener() {
            // Info is this screen, so only the button backgrounds change and no transaction runs.
            @Override
            public void onClick(View v) {
                // Устанавливаем состояния кнопок - для текущей нажатие
                info.setBackgroundResource(R.drawable.bottom_menu_button_info_pressed);
                control.setBackgroundResource(R.drawable.bottom_menu_button_control);
                history.setBackgroundResource(R.drawable.bottom_menu_button_history);
                map.setBackgroundResource(R.drawable.bottom_menu_button_map);


            }
        });

        // Переход к гео-локации
        map.setOnClickListener(new View.OnClickListener() {
            // The location screen needs ACCESS_FINE_LOCATION, so the handler asks Dexter first and
            // navigates only from onPermissionGranted.
            @Override
            public void onClick(View v) {
                // Обработчик для ответа на получение/не получение разрешений на геолокацию
                PermissionListener dialogOnDeniedPermissionListener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // В случае получения разрешения
                        openLocationScreen(response.getPermissionName(), map, control, history, info);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // Случай, когда разрешения не получены
                        showPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        showRationaleDialog(token);
                    }
                };

                // Обработчик для вывода сообщения/диалога для ответа на полученный ответ на запрос разрешений на геолокацию
                PermissionListener snackbarOnDeniedPermissionListener =
                        SnackbarOnDeniedPermissionListener.Builder.with(rootView, R.string.location_permission_denied_feedback)
                                .withOpenSettingsButton(R.string.permission_rationale_settings_button_text)
                                .build();

                // CompositePermissionListener forwards each callback to both listeners: the first
                // navigates or shows the rationale, and the snackbar listener adds a message with
                // a settings button when access is denied.
                CompositePermissionListener completePermissionListener = new CompositePermissionListener(dialogOnDeniedPermissionListener,
                        snackbarOnDeniedPermissionListener);

                // Делаем запрос на получение разрешения на геолокацию
                Dexter.withActivity(activity)
                        .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .withListener(completePermissionListener).check();
            }
        });
    }

    private void createIntentFilter() {
        String appPkg = getActivity().getApplicationContext().getPackageName();
        // The action is the application package name plus a fixed suffix. With package
        // "ru.priridex.cesarcar_home" it is
        // "ru.priridex.cesarcar_home:com.cesar.home.dataprovider.getobjects". The sender must build
        // exactly the same string.
        String action = appPkg + ":com.cesar.home.dataprovider.getobjects";
        // Receives only broadcasts whose action is exactly this string; the filter sets no
        // category or data.
        intentFilter = new IntentFilter(action);
    }

    /**
     * Writes every field of one trinket into the given view. The receiver calls it again on each
     * update, so each field is set in both branches and no old text is left behind.
     */
    private void bindTrinketState(View rootView, TrinketState state) {
        // Устанавливаем координаты
        String address = state.getAddressFromGeocoding();
        // A geocoded address wins if it is non-empty; a null or empty address falls back to raw
        // coordinates.
        if (address != null && address.length() > 0) {
            TextView tvCoords = ((TextView)rootView.findViewById(R.id.vehicle_coords));
            tvCoords.setText(address);
        } else {
            double latitude = state.getLatitude();
            double longitude = state.getLongitude();
            TextView tvCoords = ((TextView)rootView.findViewById(R.id.vehicle_coords));
            // Latitude 55.75 and longitude 37.61 give "55.75 - 37.61"; each double is printed in
            // Java's default form.
            tvCoords.setText("" + latitude + " - " + longitude);
        }

        // Устанавливаем время последнего обновления
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd.MM.yyyy");
        ((TextView) rootView.findViewById(R.id.tvUpdated)).setText(sdf.format(state.getUpdated()));
        ((TextView) rootView.findViewById(R.id.tvUpdatedCoordinates)).setText(sdf.format(state.getUpdatedCoordinate()));

        // Устанавливаем имя
        String trinketName = preferencesService.getTrinketName(trinketId);
        ((TextView) rootView.findViewById(R.id.pinValue)).setText(state.getPin());
        ((TextView) rootView.findViewById(R.id.nameValue)).setText(trinketName);

        // Устанавливаем госномер
        ((TextView) rootView.findViewById(R.id.governmentValue)).setText(state.getPlate());

        // Устанавливаем зажигание
        TextView ignition = ((TextView) rootView.findViewById(R.id.ignitionValue));
        // Each of the four flags chooses one of two string resources, so the screen always shows
        // an explicit on or off text.
        if (state.isIgnitionEnabled()) {
            ignition.setText(R.string.ignition_on_status);
        } else {
            ignition.setText(R.string.ignition_off_status);
        }
        // Устанавливаем охрану
        TextView security = ((TextView) rootView.findViewById(R.id.securityValue));
        if (state.isSecurityEnabled()) {
            security.setText(R.string.security_on_status);
        } else {
            security.setText(R.string.security_off_status);
        }
        // Устанавливаем двери (открыты/закрыты)
        TextView door = ((TextView) rootView.findViewById(R.id.doorsValue));
        if (state.isDoorsOpened()) {
            door.setText(R.string.doors_opened_status);
        } else {
            door.setText(R.string.doors_closed_status);
        }
        // Устанавливаем сервисный режим
        TextView serviceMode = ((TextView) rootView.findViewById(R.id.serviceModeValue));
        if (state.isServiceStateEnabled()) {
            serviceMode.setText(R.string.service_on_status);
        } else {
            serviceMode.setText(R.string.service_off_status);
        }
    }

    /**
     * Receives the trinket list broadcast on intentFilter's action; LocalBroadcastManager calls
     * onReceive on the main thread, so views can be updated directly.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Replaces this page's list and the shared StatesInstance copy, which the bottom-menu
            // handlers pass on to the next screen.
            states = intent.getParcelableArrayListExtra("TRINKETS_EXTRA");
            StatesInstance.getInstance().setTrinketStates(states);
            // Обновляем значения на экране
            View view= rootView;
            // The new list must still hold an item at pageNumber, and rootView must already exist;
            // the same pageNumber is reused, so an item's position in the list decides which
            // trinket this page shows.
            TrinketState currentState = states.get(pageNumber);
            bindTrinketState(view, currentState);

            // A missing extra counts as local (default true).
            boolean isLocalIntent = intent.getBooleanExtra("TRINKETS_IS_LOCAL_EXTRA", true);
            if (isLocalIntent == false) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Ничего не делаем....
                    }
                });
            }
        }
    };

    /**
     * Without an attached activity, registration is skipped.
     */
    private void registerReceiver2() {
        if (getActivity() == null) {
            return;
        }
        // Uses the activity field, so setupBottomMenu must already have run.
        LocalBroadcastManager broadcastManagerFragMngr = LocalBroadcastManager.getInstance(activity);
        broadcastManagerFragMngr.registerReceiver(receiver, intentFilter);
    }

    /**
     * Once receiver has been set to null, later calls return at the first check.
     */
    private void unregisterReceiver2() {
        if (receiver == null) {
            return;
        }
        if (getActivity() != null) {
            try {
                // An IllegalArgumentException from this call is caught and ignored.
                LocalBroadcastManager broadcastManagerFragMngr = LocalBroadcastManager.getInstance(activity);
                broadcastManagerFragMngr.unregisterReceiver(receiver);
            } catch (java.lang.IllegalArgumentException iae) {
                // Не делаем ничего...
            }
        }
        // Cleared even when no activity was attached, so this receiver is never unregistered
        // later.
        receiver = null;
    }

    /**
     * Reached only from onPermissionGranted; it does the same highlighting and
     * replace-with-back-stack as the other menu handlers, using the location screen.
     */
    public void openLocationScreen(String s, ImageButton map, ImageButton control, ImageButton history, ImageButton info) {
        // Устанавливаем состояния кнопок - для текущей нажатие
        map.setBackgroundResource(R.drawable.bottom_menu_button_map_pressed);
        control.setBackgroundResource(R.drawable.bottom_menu_button_control);
        history.setBackgroundResource(R.drawable.bottom_menu_button_history);
        info.setBackgroundResource(R.drawable.bottom_menu_button_info);

        // Создаем screenControlFragment, затем создаем FragmentTransaction
        Fragment newFragment = new ScreenControlLocationFragment();
        // Добавляем список брелков в бандл
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("STATES_EXTRA",
                StatesInstance.getInstance().getTrinketStates());
        newFragment.setArguments(arguments);
        // As in the other handlers, the parent's manager is used because it owns content_frame.
        FragmentManager fmParent = getParentFragment().getFragmentManager();
        // Заменяем фрагмент, который был здесь ранее, фрагментом, созданным выше
        fmParent.beginTransaction()
                .replace(R.id.content_frame, newFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Called by Dexter when the user should be told why location is needed; the token passed in
     * continues or cancels the pending request.
     */
    public void showRationaleDialog(PermissionToken token) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() { // метод срабатывает при нажатии кнопки НЕТ
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel ends the request without showing the system prompt.
                        token.cancelPermissionRequest();
                    }

                })

                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { // метод срабатывает при нажатии кнопки ДА
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK lets Dexter go on to show the system permission prompt.
                        token.continuePermissionRequest();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This runs whenever the dialog closes, whether by a button or by back or
                        // an outside tap, and it cancels the request through the token.
                        token.cancelPermissionRequest();
                    }
                })
                .show();
    }

    public void showPermissionDenied(String s, boolean permanentlyDenied) {
        // Заглушка
    }

    @Override
    public void onDestroy() {
        // Unregisters before the parent's teardown so the receiver stops updating this page's
        // views.
        unregisterReceiver2();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Сохранение данных текущего состояния и значений
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Сохраняем номер страницы (чтоб знать при создании, какую страницу мы создаем)
        // и весь список брелков
        outState.putInt("save_page_number", pageNumber);
        // Kept under the "save_" keys, separate from the argument keys; onCreate reads the page
        // number from them, while the list in use still comes from the arguments.
        outState.putParcelableArrayList("save_states", states);
    }
}
