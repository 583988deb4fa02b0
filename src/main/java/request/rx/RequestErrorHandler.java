/*
 * RxJava error callback that captures a request's code, tag, start time and timeout when it is
 * built. It forwards them, together with the throwable it receives, to the worker's
 * onRequestError.
 */
package request.rx;

import ru.priridex.cesar.home.ui.util.RequestWorker$4;

import rx.functions.Action1;

public final class RequestErrorHandler implements Action1 {
	public final RequestWorker$4 worker;
	public final int requestCode;
	public final String tag;
	public final long startTime;
	public final long timeout;

	public RequestErrorHandler(RequestWorker$4 worker, int requestCode, String tag, long startTime, long timeout) {
		this.worker = worker;
		this.requestCode = requestCode;
		this.tag = tag;
		this.startTime = startTime;
		this.timeout = timeout;
	}

	@Override
	public final void call(Object throwableObject) {
		// The argument is cast to Throwable, so any other type raises ClassCastException.
		worker.onRequestError(requestCode, tag, startTime, timeout, (Throwable) throwableObject);
	}
}
