// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

public class SimpleCompletableObserver implements CompletableObserver {
    @Override
    public void onSubscribe(Disposable d) {}

    @Override
    public void onComplete() {}

    @Override
    public void onError(Throwable e) {}
}
