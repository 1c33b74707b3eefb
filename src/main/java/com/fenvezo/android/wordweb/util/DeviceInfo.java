package com.fenvezo.android.wordweb.util;

import android.os.Build;

public class DeviceInfo {
	 // check if device is made by Samsung
	public static final boolean isSamsung = 
		Build.MANUFACTURER.equalsIgnoreCase("Samsung");
}
