/*
 * Recognises GPU descriptions split into a "g" plus digits token and an "mc" plus digits token.
 * The g token must equal a seriesMap key, and the number after "mc" picks a devClass entry through
 * that series' thresholds. Every failure to recognise or parse returns -10040 instead of a class.
 * The log text suggests that code means the caller should fall back to the plain Mali check.
 * Unlike the plain Mali check, tokens are scanned from index 0, and the first match of each kind
 * is kept.
 */
package com.tencent.gcloud.apm.qcc;

import com.tencent.gcloud.apm.utils.TApmLogger;

import java.util.Map;

public class GpuVendorMaliMc extends AbstractGpuVendorBase {
    GpuVendorMaliMc(String tag, int resultOnError) {
        super(tag, resultOnError);
    }

    @Override
    int checkDeviceClassByGpu(String[] tokens, int[] devClass, int targetMapCount) {
        if (seriesMap.isEmpty()) {
            // With no series configured, nothing can match, so the check reports -10040 at once.
            return -10040;
        }
        String gles_tag = "";
        String input = "";
        int count = 0;

        while(count < tokens.length){
            String token = tokens[count];
            if(null == token || token.length() == 0){
                count = count + 1;
                continue;
            }

            //检测token是g开头，后面全是数字
            if (gles_tag.isEmpty() && token.startsWith("g") && token.length() > 1) {
                boolean isGReg = true;
                for (int i = 1;i < token.length(); i++) {
                    if (!Character.isDigit(token.charAt(i))) {
                        isGReg = false;
                        break;
                    }
                }
                if (isGReg) {
                    gles_tag = token;
                }
            }
            else if (input.isEmpty() && token.startsWith("mc")) {
                //检测是否为mc+数字
                if (token.length() > 2) {
                    boolean isMcReg = true;
                    for (int i = 2;i < token.length(); i++) {
                        if (!Character.isDigit(token.charAt(i))) {
                            isMcReg = false;
                            break;
                        }
                    }
                    if (isMcReg) {
                        input = token;
                    }
                }
            }

            count = count + 1;
        }

        TApmLogger.d("GPU Mali MC check " + gles_tag + " " + input);
        // Both parts are required; e.g. tokens {"g57","mc2"} give tag "g57" and input "mc2", but a
        // lone "g57" returns -10040.
        if (gles_tag.isEmpty() || input.isEmpty()) {
            return -10040;
        }

        SeriesParam sp = null;
        // Exact key equality is used here, not the prefix match of the plain Mali check.
        for (Map.Entry<String, SeriesParam> entry : seriesMap.entrySet()) {
            String k = entry.getKey();
            if (gles_tag.equals(k)) {
                sp = entry.getValue();
                break;
            }
        }
        if (null == sp) {
            TApmLogger.d("GPU Mali MC Check: can not match gpu vendor, return to use Mali check");
            return -10040;
        }

        int left = 0;
        int right = 0;
        // Input is "mc" followed by digits, so the run starts at index 2; e.g. "mc10" gives left
        // 2, right 3 and the text "10".
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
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

        if (right >= input.length()) {
            right = input.length() -1;
        }

        // The regex-like check above guarantees a digit at index 2 or later, so right stays 0 only
        // if input is somehow shorter.
        if ( right == 0 ) {
            return -10040;
        }

        boolean isValid = false;
        int value = 0;

        if (right >= left && right < input.length()) {
            String s_num = input.substring(left, right + 1);
            if (null == s_num||s_num.length() == 0){
                return -10040;
            }

            if (isValidInt(s_num)) {
                isValid = true;
                value = sValidNumber;
            }
        }
        // A number isValidInt rejects ends in -10040 rather than in the lowest class, so the
        // caller can still try the plain check.
        if (!isValid) {
            return -10040;
        }
        int return_val = devClass[0];
        int param[] = sp.getParamValue();
        if (null == param) {
            return devClass[0];
        }
        int calc_index = 0;
        int map_index = 1;
        // Same threshold walk as the plain Mali check. With params {4}, devClass {1,2} and
        // targetMapCount 2: "mc2" gives 1 and "mc6" gives 2.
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
