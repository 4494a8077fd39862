/*
 * Snapshot of device and app version details, captured once in the constructor from Build and
 * AppUtil and turned into JSON by toJson.
 */
package me.obnolio.uuchat.model;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import me.obnolio.uuchat.util.AppUtil;

public class DeviceInfo implements IModel {
	/**
	 * Gson skips static fields by default, so these codes never appear in toJson output.
	 */
	public static final int DEVICE_ANDROID = 3;
	public static final int PUSH_SERVICE_TYPE_GETUI = 2;

	private String deviceManufacturer;// 设备制造商
	private String deviceModel;// 型号
	private String sysBrand;// 系统品牌
	private String sysVersion;// 系统版本
	private String appVersionCode;// 应用版本
	private String appVersionName;// 应用版本
	/**
	 * No code here sets other, so it stays null, and Gson leaves null fields out of the JSON by
	 * default.
	 */
	private String other;

	public DeviceInfo(Context context) {
		deviceManufacturer = Build.MANUFACTURER;
		deviceModel = Build.MODEL;
		sysBrand = Build.BRAND;
		sysVersion = Build.VERSION.RELEASE;
		appVersionCode = String.valueOf(AppUtil.getVersionCode(context));
		appVersionName = AppUtil.getVersionName(context);
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	@Override
	public String toString() {
		return "DeviceInfo [deviceManufacturer=" + deviceManufacturer
				+ ", deviceModel=" + deviceModel + ", sysBrand=" + sysBrand
				+ ", sysVersion=" + sysVersion + ", appVersionCode="
				+ appVersionCode + ", appVersionName=" + appVersionName
				+ ", other=" + other + "]";
	}

}
