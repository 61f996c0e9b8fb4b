/*
 * Base RxJava observer for ApiClient calls that forwards the subscription to onStart and calls the
 * abstract onFinish when the stream ends, by completion or by error. Errors are split into network
 * kinds (HTTP status, connect failure, timeouts) and all others, and both kinds are printed.
 */
package com.tencent.aisee.proguard;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import remote.http.error.ApiException;
import retrofit2.HttpException;

/**
 * 描述：封装RxJava Observer基类
 */
public abstract class BaseObserver<R> implements Observer<R> {

    @Override
    public void onSubscribe(Disposable d) {
        onStart(d);
    }

    @Override
    public void onError(Throwable e) {
        // onFinish runs first on the error path too, so subclasses get their end-of-call step
        // without overriding onError.
        onFinish();
        if (e instanceof HttpException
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

    @Override
    public void onNext(R r) {

    }

    public void onStart(Disposable d) {}

    public void onStart(ApiException e) {}

    public void onApiError(ApiException e) {}

    public abstract void onFinish();

    private void logNetworkError(Throwable e) {
        e.printStackTrace();
    }

    private void logUnexpectedError(Throwable e) {
        e.printStackTrace();
    }
}
