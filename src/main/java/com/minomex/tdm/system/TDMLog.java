package com.minomex.tdm.system;

import android.util.Log;

/**
 * 日志操作封装类
 */
public class TDMLog {
    /**
     * A message prints when LEVEL is at most its own level. The default of 1 hides Debug and shows
     * Info, Warning and Error.
     */
    private static int LEVEL = 1;
    private TDMLog(){}

    /**
     * 打印Debug级别日志，适用于调试阶段输出信息使用
     * @param strTAG 标记
     * @param strMessage 输出内容
     */
    public static void Debug(final String strTAG, final String strMessage){
        if(LEVEL <= 0) {
            Log.d(strTAG, "[TDM][D]" + strMessage);
        }
    }
    /**
     * 打印Info级别日志，适用于正常运行信息的输出
     * @param strTAG 标记
     * @param strMessage 输出内容
     */
    public static void Info(final String strTAG, final String strMessage) {
        if(LEVEL <= 1) {
            Log.i(strTAG, "[TDM][I]" + strMessage);
        }
    }
    /**
     * 打印Warning级别日志，适用于非关键异常等警告信息输出
     * @param strTAG 标记
     * @param strMessage 输出内容
     */
    public static void Warning(final String strTAG, final String strMessage){
        if(LEVEL <= 2) {
            Log.w(strTAG, "[TDM][W]" + strMessage);
        }
    }
    /**
     * 打印Error级别日志，适用于输出代码可恢复的关键异常信息
     * @param strTAG 标记
     * @param strMessage 输出内容
     */
    public static void Error(final String strTAG, final String strMessage){
        if(LEVEL <= 3){
            Log.e(strTAG, "[TDM][E]" + strMessage);
        }
    }

    /**
     * 获取日志级别
     * @return 0-调试, 1-信息, 2-警告, 3-错误
     */
    public static int GetLogLevel(){
        return LEVEL;
    }

    /**
     * 设置日志级别
     * @param level 0-调试, 1-信息, 2-警告, 3-错误
     */
    public static void SetLogLevel(int level){
        // No range check: 4 or higher silences every method, and any negative value shows all of
        // them.
        LEVEL = level;
    }

}
