// Stand-in for the login SDK's popup library (loaded by name, not to be had here): the callback
// that hears what the player chose in a popup.
package com.syrotro.gcloud.msdk.popup;

public interface IMSDKPopupWindowCallback {
    enum Action {
        SKIP(0), COMMIT(1), CANCEL(2);

        public final int id;

        Action(int id) {
            this.id = id;
        }
    }

    void onComplete(Action action, String message);
}
