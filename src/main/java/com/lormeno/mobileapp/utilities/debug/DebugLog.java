/*
 * Wraps android.util.Log in static methods switched by three global flags. Debug mode gates almost
 * all logging and the alert dialogs; performance mode enables wall-clock timing through a shared
 * label-to-start-time table; trace mode enables Debug method tracing. Every log call goes through
 * log(), whose tag is read from the stack as the calling class, method and line, so the fixed
 * stack depths in getTag and getMethodName depend on the exact nesting of the public methods. e()
 * is the only public log method that writes even when debug mode is off. Callers must pair timing
 * and tracing start and end calls.
 */
package com.lormeno.mobileapp.utilities.debug;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Debug;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.lormeno.mobileapp.R;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({"UnusedDeclaration", "StringBufferReplaceableByString"})
public final class DebugLog
{
    // Entry and exit markers written by method() and by callers of v().
    public static final String METHOD_START = "+++";
    public static final String METHOD_END = "---";

    public static final String NEW_LINE = "\n";
    public static final String SPACE = " ";
    // Frames from the capture in getTag to the code being logged: getTag, log, the public logging
    // method, then its caller.
    private static final int STACK_NUM = 3;

    // priorities for log calls
    public static final int DEBUG = 0;
    public static final int ERROR = 1;
    public static final int INFO = 2;
    public static final int VERBOSE = 3;
    public static final int WARN = 4;
    // These three select the message layout in method(), not a Log level; method() always logs at
    // verbose.
    public static final int START_METHOD = 5;
    public static final int END_METHOD = 6;
    public static final int START_END_METHOD = 7;

    // Process-wide switches, all off by default, so only e() writes anything until
    // setInDebugMode(true).
    private static boolean sInDebugMode = false;
    private static boolean sInPerformanceMode = false;
    private static boolean sInTraceMode = false;

    // Maps a method label to its start time in milliseconds; an entry lives from startPerformance
    // to the matching endPerformance.
    private static Hashtable<String, Long> sPerformanceTable = new Hashtable<String, Long>();

    private DebugLog()
    {
        // no instances allowed
    }

    public static void setInDebugMode(boolean debugMode)
    {
        DebugLog.sInDebugMode = debugMode;
    }

    public static boolean isInDebugMode()
    {
        return DebugLog.sInDebugMode;
    }

