package app.model;

/**
 * 渠道信息
 */
public final class ChannelInfo {

    /**
     * Plain holder with public fields; all start null.
     */
    public String name;
    public String key;
    public String value;

    public ChannelInfo() {}

}
