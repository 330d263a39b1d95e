package com.syrotro.gcloud.msdk.api.push;

/**
 * The login SDK's Push API, which MSDKPlatform.Push extends; its calls go through the native core.
 */
public class MSDKPush {
}
