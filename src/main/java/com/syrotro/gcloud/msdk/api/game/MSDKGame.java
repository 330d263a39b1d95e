package com.syrotro.gcloud.msdk.api.game;

/**
 * The login SDK's Game API, which MSDKPlatform.Game extends; its calls go through the native core.
 */
public class MSDKGame {
}
