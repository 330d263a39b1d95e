package com.syrotro.gcloud.msdk.api.group;

/**
 * The login SDK's Group API, which MSDKPlatform.Group extends; its calls go through the native core.
 */
public class MSDKGroup {
}
