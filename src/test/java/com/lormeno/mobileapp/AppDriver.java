package com.lormeno.mobileapp;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a phone would: launches SmartApplicationImpl as in a new
 * process, runs the services it starts (Robolectric only records them), answers permission requests
 * with "Allow", lets the main looper, background work and animations finish, and reads, taps (by
 * text, scrolling to it), types (by hint) and picks menu items on the screen.
 */
public final class AppDriver {

    /**
     * QUIET_MS is how long nothing may happen before the app counts as settled. FRAME_MS is one
     * frame at about 60 fps.
     */
    private static final long QUIET_MS = 200;
    private static final long FRAME_MS = 16;
    private static final long ANIMATION_MS = 400;
    private static final long TIMEOUT_MS = 30000;

    /**
     * This is null until the first launch records the values.
     */
    private static Map<Field, Object> sInitialStatics;

    private final ActivityController<? extends SmartModuleActivity> mController;
    private boolean mStopped;
    /**
     * getLastRequestedPermission keeps returning the same request, so the one answered is
     * remembered so it is never answered twice.
     */
    private ShadowActivity.PermissionsRequest mAnswered;
    /**
     * One bitmap is reused for all frames and replaced only when a window is larger.
     */
    private Bitmap mFrame;

    private AppDriver(ActivityController<? extends SmartModuleActivity> controller) {
        mController = controller;
    }

