package com.pritalia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's host here: starts the app in Robolectric from the manifest's launcher activity, with
 * the stand-in servers running on this machine, and lets a person use it through steps read from
 * the file named by -Dsteps (or standard input), one a line:
 * <pre>
 *   menu ID            open a menu item by its id (an in-app link scheme://menu?target=ID)
 *   url LINK           open an in-app or http(s) link, as a deep link would
 *   tap ID|TEXT        click the view with that id name, or the visible view showing that text
 *   type ID TEXT       type TEXT into the field with that id name
 *   back               press back
 *   wait MS            let the app run for MS milliseconds
 * </pre>
 * After each step it prints the screen's visible texts and writes a PNG of it to -Dshots (default
 * target/screens). Run by README's start command; it is not part of the test run.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private File shots;
    private int shot;

    @Test
    public void run() throws Exception {
        HostServers.start();
        Application app = RuntimeEnvironment.getApplication();
        grantPermissions(app);
        shots = new File(System.getProperty("shots", "target/screens"));
        shots.mkdirs();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        settle(1500);
        print("start");

        String steps = System.getProperty("steps");
        BufferedReader in = new BufferedReader(steps != null && !steps.isEmpty()
                ? new FileReader(steps) : new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !stack.isEmpty()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                step(line);
            } catch (Exception e) {
                System.out.println("!! " + line + ": " + e);
            }
            settle(800);
            print(line);
        }
        HostServers.stop();
    }

    private void step(String line) throws Exception {
        String[] parts = line.split("\\s+", 3);
        Activity current = current();
        switch (parts[0]) {
            case "menu":
                deliver(Uri.parse(scheme() + "://menu?target=" + parts[1]));
                break;
            case "url":
                deliver(Uri.parse(line.substring(4).trim()));
                break;
            case "tap": {
                String what = line.substring(4).trim();
                View v = findById(current, what);
                if (v == null) v = findByText(current.getWindow().getDecorView(), what);
                if (v == null) throw new IllegalArgumentException("no view " + what);
                while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                    v = (View) v.getParent();
                }
                if (!v.isClickable() && v.getParent() instanceof AdapterView) {
                    // a list row: the list hands the click to its item listener
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else {
                    v.performClick();
                }
                break;
            }
            case "type": {
                View v = findById(current, parts[1]);
                if (!(v instanceof EditText)) throw new IllegalArgumentException("no field " + parts[1]);
                ((EditText) v).setText(parts.length > 2 ? parts[2] : "");
                break;
            }
            case "back":
                current.onBackPressed();
                break;
            case "wait":
                settle(Long.parseLong(parts[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown step");
        }
    }

    /** A link reaches the top activity as a new VIEW intent, as Android hands a deep link. */
    private void deliver(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClass(current(), current().getClass());
        stack.peek().newIntent(intent);
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(controller);
        controller.setup();
    }

    /** Lets the app's threads and the main looper run, following activity starts and finishes. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                open(next);
            } else if (next != null) {
                System.out.println("-> outside the app: " + next);
            }
            while (!stack.isEmpty() && current().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().resume();
            }
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
    }

    private Activity current() {
        return stack.peek().get();
    }

    private String scheme() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getString(app.getResources().getIdentifier("app_scheme", "string", app.getPackageName()));
    }

    private View findById(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    private View findByText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void print(String step) throws Exception {
        System.out.println("=== after: " + step);
        if (stack.isEmpty()) {
            System.out.println("(the app has ended)");
            return;
        }
        Activity a = current();
        System.out.println("[" + a.getClass().getSimpleName() + "]");
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        for (String t : texts) System.out.println("  " + t);

        View root = a.getWindow().getDecorView().getRootView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(shots, String.format("%03d.png", shot++));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (screen: " + file + ")");
    }

    private void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
        }
    }

    /** The host grants what the manifest asks for, as a person accepting the prompts would. */
    private void grantPermissions(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
    }
}
