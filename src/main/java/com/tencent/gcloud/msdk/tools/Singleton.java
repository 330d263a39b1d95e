/*
 * Keeps one instance per class in a shared static ConcurrentHashMap and creates it lazily by
 * reflection on first request. Both getSingleton overloads share the map, so whichever call
 * creates an instance first decides it. Remove drops the entry so the next request builds a new
 * one.
 */
package com.tencent.gcloud.msdk.tools;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Singleton {
    private static final ConcurrentMap<Class, Object> map = new ConcurrentHashMap<Class, Object>();

    @SuppressWarnings("unchecked")
    public static <T> T getSingleton(Class<T> key) {

        // Lock-free fast path; the second lookup inside the lock stops two threads that both
        // missed from creating two instances.
        Object rst = map.get(key);

        if (rst == null) {
            try {
                synchronized (map) {
                    rst = map.get(key);
                    if (rst == null) {
                        // Needs an accessible no-argument constructor; if instantiation fails, the
                        // error is logged, nothing is cached and null is returned.
                        rst = key.newInstance();
                        map.put(key, rst);
                    }
                }
            }catch (InstantiationException e){
                MSDKLog.e(e.getMessage());
            }catch(IllegalAccessException e){
                MSDKLog.e(e.getMessage());
            }
        }

        return (T) rst;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getSingleton(Class<T> key, String arg) {

        Object rst = map.get(key);

        if (rst == null) {
            try {
                synchronized (map) {
                    rst = map.get(key);
                    if (rst == null) {
                        // arg is used only when this call creates the instance; an existing entry
                        // is returned unchanged whatever arg is.
                        Constructor<T> cons = key.getDeclaredConstructor(String.class);
                        rst = cons.newInstance(arg);
                        map.put(key, rst);
                    }
                }
            } catch (InstantiationException e) {
                MSDKLog.e(e.getMessage());
            } catch (IllegalAccessException e) {
                MSDKLog.e(e.getMessage());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return (T) rst;
    }

    /**
     * Later getSingleton calls create a new instance, while holders of the old one keep it.
     */
    public static <T> void Remove(Class<T> clazz){
        map.remove(clazz);
    }

}
