/*
 * Small RxJava 2 helpers: fromCallable turns a blocking call into a single-value Observable,
 * schedulersTransformer runs that work on the io scheduler and delivers results on the Android
 * main thread, and emptyObserver subscribes without reacting. A usual chain applies the
 * transformer through compose, then subscribes with a real observer or the empty one.
 */
package xyz.bribeto.note.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import xyz.bribeto.note.annotation.ProguardKeep;

public class RxUtils {
    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

    /**
     * 将 Callable 包装为一个 Observable
     */
    public static <T> Observable<T> fromCallable(final Callable<T> callable) {
        // The callable runs only on subscription, on the thread subscribeOn picks; success emits
        // one item then completes, and any thrown Exception is printed and passed to onError.
        return Observable.create(emitter -> {
            try {
                T result = callable.call();
                emitter.onNext(result);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        });
    }

    /**
     * 统一配置 Observable 执行以及结果接收的线程
     */
    public static <T> ObservableTransformer<T, T> schedulersTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                // subscribeOn decides where the callable runs and observeOn where downstream
                // callbacks run; disposal work also stays off the main thread.
                return observable
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Ignores every event, errors included, so failures of a stream subscribed with it go unseen.
     */
    public static <T> Observer<T> emptyObserver() {
        return new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(T o) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
    }
}
