/*
 * Passes each camera name to the presenter's persistName and returns the same name, so a mapped
 * stream keeps its values while each name is saved as it goes by.
 */
package addcamera.qr.rx;

import ru.priridex.cesar.home.ui.camera.addcamera.office_dialog.presenter.QrAddCameraPresenter;

import rx.functions.Func1;

public final class QrCodeResultHandler implements Func1 {
	public final QrAddCameraPresenter presenter;

	public QrCodeResultHandler(QrAddCameraPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public final Object call(Object cameraNameObject) {
		String cameraName = (String) cameraNameObject;
		presenter.persistName(cameraName);
		return cameraName;
	}
}
