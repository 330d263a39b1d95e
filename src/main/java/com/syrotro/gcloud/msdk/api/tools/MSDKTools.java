package com.syrotro.gcloud.msdk.api.tools;

/**
 * The login SDK's Tools API, which MSDKPlatform.Tools extends; its calls go through the native core.
 */
public class MSDKTools {
}
