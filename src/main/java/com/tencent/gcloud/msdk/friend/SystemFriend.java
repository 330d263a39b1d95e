/*
 * Hands share requests to Android's native share sheet. share validates the request, then routes
 * by type to text, local image, network image or video sharing. Network images are fetched through
 * IT.queryBitmap, written as a PNG into a temp folder, and then shared through the local-image
 * path. On API 23 and above, files are exposed through FileProvider; below that, through file
 * URIs. Each outcome goes to IT.onPluginRetCallback with the caller's observerId and seqid. The
 * message, game-center, add-friend and friend-query methods only log and report a fixed code.
 */
package com.tencent.gcloud.msdk.friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;

import androidx.core.content.FileProvider;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动设备系统原生分享
 */
public class SystemFriend implements IFriend {

    /**
     * Suffix appended to the application's package name to form the FileProvider authority; for
     * example, package com.example.game gives com.example.game.system.provider, and the manifest's
     * provider must declare that same authority for getUriForFile to succeed.
     */
    private static final String MSDK_SYSTEM_FILE_PROVIDER = ".system.provider";
    /**
     * Fixed name, so each downloaded network image overwrites the one saved by the previous
     * network share.
     */
    private static final String MSDKSystemShareFileName = "MSDKSystmShareTemp.png";
    /**
     * Tag passed to the IT reporting calls in the constructor and at the end of share.
     */
    private final String SYSTEM_FRIEND_REPORT_TYPE = "SystemFriend";

    /**
     * Holds no per-instance state; construction only logs and sends a plugin report tagged with
     * seqid.
     */
    public SystemFriend(String seqid) {
        MSDKLog.d("[ " + seqid + " ] SystemFriend initialize");

        //初始化上报
        IT.reportPlugin("5.27.001", SYSTEM_FRIEND_REPORT_TYPE, "5.27.001", seqid, null);
    }

    /**
     * 判断分享方式是否支持
     *
     * @param showPlat 平台
     * @param type     类型
     * @return false
     */
    @Override
    public boolean isBackendSupported(final int showPlat, final int type, final String seqid) {
        // Unconditionally false, whatever showPlat and type are passed.
        MSDKLog.d("[ " + seqid + " ] SystemFriend isBackendSupported returns false");
        return false;
    }

    /**
     * @param shareType 分享类型
     * @param reqInfo   分享信息
     * @return 是否需要openid转换
     */
    @Override
    public boolean needOpenid2Uid(int shareType, MSDKFriendReqInfo reqInfo, String seqid) {
        MSDKLog.d("[ " + seqid + " ] SystemFriend needOpenid2Uid returns false");
        return false;
    }

