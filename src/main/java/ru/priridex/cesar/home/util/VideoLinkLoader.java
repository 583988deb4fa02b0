/*
 * Caches archive video links for one minute. request returns a cached link when it is fresh and
 * non-empty; otherwise it returns a cold Observable that calls the REST service on the io
 * scheduler, unwraps the data, and records the link and a timestamp on the main thread.
 * saveToCache subscribes to warm the cache and discards the outcome.
 */
package ru.priridex.cesar.home.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.HashMap;

import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.response.NewRequestResult;
import ru.priridex.cesar.home.model.response.video.CameraItemResponse;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VideoLinkLoader {
    /**
     * 60,000 ms, one minute.
     */
    public static final long CACHE_LIVETIME = 1000 * 60;

    public HashMap<Request, Long> lastQuery;
    public HashMap<Request, String> cache;

    public Context context;


    public VideoLinkLoader(Context context) {
        lastQuery = new HashMap<>();
        cache = new HashMap<>();

        this.context = context;
    }

    /**
     * Вместо прямого обращения к api стоит вызывать этот метод, он обращается к кешу
     * если кеш устарел или отсутсвует - идет запрос ссылки
     *
     * Запросы группируются по начальному времени и типу потока
     *
     * @param item - данные камеры, используется её идентификатор
     * @param startTime - начальное событие потока
     * @param endTime - конечное событие потока
     * @param streamType - тип потока
     * @param streamFormat - формат потока
     * */
    public Observable<String> request(final CameraItemResponse item, long startTime, long endTime, int streamType, String streamFormat) {
        // The key uses only startTime and streamType, so calls that differ only in camera, end
        // time or format share one entry.
        Request query = new Request(startTime, streamType);
        Long last = lastQuery.get(query);
        // Example: a link stored at 100,000 ms is reused while now is at most 160,000.
        if (last != null && Calendar.getInstance().getTimeInMillis() - CACHE_LIVETIME <= last) {
            String result = cache.get(query);
            // A null or empty cached link falls through to the network.
            if (!TextUtils.isEmpty(result))
                return Observable.just(result);
        }
        // Nothing runs until subscription, and each subscription sends its own request.
        return Injectors.getInjector(context).getRestService().getArchiveVideo(ArgsWorker.getRawPin(),
                item.getCameraId(),
                startTime,
                endTime,
                streamType,
                streamFormat)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<NewRequestResult<String>, String>() {
                    @Override
                    public String call(NewRequestResult<String> json) {
                        return json.getData();
                    }
                })
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String result) {
                        // observeOn comes before this step, so the maps are written on the main
                        // thread.
                        cache.put(query, result);
                        lastQuery.put(query, Calendar.getInstance().getTimeInMillis());
                    }
                });
    }

    public void saveToCache(final CameraItemResponse item, final long startTime, long endTime, int streamType, String streamFormat) {
        request(item, startTime, endTime, streamType, streamFormat)
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String s) {
                        // do nothing
                    }
                });
    }
}
