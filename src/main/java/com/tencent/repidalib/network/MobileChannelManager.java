/*
 * Detects a cellular network on demand and caches it for the rest of the library.
 * obtainMobileNetwork registers this object as a listener, then blocks on a one-shot latch until
 * onMobileNetworkAvailable or onMobileNetworkUnavailable fires or the timeout passes. The
 * callbacks fill mMobileNetwork and mMobileSupport, which getMobileNetwork and
 * getMobileNetworkNetId read later. A failed probe sets the static forbid flag, after which
 * further probes return false at once.
 */
package com.tencent.repidalib.network;

import android.net.Network;

import com.tencent.repidalib.IMobileNetworkListener;
import com.tencent.repidalib.NetworkUtils;
import com.tencent.repidalib.RepidaLog;
import com.tencent.repidalib.RepidaSDK;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MobileChannelManager implements IMobileNetworkListener {

    public static final String TAG = "MobileChannelManager";
    public static MobileChannelManager sMobileChannelManager = new MobileChannelManager();
    /**
     * Nothing in this class clears it once set, so a single failed probe turns mobile probing off
     * for the rest of the process.
     */
    public static volatile boolean sForbiddenCheck = false; // 是否禁止探测移动网络，探测失败则不允许探测
    public volatile boolean mMobileSupport = false; // 当前移动网络是否支持
    /**
     * Exists only while obtainMobileNetwork waits; a callback that arrives while it is null
     * updates state without signalling anyone.
     */
    public CountDownLatch mDetectLatch = null;
    public Network mMobileNetwork = null;

    public static MobileChannelManager getInstance() {
        return sMobileChannelManager;
    }

    public Network getMobileNetwork() {
        return mMobileNetwork;
    }

    public long getMobileNetworkNetId() {
        if (sForbiddenCheck) {
            return 0;
        }
        // Read into a local once, so a callback that clears the field between the null check and
        // the call cannot cause a NullPointerException.
        Network network = mMobileNetwork;
        if (network != null) {
            long netId = network.getNetworkHandle();
            RepidaLog.d(TAG,"getMobileNetworkNetId netId:"+netId);
            return netId;
        }
        return 0;
    }

    public boolean obtainMobileNetwork(final long timeout) {
        if (sForbiddenCheck) {
            return false;
        }
        // 检测过移动网络可用，那么直接返回true
        if (mMobileSupport) {
            return true;
        }

        // Created before registering, so a callback that fires during registration still finds a
        // latch to count down.
        mDetectLatch = new CountDownLatch(1);

        boolean result = false;
        try {
            result = NetworkUtils.registerMobileNetwork(RepidaSDK.getAppContext(), this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!result) {
            sForbiddenCheck = true;
            return false;
        }

        try {
            // The await result is ignored: a timeout and a wake-up are told apart only by
            // mMobileSupport below. An interrupt also ends the wait early.
            mDetectLatch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (mMobileSupport) {
            sForbiddenCheck = false;
        } else {
            sForbiddenCheck = true;
            // The listener is removed only on failure; after a successful probe it stays
            // registered, so later availability changes still update the cached network.
            NetworkUtils.unregisterMobileNetwork(RepidaSDK.getAppContext());
        }

        mDetectLatch = null;
        RepidaLog.d(TAG, "obtain MobileNetwork sForbiddenCheck:" + sForbiddenCheck + " mobileSupport:" + mMobileSupport);
        return mMobileSupport;
    }

    @Override
    public void onMobileNetworkAvailable(Network network) {
        RepidaLog.i(TAG,"onMobileNetworkAvailable: netId:"+network.getNetworkHandle());
        mMobileSupport = true;
        mMobileNetwork = network;
        CountDownLatch latch = mDetectLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public void onMobileNetworkUnavailable() {
        RepidaLog.i(TAG,"onMobileNetworkUnavailable");
        mMobileSupport = false;
        mMobileNetwork = null;
        CountDownLatch latch = mDetectLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

}