    /**
     * Launches the app as in a new process (see resetStatics), whose content providers start first,
     * and lets it settle (splash, configuration, home screen).
     */
    public static AppDriver launch() {
        resetStatics();
        Context app = RuntimeEnvironment.getApplication();
        try {
            PackageManager pm = app.getPackageManager();
            // Providers are registered before the activity is built, as a process starts its
            // providers before its activities.
            for (ProviderInfo provider : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup runs create, start, postCreate and resume. visible attaches the window so views
        // are measured, laid out and drawn.
        return new AppDriver(Robolectric.buildActivity(SmartApplicationImpl.class).setup().visible()).settle();
    }

    /** Opens the activity this intent names (a notification's tap) in the running app and lets it settle. */
    public static AppDriver open(Intent intent) throws ClassNotFoundException {
        // The intent must name a SmartModuleActivity subclass.
        Class<? extends SmartModuleActivity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(SmartModuleActivity.class);
        return new AppDriver(Robolectric.buildActivity(cls, intent).setup().visible()).settle();
    }

    /**
     * Robolectric keeps loaded classes from test to test, so the static fields of the app and of
     * the stand-ins in stubs/sdk (singletons, current module, flags) are put back to their values
     * after class initialisation, as a new process would have them.
     */
    private static void resetStatics() {
        // Later launches put back the values recorded by the first one.
        if (sInitialStatics != null) {
            for (Map.Entry<Field, Object> entry : sInitialStatics.entrySet()) {
                try {
                    entry.getKey().set(null, entry.getValue());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
            return;
        }
        sInitialStatics = new HashMap<>();
        // The path is resolved against the working directory of the test run.
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes.resolve("com"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = classes.relativize(file).toString();
                if (!name.endsWith(".class")) {
                    continue;
                }
                try {
                    // only a class with such fields is initialised here: some initialisers need the app running
                    Class<?> cls = Class.forName(name.replace(".class", "").replace('/', '.'), false, AppDriver.class.getClassLoader());
                    for (Field field : cls.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        // Final fields can't be set back and synthetic ones belong to the
                        // compiler, so both are skipped.
                        if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.isSynthetic()) {
                            field.setAccessible(true);
                            // Reading a static field initialises its class, so the value recorded
                            // is the one after the static initialiser.
                            sInitialStatics.put(field, field.get(null));
                        }
                    }
                } catch (ReflectiveOperationException | LinkageError e) {
                    // a class that cannot load here holds no state of the app
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public SmartModuleActivity activity() {
        return mController.get();
    }

    /**
     * Runs due main looper tasks, started services and background work until nothing has happened
     * for a while, lets the screen's transitions run (ANIMATION_MS of frames) and does so again.
     */
    public AppDriver settle() {
        // Frames can post new work, so the looper is run until quiet again after them.
        untilQuiet();
        frames(ANIMATION_MS);
        untilQuiet();
        for (View root : roots()) {
            clearDisappearing(root);
        }
        return this;
    }

    /**
     * Drops the views that ended animations left drawn in their old parents: Robolectric runs view
     * animations without the draw that removes them on a device.
     */
    private static void clearDisappearing(View view) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearDisappearing(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Lets the app's clock run on (delayed messages, animations), then settles. */
    public AppDriver advance(long millis) {
        frames(millis);
        return settle();
    }

    private void untilQuiet() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The deadline is in wall-clock time, because the looper's clock only moves when it is
        // advanced.
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            boolean worked = false;
            if (!main.isIdle()) {
                // This runs only the tasks due now, without moving the clock.
                main.idle();
                worked = true;
            }
            worked |= runStartedServices();
            worked |= answerPermissionRequest();
            worked |= openPermissionActivity();
            // Running AsyncTasks also count as activity, since their results post back to the main
            // looper.
            if (worked || backgroundBusy()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > QUIET_MS) {
                return;
            }
            // The short pause gives background threads time to run.
            sleep(5);
        }
        // An app that never stays quiet for QUIET_MS fails here, for example because of a task
        // that reposts itself.
        throw new AssertionError("the app did not settle in " + TIMEOUT_MS + " ms");
    }

    /** Runs the clock on frame by frame, drawing each frame as the screen would. */
    private void frames(long millis) {
        // 400 ms gives 25 steps of 16 ms.
        for (long t = 0; t < millis; t += FRAME_MS) {
            // idleFor moves the clock and runs the tasks due within it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            for (View root : roots()) {
                if (root.getWidth() > 0 && root.getHeight() > 0) {
                    if (mFrame == null || mFrame.getWidth() < root.getWidth() || mFrame.getHeight() < root.getHeight()) {
                        mFrame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    }
                    // Drawing each frame runs draw-time code such as animations and disappearing
                    // children.
                    root.draw(new Canvas(mFrame));
                }
            }
        }
    }

    /**
     * Runs each service the app started, as the system would: an IntentService handles its
     * intent, another service gets its start command.
     *
     * @return whether there was one
     */
    @SuppressWarnings("unchecked")
    public boolean runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean any = false;
        Intent intent;
        // Services started by a service run in this same loop.
        while ((intent = app.getNextStartedService()) != null) {
            any = true;
            Class<?> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            if (IntentService.class.isAssignableFrom(cls)) {
                // An IntentService stops after its intent, so it is created, runs and is
                // destroyed. Another service gets one start command and stays created.
                Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1);
            }
        }
        return any;
    }

    /**
     * Answers the activity's latest runtime permission request as a user tapping "Allow" would.
     *
     * @return whether there was a new one
     */
    private boolean answerPermissionRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        // When the request is the same object as last time, there is nothing new to answer.
        if (request == null || request == mAnswered) {
            return false;
        }
        mAnswered = request;
        allow(activity(), request);
        return true;
    }

    /**
     * Opens the activity RxPermissions starts when it asks from a context that is no activity, as
     * the system would, and answers its request.
     *
     * @return whether there was one
     */
    private boolean openPermissionActivity() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent started = app.peekNextStartedActivity();
        // Only the RxPermissions request activity is taken; other started activities stay queued.
        if (started == null || !new ComponentName(RuntimeEnvironment.getApplication(), RxPermissions.RequestActivity.class).equals(started.getComponent())) {
            return false;
        }
        // The activity is taken off the queue so the next check doesn't open it again.
        app.getNextStartedActivity();
        ActivityController<RxPermissions.RequestActivity> asking = Robolectric.buildActivity(RxPermissions.RequestActivity.class, started).setup();
        allow(asking.get(), shadowOf(asking.get()).getLastRequestedPermission());
        // it finishes once answered
        asking.pause().stop().destroy();
        return true;
    }

