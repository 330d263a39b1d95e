/*
 * Checks that the expansion (OBB) files an app expects are on external storage and match
 * fingerprints shipped in its assets. It can also report a failed check as an analytics event.
 * Init stores the context, package name and asset manager, and reads UseObb, ObbVer and ObbNum
 * through WeNZMessageHub; CheckOBBAndReport must come after it. The check builds the expected main
 * and patch paths and recovers files left under other prefixes by renaming them. It then hashes
 * the first and last mCheckBytesNum bytes of each file and compares the digest and length with the
 * comma-separated lists in the obb_MD5 and obb_FileLength assets. All state is static, so one
 * configuration serves the whole process.
 */
package com.tencent.tmgp.cod;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObbChecker 
{

	private final static String TAG = "CODM ObbChecker";


	private static boolean mUseObb 			= false;
	private static int mObbVer 				= 0;
	private static int mObbNum 				= 0;
	/**
	 * Number of bytes hashed from each end of a file; the digest covers twice this value, 256
	 * bytes by default, never the whole file.
	 */
	private static int mCheckBytesNum 		= 128;


	// obb path type
	private static final short OBB_TYPE_MAIN = 0;
	/**
	 * The type codes pick the file-name prefix in GetObbPath: main., patch., temp.main.,
	 * temp.patch. and append. for codes 0 to 4.
	 */
	private static final short OBB_TYPE_PATCH = 1;
	private static final short OBB_TYPE_SPECIAL = 2;
	private static final short OBB_TYPE_SPECIAL_PATCH = 3;
	private static final short OBB_TYPE_SPECIAL_PATCH_MI = 4;


	/**
	 * Set by Init; CheckOBBAndReport treats any of these three still being null as not
	 * initialised.
	 */
	private static AssetManager mAssetMgr = null;
	private static Context mContext = null;
	private static String mPackageName = null;
	/**
	 * Lets InitAF skip setup after its first success, so the analytics library is started at most
	 * once per process.
	 */
	private static boolean mAFInitialized = false;
	private static boolean mShouldReportDetail = false;
	/**
	 * Result codes of CheckOBBAndReport; only OBB_NOT_EXIST and OBB_MD5_ERROR can trigger a
	 * report.
	 */
	public static final int OBB_OK 			= 0;
	public static final int OBB_NOT_EXIST 	= 1;
	public static final int OBB_MD5_ERROR 	= 2;
	public static final int OBB_CHECK_EXCEPTION = 3;

	/**
	 * Values for Init's report argument; any value other than REPORT_LOGIN_DETAIL turns reporting
	 * off.
	 */
	public static final int NOT_REPORT_LOGIN_DETAIL = 0;
	public static final int REPORT_LOGIN_DETAIL = 1;

	/**
	 * Must run before CheckOBBAndReport; calling it again replaces the stored references and
	 * rereads the manifest values.
	 */
	public static void Init(Context context, String packageName, AssetManager assetMgr, int report)
	{
		mContext = context;
		mPackageName = packageName;
		mAssetMgr = assetMgr;
		mShouldReportDetail = (report == REPORT_LOGIN_DETAIL) ? true : false;
		GetMetasInManifest(context);
	}

	/**
	 * Returns OBB_OK without touching storage when UseObb is off. Reporting never changes the
	 * returned code, and a failed report is only logged.
	 */
	public static int CheckOBBAndReport() 
	{
		if(mContext == null || mPackageName == null || mAssetMgr == null)
		{
			Log.i(TAG, "ObbChecker is not initialized");
			return OBB_CHECK_EXCEPTION;
		}
		if (mUseObb) 
		{
			Log.i(TAG, "Begin CheckOBB...");
			int result = IsObbFileValid();
			Log.i(TAG, "OBB Check result is :" + result);
			if (result == OBB_NOT_EXIST || result == OBB_MD5_ERROR) 
			{
				// The short-circuit order matters: analytics is set up only when detail reporting
				// is on, and the event is sent only after setup succeeds.
				if(mShouldReportDetail == true && InitAF() == true && ReportOBBCheckEvent(result) == true)
				{
					Log.i(TAG, "Report OBB Check Success. Is AF Init?" + mAFInitialized);
				}
				else
				{
					Log.i(TAG, "Report OBB Check Fail. Is AF Init?" + mAFInitialized);
				}
			}
			return result;
		}

		Log.i(TAG, "Skipped CheckObb...");
		return OBB_OK;
	}

	/**
	 * Checks existence first, then reads the expected values from assets, then hashes, returning
	 * at the first failure. A missing file gives OBB_NOT_EXIST even if the assets are unreadable,
	 * and any unexpected exception gives OBB_CHECK_EXCEPTION.
	 */
	private static int IsObbFileValid() 
	{
		// obb version and obb count must both be set
		if ((mObbVer == 0) || (mObbNum < 1)) 
		{
			return OBB_CHECK_EXCEPTION;
		}
		try 
		{
			String obbpath1 = GetObbPath(mObbVer, OBB_TYPE_MAIN);
			boolean mainObbExist = IsMainObbExist(obbpath1);
			if (mainObbExist) 
			{
				Log.i(TAG, "Main obb exist");
				// The patch path is built even for a single file so it is ready for the second
				// hash; its existence is checked only when ObbNum is exactly 2.
				String obbpath2 = GetObbPath(mObbVer, OBB_TYPE_PATCH);
				if(mObbNum == 2)
				{
					boolean patchObbExist = IsPatchObbExist(obbpath2);
					if(!patchObbExist) {
						Log.i(TAG, "Patch obb not exist");
						return OBB_NOT_EXIST;
					} else {
						Log.i(TAG, "Patch obb exist");
					}
				}

				String obbmd5 = null;
				if ((obbmd5 = ReadContentFromAsset("obb_MD5")) == null) 
				{
					return OBB_CHECK_EXCEPTION;
				}
				String[] obbmd5s = obbmd5.split(",");	//if 2 obb files, split __.__.obb and __.__.obb
				
				String obblength = null;
				if ((obblength = ReadContentFromAsset("obb_FileLength")) == null) 
				{
					return OBB_CHECK_EXCEPTION;
				}
				// Entries pair up by position with obbmd5s: index 0 is the main file and index 1
				// the patch.
				String[] obbLens = obblength.split(",");

				// Becomes true only when the main file matches. A patch mismatch clears it, but a
				// patch match never sets it, so either mismatch gives OBB_MD5_ERROR.
				boolean obbAll = false;
				ObbInfo obbInfo1 = ComputeMd5(obbpath1);
				if(obbInfo1 == null) 
				{
					return OBB_CHECK_EXCEPTION;
				}
				String md5_1 = obbInfo1.GetMD5();
				String len_1 = obbInfo1.GetFileLen();
				if(md5_1 == null) 
				{
					return OBB_CHECK_EXCEPTION;
				}
				// Both strings must match exactly. The digest is 32 uppercase hex characters and
				// the length is decimal, e.g. "1048576", so the assets must use the same form.
				if (!md5_1.equals(obbmd5s[0]) || !len_1.equals(obbLens[0])) 
				{
					Log.i(TAG, "main obb file md5 check: error!");
				} 
				else
				{
					Log.i(TAG, "main obb file md5 check: ok!");
					obbAll = true;
				}
				//if have two obb file, md5 check again
				if (mObbNum == 2) 
				{

					// With two files, both asset lists need exactly two entries; any other count
					// is treated as an exception, not an MD5 error.
					if(obbmd5s.length == 2 && obbLens.length == 2)
					{
						ObbInfo obbInfo2 = ComputeMd5(obbpath2);
						if(obbInfo2 == null) 
						{
							return OBB_CHECK_EXCEPTION;
						}
						String md5_2 = obbInfo2.GetMD5();
						String len_2 = obbInfo2.GetFileLen();
						if(md5_2 == null) 
						{
							return OBB_CHECK_EXCEPTION;
						}
						if (!md5_2.equals(obbmd5s[1]) || !len_2.equals(obbLens[1])) 
						{
							Log.i(TAG, "patch obb file md5 check: error!");
							obbAll = false;
						} 
						else
						{
							Log.i(TAG, "patch obb file md5 check: ok!");
						}
					}
					else
					{
						Log.i(TAG, "obb file md5 check: ObbNum and obbMD5 or obbLength file mismatch!");
						Log.i(TAG, "obb file md5 check: obbMD5 length is " + obbmd5s.length + " obbLength length is " + obbLens.length);
						return OBB_CHECK_EXCEPTION;
					}
				}

				//error
				if (!obbAll) 
				{
					Log.i(TAG, "obb file check: md5 error!");
					return OBB_MD5_ERROR;
				} 
				else
				{
					Log.i(TAG, "obb file check: passed!");
					return OBB_OK;
				}
			}
			Log.i(TAG, "Main obb not exist");
			return OBB_NOT_EXIST;

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return OBB_CHECK_EXCEPTION;
	}

	/**
	 * On devices whose Build.MANUFACTURER has one particular value, a missing main file is first
	 * recovered from the temp.main. path; on other devices only the standard path counts.
	 */
	private static boolean IsMainObbExist(String obbpath)
	{
		boolean exist = false;
		if(Build.MANUFACTURER.equals("OPPO"))
		{
			Log.i(TAG, "This is OPPO so try to get main obb in temp prefix");
			String bakPath = GetObbPath(mObbVer, OBB_TYPE_SPECIAL);
			exist = CheckAndRenameIfNeeded(obbpath, bakPath);
		}
		else
		{
			exist = CheckAndRenameIfNeeded(obbpath, null);
		}
		return exist;
	}

	/**
	 * Recovery from the append. path is tried on every device, after the manufacturer-specific
	 * temp.patch. attempt has failed.
	 */
	private static boolean IsPatchObbExist(String obbpath)
	{
		boolean exist = false;
		if(Build.MANUFACTURER.equals("OPPO"))
		{
			Log.i(TAG, "This is OPPO so try to get patch obb in temp prefix");
			String bakPath = GetObbPath(mObbVer, OBB_TYPE_SPECIAL_PATCH);
			exist = CheckAndRenameIfNeeded(obbpath, bakPath);
		}
		else
		{
			exist = CheckAndRenameIfNeeded(obbpath, null);
		}

		if(exist == false)
		{
			Log.i(TAG, "Try to get patch obb in append prefix");
			String bakPath = GetObbPath(mObbVer, OBB_TYPE_SPECIAL_PATCH_MI);
			exist = CheckAndRenameIfNeeded(obbpath, bakPath);
		}

		return exist;
	}

	/**
	 * Returns whether originalPath exists afterwards. When it is missing and specialPath exists,
	 * that file is moved into place; the rename result is not checked because the final exists()
	 * reflects it. Any exception gives false.
	 */
	private static boolean CheckAndRenameIfNeeded(String originalPath, String specialPath)
	{
		boolean exist = false;
		try {
			File originalFile = new File(originalPath);
			if(!originalFile.exists() && specialPath != null)
			{
				Log.i(TAG, String.format("Original obb file (%s) not exist and try to find special path (%s)", originalPath, specialPath));
				File specialFile = new File(specialPath);
				if(specialFile.exists())
				{
					Log.i(TAG, "Find special obb file and try to rename");
					specialFile.renameTo(originalFile);
				}
			}
			exist = originalFile.exists();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {}
		return exist;
	}


	/**
	 * Example: with mObbVer 5 and OBB_TYPE_PATCH the result is <external
	 * storage>/Android/obb/<pkg>/patch.5.<pkg>.obb. The version number comes from mObbVer, and an
	 * unknown type returns null.
	 */
	private static String GetObbPath(int verNum, short type) 
	{
		String obbpath = null;
		String SDPath = Environment.getExternalStorageDirectory().toString();
		String PackageName = mPackageName;
		String prefix = null;
		if(type == OBB_TYPE_MAIN)
		{
			prefix = "/main.";
		}
		else if (type == OBB_TYPE_PATCH)
		{
			prefix = "/patch.";
		}
		else if (type == OBB_TYPE_SPECIAL)
		{
			prefix = "/temp.main.";
		}
		else if (type == OBB_TYPE_SPECIAL_PATCH)
		{
			prefix = "/temp.patch.";
		}
		else if (type == OBB_TYPE_SPECIAL_PATCH_MI)
		{
			prefix = "/append.";
		}

		if(prefix != null)
		{
			obbpath = SDPath + "/Android/obb/" + PackageName + prefix + mObbVer + "." + PackageName + ".obb";
			Log.i(TAG, "obbpath is " + obbpath);
		}
		else
		{
			return null;
		}
		return obbpath;
	}

  /**
   * Fingerprints only the head and tail. Data holds the first mCheckBytesNum bytes in [0,128) and
   * the last ones in [128,256), so with the default of 128 a 1 MB file hashes 256 bytes. Returns
   * null on any I/O or digest failure.
   */
  private static ObbInfo ComputeMd5(String obbpath) {
    try (RandomAccessFile randomFile = new RandomAccessFile(obbpath, "r")) {
      byte[] data = new byte[mCheckBytesNum * 2];
      long fileLength = randomFile.length();
      Log.i(TAG, "obb file length computed:" + fileLength);
      long start = randomFile.getFilePointer();
      randomFile.read(data, 0, mCheckBytesNum);
      // start is 0 for a freshly opened file, so this seeks to length minus 128, the start of the
      // last block.
      randomFile.seek(start + fileLength - mCheckBytesNum);
      randomFile.read(data, mCheckBytesNum, mCheckBytesNum);
      randomFile.close();
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(data);
      byte[] digest = md.digest();
      // Signum 1 keeps the value non-negative. toString(16) drops leading zeros, so a digest
      // starting with 0x0A gives 31 characters and one "0" is prepended below.
      BigInteger bi = new BigInteger(1,digest);
      String md5Str = bi.toString(16).toUpperCase();
      if(md5Str.length() < 32) {
        String fillStr = "00000000000000000000000000000000";
        md5Str = fillStr.substring(0, 32 - md5Str.length()) + md5Str;
      }
      Log.i(TAG, "md5 computed:" + md5Str);
      return new ObbInfo(md5Str, "" + fileLength);
    } catch (FileNotFoundException e) {
      Log.i(TAG, "ComputeMd5 FileNotFoundException");
      e.printStackTrace();
    } catch (IOException e) {
      Log.i(TAG, "ComputeMd5 IOException");
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      Log.i(TAG, "ComputeMd5 NoSuchAlgorithmException");
      e.printStackTrace();
    }
    return null;
  }

	/**
	 * Returns the asset text decoded as UTF-8 with surrounding whitespace trimmed, so a trailing
	 * newline in the asset does not break the comparisons; any failure returns null.
	 */
	private static String ReadContentFromAsset(String fileName) 
	{
		String obbMD5String = null;
		try 
		{
			InputStream obbMD5 = mAssetMgr.open(fileName);
			int size = obbMD5.available();
			byte[] MD5_B = new byte[size];
			obbMD5.read(MD5_B);
			obbMD5.close();
			obbMD5String = new String(MD5_B, "utf8").trim();
			Log.i(TAG, "content saved in assets file " + fileName + " is " + obbMD5String);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
		return obbMD5String;
	}

	/**
	 * start needs mContext to be an Application. Any other Context throws a ClassCastException,
	 * which the catch turns into false, leaving mAFInitialized unset so a later call retries.
	 */
	private static boolean InitAF()
	{
		try
		{
			if(mAFInitialized == true)
			{
				return true;
			}
			Log.i(TAG, "AF Init");
			String AFKey = GetAFKey();
			if(AFKey == null)
			{
				return false;
			}
			
			AppsFlyerLib.getInstance().init(AFKey,
			        WeNZMessageHub.conversionDataListener, mContext);
			Log.i(TAG, "AF startTracking");
			AppsFlyerLib.getInstance().start(((Application) mContext), AFKey);
			mAFInitialized = true;
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	private static boolean ReportOBBCheckEvent(int obbCheckResult)
	{
		try
		{
			Log.i(TAG, "Report OBB Check Event");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// The event carries the numeric result code, 1 or 2 as called from CheckOBBAndReport.
			eventValue.put("obb_check_result", obbCheckResult);
			AppsFlyerLib.getInstance().logEvent(mContext, "obb_check", eventValue);
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Takes the first "APPSFLYER_APP_KEY_ANDROID = value" match in the config asset; the value
	 * stops at the first non-word character. Null means there is no key or the asset could not be
	 * read.
	 */
	private static String GetAFKey()
	{
		String AFKey = null;
		try
		{
			InputStream configIS = mAssetMgr.open("MSDKConfig.ini");
			int size = configIS.available();
			byte[] buff = new byte[size];
			configIS.read(buff);
			configIS.close();
			String config = new String(buff, "utf8").trim();
			Pattern AFKeyPattern = Pattern.compile("APPSFLYER_APP_KEY_ANDROID\\s*=\\s*(\\w+)");
			Matcher matcher = AFKeyPattern.matcher(config);
			if (matcher.find())
			{
				AFKey = matcher.group(1);
			}
			return AFKey;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * The third arguments are passed as defaults. With ObbVer 0 or ObbNum below 1, IsObbFileValid
	 * returns OBB_CHECK_EXCEPTION whenever UseObb is on.
	 */
	private static void GetMetasInManifest(Context context)
	{
		mUseObb = WeNZMessageHub.readFromAppLN(context, "UseObb", false);
		Log.i(TAG, "UseObb from manifest is " + mUseObb);
		mObbVer = WeNZMessageHub.readFromAppLN(context, "ObbVer", 0);
		Log.i(TAG, "ObbVer from manifest is " + mObbVer);
		mObbNum = WeNZMessageHub.readFromAppLN(context, "ObbNum", 0);
		Log.i(TAG, "ObbNum from manifest is " + mObbNum);
	}

	/**
	 * Pairs a digest with the file length as a decimal string, both in the form the asset lists
	 * are compared against.
	 */
	static class ObbInfo {
		public ObbInfo(String md5, String len) {
			md5Str = md5;
			fileLen = len;
		}
		public String GetFileLen() {
			return fileLen;
		}
		public String GetMD5() {
			return md5Str;
		}
		private String md5Str;
		private String fileLen;
	}
}
