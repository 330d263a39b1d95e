/*
 * Maps tokens of a GPU description to a device class in three steps. It finds the first token,
 * starting at index 1, that begins with a key of seriesMap. It then parses the first run of digits
 * in that token or in a later one. Finally it walks that series' threshold array so the number
 * selects an entry of devClass.
 */
package com.tencent.gcloud.apm.qcc;

import java.util.Map;

public class GpuVendorMali extends AbstractGpuVendorBase {
    GpuVendorMali(String tag, int resultOnError){
        super(tag, resultOnError);
    }

    @Override
    int checkDeviceClassByGpu(String[] tokens, int[] devClass, int targetMapCount) {
        // The fallback value is the same as devClass[0], so every early exit in this method yields
        // the lowest class.
        int resultOnError = devClass[0];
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

            // The series is picked once, from the first token that matches; later tokens are
            // scanned only for digits.
            if ("".equals(input) && null == sp) {
                for(Map.Entry<String, SeriesParam> entry : seriesMap.entrySet()) {
                    String k = entry.getKey();
                    if (t.startsWith(k)) {
                        sp = entry.getValue();
                        input = k;
                        break;
                    }
                }
            }
            if ( null != sp) {
                int left = 0;
                int right = 0;
                // Finds the first digit run; e.g. key "g" and token "g76": 'g' is skipped, '7'
                // sets left=right=1, '6' sets right=2, giving "76".
                for (int i = 0; i < t.length(); i++) {
                    char ch = t.charAt(i);
                    if (Character.isDigit(ch)) {
                        if (left == 0) {
                            left = i;
                            right = left;
                        } else {
                            right = i;
                        }
                    } else {
                        if (left != 0) {
                            break;
                        }
                    }
                }

                if (right >= t.length()) {
                    right = t.length() -1;
                }

                // A matched token where right stays 0 has no usable digits, and the whole check
                // ends with the lowest class.
                if (0 == right) {
                    //not comply with standard will return error
                    return devClass[0];
                }

                if (right >= left && right < t.length()) {
                    String s_num = t.substring(left, right + 1);
                    if (null == s_num||s_num.length() == 0){
                        return devClass[0];
                    }

                    if (isValidInt(s_num)) {
                        // isValidInt leaves the parsed number in sValidNumber; if no token yields
                        // one, value stays 0.
                        value = sValidNumber;
                        break;
                    }
                }
            }
            index = index + 1;
        }

        if (null == sp) {
            return resultOnError;
        }

        int param[] = sp.getParamValue();
        if (null == param) {
            return devClass[0];
        }
        int return_val = devClass[0];
        int calc_index = 0;
        int map_index = 1;
        // Each threshold met moves one class up. With params {50,70}, devClass {1,2,3} and
        // targetMapCount 3: value 76 gives 2 then 3, and map_index 3 stops the walk; value 60
        // gives 2; value 40 gives 1.
        while(calc_index < targetMapCount && calc_index < param.length){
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
