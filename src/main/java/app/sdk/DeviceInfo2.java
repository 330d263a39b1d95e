/*
 * Gathers device and network identifiers, and every getter returns "" while enabled is false.
 * Otherwise a getter returns its static field once that is non-empty, and caches what it finds.
 * The build getters copy android.os.Build fields, and getGuid reads a GUID file or creates one
 * seeded from getUuid. getIpAddress and getSsid query the system and return "" on any exception.
 */
package app.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

public final class DeviceInfo2 {
	/**
	 * Every getter checks this first; when it is false they all return "" without touching their
	 * caches.
	 */
	public static boolean enabled = true;

	public static String cachedText = "";
	public static String guid = "";
	public static String ipAddress = "";
	public static String ssid = "";
	public static String model = "";
	public static String user = "";
	public static String release = "";
	public static String manufacturer = "";
	public static String device = "";
	public static String uuid = "";
	public static String[] placeholders = { "", "" };

	public DeviceInfo2() {
	}

	public static String getDevice() {
		if (!enabled)
			return "";

		if (!TextUtils.isEmpty(device))
			return device;

		return (device = Build.DEVICE);
	}

	// Reads the stored GUID file, creating and persisting a new GUID when none is found
	public static String getGuid(Context context) {
		if (!enabled)
			return "";

		if (context == null)
			return "";

		if (!TextUtils.isEmpty(guid))
			return guid;

		try {
			// The shared external directory is tried only when external storage is mounted;
			// otherwise the app's external cache directory holds the file.
			boolean externalFlag = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			File guidFile = null;
			boolean useExternal = false;

			if (externalFlag) {
				useExternal = false;
				guidFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CentauriOversea", "GUID");
				if (guidFile.exists())
					useExternal = true;
			}

			if (!useExternal)
				guidFile = new File(context.getExternalCacheDir(), "GUID");

			if (guidFile != null && guidFile.exists()) {
				RandomAccessFile raf = new RandomAccessFile(guidFile, "r");
				byte[] bytes = new byte[(int) raf.length()];
				raf.readFully(bytes);
				raf.close();
				// The whole file, decoded with the platform default charset, becomes the GUID; an
				// empty file leaves guid empty and triggers regeneration below.
				guid = new String(bytes);
			}

			if (TextUtils.isEmpty(guid)) {
				// The GUID is the cached random UUID from getUuid, so both return the same value
				// within a process.
				guid = DeviceInfo2.getUuid();
				useExternal = false;

				if (externalFlag) {
					useExternal = false;
					File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CentauriOversea");
					// Writing prefers the shared directory, creating it if absent; if mkdirs
					// fails, the cache directory is used instead.
					if (dir.exists() || dir.mkdirs()) {
						guidFile = new File(dir, "GUID");
						useExternal = true;
					}
				}

				if (!useExternal)
					guidFile = new File(context.getExternalCacheDir(), "GUID");

				if (!guidFile.exists())
					guidFile.createNewFile();

				// An IOException while writing is swallowed below, so guid still holds the new
				// value in memory and is returned.
				FileOutputStream fos = new FileOutputStream(guidFile);
				fos.write(guid.getBytes());
				fos.close();
			}
		} catch (IOException e) {
		}

		return guid;
	}

	public static String getManufacturer() {
		if (!enabled)
			return "";

		if (!TextUtils.isEmpty(manufacturer))
			return manufacturer;

		return (manufacturer = Build.MANUFACTURER);
	}

	public static String getUser() {
		if (!enabled)
			return "";

		if (!TextUtils.isEmpty(user))
			return user;

		return (user = Build.USER);
	}

	public static String getModel() {
		if (!enabled)
			return "";

		if (!TextUtils.isEmpty(model))
			return model;

		return (model = Build.MODEL);
	}

	public static String getIpAddress() {
		if (!enabled)
			return "";

		if (!TextUtils.isEmpty(ipAddress))
			return ipAddress;

		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

			if (interfaces != null) {
				while (interfaces.hasMoreElements()) {
					NetworkInterface iface = interfaces.nextElement();
					Enumeration<InetAddress> addrs = iface.getInetAddresses();
					while (addrs.hasMoreElements()) {
						InetAddress addr = addrs.nextElement();
						// Returns the first address, IPv4 or IPv6, that is neither loopback nor
						// link-local, in interface enumeration order.
						if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress())
							return ipAddress = addr.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
		}
		// Failures and no match return "" without caching, so the next call searches again.
		return "";
	}

	public static String getRelease() {
		if (!enabled)
			return "";

		if (!TextUtils.isEmpty(release))
			return release;

		return (release = Build.VERSION.RELEASE);
	}

	public static String getUuid() {
		if (!enabled)
			return "";

		if (!TextUtils.isEmpty(uuid))
			return uuid;

		try {
			// Generated once, then every later call returns the same string.
			uuid = UUID.randomUUID().toString();
		} catch (Exception ex) {
		}
		return uuid;
	}

	public static String getSsid(Context context) {
		if (!enabled)
			return "";

		if (!TextUtils.isEmpty(ssid))
			return ssid;

		try {
			// A null context or a missing Wi-Fi service throws inside the try and yields "".
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

			// Only a non-null connection info is cached; otherwise the next call queries again.
			if (wifiInfo != null)
				return (ssid = wifiInfo.getSSID());
		} catch (Exception ex) {
		}
		return "";
	}
}
