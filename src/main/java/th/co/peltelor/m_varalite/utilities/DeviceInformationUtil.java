/*
 * Gathers facts about the device and the installed app: a fixed OS name, a per-install ID kept in
 * shared preferences, build and package data, the Wi-Fi MAC, one non-loopback IP address, and
 * free, used and total space on internal data and external storage. Storage figures come from
 * StatFs, which uses the long-returning calls on API 18 and later and the int-returning ones
 * before that.
 */
package th.co.peltelor.m_varalite.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

import th.co.peltelor.m_varalite.R;

public class DeviceInformationUtil {
	public static String getDeviceOS() {
		return "android";
	}

	/**
	 * On first use, and whenever the stored value is empty, this makes a 32-character hex ID from
	 * a random UUID with its dashes removed and saves it with commit. Later calls return the saved
	 * value.
	 */
	public static String getDeviceID(Context context) {
		String prefDeviceSettingKey = context.getString(R.string.PREF_NAME_device_setting);
		String prefKeyUUID = context.getString(R.string.PREF_KEY_device_setting_uuid);
		SharedPreferences preferences = context.getSharedPreferences(prefDeviceSettingKey, Context.MODE_PRIVATE);
		String deviceID = preferences.getString(prefKeyUUID, null);
		if (deviceID==null || "".equals(deviceID)) {
			deviceID = UUID.randomUUID().toString().replace("-", "");
			SharedPreferences.Editor prefEditor = preferences.edit();
			prefEditor.putString(prefKeyUUID, deviceID);
			prefEditor.commit();
		}
		return deviceID;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getMenufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getAppPackage(Context context) {
		return context.getPackageName();
	}

	public static String getAppName(Context context) {
		// The app_name resource is lowercased using the default locale.
		String appName = context.getString(R.string.app_name).toLowerCase();
		return appName;
	}

	public static String getAppVersion(Context context){
		// Stays "1.0" when the package lookup throws NameNotFoundException.
		String versionName = "1.0";
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	public static int getCodeVersion(Context context){
		// Stays -1 when the package lookup throws NameNotFoundException.
		int version = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public static String getMacAddress(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Walks every interface and address, skips loopback, and returns the first address whose
	 * family matches useIPv4. If none matches or enumeration throws, it returns an empty string.
	 */
	public static String getIPAddress(boolean useIPv4) {
		String sAddr = "";
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						sAddr = addr.getHostAddress().toUpperCase();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr); 
						if (useIPv4) {
							if (isIPv4) 
								return sAddr;
						} else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
								// Removes the zone suffix, so FE80::1%WLAN0 becomes FE80::1.
								return delim<0 ? sAddr : sAddr.substring(0, delim);
							}
						}
					}
				}
			}
		} catch (Exception ex) { } // for now eat exceptions
		return "";
	}

	@SuppressLint("NewApi")
	public static double getPhoneStorageFree(Boolean gbMode) {
		double result;
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Before API 18 the int block count and size are widened to double before multiplying, so
		// the product cannot overflow int.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			result = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
		} else {
			result = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		}
		if (gbMode) {
			//GB
			result = result /1024/1024/1024;
		}
		return result;
	}

	@SuppressLint("NewApi")
	public static double getPhoneStorageUsed(Boolean gbMode) {
		double result;
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Used space is (total blocks − available blocks) × block size; for example, (1000 −
			// 400) × 4096 = 2457600 bytes.
			result = ((double) stat.getBlockCount() - (double) stat.getAvailableBlocks()) * ((double) stat.getBlockSize());
		} else {
			result = (stat.getBlockCountLong() - stat.getAvailableBlocksLong()) * stat.getBlockSizeLong();
		}
		if (gbMode) {
			//GB
			result = result /1024/1024/1024;
		}
		return result;
	}

	@SuppressLint("NewApi")
	public static double getPhoneStorageTotal(Boolean gbMode) {
		double result;
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			result = (double) stat.getBlockCount() * (double) stat.getBlockSize();
		} else {
			result = stat.getBlockCountLong() * stat.getBlockSizeLong();
		}
		if (gbMode) {
			//GB
			result = result /1024/1024/1024;
		}
		return result;
	}

	@SuppressLint("NewApi")
	public static long getSDCardFree() {
		long result;
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Both values are cast to long before multiplying, so the int product cannot overflow.
			result = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		} else {
			result = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		}
		return result;
	}

	@SuppressLint("NewApi")
	public static long getSDCardUserd() {
		long result;
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// The subtraction and the multiplication both happen in long.
			result = ((long) stat.getBlockCount() - (long) stat.getAvailableBlocks()) * ((long) stat.getBlockSize());
		} else {
			result = (stat.getBlockCountLong() - stat.getAvailableBlocksLong()) * stat.getBlockSizeLong();
		}
		return result;
	}

	@SuppressLint("NewApi")
	public static long getSDCardTotal() {
		long result;
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			result = (long) stat.getBlockCount() * (long) stat.getBlockSize();
		} else {
			result = stat.getBlockCountLong() * stat.getBlockSizeLong();
		}
		return result;
	}
}
