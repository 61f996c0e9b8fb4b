package app.splash.viewmodel;

import app.data.db.auth.platform.LoginPlatform;

// Switch lookup tables indexed by LoginPlatform ordinal.
public final class GameTypeSwitchMap {
	/**
	 * Arrays are sized from values().length so any ordinal indexes safely; unset entries stay 0,
	 * which falls through to the default switch branch.
	 */
	public static final int[] primaryPlatformMap = new int[LoginPlatform.values().length];
	public static final int[] secondaryPlatformMap;

	static {
		LoginPlatform platform = LoginPlatform.QQ;
		// Index 2 is written as a fixed literal rather than QQ.ordinal(), so reordering
		// LoginPlatform silently changes which platform maps to 1.
		primaryPlatformMap[2] = 1;
		secondaryPlatformMap = new int[LoginPlatform.values().length];
		LoginPlatform samePlatform = LoginPlatform.QQ;
		secondaryPlatformMap[2] = 1;
	}
}
