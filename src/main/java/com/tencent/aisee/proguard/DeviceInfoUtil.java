/*
 * One helper sizes a ListView to fit all its rows. The other builds the query string that
 * FeedbackActivity encrypts into its data parameter.
 */
package com.tencent.aisee.proguard;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tencent.aisee.global.GlobalConfig;

public class DeviceInfoUtil {

    /**
     * Sets a ListView as tall as all its rows, so that it shows whole inside a scroll view.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // With no adapter, the height is left unchanged.
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Rows are measured with no width limit, so text that would wrap on screen is measured
            // as one line.
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n - 1 dividers. Three 50 px rows with 2 px dividers give 150 + 4 = 154. An
        // empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * The user and device fields sent with a feedback, as "k=v&k=v".
     */
    public static String buildRequestParams(Context context) {
        GlobalConfig config = GlobalConfig.getInstance();
        // Each value except network is URL-encoded. network is added exactly as NetworkUtil
        // returns it.
        return "userId=" + Uri.encode(config.getServerUrl())
                + "&appVersion=" + Uri.encode(config.getBaseUrl())
                + "&brand=" + Uri.encode(Build.BRAND)
                + "&model=" + Uri.encode(Build.MODEL)
                + "&osVersion=" + Uri.encode(Build.VERSION.RELEASE)
                + "&network=" + NetworkUtil.getNetworkType(context);
    }
}
