package com.syrotro.gcloud.msdk.api.notice;

/**
 * The login SDK's Notice API, which MSDKPlatform.Notice extends; its calls go through the native core.
 */
public class MSDKNotice {
}
