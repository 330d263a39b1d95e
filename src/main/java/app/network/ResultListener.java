/*
 * Callback contract for the three outcomes of a NetResult.
 */
package app.network;

public interface ResultListener {

    void onFailure(NetResult netResult);

    void onStop(NetResult netResult);

    void onSuccess(NetResult netResult);
}
