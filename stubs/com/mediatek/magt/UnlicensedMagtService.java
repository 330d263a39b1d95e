// Stand-in for the chip vendor's "magt" system service (a device service, absent here): it
// refuses every session, as the service refuses an app that holds no licence, and with no
// session it serves nothing.
package com.mediatek.magt;

public class UnlicensedMagtService extends IMagtService.Stub {
    /** The service's answer to a client without a licensed session. */
    public static final int REFUSED = MAGTService.BAD_ARGS;

    @Override
    public int startSession(int pid, int uid, int isForeGround, SystemInit init) {
        return REFUSED;
    }

    @Override
    public void notifyEvent(int eventId, int eventValue) {
    }

    @Override
    public int registerGameConfigs(GameConfig[] configs, int count) {
        return REFUSED;
    }

    @Override
    public int applyGameConfigs(GameConfig[] configs, int count) {
        return REFUSED;
    }

    @Override
    public int submitThreadLoads(ThreadLoad[] loads, int count) {
        return REFUSED;
    }

    @Override
    public int submitThreadIds(int[] tids, int count) {
        return REFUSED;
    }

    @Override
    public int queryIndex(int fpsId, int type, SystemIndex out) {
        return REFUSED;
    }

    @Override
    public int queryIndexes(int fpsId, int type, SystemIndex[] out, int count) {
        return REFUSED;
    }

    @Override
    public void setBoost(int pid, int percentage) {
    }

    @Override
    public int reportPerformance(PerfReport report, SystemIndex fps, SystemIndex cpuPerf, SystemIndex cpuLoad, SystemIndex gpuPerf, SystemIndex gpuLoad) {
        return REFUSED;
    }

    @Override
    public int setFrameTarget(int fps, int frameId, int settings) {
        return REFUSED;
    }

    @Override
    public int queryState(int taskBits) {
        return REFUSED;
    }

    @Override
    public int queryFlag(int flag) {
        return REFUSED;
    }

    @Override
    public void setFlag(int flag, int value) {
    }

    @Override
    public int queryVersion(int arg) {
        return 0;
    }

    @Override
    public void sendTimedEvent(int pid, int renderTid, int fpsId, int count, long timing) {
    }

    @Override
    public int getSceneState(int taskBits) {
        return REFUSED;
    }
}
