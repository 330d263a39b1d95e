package com.jalnovel.gcloud.gem.api;

/**
 * Gives each pay stage a fixed int, 0 to 2.
 */
public enum PayStage {
  /**
   * 支付开始
   */
  PayStart(0),

  /**
   * 点击支付
   */
  ClickPay(1),

  /**
   * 支付结束
   */
  PayDone(2);

  int value;

  PayStage(int value) {
    this.value = value;
  }

  /**
   * Returns null for any int outside 0–2.
   */
  public static PayStage fromValue(int value) {
    switch (value) {
      case 0:
        return PayStart;
      case 1:
        return ClickPay;
      case 2:
        return PayDone;
      default:
        return null;
    }
  }
}
