/*
 * Carries one set of device and network detection readings: error, server address, frame rate,
 * ping, CPU, memory, battery, traffic and signal values. The constructor copies each argument but
 * raises frequency and the three sampling cycles to at least 1000. Fields are package-private, so
 * only code in this package reads them. toString prints every constructor value but not timeout.
 */
package com.jalnovel.gcloud.gem.api;

public class NetDetectResult {

  public NetDetectResult(
      int errno, String errmsg, String sip, int sport, int fps, int ping,
      int cpu, int mem,int battery, int netflow, int frequency, int fcntx0, int pcntx00, int lfps1, int lfps2, int lfps3,
      int wifi, int fpsCycle, int cpuCycle, int signalCycle, String speedList) {
    this.errno = errno;
    this.errmsg = errmsg;
    this.sip = sip;
    this.sport = sport;
    this.fps = fps;
    this.ping = ping;
    this.cpu = cpu;
    this.mem = mem;
    this.battery = battery;
    this.netflow = netflow;
    // intervals are at least 1000
    this.frequency = Math.max(frequency, 1000);
    this.fcntx0 = fcntx0;
    this.pcntx00 = pcntx00;
    this.lfps1 = lfps1;
    this.lfps2 = lfps2;
    this.lfps3 = lfps3;
    this.wifi = wifi;
    this.fpsCycle = Math.max(fpsCycle, 1000);
    this.cpuCycle = Math.max(cpuCycle, 1000);
    this.signalCycle = Math.max(signalCycle, 1000);
    this.speedList = speedList;
  }

  @Override
  public String toString() {
    // The cycle and speed fields print under snake_case keys (fps_cycle, speedlist) rather than
    // their field names.
    return "{"
        + "errno=" + errno
        + ", errmsg=" + errmsg
        + ", sip=" + sip
        + ", sport=" + sport
        + ", fps=" + fps
        + ", ping=" + ping
        + ", cpu=" + cpu
        + ", mem=" + mem
        + ", battery=" + battery
        + ", netflow=" + netflow
        + ", frequency=" + frequency
        + ", fcntx0=" + fcntx0
        + ", pcntx00=" + pcntx00
        + ", lfps1=" + lfps1
        + ", lfps2=" + lfps2
        + ", lfps3=" + lfps3
        + ", wifi=" + wifi
        + ", fps_cycle=" + fpsCycle
        + ", cpu_cycle=" + cpuCycle
        + ", signal_cycle=" + signalCycle
        + ", speedlist=" + speedList
        + "}";
  }

  // 错误码
  int errno;
  // 错误码对应的描述
  String errmsg;
  // 服务器地址
  String sip;
  // 服务器端口
  int sport;
  // 帧率
  int fps;
  // ping值
  int ping;
  // cpu使用
  int cpu;
  // 内存使用
  int mem;
  // 电池
  int battery;
  // 上下行速度
  int netflow;
  int frequency;
  int fcntx0;
  int pcntx00;
  int lfps1;
  int lfps2;
  int lfps3;
  // wifi强度
  int wifi;
  // 帧率采样间隔
  int fpsCycle;
  // cpu采样间隔
  int cpuCycle;
  // 信号强度采样间隔
  int signalCycle;
  // 网速
  String speedList;
  /**
   * Set to 30000 for every instance; no constructor argument sets it.
   */
  int timeout = 30 * 1000;
}
