package app.pay;

import com.centauri.oversea.comm.IabBroadcastReceiver;

/**
 * IabBroadcastReceiver 广播监听
 */
public final class ReceiverListener implements IabBroadcastReceiver.BroadcastListener {

    /**
     * Manager this listener reports broadcasts to.
     */
    public final PayManager manager;

    public ReceiverListener(PayManager manager) {
        this.manager = manager;
    }

}
