package app.util

import android.os.Looper
import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<T>.setValueAuto(value: T) {
    // On the main thread the value is set synchronously; elsewhere it is posted to the main
    // thread.
    if (Thread.currentThread() === Looper.getMainLooper().thread)
        this.value = value else postValue(value)
}
