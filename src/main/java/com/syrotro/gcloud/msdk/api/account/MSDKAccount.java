package com.syrotro.gcloud.msdk.api.account;

/**
 * The login SDK's Account API, which MSDKPlatform.Account extends; its calls go through the native core.
 */
public class MSDKAccount {
}
