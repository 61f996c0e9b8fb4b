package app.splash.viewmodel;

import app.login.LoginType;

// Switch lookup tables indexed by LoginType ordinal.
public final class GameTypeSwitchMap {
	/**
	 * Arrays are sized from values().length so any ordinal indexes safely; unset entries stay 0,
	 * which falls through to the default switch branch.
	 */
	public static final int[] primaryPlatformMap = new int[LoginType.values().length];
	public static final int[] secondaryPlatformMap;

	static {
		LoginType platform = LoginType.QQ;
		// Index 2 is written as a fixed literal rather than QQ.ordinal(), so reordering
		// LoginType silently changes which platform maps to 1.
		primaryPlatformMap[2] = 1;
		secondaryPlatformMap = new int[LoginType.values().length];
		LoginType samePlatform = LoginType.QQ;
		secondaryPlatformMap[2] = 1;
	}
}
