/*
 * Handles messages that JavaScript in the embedded web view posts, and sends replies back to the
 * page. processJsMessage reads a method name from the JSON message and dispatches it: closing the
 * view, sharing through a friend-channel plugin, forwarding the raw JSON to the game, navigating,
 * querying the network type, or toggling the toolbar. Replies go through sendToJs, which loads a
 * javascript: URL that calls the named page function. For sharing, a base64 image in the message
 * may first be written to a file and replaced by its local path, and the request is then passed on
 * through IT.onPluginRetCallback.
 */
package com.tencent.gcloud.msdk.embedwebview;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.FileUtils;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.view.ToolBarWebView;
import com.tencent.gcloud.msdk.webview.ShareManager;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedJsProcessor {
    private static final String JS_FUNCNAME = "msdkCall";
    private static final String JS_PARAMKEY = "ParamKey";
    private static final String JS_CALLBACK = "Callback";
    private static final String JS_METHOD_WEBVIEW_CLOSE = "closeWebView";
    private static final String JS_METHOD_WEBVIEW_SEND = "sendMsgWebView";
    private static final String JS_METHOD_WEBVIEW_SHARE = "shareWebView";
    private static final String JS_METHOD_WEBVIEW_NATIVE = "jsCallNative";
    private static final String JS_METHOD_WEBVIEW_MSDK_NAME_AUTH = "OnWebRealNameAuthNotify";
    private static final String JS_METHOD_WEBVIEW_GETNETWORKTYPE = "getNetworkType";
    private static final String JS_METHOD_WEBVIEW_SCREEN = "setFullScreen";
    private static final String JS_METHOD_WEBVIEW_SCREEN_ORIENTATION = "setScreenOrientation";
    private static final String JS_METHOD_WEBVIEW_MSDK_BROWSER = "OpenUrlInMSDKBrowser";
    private static final String JS_METHOD_WEBVIEW_GOBACK = "goBack";
    private static final String JS_METHOD_WEBVIEW_GOFORWARD = "goForward";
    protected static final int MSG_JS_OPT_WEBVIEW_CLOSE   = 100;
    protected static final int MSG_JS_OPT_WEBVIEW_NATIVE  = 101;
    protected static final int MSG_JS_OPT_WEBVIEW_SHARE   = 102;
    protected static final int MSG_JS_OPT_WEBVIEW_SEND    = 103;
    protected static final int MSG_JS_OPT_WEBVIEW_BROWSER = 105;
    protected static final int MSG_JS_OPT_WEBVIEW_FULLSCREEN = 104;
    protected static final int MSG_JS_OPT_WEBVIEW_REAL_NAME_NOTIFY = 106;
    protected static final int MSG_JS_OPT_WEBVIEW_SCREEN_ORIENTATION = 107;

    protected static final int MSG_JS_OPT_WEBVIEW_GOBACK = 108;
    protected static final int MSG_JS_OPT_WEBVIEW_GOFORWARD = 109;
    protected static final int MSG_JS_OPT_WEBVIEW_GETNETWORKTYPE = 110;
    protected static final int MSG_JS_OPT_EMBED_WEBVIEW_PROGRESS = 111;

    private static final String TAG_JS_METHOD = "ITOPMethod";
    private static final String TAG_JS_METHOD_MSDK = "MsdkMethod";

    /**
     * Messages longer than 3 * 1024 * 1024 = 3,145,728 characters are rejected before any JSON is
     * read. The limit counts chars, not bytes.
     */
    private static final int MAX_JS_MSG_SIZE = 3 * 1024 * 1024;

    private ToolBarWebView mToolBarWebView = null;

    EmbedJsProcessor(ToolBarWebView toolBarWebView) {
        mToolBarWebView = toolBarWebView;
    }

    public boolean processJsMessage(String jsonMessage) {
        if (IT.isEmpty(jsonMessage)) {
            MSDKLog.d("jsonMessage is empty");
            return false;
        }

        if (jsonMessage.length() > MAX_JS_MSG_SIZE) {
            MSDKLog.d("js content size should < 3M");
            return false;
        }

        MSDKLog.d("jsonMessage = " + jsonMessage);
        // The method name comes from ITOPMethod, or from MsdkMethod when ITOPMethod is missing or
        // empty. If neither is present, the message is refused with false.
        String method = IT.getJsonString(jsonMessage, TAG_JS_METHOD);
        if (IT.isEmpty(method)) {
            method = IT.getJsonString(jsonMessage, TAG_JS_METHOD_MSDK);
        }
        if (IT.isEmpty(method)) {
            return false;
        }
        // Callback names the page function that receives the reply, as closeWebview and
        // GetNetworkType use it.
        String paramKey = IT.getJsonString(jsonMessage, JS_PARAMKEY);
        String callBack = IT.getJsonString(jsonMessage, JS_CALLBACK);

        // Method names are matched case-insensitively, so closewebview also closes the view. An
        // unrecognised name is only logged, but the message still counts as handled and true is
        // returned.
        if(JS_METHOD_WEBVIEW_CLOSE.equalsIgnoreCase(method)) {
            closeWebview(paramKey, callBack);
        } else if (JS_METHOD_WEBVIEW_SHARE.equalsIgnoreCase(method)) {
            processWebViewShare(MSG_JS_OPT_WEBVIEW_SHARE, jsonMessage);
        } else if (JS_METHOD_WEBVIEW_SEND.equalsIgnoreCase(method)) {
            processWebViewShare(MSG_JS_OPT_WEBVIEW_SEND, jsonMessage);
        } else if (JS_METHOD_WEBVIEW_NATIVE.equalsIgnoreCase(method)) {
            // The whole JSON string is handed to the manager unchanged.
            EmbedWebViewManager.getInstance().sendJsToGame(jsonMessage);
        } else if (JS_METHOD_WEBVIEW_GOBACK.equalsIgnoreCase(method)) {
            mToolBarWebView.goBack();
        } else if (JS_METHOD_WEBVIEW_GOFORWARD.equalsIgnoreCase(method)) {
            mToolBarWebView.goForward();
        } else if (JS_METHOD_WEBVIEW_GETNETWORKTYPE.equalsIgnoreCase(method)) {
            GetNetworkType(paramKey, callBack);
        } else if (JS_METHOD_WEBVIEW_SCREEN.equalsIgnoreCase(method)) {
            boolean isFullScreen = IT.getJsonBoolean(jsonMessage, "isFullScreen");
            // A full-screen request hides the toolbar, and a request that is not full-screen shows
            // it again.
            mToolBarWebView.setToolBarEnable(!isFullScreen);
        } else {
            MSDKLog.e("can not find cmd");
        }
        return true;
    }
    public void sendToJs(String params) {
        String funcName = JS_FUNCNAME;
        sendToJs(funcName, params);
    }

    public void sendToJs(String funcName, String params) {
        if (mToolBarWebView == null) return;

        if (TextUtils.isEmpty(funcName)) {
            MSDKLog.d("sendToJs funcName is empty");
            return;
        }
        // For example, funcName msdkCall with params abc gives javascript:msdkCall('abc'). The
        // params are placed between single quotes exactly as given.
        String toJs = String.format("javascript:%s('%s')", funcName, params);
        MSDKLog.d(toJs);
        mToolBarWebView.loadUrl(toJs);
    }

    private void processWebViewShare(int shareType, String jsonParam) {
        MSDKLog.d("processWebViewShare jsonParam:" + jsonParam);

        String channel = IT.getJsonString(jsonParam, "channel");
        boolean isToastShow = IT.getJsonBoolean(jsonParam, "isToastShow");
        IT.getJsonInt(jsonParam, "from_key");

        // The channel chooses which friend plugin class is loaded. For example, channel Foo gives
        // com.tencent.gcloud.msdk.friend.FooFriend.
        String packageName = String.format("com.tencent.gcloud.msdk.friend.%sFriend", channel);
        MSDKLog.d("packageName:" + packageName);

        IFriend msdkChannel = (IFriend) MSDKModules.getInstance().getChannelInstance(IFriend.class, packageName, "", false);

        // If that plugin is missing, a result with code 15 goes through onJniNotify and the share
        // stops there.
        if (msdkChannel == null) {
            //no friend plugin;
            MSDKLog.e("no plugin (" + packageName + ") include!");
            MSDKWebViewRet webViewRet = new MSDKWebViewRet(15);
            onJniNotify(isToastShow, webViewRet);
            return;
        }

        MSDKFriendReqInfo friendReqInfo = null;
        try {
            String imgData = IT.getJsonString(jsonParam, "imgData");
            String imgLocalPath = getJsImgDataPath(imgData);
            MSDKLog.d("processWebViewShare imgLocalPath:" + imgLocalPath);

            // When an image was saved, imgData is removed and imagePath is appended by cutting the
            // closing brace off the serialized JSON. For example, {"a":1} becomes
            // {"a":1,"imagePath":"/dir/thumb123.png"}. If no file was written, the original
            // message is parsed as it is, image data included.
            if (!TextUtils.isEmpty(imgLocalPath)) {
                JSONObject reqInfoJson = new JSONObject(jsonParam);
                reqInfoJson.remove("imgData");
                MSDKLog.d("processWebViewShare remove imgdata:" + reqInfoJson);
                String jsonnamge = reqInfoJson.toString();
                StringBuilder builder = new StringBuilder();
                builder.append(jsonnamge);
                builder.deleteCharAt(builder.length() - 1);
                jsonParam = builder.append(",").append("\"imagePath\":")
                        .append("\"" + imgLocalPath + "\"").append("}").toString();
            }

            MSDKLog.d("processWebViewShare json:" + jsonParam);
            friendReqInfo = new MSDKFriendReqInfo(jsonParam);

            // The request is serialized again and tagged with the channel, fromType 1 and the
            // share or send type, then delivered as the extra JSON of a web view result.
            String friendJson = friendReqInfo.toJSONString();
            JSONObject paramJson = new JSONObject(friendJson);
            paramJson.put("channel", channel);
            paramJson.put("fromType", 1);
            paramJson.put("shareType", shareType);

            MSDKWebViewRet webViewRet = new MSDKWebViewRet();
            webViewRet.extraJson = paramJson.toString();
            webViewRet.methodNameID = 414;
            IT.onPluginRetCallback(404, webViewRet, "");
        } catch (JSONException e) {
            MSDKLog.e("parse MSDKFriendReqInfo with json(" + jsonParam + ") error!");
            MSDKWebViewRet webViewRet = new MSDKWebViewRet(11);
            onJniNotify(isToastShow, webViewRet);
        }
    }

    /**
     * With isToastShow set, the result appears only as a toast built from its retCode on the UI
     * thread, and it is not reported through IT.onPluginRetCallback. With no activity, the toast
     * is dropped and only an error is logged. Without isToastShow, the result is reported with
     * methodNameID 414.
     */
    private void onJniNotify(boolean isToastShow, final MSDKWebViewRet webViewRet) {
        if (isToastShow) {
            final Activity activity = MSDKPlatform.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareManager.showToast(activity.getApplicationContext(), webViewRet.retCode);
                    }
                });
            } else {
                MSDKLog.e("MSDKPlatform.getActivity() return null");
            }
        } else {
            MSDKLog.d("WebViewIPCActivity onJniResult:" + webViewRet.toString());
            webViewRet.methodNameID = 414;
            IT.onPluginRetCallback(401, webViewRet, "");
        }
    }

    public void onResume() {
        // 触发js生命周期回调
        String param = "";
        // The page's OnEnterForeground function is called with an empty argument. onStop does the
        // same with OnEnterBackground.
        sendToJs("OnEnterForeground", param);
    }

    public void onStop() {
        // 触发js生命周期回调
        String param = "";
        sendToJs("OnEnterBackground", param);
    }

    private void closeWebview(String paramKey, String cb) {
        MSDKLog.d("Close embed WebView from js");
        // The reply to the page is loaded before the manager closes the view.
        sendToJs(cb, "");
        EmbedWebViewManager.getInstance().close();
    }

    private void GetNetworkType(String paramKey, String cb) {
        int type = EmbedWebViewNetwork.getNetworkType(MSDKPlatform.getActivity());
        // The network type reaches the page as its decimal text. For example, 3 becomes
        // javascript:cb('3').
        sendToJs(cb, ""+type);
    }

    private String getJsImgDataPath(String imgData) {
        if (TextUtils.isEmpty(imgData)) {
            MSDKLog.e("data is empty");
            return "";
        }

        String fileName = "";
        MSDKLog.d("imgData length is " + imgData.length());
        FileUtils fileUtil = new FileUtils();
        File file = new File(fileUtil.filePathForMSDK(false), "msdk_webview");
        MSDKLog.e("file:" + file.getAbsolutePath());

        // The whole msdk_webview directory is deleted before each save, so only the latest shared
        // image is kept. If the deletion fails, nothing is written and an empty path is returned.
        if (file.exists() && file.isDirectory()) {
            if (!fileUtil.deleteDir(file)) {
                MSDKLog.e("create sdcard file error");
                return "";
            }
        }

        file.mkdirs();
        // The extension follows the MIME text inside the data: image/png gives .png, and anything
        // else gives .jpg. The current time in milliseconds forms the name, as in thumb123.png.
        if (imgData.indexOf("image/png") != -1) {
            fileName = "thumb" + System.currentTimeMillis() + ".png";
        } else if (imgData.indexOf("image/jpeg") != -1) {
            fileName = "thumb" + System.currentTimeMillis() + ".jpg";
        } else {
            fileName = "thumb" + System.currentTimeMillis() + ".jpg";
        }
        File tFile = new File(file, fileName);
        MSDKLog.d("file name:" + tFile.getAbsolutePath());
        if (tFile.exists()) {
            tFile.delete();
        }

        FileOutputStream outputStream = null;
        try {
            // 创建文件
            tFile.createNewFile();
            int ends = 0;
            outputStream = new FileOutputStream(tFile);
            // A data URL prefix is skipped by starting 7 characters, the length of base64,, past
            // its index. For example, for data:image/png;base64,AAAA decoding starts at AAAA. Text
            // without the prefix is decoded whole with the default flags.
            if ((ends = imgData.indexOf("base64,")) != -1) {
                outputStream.write(Base64.decode(imgData.substring(ends + 7), 0));
            } else {
                outputStream.write(Base64.decode(imgData, 0));
            }
            return tFile.getAbsolutePath();
        } catch (Exception e) {
            MSDKLog.e(e.getMessage());
        } finally {
            if (outputStream != null) {
                try {
                    // 关闭文件流
                    outputStream.close();
                } catch (Exception e) {
                    MSDKLog.e(e.getMessage());
                }
            }
        }
        return "";
    }
}
