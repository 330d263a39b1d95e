/*
 * Classifies PowerVR GPU descriptions. It matches tokens, from index 1, against series prefixes in
 * the order of seriesInOrderList, so list order decides which prefix wins when several fit (for
 * example "g" and "ge"). It then reads a model number, either from the rest of the same token or
 * from a whole numeric token, and walks that series' thresholds to pick a devClass entry. Missing
 * series or thresholds give devClass[0].
 */
package com.tencent.gcloud.apm.qcc;

import com.tencent.gcloud.apm.utils.TApmLogger;

public class GpuVendorPowerVR extends AbstractGpuVendorBase {
    GpuVendorPowerVR(String tag, int resultOnError) {
        super(tag, resultOnError);
    }

    @Override
    int checkDeviceClassByGpu(String[] tokens, int[] devClass, int targetMapCount) {
        String input = "";
        SeriesParam sp = null;

        int index = 1;
        int value = 0;

        while (index < tokens.length){
            String t = tokens[index];

            if (null == t || t.length() == 0) {
                index = index + 1;
                continue;
            }

            if ("".equals(input) && null == sp) {
                //match gpu series in list order
                for (String series:seriesInOrderList) {
                    TApmLogger.d(series + " == " + t);
                    if (t.startsWith(series)) {
                        if (seriesMap.containsKey(series)) {
                            input = series;
                            sp = seriesMap.get(series);
                            break;
                        }
                    }
                }
            }
            if ( !"".equals(input) && null != sp) {
                // For these series the number follows the prefix in the same token, for example
                // "ge8300" gives 8300. A token that is only the prefix, or shorter, ends the check
                // with devClass[0].
                if ("gx".equals(input) || "g".equals(input) || "ge".equals(input)) {
                    if (t.length() <= input.length()) {
                        TApmLogger.d("token length is equals series");
                        return devClass[0];
                    }
                    String s_num = t.substring(input.length());
                    if (isValidInt(s_num)) {
                        value = sValidNumber;
                        break;
                    }
                }
                else if ("sgx".equals(input)) {
                    if (isValidInt(t)) {
                        value = sValidNumber;
                        break;
                    }
                }
            }
            index = index + 1;
        }
        // No series matched, so the description is treated as the lowest class.
        if ("".equals(input) || null == sp) {
            return devClass[0];
        }

        int param[] = sp.getParamValue();
        if (null == param) {
            return devClass[0];
        }
        int return_val = devClass[0];
        int calc_index = 0;
        int map_index = 1;
        // Only targetMapCount bounds this walk. As in the Mali checks, each threshold the value
        // meets moves one devClass entry up, and the walk stops at the last mapped class.
        while(calc_index < targetMapCount){
            if (value < param[calc_index]) {
                return return_val;
            }

            if (map_index >= targetMapCount) {
                break;
            }
            return_val = devClass[map_index];
            map_index= map_index + 1;
            calc_index= calc_index + 1;
        }
        return return_val;
    }
}