    /**
     * Checks run in a fixed order: null request, missing activity, then the field each type needs.
     * Any failure reports once and returns before the analytics log at the end. A request that
     * passes is dispatched by type, and the dispatched method reports its own outcome; for network
     * images that happens later, from the download callback.
     */
    @Override
    public void share(MSDKFriendReqInfo reqInfo, final String seqid, final int observerId) {
        // This check must come before the log below, because reqInfo.toString() would throw on
        // null.
        if (null == reqInfo) {
            MSDKRet msdkRet = new MSDKRet(211, 11, -1, "execute MSDKPlatform.initialize() first");
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
            MSDKLog.e("[ " + seqid + " ] System share failed, reqInfo is null");
            return;
        }
        MSDKLog.d("[ " + seqid + " ] System share with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        //判断是否已初始化
        if (null == MSDKPlatform.getActivity()) {
            // Code 17 is what every "activity missing" path in this class reports.
            MSDKRet msdkRet = new MSDKRet(211, 17, -1, "execute MSDKPlatform.initialize() first");
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
            MSDKLog.e("[ " + seqid + " ] System share failed, execute MSDKPlatform.initialize() first");
            return;
        }
        // The per-type checks run before the switch so each branch can rely on its field. For
        // example, type 10002 with an empty imagePath returns here with code 11 and never reaches
        // the WEB_URL match below.
        if (10000 == reqInfo.type && IT.isEmpty(reqInfo.desc)) {
            MSDKRet msdkRet = new MSDKRet(211, 11, -1, "System share text failed, reqInfo.desc is null");
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
            MSDKLog.e("[ " + seqid + " ] System share text failed, reqInfo.desc is null");

            return;
        }
        if (10002 == reqInfo.type && IT.isEmpty(reqInfo.imagePath)) {
            MSDKRet msdkRet = new MSDKRet(211, 11, -1, "System share image failed, reqInfo.imagePath is null");
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
            MSDKLog.e("[ " + seqid + " ] System share image failed, reqInfo.imagePath is null");
            return;
        }
        if (10005 == reqInfo.type && IT.isEmpty(reqInfo.mediaPath)) {
            MSDKRet msdkRet = new MSDKRet(211, 11, -1, "System share video failed, reqInfo.mediaPath is null");
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
            MSDKLog.e("[ " + seqid + " ] System share video failed, reqInfo.mediaPath is null");
            return;
        }
        switch (reqInfo.type) {
            case 10000:
                systemShareText(reqInfo, observerId, seqid);
                break;
            case 10005:
                systemShareVideo(reqInfo, observerId, seqid);
                break;
            case 10002:
                // A path that fully matches Android's WEB_URL pattern is downloaded first; any
                // other string is treated as a local file path.
                if (Patterns.WEB_URL.matcher(reqInfo.imagePath).matches()) {
                    dealNetImg(reqInfo, observerId, seqid);
                } else {
                    systemShareLocalImg(reqInfo, observerId, seqid);
                }
                break;
            // An unknown type reports code 7 here but, unlike the validation failures above, still
            // falls through to the analytics log after the switch.
            default: {
                MSDKRet msdkRet = new MSDKRet(211, 7, -1, "share type is not support");
                IT.onPluginRetCallback(observerId, msdkRet, seqid);
                MSDKLog.e("[ " + seqid + " ] System share type = " + reqInfo.type + " is not support ");
            }
        }

        //数据分析上报
        IT.reportLog(SYSTEM_FRIEND_REPORT_TYPE, seqid, "{\"method\":\"share\"}");
    }

    /**
     * 子类可重写，用于处理分享前的intent
     *
     * @param chooser intent chooser
     */
    protected void onIntentChooser(Intent chooser) {
        // Base hook only logs. Callers pass the ACTION_SEND intent itself, before it is wrapped by
        // createChooser, so anything an override sets on it travels into the chooser. In the image
        // and video paths it runs before EXTRA_STREAM and the read-grant flag are added, so those
        // later puts overwrite matching changes.
        MSDKLog.d("System onIntentChooser");

    }

    /**
     * Builds a text/plain ACTION_SEND carrying desc and opens the system chooser. share has
     * already checked that desc is not empty.
     */
    public void systemShareText(MSDKFriendReqInfo reqInfo, final int observerId, final String seqid) {
        MSDKLog.d("[ " + seqid + " ] systemShareText with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, reqInfo.desc);

        // Called after EXTRA_TEXT is set, so an override can read or replace the text.
        onIntentChooser(sharingIntent);
        Activity activity = MSDKPlatform.getActivity();
        if (null != activity) {
            // A null title becomes an empty chooser title rather than being passed through.
            String title = reqInfo.title == null ? "" : reqInfo.title;
            activity.startActivity(Intent.createChooser(sharingIntent, title));

            MSDKLog.d("[ " + seqid + " ] systemShareText success ");
            // Success is reported as soon as startActivity returns, which means the chooser
            // opened, not that the user finished sharing.
            MSDKRet msdkRet = new MSDKRet(211, 0, -1);
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
        } else {
            MSDKLog.e("[ " + seqid + " ] systemShareText failed, execute MSDKPlatform.initialize() first!");
            MSDKRet msdkRet = new MSDKRet(211, 17, -1);
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
        }
    }

    /**
     * The activity is checked up front because the callback later needs it to locate the storage
     * folder. The download runs through IT.queryBitmap, keyed by the original imagePath string.
     */
    public void dealNetImg(final MSDKFriendReqInfo reqInfo, final int observerId, final String seqid) {
        MSDKLog.d("[ " + seqid + " ] dealNetImg with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.d("[ " + seqid + " ] dealNetImg failed, execute MSDKPlatform.initialize() first!");
            MSDKRet msdkRet = new MSDKRet(211, 17, -1);
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
            return;
        }
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onResult(MSDKRet msdkRet) {
                MSDKLog.d("[ " + seqid + " ] queryBitmap onResult : " + msdkRet.toString());
                // Whatever method id queryBitmap put on the result is replaced with 211, the value
                // every other share result in this class carries.
                msdkRet.methodNameID = 211;
                IT.onPluginRetCallback(observerId, msdkRet, seqid);
            }

            @Override
            public void onNotify(HashMap<String, Bitmap> map) {
                // The bitmap is looked up by the exact imagePath string passed to queryBitmap
                // below. An empty map or a missing entry reports code 11.
                if (IT.isEmpty(map)
                        || map.get(reqInfo.imagePath) == null) {
                    MSDKLog.e("[ " + seqid + " ] failed to deal image : " + reqInfo.imagePath);
                    MSDKRet msdkRet = new MSDKRet(211, 11, -1, "failed to deal image");
                    IT.onPluginRetCallback(observerId, msdkRet, seqid);
                    return;
                }
                FileOutputStream outputStream = null;
                try {
                    Bitmap bitmap = map.get(reqInfo.imagePath);
                    // A null folder reports code 3 and writes nothing.
                    File tmpFolder = IT.getStoragePath(MSDKPlatform.getActivity(), "system-share");
                    if (null == tmpFolder) {
                        MSDKLog.e("[ " + seqid + " ] failed to save image : " + reqInfo.imagePath);
                        MSDKRet msdkRet = new MSDKRet(211, 3, -1, "failed to save image");
                        IT.onPluginRetCallback(observerId, msdkRet, seqid);
                        return;
                    }

                    // Any earlier copy with the same fixed name is removed before the new image is
                    // written.
                    File file = new File(tmpFolder, MSDKSystemShareFileName);
                    if (file.exists()) {
                        file.delete();
                    }

                    outputStream = new FileOutputStream(file);
                    // PNG is lossless, so Android ignores the quality argument of 100. A false
                    // return means nothing usable was written, and code 3 is reported.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                        // Overwrites the caller's request object, so after this point imagePath
                        // names the temp file, which systemShareLocalImg then shares.
                        reqInfo.imagePath = file.getAbsolutePath();
                        systemShareLocalImg(reqInfo, observerId, seqid);
                    } else {
                        MSDKLog.e("[ " + seqid + " ] failed to save bitmap");
                        MSDKRet msdkRet = new MSDKRet(211, 3, -1, "failed to save bitmap");
                        IT.onPluginRetCallback(observerId, msdkRet, seqid);
                    }
                } catch (Exception e) {
                    MSDKLog.e("[ " + seqid + " ] failed to compress bitmap : " + e.getMessage());
                    MSDKRet msdkRet = new MSDKRet(211, 3, -1, "failed to compress bitmap");
                    IT.onPluginRetCallback(observerId, msdkRet, seqid);
                } finally {
                    // The stream is closed on every path, including early returns and exceptions.
                    // A close failure is only logged, because a result has already been reported.
                    if (null != outputStream) {
                        try {
                            outputStream.close();
                        } catch (Exception e) {
                            MSDKLog.e("close output stream error : " + e.getMessage());
                        }
                    }
                }
            }
        }, reqInfo.imagePath);
    }

    /**
     * 分享本地图片
     *
     * @param reqInfo 分享信息，imagePath 为本地存储路径
     */
    public void systemShareLocalImg(MSDKFriendReqInfo reqInfo, final int observerId, final String seqid) {
        MSDKLog.d("[ " + seqid + " ] systemShareLocalImg with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        Intent sharingImgIntent = new Intent(Intent.ACTION_SEND);
        sharingImgIntent.setType("image/*");
        onIntentChooser(sharingImgIntent);
        // A missing file reports code 11 before any URI is built.
        File file = new File(reqInfo.imagePath);
        if (!file.exists()) {
            MSDKLog.e("[ " + seqid + " ] systemShareImg failed, imagePath : " + file.getAbsolutePath() + " is not exist");
            MSDKRet msdkRet = new MSDKRet(211, 11, -1, "imagePath is not exist");
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
            return;
        }
        Uri uri = null;
        // From API 23 the file is exposed as a content URI through FileProvider, using the
        // authority built from the package name. The file must lie under a path the provider is
        // configured to serve.
        if (Build.VERSION.SDK_INT >= 23) {
            String providerAuth = MSDKPlatform.getActivity().getApplication().getPackageName()+MSDK_SYSTEM_FILE_PROVIDER;
            MSDKLog.d("[ " + seqid + " ] providerAuth path : " + providerAuth);
            uri = FileProvider.getUriForFile(MSDKPlatform.getActivity(), providerAuth, file);
        } else {
            // Below API 23 the file is shared by its file URI, with no content provider involved.
            uri = Uri.fromFile(file);
        }

        // The null check guards against either URI builder returning nothing; it reports code 11.
        if (uri == null) {
            MSDKLog.e("[ " + seqid + " ] systemShareImg failed, uri is null");
            MSDKRet msdkRet = new MSDKRet(211, 11, -1, "uri is null");
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
            return;
        }

        MSDKLog.d("[ " + seqid + " ]imagePath is : " + reqInfo.imagePath + " and uri is : " + uri);
        sharingImgIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app the user picks read the content URI without holding storage permission
        // itself.
        sharingImgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Activity activity = MSDKPlatform.getActivity();
        if (null != activity) {
            // A null title becomes an empty chooser title, as in the text path.
            String title = reqInfo.title == null ? "" : reqInfo.title;
            activity.startActivity(Intent.createChooser(sharingImgIntent, title));

            MSDKLog.d("[ " + seqid + " ] systemShareImg success ");
            // As with text, success means the chooser was launched.
            MSDKRet msdkRet = new MSDKRet(211, 0, -1);
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
        } else {
            MSDKLog.e("[ " + seqid + " ] systemShareImg failed, execute MSDKPlatform.initialize() first!");
            MSDKRet msdkRet = new MSDKRet(211, 17, -1);
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
        }
    }

    /**
     * 分享本地视频
     *
     * @param reqInfo : 分享video数据结构
     * @param observerId
     * @param seqid
     */
    protected void systemShareVideo(MSDKFriendReqInfo reqInfo, final int observerId, final String seqid) {
        MSDKLog.d("[ " + seqid + " ] systemShareVideo with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        Intent sharingImgIntent = new Intent(Intent.ACTION_SEND);
        sharingImgIntent.setType("video/*");
        onIntentChooser(sharingImgIntent);
        // A missing video file reports code 11.
        File file = new File(reqInfo.mediaPath);
        if (!file.exists()) {
            MSDKLog.e("[ " + seqid + " ] systemShareVideo failed, video : " + file.getAbsolutePath() + " is not exist");
            MSDKRet msdkRet = new MSDKRet(211, 11, -1, "video path is not exist");
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
            return;
        }
        Uri uri = null;
        // The same FileProvider authority and API 23 split as the image path, so the video file
        // must also lie under a path the provider serves.
        if (Build.VERSION.SDK_INT >= 23) {
            String providerAuth = MSDKPlatform.getActivity().getApplication().getPackageName()+MSDK_SYSTEM_FILE_PROVIDER;
            MSDKLog.d("[ " + seqid + " ] providerAuth path : " + providerAuth);
            uri = FileProvider.getUriForFile(MSDKPlatform.getActivity(), providerAuth, file);
        } else {
            uri = Uri.fromFile(file);
        }

        if (uri == null) {
            MSDKLog.e("[ " + seqid + " ] systemShareImg failed, uri is null");
            MSDKRet msdkRet = new MSDKRet(211, 11, -1, "uri is null");
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
            return;
        }
        MSDKLog.d("[ " + seqid + " ]imagePath is : " + reqInfo.imagePath + " and uri is : " + uri);
        sharingImgIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants read access on the URI to the app chosen in the chooser.
        sharingImgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Activity activity = MSDKPlatform.getActivity();
        if (null != activity) {
            String title = reqInfo.title == null ? "" : reqInfo.title;
            activity.startActivity(Intent.createChooser(sharingImgIntent, title));
            MSDKLog.d("[ " + seqid + " ] systemShareVideo success ");
            MSDKRet msdkRet = new MSDKRet(211, 0, -1);
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
        } else {
            MSDKLog.e("[ " + seqid + " ] systemShareVideo failed, execute MSDKPlatform.initialize() first!");
            MSDKRet msdkRet = new MSDKRet(211, 17, -1);
            IT.onPluginRetCallback(observerId, msdkRet, seqid);
        }
    }

    /**
     * 发消息
     *
     * @param reqInfo
     */
    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, final String seqid, final int observerId) {
        // Performs no send; it reports code 7 under 212 right away.
        MSDKLog.d("[ " + seqid + " ] System sendMessage is not support");
        MSDKRet msdkRet = new MSDKRet(212, 7);
        IT.onPluginRetCallback(observerId, msdkRet, seqid);
    }

    /**
     * 消息抽屉
     *
     * @param msdkFriendReqInfo request
     * @param observerId
     */
    @Override
    public void sendToGameCenter(MSDKFriendReqInfo msdkFriendReqInfo, final String seqid, final int observerId) {
        // Performs no action; it reports code 7 under 215 right away.
        MSDKLog.d("[ " + seqid + " ] System sendToGameCenter is not support");
        MSDKRet msdkRet = new MSDKRet(215, 7);
        IT.onPluginRetCallback(observerId, msdkRet, seqid);
    }

    /**
     * 添加好友
     *
     * @param infoRet
     * @param observerId
     */
    @Override
    public void addFriend(MSDKFriendReqInfo infoRet, final String seqid, final int observerId) {
        // Performs no action; it reports code 7 under 214 right away.
        MSDKLog.d("[ " + seqid + " ] System addFriend is not support");
        MSDKRet msdkRet = new MSDKRet(214, 7);
        IT.onPluginRetCallback(observerId, msdkRet, seqid);
    }

    /**
     * 查询好友
     *
     * @param type           查询好友的类型
     * @param offset         起始页offset
     * @param pageSize       每页展示条数
     * @param callerUserInfo 调用者的用户信息
     * @param seqid
     * @param accessToken    OAuth2授权的accesstoken
     */
    @Override
    public void queryFriends(String type, int offset, int pageSize, boolean callerUserInfo, final String seqid, String accessToken) {
        // Builds a result from an empty JSONObject and fills in code 7, the message IT.getRetMsg
        // gives for that code, and method id 213. Because this method takes no observerId, the
        // result goes to the fixed observer 202.
        MSDKLog.d("[ " + seqid + " ] System queryFriends is not support");
        MSDKFriendRet msdkRet = null;
        try {
            msdkRet = new MSDKFriendRet(new JSONObject());
            msdkRet.retCode = 7;
            msdkRet.retMsg = IT.getRetMsg(msdkRet.retCode);
            msdkRet.methodNameID = 213;
        } catch (JSONException e) {
            MSDKLog.e("[ " + seqid + " ] queryFriends json exception:" + e.getMessage());
        }
        IT.onPluginRetCallback(202, msdkRet, seqid);
    }
}
