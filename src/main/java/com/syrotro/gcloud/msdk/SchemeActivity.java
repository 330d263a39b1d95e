/*
 * Forwards a deep link whose URI scheme starts with SCHEME into the game's own activity, then
 * closes itself. The URI's query is turned into a Bundle by CommonTools.parseUriQuery2Bundle,
 * marked with FROM_MSDK_SCHEME_ACTIVITY, and attached as extras. The target is the class name read
 * under MSDK_GAME_ACTIVITY_CLASS_NAME when that is non-empty, otherwise the package's launch
 * intent. The forwarded URI is also kept in the static SCHEME_URI. Every branch ends in finish().
 */
package com.syrotro.gcloud.msdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.tools.CommonTools;
import com.tencent.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

public class SchemeActivity extends Activity {
    private static final String TAG = "SchemeActivity";

    public static final String SCHEME = "itopmsdk";
    /**
     * Written only just before the relaunch and never cleared here, so it holds the last forwarded
     * URI, or null if none was forwarded yet.
     */
    public static Uri SCHEME_URI=null;
    public static final String FROM_MSDK_SCHEME_ACTIVITY = "fromShemeActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MSDKLog.i("", "SchemeActivity is onStart");

        Intent intent = getIntent();
        if (intent == null) {
            MSDKLog.e("", "form scheme intent is null");
            finish();
            return;
        }

        Uri uri = intent.getData();
        if (uri == null){
            finish();
            return;
        }

        String scheme = uri.getScheme();
        MSDKLog.d("","Uri from scheme is : " + scheme);
        // A prefix match, case-sensitive, so a scheme such as "itopmsdkgame" is accepted as well
        // as "itopmsdk".
        if (!TextUtils.isEmpty(scheme) && scheme.startsWith(SCHEME)) {

            try {
                Bundle bundle = CommonTools.parseUriQuery2Bundle(uri);
                // The target can check this extra to tell that it was started from a deep link.
                bundle.putString(FROM_MSDK_SCHEME_ACTIVITY, "true");
                MSDKLog.d("", "uri bundle : " + bundle.toString());

                Intent startActivityIntent = null;
                String startActivity = IT.Meta.readFromAppLN(this, "MSDK_GAME_ACTIVITY_CLASS_NAME","");

                if (!TextUtils.isEmpty(startActivity)) {

                    MSDKLog.d("","Use game's startActivity : " + startActivity);

                    startActivityIntent = new Intent();
                    startActivityIntent.setClassName(this,startActivity);

                } else {

                    PackageManager packageManager = getPackageManager();
                    String packageName = getPackageName();

                    MSDKLog.d("","Use packageName : " + packageName);
                    // This can be null when the package has no launcher activity, in which case
                    // nothing is started below.
                    startActivityIntent = packageManager.getLaunchIntentForPackage(packageName);
                }

                if (startActivityIntent != null) {
                    startActivityIntent.putExtras(bundle);
                    // Set only when an intent exists, so SCHEME_URI never names a link that was
                    // not forwarded.
                    SCHEME_URI = uri;
                    MSDKLog.d("","SCHEME_URI is : " + SCHEME_URI.toString());
                    startActivity(startActivityIntent);
                }

                finish();

            } catch (Exception ex) {

                // Any failure, for example in parsing the query or resolving the class name,
                // closes this activity without relaunching anything.
                finish();
                MSDKLog.e("","SchemeActivity get startActivity catch error: " + ex.getMessage());

            }

        } else {
            MSDKLog.e("","scheme fail for Uri : " + scheme + ", SCHEME : " + SCHEME);
            finish();
        }
    }
}