    private static void allow(Activity activity, ShadowActivity.PermissionsRequest request) {
        // The permissions are granted in the app too, so later permission checks report them as
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Every requested permission gets a grant, in request order.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // the system's permission dialog closes once answered
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent shown = app.peekNextStartedActivity();
        // The system's permission activity was recorded as started; it is removed so it doesn't
        // stay queued.
        if (shown != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(shown.getAction())) {
            app.getNextStartedActivity();
        }
        // This prefix is what Activity uses to route the result to onRequestPermissionsResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    /** The texts on screen (text views with their middle shown) of all windows, activity first. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collect(root, texts, null);
        }
        return texts;
    }

    /** The view on screen showing exactly this text, the topmost one first, or null. */
    public View find(String text) {
        List<View> roots = roots();
        // The last root is the topmost window.
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(roots.get(i), null, found);
            for (int j = found.size() - 1; j >= 0; j--) {
                // the last one drawn lies on top
                if (text.contentEquals(((TextView) found.get(j)).getText())) {
                    return found.get(j);
                }
            }
        }
        return null;
    }

    /**
     * Taps the middle of the view showing the text, as a finger would (whatever view lies on top
     * there takes the tap), then settles.
     */
    public AppDriver click(String text) {
        View view = find(text);
        // Scrolling continues until the text appears or nothing can scroll further down.
        while (view == null && scrollDown()) {
            view = find(text);
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen: " + texts());
        }
        return tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Taps the view at this point of it, as a finger would, then settles. */
    public AppDriver tap(View view, float viewX, float viewY) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The event goes to the root view, so window coordinates are used.
        float x = at[0] + viewX;
        float y = at[1] + viewY;
        long time = SystemClock.uptimeMillis();
        View root = view.getRootView();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        // The finger lifts after 50 ms, well under the long-press timeout, so the gesture counts
        // as a tap.
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // Frames first let the press state and any transitions the tap started run.
        frames(ANIMATION_MS);
        return settle();
    }

    /** Long-presses the list row showing the text, as a held finger would, then settles. */
    public AppDriver longClick(String text) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, null, found);
        }
        View row = null;
        // The first matching text inside a list row is taken. A match outside any list gives null,
        // and the search continues.
        for (int i = 0; i < found.size() && row == null; i++) {
            row = text.contentEquals(((TextView) found.get(i)).getText()) ? found.get(i) : null;
            while (row != null && !(row.getParent() instanceof AbsListView)) {
                row = (row.getParent() instanceof View) ? (View) row.getParent() : null;
            }
        }
        if (row == null) {
            throw new AssertionError("no list row \"" + text + "\" on screen: " + texts());
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        // The list's listener is called directly, so the list must have a long-click listener set.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        return settle();
    }

    private static boolean middleShown(View v) {
        Rect shown = new Rect();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The view counts only when its middle point is on screen; a view scrolled half out of its
        // list can fail this.
        return v.getGlobalVisibleRect(shown) && shown.contains(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
    }

    /** Types the text into the field on screen showing this hint, as the keyboard would, then settles. */
    public AppDriver enter(String hint, String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            EditText field = findField(roots.get(i), hint);
            if (field != null) {
                field.requestFocus();
                // setText runs the field's TextWatchers once with the whole text, not key by key.
                field.setText(text);
                return settle();
            }
        }
        throw new AssertionError("no field \"" + hint + "\" on screen: " + texts());
    }

    private static EditText findField(View view, String hint) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A null hint compares as "null".
        if (view instanceof EditText && hint.contentEquals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findField(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown options menu item (action bar or overflow) with this id, then settles. */
    public AppDriver menu(int itemId) {
        Menu menu = shadowOf(activity()).getOptionsMenu();
        MenuItem item = (menu != null) ? menu.findItem(itemId) : null;
        if (item == null || !item.isVisible()) {
            throw new AssertionError("no menu item " + activity().getResources().getResourceEntryName(itemId) + " shown");
        }
        // This is what the framework calls on selection, which leads to onOptionsItemSelected.
        activity().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        return settle();
    }

    /** Gives the phone a GPS fix at this position (before launch: the app's first fix). */
    public static void setLocation(double latitude, double longitude) {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The current time makes the fix count as fresh.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
    }

    /** Whether the screen shown in the module area (view_content) fills its width and height. */
    public boolean fillsTheModuleArea() {
        ViewGroup content = activity().findViewById(R.id.view_content);
        // Only the first child of view_content is checked.
        View shown = content.getChildAt(0);
        return shown != null && shown.getWidth() == content.getWidth() && shown.getHeight() == content.getHeight();
    }

    /** Scrolls the first scrollable list or scroll view of the top window down by most of its height. */
    private boolean scrollDown() {
        List<View> roots = roots();
        // Only the top window is scrolled.
        View scrollable = roots.isEmpty() ? null : findScrollable(roots.get(roots.size() - 1));
        if (scrollable == null) {
            return false;
        }
        // Two thirds of the height keeps the rows at the old bottom in view, so no text is
        // skipped. A 900 px list scrolls by 600.
        int by = scrollable.getHeight() * 2 / 3;
        if (scrollable instanceof AbsListView) {
            ((AbsListView) scrollable).scrollListBy(by);
        } else {
            scrollable.scrollBy(0, by);
        }
        // A few frames let the scroll lay out and draw the new rows.
        frames(FRAME_MS * 4);
        return true;
    }

    private static View findScrollable(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only views that can still scroll down qualify, so scrollDown returns false at the
        // bottom.
        if ((view instanceof AbsListView || view instanceof ScrollView) && view.canScrollVertically(1)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findScrollable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the back key. */
    public AppDriver back() {
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    /** Opens the flyout menu as a swipe would. */
    public AppDriver openFlyout() {
        activity().getFlyoutMenu().openDrawer();
        return advance(ANIMATION_MS);
    }

    /** Draws the activity's window into a PNG file. */
    public void screenshot(String path) throws IOException {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Presses Home: the activity is paused and stopped, not finished. */
    public AppDriver home() {
        mController.pause().stop();
        // This flag makes finish skip the pause and stop that Home already did.
        mStopped = true;
        return settle();
    }

    /** Sends the app to the background and brings it back (pause, stop, restart, resume), then settles. */
    public AppDriver backgroundAndResume() {
        // restart comes before start, as for an activity returning from stopped.
        mController.pause().stop().restart().start().resume();
        return settle();
    }

    /** The first view of this class on screen (topmost window first), or null. */
    public <T extends View> T findView(Class<T> cls) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = findView(roots.get(i), cls);
            if (found != null) {
                return cls.cast(found);
            }
        }
        return null;
    }

    private static View findView(View view, Class<?> cls) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (cls.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Pauses and stops the activity unless Home has, then destroys it. */
    public void finish() {
        if (!mStopped) {
            mController.pause().stop();
        }
        mController.destroy();
        settle();
    }

    private static List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            // Hidden windows are skipped. Roots are listed in the order they were added, so the
            // activity comes first and dialogs and popups after it.
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    private static void collect(View view, List<String> texts, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts and texts whose middle is hidden are skipped, but their children are still
        // visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && middleShown(view)) {
            if (texts != null) {
                texts.add(((TextView) view).getText().toString());
            }
            if (views != null) {
                views.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, views);
            }
        }
    }

    /** Whether AsyncTasks (the platform's or the support library's loaders') are still running. */
    private static boolean backgroundBusy() {
        List<Executor> executors = new ArrayList<>();
        executors.add(AsyncTask.THREAD_POOL_EXECUTOR);
        try {
            // The support library's executor is looked up by reflection because the library may
            // not be on the class path.
            Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            executors.add((Executor) field.get(null));
        } catch (ReflectiveOperationException e) {
            // no loaders in use
        }
        for (Executor executor : executors) {
            if (executor instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
                // An active thread or a queued task counts as busy.
                if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
