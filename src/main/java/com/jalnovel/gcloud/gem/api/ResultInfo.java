package com.jalnovel.gcloud.gem.api;

/**
 * 调用接口结果
 */
public class ResultInfo {

  /**
   * 构造返回结果
   * @param resultCode 返回结果
   * @param resultData 返回内容
   */
  public ResultInfo(int resultCode, boolean succeed, String resultData, boolean isCore, boolean enabled) {
    this.resultCode = resultCode;
    this.succeed = succeed;
    this.resultData = resultData;
    this.isCore = isCore;
    // The fields are public and mutable, so holders can change them after construction.
    this.enabled = enabled;
  }

  /**
   * 结果
   */
  public int resultCode;

  /**
   * 结果 true 成功， false 失败
   */
  public boolean succeed;

  /**
   * 返回内容
   */
  public String resultData;

  /**
   * 是否是核心接口
   */
  public boolean isCore;

  /**
   * 功能模块是否开启
   */
  public boolean enabled;
}
