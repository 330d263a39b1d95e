/*
 * Declares public fields for package lists, a focused package and raw package data. As written,
 * every method returns a fixed value: null for the key, empty strings for the lookups, and
 * CollectPackageInfo does nothing.
 */
package com.mediatek.magtlicense;

import android.content.pm.PackageInfo;

import java.security.PublicKey;
import java.util.List;

import org.json.JSONArray;

public class MAGTAppLicense {
    public static final String TAG = "MAGTAppLicense";

    public JSONArray packageListJson;
    public PackageInfo focusPackage;
    public List<PackageInfo> candiates;
    public byte[] packageData;
    /**
     * Static, so one list is shared by all instances, unlike the instance fields above.
     */
    public static  List<PackageInfo> packageInfoList;
    public String packageName;
    public static void CollectPackageInfo() {
    }

    public static PublicKey RequestDataKey() {
        return null;
    }

    public String LoadPackageData(String PackageName) {
        return "";
    }

    /**
     * Returns an empty string for any arguments.
     */
    public String requestAppLicense(String AgtRaw, String Company) {
        return "";
    }
    public String searchPackage(String PackageName) {
        return "";
    }

    public String getJsonPackageNameList() {
        return "";
    }
}
