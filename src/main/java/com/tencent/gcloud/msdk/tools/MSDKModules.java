package com.tencent.gcloud.msdk.tools;

/**
 * Loads the SDK's channels (plug-ins) by class name. A channel that is kept goes through
 * Singleton, with the sequence id when its constructor takes one.
 */
public class MSDKModules {
    private static final MSDKModules sInstance = new MSDKModules();

    public static MSDKModules getInstance() {
        return sInstance;
    }

    public Object getChannelInstance(Class<?> iface, String className) {
        // The empty sequence id reaches the channel only if its class has a String constructor.
        return getChannelInstance(iface, className, "", true);
    }

    /**
     * The channel className as an iface, or null when there is no such class or it is no iface.
     */
    public Object getChannelInstance(Class<?> iface, String className, String seqID, boolean singleton) {
        try {
            Class<?> clazz = Class.forName(className);
            // Checked before anything is built, so a class of the wrong type is never
            // instantiated.
            if (!iface.isAssignableFrom(clazz)) {
                MSDKLog.e(className + " is not a " + iface.getName());
                return null;
            }
            // A class with a one-String constructor gets seqID; any other class is built with no
            // arguments.
            boolean takesSeqID = hasSeqIDConstructor(clazz);
            if (singleton) {
                return takesSeqID ? Singleton.getSingleton(clazz, seqID) : Singleton.getSingleton(clazz);
            }
            // Without singleton, each call builds a new instance.
            return takesSeqID ? clazz.getConstructor(String.class).newInstance(seqID) : clazz.newInstance();
        } catch (ClassNotFoundException e) {
            MSDKLog.e("no channel " + className);
        } catch (Exception e) {
            MSDKLog.e("load channel " + className + " failed : " + e);
        }
        return null;
    }

    private static boolean hasSeqIDConstructor(Class<?> clazz) {
        try {
            clazz.getDeclaredConstructor(String.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
