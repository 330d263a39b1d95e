/*
 * Bound service whose binder implements IMagtService with stub behavior: every call that returns
 * an int returns 0, and every void call does nothing. Clients that bind get the same binder
 * instance each time, and a started instance is not recreated by the system after it is killed.
 */
package com.mediatek.magt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class LocalMAGTService extends Service {
    /**
     * One binder per service instance, returned to every binding of that instance.
     */
    public final LocalBinder binder = new LocalBinder();

    public LocalMAGTService() {
    }

    public IBinder onBind(Intent intent) {
        // Empty binder object
    	String tag = MAGTInitProvider.TAG;
    	// Logs under the provider's tag, together with this instance's identity.
    	Log.d(tag, "Service On Bind " + this.toString());
        return binder;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
    	super.onStartCommand(intent, flags, startId);   	
    	// START_NOT_STICKY tells the system not to recreate the service after its process is
    	// killed unless new start intents are pending.
    	return Service.START_NOT_STICKY; // Empty service
    }

    /**
     * Empty binder
     */
    public static final class LocalBinder extends IMagtService.Stub {

        @Override
        public final int startSession(int policy, int mode, int API, SystemInit init) {
            return 0;
        }

        @Override
        public final int queryVersion(int version) {
            return 0;
        }

        @Override
        public final int setFrameTarget(int session, int time, int frame_interval) {
            return 0;
        }

        @Override
        public final int reportPerformance(PerfReport extras, SystemIndex fps, SystemIndex app, SystemIndex game, SystemIndex gpu, SystemIndex feedback) {
            return 0;
        }

        @Override
        public final void notifyEvent(int event_id, int event_value) {
        }

        @Override
        public final void setFlag(int flag_id, int flag_value) {
        }

        @Override
        public final int queryIndex(int session, int item, SystemIndex index) {
            return 0;
        }

        @Override
        public final int queryFlag(int flag_id) {
            return 0;
        }

        @Override
        public final int queryIndexes(int session, int item, SystemIndex[] index_list, int list_size) {
            return 0;
        }

        @Override
        public final int submitThreadIds(int[] tids, int tids_num) {
            return 0;
        }

        @Override
        public final int submitThreadLoads(ThreadLoad[] threads, int num_threads) {
            return 0;
        }

        @Override
        public final void setBoost(int boost_type, int boost_value) {

        }

        @Override
        public final void sendTimedEvent(int event_id, int event_value, int event_delay, int event_interval, long base_time) {

        }

        @Override
        public final int registerGameConfigs(GameConfig[] game_features, int list_size) {
            return 0;
        }

        @Override
        public final int applyGameConfigs(GameConfig[] game_features, int list_size) {
            return 0;
        }

        @Override
        public final int queryState(int item) {
            return 0;
        }

        @Override
        public final int getSceneState(int item) {
            return 0;
        }

    }

}
