/*
 * Exposes device information held by native code through an eagerly created singleton. Each public
 * getter, setter and observer method forwards to a native counterpart; getters return typed
 * DeviceInfo wrappers and setters return the native int status.
 */
package com.minomex.tdm.device;

/**
 * 设备信息
 */
public class DeviceInfoHolder {
    private static DeviceInfoHolder mInstance = new DeviceInfoHolder();
    /**
     * 单例模式
     */
    private DeviceInfoHolder(){
    }

    /**
     * 返回单例对象
     * 
     * @return DeviceInfoHolder操作类实例
     */
    public static DeviceInfoHolder GetInstance(){
        return mInstance;
    }

    /**
     * Native counterparts of the public methods below; the setters take an extra duration argument
     * that the public overloads fix at 0.
     */
    private native DeviceInfo<Long> GetLongDeviceInfo(String strKey);
    private native DeviceInfo<String> GetStringDeviceInfo(String strKey);
    private native DeviceInfo<Boolean> GetBooleanDeviceInfo(String strKey);
    private native int SetLongDeviceInfo(String strKey, long lnValue, int duration);
    private native int SetStringDeviceInfo(String strKey, String strValue, int duration);
    private native int SetBoolDeviceInfo(String strKey, boolean bValue, int duration);
    private native long AddDeviceInfoObserver(IDeviceInfoObserver callback, String strKey);
    /**
     * 获取Key对应的Long类型值
     */
    public DeviceInfo<Long> getLongDeviceInfo(String strKey){
        return GetLongDeviceInfo(strKey);
    }
    /**
     * 获取Key对应的BOOLEAN类型值
     */
    public DeviceInfo<Boolean> getBoolDeviceInfo(String strKey){
        return GetBooleanDeviceInfo(strKey);
    }
    /**
     * 获取Key对应的String类型值
     */
    public DeviceInfo<String> getStringDeviceInfo(String strKey){
        return GetStringDeviceInfo(strKey);
    }
    /**
     * 设置Long类型的值
     * @param lnValue 要被设置的值
     */
    public int setDeviceInfo(String strKey, long lnValue){
        // Always passes 0 as the duration; the String and boolean overloads do the same.
        return SetLongDeviceInfo(strKey, lnValue, 0);
    }
    /**
     * 设置String类型的值
     * @param strValue 要被设置的值
     */
    public int setDeviceInfo(String strKey, String strValue){
        return SetStringDeviceInfo(strKey, strValue, 0);
    }
    /**
     * 设置Bool类型的值
     * @param bValue 要被设置的值
     */
    public int setDeviceInfo(String strKey, boolean bValue){
        return SetBoolDeviceInfo(strKey, bValue, 0);
    }
    /**
     * 向字段值表示的对象注册观察者
     * @param callback 观察者的回调处理
     * @param strKey Key字段名
     */
    public void addDeviceInfoObserver(IDeviceInfoObserver callback, String strKey){
        // The long returned by the native registration is discarded, so callers get no handle for
        // the observer.
        AddDeviceInfoObserver(callback, strKey);
    }
}
