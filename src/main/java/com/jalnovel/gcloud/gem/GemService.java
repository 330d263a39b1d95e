/*
 * Wraps the static GSDKPlatform calls behind the IGemService interface, passing each argument
 * through unchanged. The constructor registers a log node and a remote config provider. Each of
 * the three init variants then starts the platform and afterwards installs two observers: an event
 * observer that turns platform events into monitor reports for GCloudCoreReporter, and a log
 * observer. Every later call goes straight to the matching platform method, with the
 * custom-parameter methods also writing a debug log line first.
 */
package com.jalnovel.gcloud.gem;

import android.content.Context;

import com.jalnovel.gcloud.gem.api.Event;
import com.jalnovel.gcloud.gem.api.GSDKPlatform;
import com.jalnovel.gcloud.gem.api.IEventObserver;
import com.jalnovel.gcloud.gem.config.GCloudCoreRemoteConfigProvider;
import com.jalnovel.gcloud.gem.log.GCloudLogNode;
import com.jalnovel.gcloud.gem.report.GCloudCoreReporter;
import com.jalnovel.gcloud.gem.rsp.RspInfoPublisher;
import com.jalnovel.gcloud.gem.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public final class GemService implements IGemService {
  /**
   * Distinct powers of two; in this class only GCC is used, as the channel for the four-argument
   * init.
   */
  private interface Channel {
    int BEACON = 1;
    int TDM = 2;
    int GCC = 4;
  }

  /**
   * Registration happens on construction, so the log node and config provider are set before any
   * init call can run.
   */
  public GemService() {
    GSDKPlatform.addLogNode(new GCloudLogNode());
    GSDKPlatform.setRemoteConfigProvider(new GCloudCoreRemoteConfigProvider());
  }

  /**
   * Same as the five-argument init with channel fixed to Channel.GCC (4).
   */
  @Override
  public void init(Context context, String userId, boolean gcloudTidEnabled, int batteryWarningValue) {
    GSDKPlatform.GSDKInit(context, userId, gcloudTidEnabled, batteryWarningValue, Channel.GCC);
    // Observers are set only after GSDKInit returns; each init call installs a fresh observer
    // pair.
    setEventObserver();
    setLogObserver();
  }

  @Override
  public void init(Context context, String userId, boolean gcloudTidEnabled, int batteryWarningValue, int channel) {
    GSDKPlatform.GSDKInit(context, userId, gcloudTidEnabled, batteryWarningValue, channel);
    setEventObserver();
    setLogObserver();
  }

  @Override
  public void initWithBeacon(Context context, String userId, boolean gcloudTidEnabled, int batteryWarningValue) {
    // The beacon variant takes no channel argument but installs the same observers as the other
    // inits.
    GSDKPlatform.GSDKInitWithBeacon(context, userId, gcloudTidEnabled, batteryWarningValue);
    setEventObserver();
    setLogObserver();
  }

  @Override
  public void setUserName(int type, String userName) {
    GSDKPlatform.GSDKSetUserName(type, userName);
  }

  @Override
  public void setUserNameWithQuality(int type, String userName, String qualityParams) {
    GSDKPlatform.GSDKSetUserNameWithQuality(type, userName, qualityParams);
  }

  @Override
  public void start(String effectId, String partitionId, String previousEffectId) {
    GSDKPlatform.GSDKStart(effectId, partitionId, previousEffectId);
  }

  @Override
  public void startWithQuality(String effectId, String partitionId, String previousEffectId,
      String isAudioOpen, String netType, String qualityParams) {
    GSDKPlatform.GSDKStartWithQuality(effectId, partitionId, previousEffectId, isAudioOpen, netType, qualityParams);
  }

  @Override
  public void end() {
    GSDKPlatform.GSDKEnd();
  }

  @Override
  public void setEvent(int actionType, boolean normalQuit, String roleId, boolean isCampSucc, boolean isMainCity) {
    GSDKPlatform.GSDKSetEvent(actionType, normalQuit, roleId, isCampSucc, isMainCity);
  }

  @Override
  public void setPayEvent(int actionType, int payStage, boolean payResult, String roleId) {
    GSDKPlatform.GSDKSetPayEvent(actionType, payStage, payResult, roleId);
  }

  @Override
  public void reportEvent(String eventName, Map<String, String> params) {
    GSDKPlatform.GSDKReportEvent(eventName, params);
  }

  /**
   * Unlike the Map overload, the string form goes to GSDKPlatform.reportEvent rather than
   * GSDKReportEvent.
   */
  @Override
  public void reportEvent(String eventName, String params) {
    GSDKPlatform.reportEvent(eventName, params);
  }

  @Override
  public int getBatteryLevel(Context context) {
    return GSDKPlatform.getBatteryLevel(context);
  }

  @Override
  public void detectInTimeout() {
    GSDKPlatform.GSDKTimeOutDetect();
  }

  @Override
  public String detectUdpSpeed() {
    return GSDKPlatform.GSDKUDPDetect();
  }

  @Override
  public void addCustomParamsInGame(Map<String, String> params) {
    // Calling toString on a null map throws NullPointerException here, so the platform is never
    // reached; the String overloads instead log "null".
    Logger.d("GemService.addCustomParamsInGame(" + params.toString() + ") called");
    GSDKPlatform.GSDKAddEventCustomParamsInGame(params);
  }

  @Override
  public void addCustomParamsInGame(String params) {
    Logger.d("GemService.addCustomParamsInGame(" + params + ") called");
    GSDKPlatform.addEventCustomParamsInGame(params);
  }

  @Override
  public void addCustomParamsInLogin(Map<String, String> params) {
    Logger.d("GemService.addCustomParamsInLogin(" + params.toString() + ") called");
    GSDKPlatform.GSDKAddEventCustomParamsInLogin(params);
  }

  @Override
  public void addCustomParamsInLogin(String params) {
    Logger.d("GemService.addCustomParamsInLogin(" + params + ") called");
    GSDKPlatform.addEventCustomParamsInLogin(params);
  }

  private void setEventObserver() {
    // Converts each non-null Event into a flat string map. Booleans become codes: succeed gives
    // resultCode "1" or "0", and isCore gives methodType "1" for core or "2" otherwise.
    GSDKPlatform.setEventObserver(new IEventObserver() {
      @Override
      public void onEvent(Event event) {
        if (event == null) {
          return;
        }
        Map<String, String> logEvent = new HashMap<>();
        logEvent.put("componentName", "GEM");
        logEvent.put("componentVersion", "1.3.00.101");
        logEvent.put("methodName", event.methodName);
        logEvent.put("methodParams", event.methodParams);
        logEvent.put("resultCode", event.succeed ? "1" : "0");
        logEvent.put("resultData", event.resultData);
        logEvent.put("methodType", event.isCore ? "1" : "2");
        // Every event is sent with the same type argument 3 and the category "monitor".
        GCloudCoreReporter.reportEvent(
            3, "monitor", logEvent);
      }
    });
  }

  private void setLogObserver() {
    // A new RspInfoPublisher is created on every init call.
    GSDKPlatform.setLogObserver(new RspInfoPublisher());
  }
}
