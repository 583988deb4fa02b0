package ru.priridex.cesar.home.ui.camera.addcamera.office_dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.interfaces.cameracontract.IParentAddCameraContract;
import ru.priridex.cesar.home.interfaces.cameracontract.IQrAddCameraView;
import ru.priridex.cesar.home.ui.camera.addcamera.LockUnlockFragment;
import ru.priridex.cesar.home.ui.camera.addcamera.office_dialog.presenter.QrAddCameraPresenter;

public class QrAddCameraFragment extends LockUnlockFragment implements IQrAddCameraView {

    /**
     * Keys are distinct from PasswordAddCameraFragment's, so the two argument bundles cannot be
     * confused.
     */
    private static final String WIFI_SSID_DATA_KEY = "qr_wifiSsid_data_key";
    private static final String PASSWORD_DATA_KEY = "qr_password_data_key";
    private static final String CAMERA_NAME_KEY = "qr_camera_name_key";

    public ImageView qrImageView;
    public QrAddCameraPresenter presenter;

    public ViewGroup progressContainer;
    public ViewGroup contentFrame;
    public ViewGroup placeholderContainer;

    /**
     * Передаёт родительскому фрагменту состояние кнопки
     * @param isEnabled true если кнопка активна
     */
    private void notifyParentProgress(boolean isEnabled) {
        if (getParentFragment() instanceof IParentAddCameraContract && getParentFragment() != null) {
            ((IParentAddCameraContract) getParentFragment()).setParentButtonEnabled(isEnabled);
        }
    }

    private void notifyParentToolbar(CameraAddFragment.ToolbarState state) {
        if (getParentFragment() instanceof IParentAddCameraContract && getParentFragment() != null) {
            ((IParentAddCameraContract) getParentFragment()).setToolbarState(state);
        }
    }

    /**
     * Values live in the arguments Bundle, which the framework restores on recreation, unlike
     * plain fields.
     */
    public static QrAddCameraFragment newInstance(String wifiSsid, String password, String cameraName) {
        Bundle args = new Bundle();
        args.putString(QrAddCameraFragment.WIFI_SSID_DATA_KEY, wifiSsid);
        args.putString(QrAddCameraFragment.PASSWORD_DATA_KEY, password);
        args.putString(QrAddCameraFragment.CAMERA_NAME_KEY, cameraName);

        QrAddCameraFragment fragment = new QrAddCameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Показывает Frame с содержимым и скрывает заглушку
     */
    @Override
    public void startQrScan() {
        // Each view is null-checked because the presenter may call these methods when the view
        // does not exist.
        if (contentFrame != null) {
            contentFrame.setVisibility(View.VISIBLE);
        }

        if (placeholderContainer != null) {
            placeholderContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Уведомляет родительский фрагмент об активности скана
     *
     * @param isActive активен ли сейчас скан
     */
    @Override
    public void setScannerActive(boolean isActive) {
        if (getParentFragment() instanceof IParentAddCameraContract && getParentFragment() != null) {
            ((IParentAddCameraContract) getParentFragment()).setParentLoading(isActive);
        }
    }

    /**
     * @return имя камеры из аргументов фрагмента
     */
    public final String getCameraName() {
        // Если аргументы не заданы, возвращается пустая строка
        if (getArguments() == null) {
            // Unlike PasswordAddCameraFragment, missing values default to an empty string, not
            // "-".
            return "";
        }

        return getArguments().getString(CAMERA_NAME_KEY, "");
    }

    /**
     * @return пароль от WiFI сети который нужно передать в камеру
     */
    public final String getPassword() {
        // Если аргументы не заданы, возвращается пустая строка
        if (getArguments() == null) {
            return "";
        }

        return getArguments().getString(PASSWORD_DATA_KEY, "");
    }

    /**
     * @return имя WiFI сети которое нужно передать в камеру
     */
    public final String getWifiSsid() {
        // Если аргументы не заданы, возвращается пустая строка
        if (getArguments() == null) {
            return "";
        }

        return getArguments().getString(WIFI_SSID_DATA_KEY, "");
    }

    /**
     * Отображает ProgressView если isVisible = true или убирает его в обратном случае
     * @param isVisible true для отображения progress View
     */
    @Override
    public void setQrLoading(boolean isVisible) {
        // GONE instead of INVISIBLE, so the hidden progress view takes no layout space.
        if (progressContainer != null) {
            if (isVisible) {
                progressContainer.setVisibility(View.VISIBLE);
            } else {
                progressContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Показывает на экране сгенерированный QR код
     * @param preview QR код в виде картинки
     */
    @Override
    public void showQrPreview(Bitmap preview) {
        if (qrImageView != null) {
            qrImageView.setImageBitmap(preview);
        }
    }

    /**
     * Передаёт ошибку родительскому фрагменту для её отображения
     * @param error произошедшая ошибка
     */
    @Override
    public void showQrError(Throwable error) {
        if (getParentFragment() instanceof IParentAddCameraContract && getParentFragment() != null) {
            ((IParentAddCameraContract) getParentFragment()).showAddError(error);
        }
    }

    /**
     * Передаёт родительскому фрагменту состояние тулбара в UI потоке
     * @param state состояние тулбара
     */
    @Override
    public void setQrToolbarState(CameraAddFragment.ToolbarState state) {
        // The parent update is posted to the UI thread, so it may be called from any thread. When
        // the fragment is not attached to an activity, the update is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> notifyParentToolbar(state));
        }
    }

    @Override
    public void setQrButtonEnabled(boolean isEnabled) {
        // Same posting rule as the toolbar state: no activity means the button state is not
        // delivered.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> notifyParentProgress(isEnabled));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_camera_qr_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cancel();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        qrImageView = view.findViewById(R.id.iv_qr_code);
        progressContainer = view.findViewById(R.id.loading_progress);
        contentFrame = view.findViewById(R.id.frame_content);
        placeholderContainer = view.findViewById(R.id.ll_placeholder);

        if (presenter != null) {
            presenter.cancel();
        }
        presenter = new QrAddCameraPresenter(this);
        // The rest service must be set before start(), together with the three argument values.
        presenter.setRestService(Injectors.getInjector(requireContext()).getRestService());
        presenter.setSecret(getWifiSsid());
        presenter.setKey(getPassword());
        presenter.setCameraName(getCameraName());
        presenter.start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onViewCreated has created the presenter. A visibility change
        // at that point is not passed on to refreshView.
        if (isVisibleToUser && presenter != null) {
            presenter.refreshView();
        }
    }

}
