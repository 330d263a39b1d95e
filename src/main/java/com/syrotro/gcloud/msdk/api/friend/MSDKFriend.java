package com.syrotro.gcloud.msdk.api.friend;

/**
 * The login SDK's Friend API, which MSDKPlatform.Friend extends; its calls go through the native core.
 */
public class MSDKFriend {
}
