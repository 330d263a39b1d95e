package com.syrotro.gcloud.msdk.api.config;

/**
 * The login SDK's Config API, which MSDKPlatform.Config extends; its calls go through the native core.
 */
public class MSDKConfig {
}