    // Passing false changes nothing and does not remove policies set earlier. When on, the thread
    // policy logs every detected violation, and the VM policy logs a leaked SQLite object and then
    // kills the process.
    public static void setStrictMode(boolean on)
    {
        if (on)
        {
            try
            {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .build());

                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .penaltyLog()
                        .penaltyDeath()
                        .build());
            }
            catch(Exception ex)
            {
                DebugLog.ex(ex, "Error");
            }
        }
    }

    // Enabling replaces the timing table and discards unfinished timings. Disabling keeps the
    // table but turns every start and end call into a no-op.
    public static void setInPerformanceMode(boolean performanceMode)
    {
        DebugLog.sInPerformanceMode = performanceMode;

        if (DebugLog.sInPerformanceMode)
        {
            DebugLog.sPerformanceTable = new Hashtable<String, Long>();
        }
    }

    public static boolean isInPerformanceMode()
    {
        return DebugLog.sInPerformanceMode;
    }

    public static void setInTraceMode(boolean traceMode)
    {
        DebugLog.sInTraceMode = traceMode;
    }

    public static boolean isInTraceMode()
    {
        return DebugLog.sInTraceMode;
    }

    // Spaces become underscores, so "load screen" starts a trace named "load_screen". endTracing
    // checks only the flag, so trace mode must still be on when it is called.
    public static void startTracing(final String traceString)
    {
        if (DebugLog.sInTraceMode && !TextUtils.isEmpty(traceString))
        {
            final String trace = traceString.replace(' ', '_');
            Debug.startMethodTracing(trace);
        }
    }

    public static void endTracing()
    {
        if (DebugLog.sInTraceMode)
        {
            Debug.stopMethodTracing();
        }
    }

    // The label is the calling method's name, such as "onCreate()", so the matching
    // endPerformance() must run in a method of the same name.
    public static void startPerformance()
    {
        if (DebugLog.isInPerformanceMode())
        {
            startPerformance(getMethodName());
        }
    }

    public static void startPerformance(final String methodName)
    {
        if (DebugLog.isInPerformanceMode())
        {
            final long start = System.currentTimeMillis();

            if (DebugLog.sPerformanceTable.contains(methodName))
            {
                DebugLog.sPerformanceTable.remove(methodName);
            }

            // put replaces any earlier start under the same label, so a restarted timing measures
            // from the latest call.
            DebugLog.sPerformanceTable.put(methodName, start);
        }
    }

    public static void endPerformance()
    {
        if (DebugLog.isInPerformanceMode())
        {
            endPerformance(getMethodName());
        }
    }

    // Removing the entry means a second end with no new start logs nothing. Output goes to the
    // PERF tag at warn level regardless of debug mode, and seconds use integer division, so 2500
    // ms shows as "2 s".
    public static void endPerformance(final String methodName)
    {
        if (DebugLog.isInPerformanceMode())
        {
            final long end = System.currentTimeMillis();
            final Long start = DebugLog.sPerformanceTable.get(methodName);

            if (start != null)
            {
                final long total = (end - start);
                DebugLog.sPerformanceTable.remove(methodName);
                Log.w("PERF", "PERFORMANCE -> " + methodName + " = " + total + " ms " + (total / 1000) + " s ");
            }
        }
    }

    // For START_METHOD, a call from shouldCache with (ctx, "a") logs "+++ shouldCache() ctx - a".
    // END_METHOD gives "--- name() args ---", and any other value gives "+++ name() - args ---".
    public static void method(final int startend, final Object... args)
    {
        if (DebugLog.isInDebugMode())
        {
            final StringBuilder message = new StringBuilder(DebugLog.toString(args));

            switch (startend)
            {
                case START_METHOD:
                    message.insert(0, DebugLog.METHOD_START + SPACE + getMethodName()
                            + SPACE);
                    break;
                case END_METHOD:
                    message.insert(0, DebugLog.METHOD_END + SPACE + getMethodName()
                            + SPACE);
                    message.append(SPACE);
                    message.append(DebugLog.METHOD_END);
                    break;
                case START_END_METHOD:
                default:
                    message.insert(0, DebugLog.METHOD_START + SPACE + getMethodName()
                            + " - ");
                    message.append(SPACE + DebugLog.METHOD_END);
                    break;
            }

            DebugLog.log(message.toString(), DebugLog.VERBOSE);
        }
    }

    public static void d(final Object... args)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.log(DebugLog.toString(args), DebugLog.DEBUG);
        }
    }

    // Logs at error level even when debug mode is off; a null throwable appears as " null" with
    // trace text "NULL".
    public static void e(final Throwable tr, final Object... args)
    {
        final String message = DebugLog.toString(args);
        final String trace = (tr != null) ? Log.getStackTraceString(tr) : "NULL";
        final String exception = SPACE + tr + NEW_LINE + trace;

        DebugLog.log(message + exception, DebugLog.ERROR);
    }

    // Writes the arguments on the first line and the stack trace below, only in debug mode.
    public static void ex(final Throwable ex, final Object... args)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.log(DebugLog.toString(args) + NEW_LINE + Log.getStackTraceString(ex), DebugLog.ERROR);
        }
    }

    public static void i(final Object... args)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.log(DebugLog.toString(args), DebugLog.INFO);
        }
    }

    public static void v(final Object... args)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.log(DebugLog.toString(args), DebugLog.VERBOSE);
        }
    }

    public static void w(final Object... args)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.log(DebugLog.toString(args), DebugLog.WARN);
        }
    }

    public static void w(Throwable tr, final Object... args)
    {
        if (DebugLog.isInDebugMode())
        {
            String message = DebugLog.toString(args);
            String exception = SPACE + tr + NEW_LINE + Log.getStackTraceString(tr);

            DebugLog.log(message + exception, DebugLog.WARN);
        }
    }

    // Known ComponentCallbacks2 trim levels get their constant name appended; any other level is
    // logged as the bare number.
    public static void m(final int level)
    {
        if (DebugLog.isInDebugMode())
        {
            final StringBuilder message = new StringBuilder("Memory Trim Level = " + level);

            if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
            {
                message.append(" TRIM_MEMORY_COMPLETE");
            }
            else if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
            {
                message.append(" TRIM_MEMORY_UI_HIDDEN");
            }
            else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
            {
                message.append(" TRIM_MEMORY_RUNNING_CRITICAL");
            }
            else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
            {
                message.append(" TRIM_MEMORY_RUNNING_LOW");
            }
            else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE)
            {
                message.append(" TRIM_MEMORY_RUNNING_MODERATE");
            }
            else if (level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND)
            {
                message.append(" TRIM_MEMORY_BACKGROUND");
            }
            else if (level == ComponentCallbacks2.TRIM_MEMORY_MODERATE)
            {
                message.append(" TRIM_MEMORY_MODERATE");
            }

            DebugLog.log(message.toString(), DebugLog.WARN);
        }
    }

    // Lists each back stack entry by index, id and name, starting at index 0.
    public static void f(final FragmentManager fm)
    {
        if (DebugLog.isInDebugMode() && (fm != null))
        {
            final int stackSize = fm.getBackStackEntryCount();
            final StringBuilder message = new StringBuilder("Fragment Backstack " + stackSize);

            for (int i = 0; i < stackSize; i++)
            {
                final FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);

                message.append(SPACE);
                message.append(i);

                if (entry != null)
                {
                    message.append(" id = ");
                    message.append(entry.getId());
                    message.append(SPACE);
                    message.append(" name = ");
                    message.append(entry.getName());
                }
            }

            DebugLog.log(message.toString(), DebugLog.VERBOSE);
        }
    }

    // Unknown types fall back to verbose. If the tag lookup or Log throws an Exception, the
    // message goes to standard output instead and the exception does not reach the caller.
    private static void log(String message, int logType)
    {
        try
        {
            final String tag = DebugLog.getTag();

            switch(logType)
            {
                case DEBUG:
                    Log.d(tag, message);
                    break;

                case ERROR:
                    Log.e(tag, message);
                    break;

                case INFO:
                    Log.i(tag, message);
                    break;

                case WARN:
                    Log.w(tag, message);
                    break;

                case VERBOSE:
                default:
                    Log.v(tag, message);
                    break;
            }
        }
        catch (Exception ex)
        {
            System.out.println(message);
        }
    }

    // Joins the arguments with " - ", so ("a", 1, null) gives "a - 1 - null"; no arguments give
    // "".
    private static String toString(final Object... args)
    {
        final StringBuilder message = new StringBuilder();
        int count = 0;

        for (Object each : args)
        {
            message.append(each);
            count++;

            if (count < args.length)
            {
                message.append(" - ");
            }
        }

        return message.toString();
    }

    private static String getTag()
    {
        // This is to strip out the anonymous class names. They look like this:
        // className$ followed by one or more numbers
        Pattern p = Pattern.compile("\\$\\d+$");
        // Captured here, so index 0 is getTag itself.
        StackTraceElement[] stack = new Throwable().getStackTrace();

        // Note: the position of the caller on the stack will change if this
        // method is refactored. It is currently 3.
        final StackTraceElement target = stack[STACK_NUM];
        // An anonymous class such as "com.x.Foo$2" becomes "Foo", while a named inner class keeps
        // its "Outer$Inner" form. The tag ends up like "CacheManager.getInputStream():Line #" plus
        // the caller's source line.
        String result = target.getClassName();

        Matcher m = p.matcher(result);
        if (m.find())
        { // anonymous class
            // strip out the anonymous class name
            result = m.replaceAll("");
        }

        result = result.substring(result.lastIndexOf('.') + 1);

        final String method = target.getMethodName();
        final int lineNumber = target.getLineNumber();

        result += "." + method + "():Line #" + lineNumber;

        return result;
    }

    private static String getMethodName()
    {
        // Note: the caller on the stack will change if this method is
        // refactored.
        // It is currently 2.
        final StackTraceElement stack[] = new Throwable().getStackTrace();
        // Index 2 is the caller of whichever method called this (method(), startPerformance() or
        // endPerformance()); calling it from one level deeper would return the wrong name.
        final StackTraceElement target = stack[2];
        final String method = target.getMethodName();
        final String name = method + "()";

        return name;
    }

    // The button argument is a string resource id used as the positive button's label, and
    // clicking it dismisses the dialog. Nothing is shown when debug mode is off or the context is
    // null.
    public static void showDebugAlert(Context context, String title, String message, int button, boolean canCancel)
    {
        if (DebugLog.isInDebugMode())
        {
            DebugLog.v(DebugLog.METHOD_START , "showDebugAlert(String title, String message)", context, title, message, button, METHOD_END);

            if (context != null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title)
                       .setMessage(message)
                       .setCancelable(canCancel)
                       .setPositiveButton(button, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });

                AlertDialog debugAlert = builder.create();
                debugAlert.show();
            }
        }
    }

    public static void showSimpleDebugAlert(Context context, String title, String message)
    {
        // Not cancellable, so the OK button is the only way to close it.
        showDebugAlert(context, title, message, R.string.OK, false);
    }
}
