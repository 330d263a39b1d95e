/*
 * Runs a scripted chain of reflective method calls, either on the current activity's UI thread or
 * on a new thread. Each run creates a map from nicknames to results. The functions run in list
 * order, and a function with a return nickname stores its result there, so later functions can
 * name that result as a target or argument through an MSDKHandleObject. A static function resolves
 * its class once, when constructed, from a class name; an object function finds its target on each
 * invoke, from a handle or a wrapped object. Argument types come from the class names held in
 * MSDKRealObject, with eight primitive names mapped to their primitive classes.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class FuncUtils {
    /**
     * Needs a current activity from MSDKPlatform. The list is iterated when the Runnable runs, not
     * when it is posted, and each run starts with an empty map, so nicknames never carry over
     * between runs.
     */
    public static void runOnUiThread(final ArrayList<MSDKFunction> functions) {
        MSDKPlatform.getActivityCur().runOnUiThread(new Runnable(){
            @Override
            public void run(){
                HashMap<String, MSDKRealObject> stack = new HashMap<String, MSDKRealObject>();
                for(MSDKFunction func : functions) {
                    func.invoke(stack);
                }
            }
        });
    }

    /**
     * Each call starts its own thread and returns at once; the caller gets no signal when the
     * chain finishes.
     */
    public static void runOnNewThread(final ArrayList<MSDKFunction> functions) {
        Thread runner = new Thread(new Runnable(){
            @Override
            public void run(){
                HashMap<String, MSDKRealObject> stack = new HashMap<String, MSDKRealObject>();
                for(MSDKFunction func : functions) {
                    func.invoke(stack);
                }
            }
        });
        runner.start();
    }

    /**
     * Primitive names need this switch because Class.forName cannot load them. "int" yields
     * int.class, while "java.lang.Integer" goes through Class.forName and yields the boxed class,
     * and getMethod treats those as different parameter types.
     */
    private static Class getClassByName(String name) throws ClassNotFoundException {
        Class clz = null;
        switch (name) {
            case "int":
                clz = int.class;
                break;
            case "boolean":
                clz = boolean.class;
                break;
            case "long":
                clz = long.class;
                break;
            case "float":
                clz = float.class;
                break;
            case "double":
                clz = double.class;
                break;
            case "short":
                clz = short.class;
                break;
            case "char":
                clz = char.class;
                break;
            case "byte":
                clz = byte.class;
                break;
            default:
                clz = Class.forName(name);
        }

        return clz;
    }

    public static abstract class MSDKFunction {
        public MSDKFunction(MSDKBaseObject obj, String method, ArrayList<MSDKBaseObject> array, String nickName) {
            msdkObject = obj;
            methodName = method;
            argArray = array;
            functionType = FunctionType._object;
            returnObjNickName = nickName;
        }

        /**
         * A class name that is empty or cannot be loaded leaves clazz null, and every later invoke
         * of this function then returns without doing anything.
         */
        public MSDKFunction(String className, String method, ArrayList<MSDKBaseObject> array, String nickName) {
            if(!TextUtils.isEmpty(className)) {
                try {
                    clazz = getClassByName(className);
                } catch (ClassNotFoundException ex) {
                    MSDKLog.e("", "MSDKFunction with error: " + ex.getMessage());
                }
            }
            methodName = method;
            argArray = array;
            functionType = FunctionType._static;
            returnObjNickName = nickName;
        }

        /**
         * Example: a static function on "java.lang.System" with method "currentTimeMillis", no
         * args and nickname "t" stores an MSDKRealObject with className "long" under "t". A later
         * function with handle "t" as an argument gets types[0] = long.class plus the boxed value,
         * so getMethod looks for a parameter of primitive long, and Method.invoke unboxes the
         * value.
         */
        public void invoke(HashMap<String, MSDKRealObject> stack) {
            try {
                Object invokeObj = null;
                if(functionType == FunctionType._static) {
                    // invokeObj stays null for static calls, which is what Method.invoke accepts
                    // as the target of a static method.
                    if (clazz == null) return;
                } else {
                    if (msdkObject == null) return;
                    if (msdkObject.objectType == ObjectType.handle) {
                        MSDKHandleObject handle = (MSDKHandleObject)msdkObject;
                        MSDKRealObject realObj = stack.get(handle.nickName);
                        invokeObj = realObj != null ? realObj.object : null;
                    } else {
                        MSDKRealObject realObj = (MSDKRealObject)msdkObject;
                        invokeObj = realObj.object;
                    }
                    // A target handle whose nickname has no result yet, or a wrapped null, skips
                    // this function; the chain goes on with the next one.
                    if (invokeObj == null) return;
                    // The method is looked up on the target's runtime class, and this assignment
                    // replaces clazz on each invoke.
                    clazz = invokeObj.getClass();
                }

                Class[] types = new Class[argArray.size()];
                Object[] params = new Object[argArray.size()];
                int index = 0;
                for(MSDKBaseObject param : argArray) {
                    Class paramClz = null;
                    Object obj = null;
                    if (param.objectType == ObjectType.handle) {
                        MSDKHandleObject handle = (MSDKHandleObject)param;
                        // As for the target, an argument handle with no stored result skips the
                        // call.
                        MSDKRealObject realObj = stack.get(handle.nickName);
                        if (realObj == null) return;
                        paramClz = getClassByName(realObj.className);
                        obj = realObj.object;
                    } else {
                        MSDKRealObject realObj = (MSDKRealObject)param;
                        paramClz = getClassByName(realObj.className);
                        obj = realObj.object;
                    }
                    types[index] = paramClz;
                    params[index] = obj;
                    ++index;
                }

                // getMethod matches only public methods whose parameter types equal the resolved
                // types exactly, so a method declared with a supertype parameter is not found for
                // a subtype class name.
                Method method = clazz.getMethod(methodName, types);
                Object ret = method.invoke(invokeObj, params);
                // store return value
                if (!TextUtils.isEmpty(returnObjNickName)) {
                    // The stored className is the declared return type, not the runtime class of
                    // ret, so a later handle to this result resolves to that declared type.
                    MSDKRealObject returnObj = new MSDKRealObject(method.getReturnType().getName(), ret);
                    stack.put(returnObjNickName, returnObj);
                }

            } catch (ClassNotFoundException e) {
                // Each of these failures is logged and ends only this function; the loop in the
                // runner goes on with the remaining functions.
                MSDKLog.e("", "invoke with error: " + e.getMessage());
            } catch (NoSuchMethodException e) {
                MSDKLog.e("", "invoke with error: " + e.getMessage());
            } catch (IllegalAccessException e) {
                MSDKLog.e("", "invoke with error: " + e.getMessage());
            } catch (InvocationTargetException e) {
                MSDKLog.e("", "invoke with error: " + e.getMessage());
            }
        }

        /**
         * Target of an object function; left null for static functions, which use clazz instead.
         */
        private MSDKBaseObject msdkObject;
        private Class clazz;
        private String methodName;
        private ArrayList<MSDKBaseObject> argArray;
        private FunctionType functionType;
        /**
         * When empty or null, the call's result is not stored.
         */
        private String returnObjNickName;
    }

    public static class MSDKObjectFunction extends MSDKFunction {
        public MSDKObjectFunction(MSDKBaseObject obj, String method, ArrayList<MSDKBaseObject> array, String nickName) {
            super(obj, method, array, nickName);
        }
    }

    public static class MSDKStaticFunction extends MSDKFunction {
        public MSDKStaticFunction(String className, String method, ArrayList<MSDKBaseObject> array, String nickName) {
            super(className, method, array, nickName);
        }
    }

    ////// helper
    private static abstract class MSDKBaseObject {
        public MSDKBaseObject(ObjectType type) {
            objectType = type;
        }
        private ObjectType objectType;
    }

    /**
     * Refers to an earlier result by nickname; the lookup happens in the run's map at invoke time,
     * not at construction.
     */
    public static class MSDKHandleObject extends MSDKBaseObject {
        public MSDKHandleObject(String obj_nickname) {
            super(ObjectType.handle);
            nickName = obj_nickname;
        }

        public String nickName;
    }

    /**
     * Pairs a value with the class name used to build the parameter-type list; the name must be a
     * primitive name or one that Class.forName can load.
     */
    public static class MSDKRealObject extends MSDKBaseObject {
        public MSDKRealObject(String name, Object obj) {
            super(ObjectType.object);
            className = name;
            object = obj;
        }

        public String className;
        public Object object;
    }

    ////// enum
    private enum ObjectType {
        object,
        handle
    }

    private enum FunctionType {
        _static,
        _object
    }
}
