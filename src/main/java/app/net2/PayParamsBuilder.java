/*
 * Flattens payment parameters of either accepted type into one set of public string and flag
 * fields with fixed defaults. fromParams starts from those defaults and the global goods zone id,
 * then copies whatever the recognised type provides. A null or any other type yields the defaults
 * unchanged.
 */
package app.net2;

import android.text.TextUtils;

import com.centauri.oversea.comm.GlobalData;
import com.centauri.oversea.newapi.params.BillingFlowParams;
import com.centauri.oversea.newapi.params.NetParams;

/**
 * Normalizes params that may be BillingFlowParams or NetParams.
 */
public final class PayParamsBuilder {
    public String appExtends = "";
    public String drmInfo = "";
    public String type = "save";
    public String country = "";
    public String productId = "";
    public String channelExtras = "";
    public String currencyType = "";
    public String payChannel = "";
    public String goodsZoneId = "";
    public boolean autoPay = false;

    public static PayParamsBuilder fromParams(Object params) {
        PayParamsBuilder builder = new PayParamsBuilder();
        builder.goodsZoneId = GlobalData.singleton().goodsZoneID;
        if (params instanceof BillingFlowParams) {
            BillingFlowParams flowParams = (BillingFlowParams) params;
            builder.type = flowParams.getType();
            builder.productId = flowParams.getProductID();
            builder.autoPay = flowParams.isAutoPay();
            builder.country = flowParams.getCountry();
            builder.currencyType = flowParams.getCurrencyType();
            builder.payChannel = flowParams.getPayChannel();
            BillingFlowParams.BillingFlowParamsExtra extra = flowParams.getExtra();
            // Without an extra, the app, DRM and channel strings stay empty and the global zone id
            // is kept.
            if (extra != null) {
                builder.appExtends = extra.getAppExtends();
                builder.drmInfo = extra.getDrmInfo();
                builder.channelExtras = extra.getChannelExtras();
                // An empty or null zone id in the extra keeps the global one; for example ""
                // leaves goodsZoneId as GlobalData holds it.
                if (!TextUtils.isEmpty(extra.getGoodsZoneId())) {
                    builder.goodsZoneId = extra.getGoodsZoneId();
                }
            }
        } else if (params instanceof NetParams) {
            // NetParams contributes only drmInfo, so type stays "save" and every other field keeps
            // its default.
            builder.drmInfo = ((NetParams) params).drmInfo;
        }
        return builder;
    }
}
