package com.tencent.aisee.proguard;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import u782.u58f.u79c;
import u782.u58f.u8a0.u780;

import u789.u785_2;

/**
 * 描述：封装RxJava Observer基类
 */
public abstract class BaseObserver<R> implements u79c<R> {

    @Override
    public void onSubscribe(u780 d) {
        onStart(d);
    }

    /**
     * onFinish runs before logging, so callers are notified whether the error is network related
     * or not.
     */
    @Override
    public void onError(Throwable e) {
        onFinish();
        if (e instanceof u785_2
                || e instanceof ConnectException
                || e instanceof SocketTimeoutException
                || e instanceof TimeoutException) {
            logNetworkError(e);
        } else {
            logUnexpectedError(e);
        }
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    /**
     * Results are ignored by default; subclasses must override onNext to receive them.
     */
    @Override
    public void onNext(R r) {

    }

    public abstract void onStart(u780 d);

    public abstract void onFinish();

    private void logNetworkError(Throwable e) {
        e.printStackTrace();
    }

    private void logUnexpectedError(Throwable e) {
        e.printStackTrace();
    }
}
