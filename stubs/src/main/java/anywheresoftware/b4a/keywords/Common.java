// Stand-in for the B4J runtime's anywheresoftware.b4a.keywords.Common: the language's keywords
// (constants, logging, calling subs, Sleep and Wait For of resumable subs). All members are static.
package anywheresoftware.b4a.keywords;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class Common {
    public static final Object Null = null;
    public static final boolean True = true;
    public static final boolean False = false;

    private static final Timer timer = new Timer("resumable subs", true);

    public static boolean Not(boolean value) {
        return !value;
    }

    public static void LogImpl(String logId, String message, int color) {
        System.out.println(message);
    }

    public static Exception LastException(BA ba) {
        return ba.getLastException();
    }

    /**
     * Grouped, with at least minimumIntegers integer digits and at most maximumFractions
     * decimals: 29.97 with 1 and 3 gives "29.97".
     */
    public static String NumberFormat(double number, int minimumIntegers, int maximumFractions) {
        java.text.NumberFormat format = java.text.NumberFormat.getInstance();
        format.setMinimumIntegerDigits(minimumIntegers);
        format.setMaximumFractionDigits(maximumFractions);
        return format.format(number);
    }

    /**
     * Calls the sub _sub of component with two arguments: a static sub when component is a Class,
     * else a sub of the instance. A missing sub returns null.
     */
    public static Object CallSubNew3(BA ba, Object component, String sub, Object argument1, Object argument2) throws Exception {
        Class<?> cls = component instanceof Class ? (Class<?>) component : component.getClass();
        for (Method m : cls.getMethods()) {
            if (m.getName().equalsIgnoreCase("_" + sub) && m.getParameterCount() == 2) {
                try {
                    return m.invoke(component instanceof Class ? null : component, argument1, argument2);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        return null;
    }

    /**
     * The sub resumes after milliseconds, with no result.
     */
    public static void Sleep(BA ba, BA.ResumableSub rs, int milliseconds) {
        resumeLater(ba, rs, null, milliseconds);
    }

    /**
     * rs resumes with {result} once the resumable sub held by sender has completed ("complete" is
     * the only event waited for).
     */
    public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
        BA.ResumableSub target = ((ResumableSubWrapper) sender).getObject();
        synchronized (target) {
            if (!target.completed) {
                target.waiter = rs;
                target.waiterBA = ba;
                return;
            }
        }
        resumeLater(ba, rs, new Object[] {target.returnValue}, 0);
    }

    /**
     * Completes rs with value and resumes the sub waiting for it; only the first return counts.
     */
    public static void ReturnFromResumableSub(BA.ResumableSub rs, Object value) {
        synchronized (rs) {
            if (rs.completed)
                return;
            rs.completed = true;
            rs.returnValue = value;
            if (rs.waiter == null)
                return;
        }
        resumeLater(rs.waiterBA, rs.waiter, new Object[] {value}, 0);
    }

    public static void ExitApplication() {
        System.exit(0);
    }

    /**
     * Resumes on the JavaFX thread when the toolkit runs, else on the timer's thread.
     */
    private static void resumeLater(final BA ba, final BA.ResumableSub rs, final Object[] result, long milliseconds) {
        final Runnable resume = new Runnable() {
            @Override
            public void run() {
                try {
                    rs.resume(ba, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    Platform.runLater(resume);
                } catch (IllegalStateException e) {
                    resume.run();
                }
            }
        }, milliseconds);
    }

    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
    }
}
