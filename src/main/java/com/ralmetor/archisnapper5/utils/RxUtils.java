/*
 * Moves an Rx chain's subscription work onto the IO scheduler and delivers its results on the
 * Android main thread.
 */
package com.ralmetor.archisnapper5.utils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {
    /**
     * Work upstream of this call runs on an IO thread, and subscribers observe on the main thread,
     * so they can update views directly.
     */
    public static <T> Single<T> applySchedulers(final Single<T> target){
        return target.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable<T> applySchedulers(final Observable<T> target){
        return target.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
