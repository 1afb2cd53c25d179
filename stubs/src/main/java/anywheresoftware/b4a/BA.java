// Stand-in for the B4J runtime's anywheresoftware.b4a.BA: the sub table of a module or class,
// event raising by sub name, the Object-to-value conversions and the resumable sub base class.
package anywheresoftware.b4a;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import javafx.application.Platform;

public abstract class BA {
    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();

    public final Object instance;
    public HashMap<String, Method> htSubs;
    private Exception lastException;

    protected BA(String packageName, String className, Object instance) {
        this.instance = instance;
    }

    /**
     * A class's subs are its public methods named "_name"; they are keyed by the lower case name
     * without the underscore.
     */
    public void loadHtSubs(Class<?> cls) {
        htSubs = new HashMap<String, Method>();
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().startsWith("_") && Modifier.isPublic(m.getModifiers())) {
                htSubs.put(m.getName().substring(1).toLowerCase(), m);
            }
        }
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    /**
     * Calls the sub named event with params and returns its result; a missing sub returns null
     * unless throwErrorIfMissingSub is set.
     */
    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
        Method m = htSubs == null ? null : htSubs.get(event.toLowerCase());
        if (m == null) {
            if (throwErrorIfMissingSub)
                throw new RuntimeException("Sub " + event + " was not found.");
            return null;
        }
        senderHolder.set(sender);
        try {
            return m.invoke(instance, params);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Raises the event later on the JavaFX thread; without a running JavaFX toolkit it is raised
     * at once on the calling thread.
     */
    public void raiseEventFromUI(final Object sender, final String event, final Object... params) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                raiseEvent2(sender, true, event, false, params);
            }
        };
        try {
            Platform.runLater(r);
        } catch (IllegalStateException e) {
            r.run();
        }
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    public Exception getLastException() {
        return lastException;
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public static boolean ObjectToBoolean(Object o) {
        if (o instanceof Boolean)
            return (Boolean) o;
        return Boolean.parseBoolean(String.valueOf(o));
    }

    public static double ObjectToNumber(Object o) {
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        return Double.parseDouble(String.valueOf(o));
    }

    public static long ObjectToLongNumber(Object o) {
        if (o instanceof Number)
            return ((Number) o).longValue();
        return Long.parseLong(String.valueOf(o));
    }

    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }

    /**
     * Whole numbers are written without decimals: 10.0 gives "10", 125.5 gives "125.5".
     */
    public static String NumberToString(double value) {
        if (value == (long) value)
            return Long.toString((long) value);
        return Double.toString(value);
    }

    public static String NumberToString(float value) {
        if (value == (long) value)
            return Long.toString((long) value);
        return Float.toString(value);
    }

    public interface SubDelegator {
        Object SubNotFound = new Object();

        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    /**
     * A sub that can pause (Sleep, WaitFor): resume runs its states from state until it returns;
     * the runtime calls it again with the awaited result. ReturnFromResumableSub completes it.
     */
    public abstract static class ResumableSub {
        protected int state;
        protected int catchState;
        public boolean completed;
        public Object returnValue;
        public ResumableSub waiter;
        public BA waiterBA;

        public abstract void resume(BA ba, Object[] result) throws Exception;
    }
}
