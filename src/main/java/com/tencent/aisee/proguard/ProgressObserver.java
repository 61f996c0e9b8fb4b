/*
 * Observer for uploads that maps each received value to onSuccess and each error to onFailure. It
 * keeps the subscription so that cancel can dispose it.
 */
package com.tencent.aisee.proguard;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 上传进度观察器
 */
public abstract class ProgressObserver<T> implements Observer<T> {

    public Disposable disposable;

    public abstract void onProgressChanged(int progress);

    public abstract void onSuccess(T result);

    public abstract void onFailure(Throwable error);

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
    }

    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void updateProgress(long currentProgress, long totalSize) {
        // Converts bytes to a whole percentage, rounding down, so 512 of 2048 bytes gives 51200 /
        // 2048 = 25. The multiply is done in long before the cast, so large files do not overflow.
        onProgressChanged((int) (currentProgress * 100L / totalSize));
    }
}
