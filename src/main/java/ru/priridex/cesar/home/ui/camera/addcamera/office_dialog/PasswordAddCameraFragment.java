package ru.priridex.cesar.home.ui.camera.addcamera.office_dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.jetbrains.annotations.NotNull;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.interfaces.cameracontract.ICameraAddView;
import ru.priridex.cesar.home.interfaces.cameracontract.IEditableAddCameraContract;
import ru.priridex.cesar.home.interfaces.cameracontract.IParentAddCameraContract;
import ru.priridex.cesar.home.interfaces.cameracontract.IPasswordAddCameraView;
import ru.priridex.cesar.home.ui.camera.addcamera.LockUnlockFragment;
import ru.priridex.cesar.home.ui.camera.addcamera.office_dialog.presenter.PasswordAddCameraPresenter;
import ru.priridex.cesar.home.util.KeyboardUtils;

public class PasswordAddCameraFragment extends LockUnlockFragment
        implements IEditableAddCameraContract, IPasswordAddCameraView {

    private static final String WIFI_SSID_KEY = "wifi_ssid_key";

    public TextInputEditText wifiNameInput, passwordInput, cameraNameInput;
    public TextInputLayout wifiNameLayout, passwordLayout, cameraNameLayout;

    public PasswordAddCameraPresenter presenter;

    public boolean keyboardVisible = false;
    public ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts both a hardware Enter key (event is non-null) and the IME Done action. Returning
        // true consumes the event so the keyboard does not apply its default action as well.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
            presenter.resetView();
            // Dropping focus after Done means the next tap on the field is a fresh focus change.
            v.clearFocus();
            return true;
        }
        return false;
    }

    /**
     * Runs on every global layout pass, so the flag keeps onKeyboardHidden to one call per hide.
     * It is reset to false while the keyboard is shown and set to true once a hide has been
     * reported. Despite its name, it is true after the keyboard has gone.
     */
    private void checkKeyboardState(View v) {
        if (isKeyboardShown(v.getRootView())) {
            keyboardVisible = false;
        } else if (!keyboardVisible) {
            keyboardVisible = true;

            // Layout passes can arrive before onViewCreated has looked up the inputs; in that case
            // the hide is recorded but nothing is sent to the presenter.
            if (wifiNameInput == null || passwordInput == null || cameraNameInput == null) {
                return;
            }

            String wifiSsid = wifiNameInput.getText().toString();
            String password = passwordInput.getText().toString();
            String cameraName = cameraNameInput.getText().toString();
            presenter.validateFields(wifiSsid, password, cameraName);
        }
    }

    /**
     * Создаёт фрагмент с переданным именем WIFI сети в аргументах
     * @param ssidWifi текущее имя WIFI сети
     * @return новый экземпляр фрагмента с соответствующими аргументами
     */
    public static PasswordAddCameraFragment newInstance(String ssidWifi) {
        Bundle args = new Bundle();
        args.putString(WIFI_SSID_KEY, ssidWifi);

        PasswordAddCameraFragment fragment = new PasswordAddCameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Уведомляет родительский фрагмент {@link IParentAddCameraContract}
     */
    @Override
    public void clearPassword() {
        if (getParentFragment() instanceof IParentAddCameraContract && getParentFragment() != null) {
            ((IParentAddCameraContract) getParentFragment()).closeParentScreen();
        }
    }

    /**
     * Сбрасывает ошибки во всех полях ввода
     */
    @Override
    public void showPasswordRequired() {
        wifiNameLayout.setError(null);
        passwordLayout.setError(null);
        cameraNameLayout.setError(null);
    }

    /**
     * Устанавливает тексты ошибок в зависимости если найден неправильный символ в паролях
     * @param type Enum определяющий какое поле имеет ошибку
     */
    @Override
    public void showCheckType(@NotNull PasswordAddCameraPresenter.CheckType type) {
        String invalidCharacters = getString(R.string.camera_not_valid_characters);
        notifyParentReady();
        String message;
        String pass;

        switch (type) {
            case WIFI_NAME:
                pass = wifiNameInput.getText().toString();
                // replaceAll strips every allowed character and leaves only the disallowed ones
                // for the error text. For example, "my#net*й" leaves "*й", which is appended to
                // camera_not_valid_characters.
                message = "[A-Za-z0-9_\\-!@#$%^ ]+";
                wifiNameLayout.setError(invalidCharacters + pass.replaceAll(message, ""));
                break;

            case PASSWORD:
                pass = passwordInput.getText().toString();
                message = "[A-Za-z0-9_\\-!@#$%^ ]+";
                message = invalidCharacters + pass.replaceAll(message, "");

                // A short password takes priority: the length message replaces the
                // invalid-character list even if bad characters are present.
                if (pass.length() < 8) {
                    // Пароль должен содержать не менее 8 символов
                    message = getString(R.string.camera_not_valid_pass);
                }

                passwordLayout.setError(message);
                break;

            // CAMERA_NAME and any other type set no error here. Existing errors on other fields
            // are not cleared either.
            default:
                break;
        }
    }

    /**
     * Уведомляет родительский фрагмент {@link ICameraAddView} о результате проверки полей
     */
    public void notifyParentReady() {
        if (getParentFragment() instanceof ICameraAddView && getParentFragment() != null) {
            ((ICameraAddView) getParentFragment()).hideStatus();
        }
    }

    /**
     * Получает имя WIFI сети из аргументов фрагмента
     * @return имя WIFI сети в виде строки {@link String}
     */
    public final String getWifiSsid() {
        // Если аргументы не заданы, возвращается "-"
        if (getArguments() == null) {
            return "-";
        }

        // The "-" default also applies when arguments exist but carry no SSID.
        return getArguments().getString(WIFI_SSID_KEY, "-");
    }

    /**
     * Проверяет, отображается ли клавиатура на экране
     * @param rootView Корневой View на котором отображаются другие View
     * @return true если клавиатура отображается на экране
     */
    public final boolean isKeyboardShown(View rootView) {
        boolean shown = false;

        if (rootView != null) {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);

            DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
            // The visible frame's bottom rises above the root's bottom when the keyboard covers
            // the window. At density 3.0 the threshold is 300 px, so an 800 px keyboard counts as
            // shown.
            int heightDiff = rootView.getBottom() - r.bottom;

            shown = heightDiff > 100 * metrics.density; // 100 dp buffer
        }

        return shown;
    }

    /**
     * Передаёт введённые данные в presenter
     */
    @Override
    public void enableEditing() {
        // Called by the contract, possibly before the view is created; it is then a no-op.
        if (wifiNameInput == null || passwordInput == null || cameraNameInput == null) {
            return;
        }

        String wifiSsid = wifiNameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String cameraName = cameraNameInput.getText().toString();

        // Передаем данные в PasswordAddCameraPresenter
        presenter.submitCredentials(wifiSsid, password, cameraName);
    }

    /**
     * Регистрирует слушатель скрытие / открытие клавиатуры
     */
    public final void addKeyboardListener() {
        View activityRoot = requireActivity().getWindow().getDecorView().findViewById(android.R.id.content);

        keyboardListener = () -> checkKeyboardState(activityRoot);
        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    /**
     * Установка цвета ошибки для TextInputLayout
     */
    public final void setErrorColors() {
        wifiNameLayout.setErrorTextColor(ColorStateList.valueOf(Color.RED));
        wifiNameLayout.setErrorEnabled(true);

        passwordLayout.setErrorTextColor(ColorStateList.valueOf(Color.RED));
        passwordLayout.setErrorEnabled(true);
    }

    /**
     * Устанавливает в поле ввода имя WIFI сети
     * @param wifiSsid имя WIFI сети
     */
    @Override
    public void setPasswordText(String wifiSsid) {
        if (wifiNameInput != null) {
            wifiNameInput.setText(wifiSsid);
        }
    }

    @Override
    public void onPasswordChecked() {
        // Скрывает клавиатуру
        if (getView() != null) {
            KeyboardUtils.hideSoftInputForSingleView(getView());
        }
    }

    /**
     * Уведомляет родительский фрагмент {@link ICameraAddView}
     */
    @Override
    public void hidePasswordProgress() {
        if (getParentFragment() instanceof ICameraAddView && getParentFragment() != null) {
            ((ICameraAddView) getParentFragment()).hideProgress();
        }
    }

    /**
     * Отключает presenter
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.destroy();
        }
    }

    /**
     * Снимает слушатель клавиатуры
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener was added to the activity's content view, which outlives this fragment's
        // view. It must be removed here or it keeps firing into this fragment after its view is
        // gone.
        View activityRoot = requireActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        activityRoot.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    /**
     * Инициализирует поля для ввода данных и Presenter
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        wifiNameInput = view.findViewById(R.id.tv_wifi_name);
        wifiNameLayout = view.findViewById(R.id.layout_wifi_name);
        passwordInput = view.findViewById(R.id.et_password);
        passwordLayout = view.findViewById(R.id.til_password);
        cameraNameInput = view.findViewById(R.id.et_camera_name);
        cameraNameLayout = view.findViewById(R.id.layout_camera_name);

        // The presenter needs the SSID before displaySsid(). The inputs are looked up first because the
        // view methods the presenter calls read these fields.
        presenter = new PasswordAddCameraPresenter(this);
        presenter.setSsid(getWifiSsid());
        presenter.displaySsid();

        // Вешаем событие на EditText в котором вводится наименование камеры, чтобы при нажатии
        // клавиши Done срабатывал обработчик
        cameraNameInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) ->
                PasswordAddCameraFragment.this.onEditorAction(v, actionId, event));

        setErrorColors();
        // Registered after the presenter exists, because checkKeyboardState calls into it on the
        // first layout pass.
        addKeyboardListener();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_camera_password_fragment, container, false);
    }

    /**
     * Передаёт родительскому фрагменту введённые данные
     * @param wifiSsid имя WIFI сети
     * @param password пароль от WIFI сети
     * @param cameraName имя камеры
     */
    @Override
    public void submitCameraCredentials(String wifiSsid, String password, String cameraName) {
        if (getParentFragment() instanceof IParentAddCameraContract && getParentFragment() != null) {
            ((IParentAddCameraContract) getParentFragment()).addCameraToParent(wifiSsid, password, cameraName);
        }
    }

    /**
     * Устанавливает тексты ошибок для поля, не прошедшего проверку
     * @param type какое поле не прошло проверку
     */
    @Override
    public void setCheckType(PasswordAddCameraPresenter.CheckType type) {
        // Only the password and camera name errors are cleared before the new one is set; a Wi-Fi
        // name error stays.
        notifyParentReady();
        passwordLayout.setError(null);
        cameraNameLayout.setError(null);

        switch (type) {
            case PASSWORD:
                passwordLayout.setError(getString(R.string.camera_not_valid_pass));
                break;

            case CAMERA_NAME:
                cameraNameLayout.setError(getString(R.string.camera_name_not_valid));
                break;

            // Общая ошибка
            default:
                Toast.makeText(getActivity(), getString(R.string.edit_data), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
