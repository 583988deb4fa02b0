/*
 * Shows a QR code for adding a camera while registering that camera with the server. The secret,
 * key, rest service and camera name are read during start, so their setters have to run first.
 * start makes a new CompositeSubscription and calls prepare. prepare makes a fresh request id and
 * encrypts it with the secret and key, and startQrGeneration then zips the QR bitmap with the
 * add-camera HTTP call. Both streams run on the io scheduler and reach the view on the main
 * thread, and cancel disposes everything held in the composite.
 */
package ru.priridex.cesar.home.ui.camera.addcamera.office_dialog.presenter;

import android.graphics.Bitmap;

import io.realm.Realm;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import ru.priridex.cesar.home.db.realm.model.CameraNameRealmModel;
import ru.priridex.cesar.home.interfaces.cameracontract.IQrAddCameraView;
import ru.priridex.cesar.home.model.response.NewRequestResult;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.ui.camera.addcamera.office_dialog.CameraAddFragment;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.QrUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class QrAddCameraPresenter {

    public IRestService restService;
    public IQrAddCameraView view;
    public CompositeSubscription subscriptions;
    public String secret = "";
    public String key = "";
    public String requestId;
    public String encryptedCode;
    public String cameraName = "";
    public boolean loading = false;
    /**
     * Becomes true once the server accepts the request and false again on any error; the QR
     * button's enabled state follows it.
     */
    public volatile boolean checked = false;

    public QrAddCameraPresenter(IQrAddCameraView view) {
        this.view = view;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRestService(IRestService restService) {
        this.restService = restService;
    }

    public void setCameraName(String name) {
        this.cameraName = name;
    }

    // === lifecycle ===

    public void start() {
        // A fresh composite is made each time, because an unsubscribed CompositeSubscription would
        // unsubscribe anything added to it later.
        subscriptions = new CompositeSubscription();
        prepare();
    }

    public void cancel() {
        unsubscribeAll();
    }

    public void refreshView() {
        IQrAddCameraView v = view;
        if (v != null) {
            // Re-applies the current loading and checked flags to the view without changing them.
            v.setScannerActive(loading);
            v.setQrButtonEnabled(checked);
        }
    }

    // === internals ===

    public final void unsubscribeAll() {
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    private void onRequestSuccess(NewRequestResult r) {
        onCameraChecked();
    }

    public final void onCameraChecked() {
        checked = true;
        IQrAddCameraView v = view;
        if (v != null) {
            v.setQrButtonEnabled(checked);
            v.setQrToolbarState(CameraAddFragment.ToolbarState.CAMERA_CHECK);
        }
    }

    public final void prepare() {
        IQrAddCameraView v = view;
        if (v != null) {
            loading = false;
            v.setScannerActive(loading);
            v.setQrLoading(true);
        }
        // Set before startQrGeneration because both the encrypted QR text and the HTTP call read
        // requestId when their streams are built.
        requestId = UUID.randomUUID().toString();
        encryptedCode = QrUtils.encrypt(secret, key, requestId);
        startQrGeneration();
    }

    public final void startQrGeneration() {

        Observable<Bitmap> qr = createQrBitmap();
        Observable<NewRequestResult<String>> add = addCameraRequest(restService);

        // zip emits once both the bitmap and the server result arrive, keeping only the bitmap; an
        // error from either stream goes to onError.
        Observable<Bitmap> mixin = Observable.zip(qr, add, (bitmap, result) -> keepBitmap(bitmap, result));

        Subscription s = mixin
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override public void onNext(Bitmap bmp) {
                        if (view != null) {
                            view.showQrPreview(bmp);
                            view.startQrScan();
                            view.setQrLoading(false);
                        }
                    }
                    @Override public void onCompleted() { unsubscribe(); }
                    // On failure the composite is disposed and the view returns to idle, unchecked
                    // and with no toolbar state; a retry has to go through start to get a new
                    // composite.
                    @Override public void onError(Throwable e) {
                        unsubscribeAll();
                        IQrAddCameraView v = view;
                        if (v != null) {
                            v.showQrError(e);
                            loading = false; v.setScannerActive(loading);
                            v.setQrLoading(false);
                            checked = false; v.setQrButtonEnabled(checked);
                            v.setQrToolbarState(CameraAddFragment.ToolbarState.NONE);
                        }
                    }
                });

        subscriptions.add(s);
    }

    /** Создаёт QR-битмап по зашифрованному коду. */
    public final Observable<Bitmap> createQrBitmap() {
        int size = 500;
        return Observable
                .just(encryptedCode)
                .map(code -> storeCameraName(code))
                .flatMap(text -> {
                    // An empty code becomes an ArrayIndexOutOfBoundsException rather than a blank
                    // QR image.
                    if (text.isEmpty()) {
                        return Observable.error(new ArrayIndexOutOfBoundsException());
                    }
                    Bitmap bmp = QrUtils.textToBitmapQREncode(text, size);
                    return Observable.just(bmp);
                });
    }

    /** Делает HTTP add-camera с pin, requestId и именем камеры. */
    @NotNull
    public final Observable<NewRequestResult<String>> addCameraRequest(IRestService svc) {
        // The pin is read on the calling thread when the stream is built, not when it is
        // subscribed.
        String pin = readPin();
        return svc.addCameraV2(pin, requestId, cameraName)
                .flatMap(r -> {
                    // Any status other than 200 fails the stream, for example with the message
                    // "Add camera code 500".
                    if (r.getStatus() != 200) {
                        return Observable.error(new Throwable("Add camera code " + r.getStatus()));
                    }
                    return Observable.just(r);
                })
                .doOnNext(r -> onRequestSuccess(r));
    }

    /** Сохраняет имя камеры в Realm и возвращает переданную строку. */
    private String saveNameAsync(String name) {
        // This runs on the io worker, so it opens and closes its own Realm instance. It stores the
        // cameraName field with the current time and returns the argument as is.
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override public void execute(Realm r) { saveCameraName(r); }
            });
        } finally {
            realm.close();
        }
        return name;
    }

    private void saveCameraName(Realm r) {
        CameraNameRealmModel m = new CameraNameRealmModel();
        m.setCameraName(cameraName);
        m.setRegisterTime(System.currentTimeMillis());
        r.copyToRealmOrUpdate(m);
    }

    public final String readPin() {
        Realm r = Realm.getDefaultInstance();
        String pin = ArgsWorker.extractPin(r).getPin();
        r.close();
        return pin;
    }

    /** Объединяет результаты: остаётся QR-битмап, ответ сервера отбрасывается. */
    public static Bitmap keepBitmap(Bitmap bitmap, NewRequestResult result) {
        return bitmap;
    }

    /** Сохраняет имя камеры в Realm и передаёт код дальше без изменений. */
    public String storeCameraName(String code) {
        saveNameAsync(code);
        return code;
    }

}
