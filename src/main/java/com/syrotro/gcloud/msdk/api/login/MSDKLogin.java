package com.syrotro.gcloud.msdk.api.login;

/**
 * The login SDK's Login API, which MSDKPlatform.Login extends; its calls go through the native core.
 */
public class MSDKLogin {
}
