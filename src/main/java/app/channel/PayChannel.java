/*
 * Abstract base for a billing channel: subclasses report a result code, hold a URL, and update
 * their state from response maps and string messages; items starts empty.
 */
package app.channel;

import java.util.ArrayList;
import java.util.Map;

import app.model.ChannelInfo;

/**
 * 计费渠道
 */
public abstract class PayChannel {

    public ArrayList<ChannelInfo> items;

    public PayChannel() {
        this.items = new ArrayList<>();
    }

    public abstract int getCode();

    public abstract void reset();

    public abstract String getUrl();

    public abstract void setUrl(String str);

    public abstract void handleResponse(Map<String, String> map);

    public abstract void onMessage(String str);

}
