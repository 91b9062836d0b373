/*
 * Finds and calls methods by name on classes that may not exist on a given device, with at most
 * one parameter. findMethod resolves the method and the others wrap it: isClassAvailable and
 * hasMethod turn failure into false, while invoke and invokeStatic pass the reflection exceptions
 * to the caller.
 */
package com.peltelix.device;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection calls used to probe vendor telephony classes. A null parameter type means a method
 * without parameters.
 */
public class Reflections {

    public static boolean isClassAvailable(String className) {
        try {
            // Class.forName also initializes the class, so catching Throwable turns linkage and
            // initializer errors into false as well.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static Object invokeStatic(String className, String methodName, Object paramValue, Class paramType)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = findMethod(Class.forName(className), methodName, paramType);
        // A null receiver only works for a static method; Method.invoke throws
        // NullPointerException for an instance method.
        return paramType == null ? method.invoke(null) : method.invoke(null, paramValue);
    }

    public static boolean hasMethod(Object target, String methodName, Class paramType) {
        if (target == null) {
            return false;
        }
        try {
            findMethod(target.getClass(), methodName, paramType);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public static Object invoke(Object target, String methodName, Object paramValue, Class paramType)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if (target == null) {
            // A null target is reported as a missing method, so callers handle both cases with one
            // exception type.
            throw new NoSuchMethodException(methodName);
        }
        Method method = findMethod(target.getClass(), methodName, paramType);
        return paramType == null ? method.invoke(target) : method.invoke(target, paramValue);
    }

    private static Method findMethod(Class cls, String methodName, Class paramType) throws NoSuchMethodException {
        // At most one parameter type is supported; null means the no-argument overload.
        Class[] types = paramType == null ? new Class[0] : new Class[]{paramType};
        try {
            // getMethod sees only public methods, inherited ones included. If that fails, the loop
            // looks at each class up the superclass chain for a declared method of any access, for
            // example a private one in a parent class, and makes it accessible. Interfaces are not
            // searched.
            return cls.getMethod(methodName, types);
        } catch (NoSuchMethodException e) {
            for (Class c = cls; c != null; c = c.getSuperclass()) {
                try {
                    Method method = c.getDeclaredMethod(methodName, types);
                    method.setAccessible(true);
                    return method;
                } catch (NoSuchMethodException ignored) {
                }
            }
            // Rethrows the exception from getMethod when no class in the chain declares the
            // method.
            throw e;
        }
    }
}
