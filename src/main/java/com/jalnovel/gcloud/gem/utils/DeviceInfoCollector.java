/*
 * The constructor stores the context and immediately runs loadDeviceInfo. That method walks the
 * public fields by reflection and, for each one carrying DeviceInfoField, queries MinoMex with the
 * annotation's key. Primitive long fields are filled from getLongInfo and other annotated fields
 * from getStringInfo. Each falls back to 0 or an empty string when the status is not accepted.
 * Afterwards, cpuFreq is divided by 1000.
 */
package com.jalnovel.gcloud.gem.utils;

import android.content.Context;

import com.minomex.tdm.MinoMex;
import com.minomex.tdm.device.DeviceInfo;

import java.lang.reflect.Field;

/**
 * Fills its annotated public fields from MinoMex device info when constructed.
 */
public class DeviceInfoCollector {

    @DeviceInfoField(key = "Brand")
    public String brand = "";
    @DeviceInfoField(key = "Model")
    public String model = "";
    @DeviceInfoField(key = "CPUName")
    public String cpuName = "";
    @DeviceInfoField(key = "CpuCore")
    public long cpuCore;
    @DeviceInfoField(key = "CpuFreq")
    public long cpuFreq;
    @DeviceInfoField(key = "TotalMem")
    public long totalMem;
    @DeviceInfoField(key = "TotalSpace")
    public long totalSpace;

    private Context context;


    public DeviceInfoCollector(Context context){
        this.context = context;
        loadDeviceInfo();
    }


    private String getStringInfo(String type) {
        DeviceInfo info = MinoMex.getInstance().getStringDeviceInfo(type);
        // Only status 0 or 1 is taken as a usable result; any other status gives an empty string.
        if (info.status == 0 || info.status == 1) {
            return (String) info.value;
        } else {
            return "";
        }
    }

    private long getLongInfo(String type) {
        DeviceInfo info = MinoMex.getInstance().getLongDeviceInfo(type);
        if (info.status == 0 || info.status == 1) {
            return (Long) info.value;
        } else {
            return 0;
        }
    }

    private void loadDeviceInfo(){
        try{
            Field [] fields = DeviceInfoCollector.class.getFields();

            for (Field field : fields){
                if(field.isAnnotationPresent(DeviceInfoField.class)){
                    String hwId = field.getAnnotation(DeviceInfoField.class).key();
                    // getName gives "long" only for the primitive type, so annotated fields must
                    // be primitive long or String. Any other type gets a String, and set throws
                    // IllegalArgumentException, which ends the loop through the outer catch.
                    String fieldType = field.getType().getName();

                    try{
                        if(fieldType.equals("long")){//字段是long类型的
                            field.set(this, getLongInfo(hwId));
                            // Logging queries MinoMex a second time for the same key.
                            Logger.d(hwId + "  " + getLongInfo(hwId));
                        }else{
                            field.set(this, getStringInfo(hwId));
                            Logger.d(hwId + "  " + getStringInfo(hwId));
                        }
                    } catch (IllegalAccessException e){
                        e.printStackTrace();
                        Logger.e("Dynamic set value failed: " + field.getName());
                    }
                }
            }

        }catch (Throwable ex){
            // Any failure ends the loop early. Fields already set keep their values, and the
            // cpuFreq division below still runs.
            Logger.e( "initDeviceInfo failed, exception:" + ex );
        }

        // Integer division: 2400000 becomes 2400, and a value under 1000 becomes 0.
        cpuFreq = cpuFreq/1000;
    }

}
