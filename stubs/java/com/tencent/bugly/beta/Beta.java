/*
 * Stand-in for Bugly's Beta (the maker's upgrade and hot-fix service, not to be had here): the two
 * settings the app sets. No upgrade is ever offered.
 */
package com.tencent.bugly.beta;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Beta {
    public static boolean enableHotfix = true;
    public static final List<Class<? extends Activity>> canShowUpgradeActs = new ArrayList<>();
}
