/*
 * Combines a bitmap with a request result as a two-argument RxJava function. It casts both
 * arguments and hands them to the presenter's static pickBitmap, then passes the bitmap on
 * unchanged.
 */
package addcamera.qr.rx;

import android.graphics.Bitmap;

import ru.priridex.cesar.home.model.response.NewRequestResult;
import ru.priridex.cesar.home.ui.camera.addcamera.office_dialog.presenter.QrAddCameraPresenter;

import rx.functions.Func2;

public final class BitmapResultMerger implements Func2 {
	public static final BitmapResultMerger INSTANCE = new BitmapResultMerger();

	@Override
	public final Object call(Object bitmapObject, Object resultObject) {
		Bitmap b = (Bitmap) bitmapObject;
		NewRequestResult result = (NewRequestResult) resultObject;

		QrAddCameraPresenter.pickBitmap(b, result);

		// Only pickBitmap sees the result object, so later steps in the stream get just the
		// bitmap.
		return b;
	}
}
