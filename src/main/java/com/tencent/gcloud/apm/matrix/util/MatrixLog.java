/*
 * Static logging facade that forwards every level call to one replaceable MatrixLogImp delegate.
 * The default delegate writes to TApmLogger and applies String.format only when format arguments
 * are passed. setMatrixLogImp swaps the delegate for all later calls, and a null delegate turns
 * every static method into a no-op. printErrStackTrace is routed the same way, but the default
 * delegate drops it.
 */
package com.tencent.gcloud.apm.matrix.util;

import com.tencent.gcloud.apm.utils.TApmLogger;

public class MatrixLog {

    /**
     * Default delegate. Each level keeps the raw text when no arguments are given, so a message
     * containing '%' is logged as written instead of being parsed as a format string.
     */
    private static MatrixLogImp debugLog = new MatrixLogImp() {
        @Override
        public void v(String data, Object... args) {
            if (args == null || args.length == 0) {
                TApmLogger.v(data);
            } else {
                TApmLogger.v(String.format(data, args));
            }
        }

        @Override
        public void i(String data, Object... args) {
            if (args == null || args.length == 0) {
                TApmLogger.i(data);
            } else {
                TApmLogger.i(String.format(data, args));
            }
        }

        @Override
        public void d(String data, Object... args) {
            if (args == null || args.length == 0) {
                TApmLogger.d(data);
            } else {
                TApmLogger.d(String.format(data, args));
            }
        }

        @Override
        public void w(String data, Object... args) {
            if (args == null || args.length == 0) {
                TApmLogger.w(data);
            } else {
                TApmLogger.w(String.format(data, args));
            }
        }

        @Override
        public void e(String data, Object... args) {
            if (args == null || args.length == 0) {
                TApmLogger.e(data);
            } else {
                TApmLogger.e(String.format(data, args));
            }
        }

        // The default discards both the throwable and the message, so stack traces appear only if
        // a different delegate is installed.
        @Override
        public void printErrStackTrace(String tag, Throwable tr, String data, Object... args) {

        }
    };

    /**
     * 私有，静态类
     */
    private MatrixLog() {
    }

    /**
     * Field initializer order matters here: debugLog is declared above, so this picks up the built
     * default rather than null.
     */
    private static MatrixLogImp matrixLogImp = debugLog;

    public static void v(String data, Object... args) {
        if (matrixLogImp != null) {
            matrixLogImp.v(data, args);
        }
    }

    public static void e(String data, Object... args) {
        if (matrixLogImp != null) {
            matrixLogImp.e(data, args);
        }
    }

    public static void w(String data, Object... args) {
        if (matrixLogImp != null) {
            matrixLogImp.w(data, args);
        }
    }

    public static void i(String data, Object... args) {
        if (matrixLogImp != null) {
            matrixLogImp.i(data, args);
        }
    }

    public static void d(String data, Object... args) {
        if (matrixLogImp != null) {
            matrixLogImp.d(data, args);
        }
    }

    /**
     * The tag is passed through untouched; the level methods take no tag at all.
     */
    public static void printErrStackTrace(String tag, Throwable tr, String data, Object... args) {
        if (matrixLogImp != null) {
            matrixLogImp.printErrStackTrace(tag, tr, data, args);
        }
    }

    public static MatrixLogImp getImpl() {
        return matrixLogImp;
    }

    /**
     * Replaces the delegate for every caller of this class; passing null silences all output,
     * including the default routing to TApmLogger.
     */
    public static void setMatrixLogImp(MatrixLogImp impl) {
        matrixLogImp = impl;
    }

    /**
     * Contract for a log target. The data string is treated as a format pattern only when
     * arguments follow, as the default shows.
     */
    public interface MatrixLogImp {
        public abstract void v(String data, Object... args);

        public abstract void i(String paramString, Object... paramArgs);

        public abstract void d(String paramString, Object... paramArgs);

        public abstract void w(String paramString, Object... paramArgs);

        public abstract void e(String paramString, Object... paramArgs);

        public abstract void printErrStackTrace(String paramString,
                                                Throwable paramThrowable, String paramString2,
                                                Object... paramArgs);
    }
}
