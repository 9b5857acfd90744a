// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public abstract class SingleResultCallback<T> implements SingleObserver<T> {
    @Override
    public void onSubscribe(Disposable d) {}
}
