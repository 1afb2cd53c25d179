// Stand-in for the B4J runtime's anywheresoftware.b4j.object.JavaObject (the JavaObject library):
// creates objects and calls their public members by reflection. After InitializeStatic the
// object is the Class itself, and methods and fields are then the static ones.
package anywheresoftware.b4j.object;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import anywheresoftware.b4a.AbsObjectWrapper;

public class JavaObject extends AbsObjectWrapper<Object> {
    public JavaObject InitializeStatic(String className) throws ClassNotFoundException {
        setObject(findClass(className));
        return this;
    }

    /**
     * The constructor is the first public one whose parameters take args.
     */
    public JavaObject InitializeNewInstance(String className, Object[] args) throws Exception {
        args = args == null ? new Object[0] : args;
        for (Constructor<?> c : findClass(className).getConstructors()) {
            if (matches(c, args)) {
                setObject(invoke(c, null, args));
                return this;
            }
        }
        throw new NoSuchMethodException("Constructor of " + className + " not matched.");
    }

    /**
     * Runs the first public method named method whose parameters take args.
     */
    public Object RunMethod(String method, Object[] args) throws Exception {
        args = args == null ? new Object[0] : args;
        Object o = getObject();
        Class<?> cls = o instanceof Class ? (Class<?>) o : o.getClass();
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(method) && matches(m, args)) {
                if (!Modifier.isPublic(m.getDeclaringClass().getModifiers()))
                    m.trySetAccessible();
                return invoke(m, Modifier.isStatic(m.getModifiers()) ? null : o, args);
            }
        }
        throw new NoSuchMethodException("Method: " + method + " not matched in " + cls.getName());
    }

    public Object GetField(String field) throws Exception {
        Object o = getObject();
        Class<?> cls = o instanceof Class ? (Class<?>) o : o.getClass();
        return cls.getField(field).get(o instanceof Class ? null : o);
    }

    /**
     * Makes an array of className holding values.
     */
    public JavaObject InitializeArray(String className, Object[] values) throws ClassNotFoundException {
        Object array = Array.newInstance(findClass(className), values.length);
        for (int i = 0; i < values.length; i++)
            Array.set(array, i, values[i]);
        setObject(array);
        return this;
    }

    /**
     * A nested class may be named like a.b.Outer.Inner; the dots are turned into '$' from the
     * right until the class is found.
     */
    private static Class<?> findClass(String className) throws ClassNotFoundException {
        ClassLoader loader = JavaObject.class.getClassLoader();
        String name = className;
        while (true) {
            try {
                return Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                int dot = name.lastIndexOf('.');
                if (dot < 0)
                    throw new ClassNotFoundException(className);
                name = name.substring(0, dot) + "$" + name.substring(dot + 1);
            }
        }
    }

    /**
     * null takes any reference type and a boxed value its primitive.
     */
    private static boolean matches(Executable e, Object[] args) {
        Class<?>[] types = e.getParameterTypes();
        if (types.length != args.length)
            return false;
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive())
                    return false;
            } else if (!box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive())
            return type;
        return Array.get(Array.newInstance(type, 1), 0).getClass();
    }

    private static Object invoke(Executable e, Object target, Object[] args) throws Exception {
        try {
            if (e instanceof Method)
                return ((Method) e).invoke(target, args);
            return ((Constructor<?>) e).newInstance(args);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof Exception)
                throw (Exception) ex.getCause();
            throw ex;
        }
    }
}
