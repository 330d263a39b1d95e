package app.pay;

import com.centauri.comm.CTILog;
import com.centauri.oversea.data.RestoreItem;
import com.centauri.oversea.newapi.CTIPayNewAPI;
import com.centauri.oversea.newapi.response.ICTICallback;

/**
 * 重新提供回调
 */
public final class RestoreCallback implements ICTICallback {

    public final PayManager manager;

    public RestoreCallback() {
        // Binds to the shared PayManager instance rather than one passed in.
        manager = PayManager.Holder.instance;
    }

    @Override
    public void callback(int code, String message) {
        if (manager.resultCallback != null) {
            manager.resultCallback.callback(code, message);
        }

        if (manager.restoreQueue != null && !manager.restoreQueue.isEmpty()) {
            try {
                RestoreItem item = manager.restoreQueue.poll();
                if (item != null) {
                    CTILog.i("APPayManager", item.channel + " start reProvide.");
                    item.restore.restore(CTIPayNewAPI.singleton().getApplicationContext(), item.channel, this);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // Once the queue is empty it is dropped, and restore finishes only if no payment is in
            // progress.
            manager.restoreQueue = null;
            if (!manager.paying) {
                PayManager.finishRestore(manager);
            }
        }
    }
}
