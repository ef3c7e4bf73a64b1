/*
 * Wraps Java reflection so callers can load classes by name, build objects, call methods and read
 * or write fields with no compile-time link to those classes. Every class lookup goes through
 * ReflectionCache, so Class.forName runs once for each name that loads. Failures are logged
 * through MRGSLog and turn into a null result or an Instance with nothing inside it. When the
 * shared THROW_EXCEPTIONS flag is set, they are instead rethrown wrapped in RuntimeException. The
 * factory methods return an Instance whose methods are then called through invokeMethod, which
 * handles a failed creation by logging and returning null.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MRGSReflection
{
    /**
     * Private, so the class is used only through its static members.
     */
    private MRGSReflection()
    {
        //
    }

    /**
     * Shared by every method here and by Instance.invokeMethod. With false, failures are logged
     * and swallowed; with true, they are rethrown as RuntimeException after logging. The
     * argument-count checks throw whatever this is set to, and getField never reads it.
     */
    static boolean THROW_EXCEPTIONS = false;

    /**
     * Caches classes looked up by name, so that repeated lookups
     * of the same class do not call Class.forName again.
     */
    static class ReflectionCache
    {
        /**
         * Keyed by the exact name string given to getClass, and only successful lookups are
         * stored.
         */
        private static final Map<String, Class> CLASS_CACHE = new Hashtable<String, Class>();

        /**
         * A miss calls Class.forName, which throws ClassNotFoundException for an unknown name.
         * Nothing is stored then, so a later call with the same name tries forName again.
         */
        static Class<?> getClass(String className) throws ClassNotFoundException
        {
            if (CLASS_CACHE.containsKey(className))
            {
                return CLASS_CACHE.get(className);
            }
            final Class<?> clazz = Class.forName(className);
            CLASS_CACHE.put(className, clazz);
            return clazz;
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static class Instance
    {
        /**
         * Stays null when creation fails; invokeMethod checks for that.
         */
        private Object mInstance = null;

        Instance() {}

        Instance(Object instance)
        {
            mInstance = instance;
        }

        /**
         * Passing null for the parameter types and the arguments selects and calls the no-argument
         * constructor. setAccessible(true) lets it run even when that constructor is private,
         * which create(Class) cannot do.
         */
        private void createDeclared(Class<?> clazz)
                throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
        {
            final Constructor declaredConstructor = clazz.getDeclaredConstructor(null);
            declaredConstructor.setAccessible(true);
            mInstance = declaredConstructor.newInstance(null);
        }

        /**
         * Class.newInstance needs a no-argument constructor that this code is allowed to access.
         */
        private void create(@NonNull Class<?> clazz)
                throws IllegalAccessException, InstantiationException
        {
            mInstance = clazz.newInstance();
        }

        /**
         * getConstructor finds only public constructors whose parameter types equal types exactly
         * and in order, and args must match them position by position.
         */
        private void create(@NonNull Class<?> clazz, @NonNull Class<?>[] types, @NonNull Object... args)
                throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException
        {
            final Constructor<?> constructor = clazz.getConstructor(types);
            mInstance = constructor.newInstance(args);
        }

        @Nullable
        public Object getOriginalInstance()
        {
            return mInstance;
        }

        /**
         * Shortcut for a public method that takes no parameters.
         */
        Object invokeMethod(@NonNull String method)
        {
            return invokeMethod(method, new Class[]{ });
        }

        /**
         * The count check runs first and throws whatever THROW_EXCEPTIONS says, so two types with
         * one argument always fails. getMethod finds public methods declared or inherited by the
         * runtime class. An exception thrown inside the called method reaches the catch as
         * InvocationTargetException and is logged like a lookup failure.
         */
        public Object invokeMethod(@NonNull String method, @NonNull Class<?>[] types, @NonNull Object... args)
        {
            if (args != null && args.length != types.length)
            {
                throw new RuntimeException(String.format(
                        "Number of passed types (%d) does not match number of passed arguments (%d)",
                        types.length, args.length));
            }
            // An Instance whose creation failed ends up here and returns null instead of throwing.
            if (mInstance == null)
            {
                MRGSLog.error(String.format("[REFLECTION] Cannot call dynamic method %s on null-object", method));
                return null;
            }
            try
            {
                return mInstance.getClass().getMethod(method, types).invoke(mInstance, args);
            }
            catch (Exception e)
            {
                MRGSLog.error(String.format("[REFLECTION] Fail to invoke dynamic method %s.%s via reflection",
                                            mInstance.getClass().getName(), method), e);
                if (MRGSReflection.THROW_EXCEPTIONS)
                {
                    throw new RuntimeException(e);
                }
                return null;
            }
        }
    }

    /**
     * Always returns an Instance. After a failure with THROW_EXCEPTIONS false, the wrapped object
     * is null, so callers check getOriginalInstance or rely on invokeMethod returning null.
     */
    @NonNull
    public static MRGSReflection.Instance createInstance(final String className)
    {
        final MRGSReflection.Instance instance = new MRGSReflection.Instance();
        try
        {
            instance.create(ReflectionCache.getClass(className));
            return instance;
        }
        catch (Exception e)
        {
            MRGSLog.error(String.format("[REFLECTION] Fail to create instance of class %s via reflection", className), e);
            if (THROW_EXCEPTIONS)
            {
                throw new RuntimeException(e);
            }
        }
        return instance;
    }

    /**
     * Same contract as createInstance, but goes through createDeclared, so a class whose only
     * no-argument constructor is private can still be built.
     */
    public static MRGSReflection.Instance createDeclaredInstance(final String className)
    {
        final MRGSReflection.Instance instance = new MRGSReflection.Instance();
        try
        {
            instance.createDeclared(ReflectionCache.getClass(className));
        }
        catch (Exception e)
        {
            MRGSLog.error(String.format("[REFLECTION] Fail to create instance of class %s via reflection", className), e);
            if (THROW_EXCEPTIONS)
            {
                throw new RuntimeException(e);
            }
        }
        return instance;
    }

    /**
     * Builds through the public constructor that matches types. The counts of types and args are
     * not compared here, so a mismatch shows up as a failure inside newInstance and is handled
     * like any other.
     */
    public static MRGSReflection.Instance createInstance(String className, Class<?> types[], Object... args)
    {
        final MRGSReflection.Instance instance = new MRGSReflection.Instance();
        try
        {
            instance.create(ReflectionCache.getClass(className), types, args);
        }
        catch (Exception e)
        {
            MRGSLog.error(String.format("[REFLECTION] Fail to create instance of class %s via reflection", className), e);
            if (THROW_EXCEPTIONS)
            {
                throw new RuntimeException(e);
            }
        }
        return instance;
    }

    /**
     * Class.forName also initializes the class, so the first check runs its static initializer and
     * caches it on success. An unknown name returns false without logging. Any other throwable,
     * such as an error from that initializer, is logged and also gives false.
     */
    public static boolean isClassExists(final String className)
    {
        try
        {
            ReflectionCache.getClass(className);
            return true;
        }
        catch (ClassNotFoundException ignored)
        {
        }
        catch (Throwable e)
        {
            MRGSLog.error("MRGSReflection isClassExists error: " + e.getMessage());
        }
        return false;
    }


    /**
     * A null object throws NullPointerException at getClass inside the try, so it is logged with
     * the generic message and gives null, or is rethrown when THROW_EXCEPTIONS is set. The same
     * catch also sees exceptions thrown by the invoked method, so a null result can mean a failure
     * or a method that returned null or void.
     */
    public static Object invokeDynamicMethod(Object object, String method, Class[] types, Object... args)
    {
        if (args != null && args.length != types.length)
        {
            throw new RuntimeException(String.format(
                    "Number of passed types (%d) does not match number of passed arguments (%d)",
                    types.length, args.length));
        }
        try
        {
            return object.getClass().getMethod(method, types).invoke(object, args);
        }
        catch (Exception ex)
        {
            if (object != null)
            {
                MRGSLog.error(String.format("[REFLECTION] Fail to invoke dynamic method %s.%s via reflection",
                                            object.getClass().getName(), method), ex);
            }
            else
            {
                MRGSLog.error("[REFLECTION] Fail to invoke dynamic method via reflection", ex);
            }
            if (THROW_EXCEPTIONS)
            {
                throw new RuntimeException(ex);
            }
        }
        return null;
    }

    public static Object invokeDynamicMethod(Object object, String method)
    {
        return invokeDynamicMethod(object, method, new Class[]{});
    }

    /**
     * The receiver is null, so the method must be static; a matching instance method fails and is
     * logged. Any return value is dropped, and invokeStaticMethodWithResult exists to get it.
     */
    public static void invokeStaticMethod(String className, String method, Class<?> types[], Object... args)
    {
        if (args != null && args.length != types.length)
        {
            throw new RuntimeException(String.format(
                    "Number of passed types (%d) does not match number of passed arguments (%d)",
                    types.length, args.length));
        }
        try
        {
            ReflectionCache.getClass(className).getMethod(method, types).invoke(null, args);
        }
        catch (Exception e)
        {
            MRGSLog.error(String.format("[REFLECTION] Fail to invoke static method %s.%s via reflection", className, method), e);
            if (THROW_EXCEPTIONS)
            {
                throw new RuntimeException(e);
            }
        }
    }

    static void invokeStaticMethod(String className, String method)
    {
        invokeStaticMethod(className, method, new Class[]{});
    }

    /**
     * Same lookup and error handling as invokeStaticMethod, but returns the method's result, or
     * null after a logged failure.
     */
    public static Object invokeStaticMethodWithResult(String className, String method, Class<?> types[], Object... args)
    {
        if (args != null && args.length != types.length)
        {
            throw new RuntimeException(String.format(
                    "Number of passed types (%d) does not match number of passed arguments (%d)",
                    types.length, args.length));
        }
        try
        {
            return ReflectionCache.getClass(className).getMethod(method, types).invoke(null, args);
        }
        catch (Exception e)
        {
            MRGSLog.error(String.format("[REFLECTION] Fail to invoke static method %s.%s via reflection", className, method), e);
            if (THROW_EXCEPTIONS)
            {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    public static Object invokeStaticMethodWithResult(String className, String method)
    {
        return invokeStaticMethodWithResult(className, method, new Class[]{});
    }

    /**
     * Compares each constant's name() to value exactly. For an enum with constant RED, "RED"
     * returns it and "red" returns null. A class that is not an enum, or one with no matching
     * constant, also gives null without logging; only lookup errors are logged.
     */
    public static Object getEnumValue(String enumClass, String value)
    {
        try
        {
            final Class<?> cls = ReflectionCache.getClass(enumClass);
            if (cls.isEnum())
            {
                for (Enum ev : (Enum[]) cls.getEnumConstants())
                {
                    if (ev.name().equals(value))
                    {
                        return ev;
                    }
                }
            }
        }
        catch (Exception e)
        {
            MRGSLog.error(String.format("[REFLECTION] Fail to get enum value %s.%s via reflection", enumClass, value), e);
            if (THROW_EXCEPTIONS)
            {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * getField sees only public fields, inherited ones included, and the null receiver means the
     * field must be static. A value of the wrong type makes set throw IllegalArgumentException,
     * which is logged.
     */
    public static void setStaticField(String className, String field, Object value)
    {
        try
        {
            ReflectionCache.getClass(className).getField(field).set(null, value);
        }
        catch (Exception e)
        {
            MRGSLog.error(String.format("[REFLECTION] Fail to set static field %s.%s via reflection", className, field), e);
            if (THROW_EXCEPTIONS)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Same public static field lookup as setStaticField; primitive values come back boxed.
     */
    public static Object getStaticField(String className, String field)
    {
        try
        {
            return ReflectionCache.getClass(className).getField(field).get(null);
        }
        catch (Exception e)
        {
            MRGSLog.error(String.format("[REFLECTION] Fail to get static field %s.%s via reflection", className, field), e);
            if (THROW_EXCEPTIONS)
            {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * getDeclaredField searches only the runtime class itself, so a field declared in a superclass
     * is not found and null is returned. setAccessible(true) allows private fields. Every failure
     * is printed and logged and gives null, whatever THROW_EXCEPTIONS says. The cast to T is
     * unchecked, so a wrong T fails only where the caller uses the result.
     */
    public static <T> T getField(@NonNull Object instance, @NonNull String fieldName)
    {
         T returnValue = null;
        try
        {
            Field field = instance.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            returnValue = (T) field.get(instance);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            MRGSLog.error(String.format("[REFLECTION] Fail get field %s.%s via reflection", instance.getClass().getName(), fieldName), t);
        }

        return returnValue;
    }
}
