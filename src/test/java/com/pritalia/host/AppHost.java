/*
 * Runs the app inside Robolectric as a session a person drives step by step: run() starts the
 * local servers, grants the manifest's permissions, registers the phone's camera, gallery and
 * messages apps and a media store, launches the launcher activity, then reads one step a line and
 * hands each to step(). The app's activities live in a stack of ActivityControllers that open()
 * and settle() keep in line with Android's back stack. settle() idles the main looper and started
 * services, follows each activity start and finish, and hands results back through the requests
 * map. A start into another package parks the app in outside until a pick or back step. After each
 * step print() lists new toasts and notifications and each window's texts, and saves a PNG drawn
 * by draw(); views are looked up through find(), findById() and reach(), which search the top
 * window or a drawer open over it.
 */
package com.pritalia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.pritalia.AppTestSupport;
import com.pritalia.service.ActivityRecognitionService;
import com.telmeno.naosdk.api.INAOGeofencingClient;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TALERTRULE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stubs.engagement.EngagementServer;
import stubs.playservices.PlayServicesShadows;

/**
 * The app's host here: starts the app in Robolectric from the manifest's launcher activity, on a
 * usual phone's screen, with the stand-in servers running on this machine, and lets a person use it
 * through steps read from the file named by -Dsteps (or standard input), one a line:
 * <pre>
 *   menu ID            open a menu item by its id (an in-app link scheme://menu?target=ID)
 *   url LINK           open an in-app or http(s) link, as a deep link would
 *   tap ID|TEXT        click the view with that id name, or the shown view with that text or description
 *   type ID TEXT       focus the field with that id name and type TEXT into it
 *   enter ID           press the keyboard's action key (search, done, ...) on that field
 *   leave ID           move the focus out of that field
 *   scroll ID [TEXT]   scroll that list or scroll view until TEXT shows, or to its end
 *   scroll TEXT        scroll the screen's lists until TEXT shows
 *   swipe ID DIR       swipe a finger across that view: left, right, up or down
 *   touch ID X Y       touch that view at the point X,Y (pixels from its top left, as in the pictures)
 *   drawer             open the menu drawer
 *   network off|on     the phone's network goes down (the stand-in servers can't be reached) or comes back
 *   pick FILE          in the camera or gallery the app opened: give it that picture (back returns with none)
 *   position LON LAT [ACC]  the indoor-location engine gives its clients a fix (the map's x and y, accuracy in m)
 *   alert NAME         the indoor-location engine fires that alert to the app's geofencing clients
 *   gps LAT LON        the phone's own (GPS and network) location
 *   activity driving|walking|still   Play Services' activity recognition reports that activity to the app's request
 *   notification TEXT  open the shown notification with that title or text
 *   back               press back
 *   launch             open the app again from the launcher, once it has ended
 *   wait MS            let the app run for MS milliseconds
 * </pre>
 * Dialogs, pop-ups, the overflow menu and drop-downs are part of the screen: their texts are printed
 * and their buttons and items tapped by text. A hidden, disabled or off-screen view can't be tapped.
 * The phone has Play Services and Bluetooth on. After each step it prints the screen's shown texts
 * (fields as [id: text]), the toasts and the notifications (title: text) the step showed, and writes
 * a PNG of the screen to -Dshots (default target/screens). At the end it prints what the engagement
 * stand-in received. Run by README's start command; it is not part of the test run.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealImagesMedia.class,
        PlayServicesShadows.Availability.class, PlayServicesShadows.ClientBuilder.class})
public class AppHost {

    // The app's activities, top first: push puts a new screen on top and peek and pop address the
    // shown one. current() reads the head, so every step except launch needs the stack non-empty.
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private File shots;
    // Numbers the PNG files 000.png, 001.png and so on; it only grows during a run, and steps that
    // print no screen leave it unchanged.
    private int shot;
    // How many of the application's shown toasts have already been printed; print() starts from
    // this index, so each toast is printed once.
    private int toasts;
    /** Another app in front (camera, gallery, browser...), and what the app asked it for, if a result. */
    private Intent outside;
    // The startActivityForResult record that went with outside, or null for a plain start; a pick
    // step needs it non-null, and only with it does the app receive a result when the other app
    // closes.
    private ShadowActivity.IntentForResult outsideRequest;
    /** The in-app activities started for a result, with that request of the one under them. */
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    // Callbacks already told surfaceCreated; createSurfaces runs on every settle round, and this
    // set keeps it from telling the same callback twice.
    private final Set<SurfaceHolder.Callback> surfaces = new HashSet<>();
    // Notifications already printed, so print() lists only those new since the last step.
    private final Set<Notification> notified = new HashSet<>();

    @Test
    public void run() throws Exception {
        // The servers start before the launch, so the splash screen's first requests can reach
        // them.
        HostServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before any activity exists, so the app's permission checks pass
        // from its first screen.
        grantPermissions(app);
        installPhoneApps(app);
        // Registers MediaStoreHost under the media store's authority, so the app's calls to that
        // authority reach it.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        // the phone's media player plays any sound or film, as one of a minute
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true); // a phone: it calls
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // view animations (pull to refresh, fragment slides) run as on a device: on the frames drawn
        ShadowView.setUseRealViewAnimations(true);
        // Without -Dshots the pictures go to target/screens; mkdirs leaves an existing folder as
        // it is.
        shots = new File(System.getProperty("shots", "target/screens"));
        shots.mkdirs();

        // The first print, labelled start, shows the screen the launch settled on before any step
        // runs.
        launch();
        print("start");

        String steps = System.getProperty("steps");
        // An unset or empty -Dsteps falls back to standard input, so steps can be typed one by
        // one.
        BufferedReader in = new BufferedReader(steps != null && !steps.isEmpty()
                ? new FileReader(steps) : new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped and print nothing.
            if (line.isEmpty() || line.startsWith("#")) continue;
            // Once the app has ended only launch goes on; any other line ends the reading, and the
            // run moves to the engagement summary.
            if (stack.isEmpty() && !line.equals("launch")) break;
            // A failing step prints "!!" with the line and the exception and the loop goes on; the
            // screen still settles and prints, so the output shows the state the failed step left.
            try {
                step(line);
            } catch (Exception e) {
                System.out.println("!! " + line + ": " + e);
            }
            // Each step gets 800 ms of both real and app time, so activity starts, server answers
            // and animations finish before the screen is printed.
            settle(800);
            print(line);
        }
        System.out.println("=== the engagement server received:");
        // Each received element prints as its element name followed by its name attribute, if it
        // has one.
        for (EngagementServer.Element e : HostServers.engagement().elements) {
            String name = e.attributes.get("name");
            System.out.println("  " + e.name + (name != null ? " " + name : ""));
        }
        HostServers.stop();
    }

    /** The launcher's icon: the launcher screen (the splash) hands on to the first screen once the app has loaded. */
    private void launch() throws Exception {
        // The launch intent is the manifest's launcher activity, as the home screen's icon starts
        // it.
        Application app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Waits at most ten one-second settles while the splash is the only screen and not
        // finishing; the loop ends as soon as it opens a second screen, finishes, or after ten
        // seconds.
        for (int i = 0; i < 10 && stack.size() == 1 && !current().isFinishing(); i++) settle(1000);
    }

    private void step(String line) throws Exception {
        // Splits into at most three parts: the command, its first word and the remainder, so "type
        // search coffee near me" keeps "coffee near me" whole in parts[2].
        String[] parts = line.split("\\s+", 3);
        // rest is everything after the command, so "tap Sign in" gives rest "Sign in" while parts
        // is tap, Sign, in; text lookups use rest.
        String rest = line.substring(parts[0].length()).trim();
        // launch is accepted only once the stack is empty, since it builds a fresh launcher
        // activity.
        if (parts[0].equals("launch")) {
            if (!stack.isEmpty()) throw new IllegalStateException("the app is open");
            launch();
            return;
        }
        // Read before the outside branch: while another app is in front, the app's top activity is
        // still the stack's head, paused and stopped.
        Activity current = current();
        // While outside is set, only pick and back are accepted, because the app's own screens are
        // stopped.
        if (outside != null) {
            // another app is in front: it gives the app the picture, or the person comes back
            if (!parts[0].equals("pick") && !parts[0].equals("back")) throw new IllegalStateException("another app is in front: pick FILE or back");
            Intent answer = null;
            if (parts[0].equals("pick")) {
                // A relative FILE resolves against the working directory.
                File picture = new File(rest).getAbsoluteFile();
                if (!picture.isFile() || outsideRequest == null) throw new IllegalArgumentException("no picture " + rest + " to give, or nothing asked for one");
                // When the app named a file in EXTRA_OUTPUT, the picture is copied over that
                // file's path and the answer is an empty intent; the app reads the picture from
                // its own file.
                Uri output = outsideRequest.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (output != null) {
                    Files.copy(picture.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    answer = new Intent();
                } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(outside.getAction())) {
                    // a camera asked for no file hands back a thumbnail
                    Bitmap photo = BitmapFactory.decodeFile(picture.getPath());
                    // The thumbnail is 160 pixels wide with the picture's ratio kept: a 4000 by
                    // 3000 picture gives 160 by 160 * 3000 / 4000 = 120 pixels, in integer
                    // arithmetic.
                    answer = new Intent().putExtra("data", Bitmap.createScaledBitmap(photo, 160, 160 * photo.getHeight() / photo.getWidth(), true));
                } else {
                    // A gallery or content pick answers with the picture's file Uri as the
                    // intent's data.
                    answer = new Intent().setData(Uri.fromFile(picture));
                }
            }
            // The app returns to the front first, restarted, resumed and focused as a phone brings
            // it back, and only then gets the result.
            stack.peek().restart().resume().windowFocusChanged(true);
            if (outsideRequest != null) {
                // RESULT_OK only when pick built an answer; back gives RESULT_CANCELED with no
                // data, and a plain start with no request gets no result at all.
                shadowOf(current).receiveResult(outsideRequest.intent, answer != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
            }
            // Clearing both returns the host to in-app steps and lets print() show the app's
            // screen again.
            outside = null;
            outsideRequest = null;
            return;
        }
        switch (parts[0]) {
            case "menu":
                deliver(Uri.parse(scheme() + "://menu?target=" + parts[1]));
                break;
            case "url":
                deliver(Uri.parse(rest));
                break;
            case "tap": {
                // find() searches what a finger reaches, and reachable() refuses a view found but
                // not shown on the screen.
                View v = reachable(find(rest), rest);
                // up to what takes the click; a spinner's shown item is the spinner's
                while (!v.isClickable() && v.getParent() instanceof View
                        && (!(v.getParent() instanceof AdapterView) || v.getParent() instanceof AbsSpinner)) {
                    v = (View) v.getParent();
                }
                if (!v.isEnabled()) throw new IllegalStateException(rest + " is disabled");
                // After the climb, a still unclickable view whose parent is a list is a row, and a
                // row's click goes through the list, not the row.
                if (!v.isClickable() && v.getParent() instanceof AdapterView) {
                    // a list row: the list hands the click to its item listener
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    // The row's adapter position and item id are what the app's item click
                    // listener receives.
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else {
                    v.performClick();
                }
                break;
            }
            case "type": {
                EditText field = field(parts[1]);
                // A field that refuses focus cannot be typed into, as on a phone where the
                // keyboard never opens.
                if (!field.requestFocus()) throw new IllegalStateException(parts[1] + " takes no focus, so no typing");
                // setText replaces the whole contents rather than adding keys, so "type ID" with
                // no text clears the field.
                field.setText(parts.length > 2 ? parts[2] : "");
                break;
            }
            case "enter": {
                EditText field = field(parts[1]);
                // The key is the field's declared IME action; a field declaring none gets DONE,
                // and one declaring actionSearch gets IME_ACTION_SEARCH, which its editor-action
                // listener sees.
                int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                break;
            }
            case "leave":
                // Clearing focus runs the field's focus-change listeners, as tapping elsewhere
                // would.
                field(parts[1]).clearFocus();
                break;
            case "scroll":
                scroll(parts);
                break;
            case "swipe": {
                View v = reachable(find(parts[1]), parts[1]);
                // A swipe covers 40% of the view in its direction and is centred on the view: on a
                // 1000-pixel-wide view, left gives dx = -400, starts at x = 500 + 200 = 700 and
                // ends at 300.
                float w = v.getWidth() * 0.4f, h = v.getHeight() * 0.4f;
                float dx = parts[2].equals("left") ? -w : parts[2].equals("right") ? w : 0;
                float dy = parts[2].equals("up") ? -h : parts[2].equals("down") ? h : 0;
                // Any direction word other than the four leaves both distances zero and is
                // refused.
                if (dx == 0 && dy == 0) throw new IllegalArgumentException("swipe left, right, up or down");
                gesture(v, v.getWidth() / 2f - dx / 2, v.getHeight() / 2f - dy / 2, dx, dy);
                break;
            }
            case "touch": {
                // parts[2] holds "X Y" because the line was split into at most three parts.
                String[] at = parts[2].split("\\s+");
                View v = reachable(find(parts[1]), parts[1]);
                // With no movement, gesture() sends only a down and an up at the same point.
                gesture(v, Float.parseFloat(at[0]), Float.parseFloat(at[1]), 0, 0);
                break;
            }
            case "drawer": {
                // The drawer is the first DrawerLayout in the activity's own window, found depth
                // first; dialogs are not searched.
                DrawerLayout drawer = first(current.getWindow().getDecorView(), DrawerLayout.class);
                if (drawer == null) throw new IllegalStateException("this screen has no drawer");
                drawer.openDrawer(GravityCompat.START);
                break;
            }
            case "network": {
                // the phone's network goes down or comes back: the stand-in servers with it
                ConnectivityManager connectivity = (ConnectivityManager) current.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A connected Wi-Fi network is built for the on case; mTypeName is set by
                // reflection so the network reports its type name as WIFI.
                NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
                ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
                boolean on = parts[1].equals("on");
                // The servers stop and start with the network, so the app's requests really fail
                // while it is off and not only its connectivity checks.
                if (on) HostServers.start();
                else HostServers.stop();
                // Off leaves no active network, so the app's connectivity queries see none.
                shadowOf(connectivity).setActiveNetworkInfo(on ? wifi : null);
                // The broadcast lets receivers registered for connectivity changes see the new
                // state.
                current.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            }
            case "back": {
                // top() is the last window in windows(): a dialog or pop-up when one is shown,
                // else the activity's own window.
                View top = top();
                if (top == current.getWindow().getDecorView()) {
                    // With no window over the screen, back goes straight to the activity, which
                    // may finish it; settle() then pops it.
                    current.onBackPressed();
                } else {
                    // a dialog or pop-up takes the key first
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            }
            case "wait":
                settle(Long.parseLong(parts[1]));
                break;
            case "pick":
                // pick is only valid while another app is in front, a case handled before this
                // switch.
                throw new IllegalStateException("no camera or gallery is open");
            case "position": {
                String[] at = rest.split("\\s+");
                // The first two numbers are the map's x and y; the accuracy is the third number,
                // or 3 when omitted, so "position 12.5 40 5" gives x 12.5, y 40 and accuracy 5.
                LocationFix fix = new LocationFix(System.currentTimeMillis(), Double.parseDouble(at[0]), Double.parseDouble(at[1]), 0,
                        at.length > 2 ? Double.parseDouble(at[2]) : 3, 0, true);
                // engineClients() refuses the step when no client is registered, rather than
                // sending the position to nobody.
                for (INAOLocationClient client : engineClients(INAOLocationClient.class)) client.onNewLocation(fix);
                break;
            }
            case "alert":
                for (INAOGeofencingClient client : engineClients(INAOGeofencingClient.class)) {
                    // Every alert goes out with id 1, the step's text as its name and the
                    // enter-geofence rule.
                    client.onFireNaoAlert(new NaoAlert(1, rest, null, null, 0L, 0L), TALERTRULE.ENTERGEOFENCERULE);
                }
                break;
            case "gps": {
                LocationManager locations = (LocationManager) current.getSystemService(Context.LOCATION_SERVICE);
                // The same latitude and longitude go to the GPS and the network provider, with an
                // accuracy of 20 metres, so the app sees them whichever provider it listens to.
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location fix = new Location(provider);
                    fix.setLatitude(Double.parseDouble(parts[1]));
                    fix.setLongitude(Double.parseDouble(parts[2]));
                    fix.setAccuracy(20);
                    fix.setTime(System.currentTimeMillis());
                    shadowOf(locations).simulateLocation(fix);
                }
                break;
            }
            case "activity": {
                // Play Services sends its result to the request that the app gave it (smart park, in a car park)
                int type = Arrays.asList("driving", "walking", "still").indexOf(rest);
                if (type < 0) throw new IllegalArgumentException("activity driving, walking or still");
                // FLAG_NO_CREATE returns a PendingIntent only when the app already made one for
                // ActivityRecognitionService with request code 0, so the step reaches exactly the
                // request the app registered.
                PendingIntent request = PendingIntent.getService(current, 0, new Intent(current, ActivityRecognitionService.class), PendingIntent.FLAG_NO_CREATE);
                if (request == null) throw new IllegalStateException("the app asks for no activity updates");
                DetectedActivity activity = new DetectedActivity(new int[]{DetectedActivity.IN_VEHICLE, DetectedActivity.ON_FOOT, DetectedActivity.STILL}[type], 90);
                // The result goes into the extra under the key shown, with the current wall time
                // and an elapsed time one millisecond past now.
                request.send(current, 0, new Intent().putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                        new ActivityRecognitionResult(Collections.singletonList(activity), System.currentTimeMillis(), SystemClock.elapsedRealtime() + 1)));
                break;
            }
            case "notification": {
                // a finger on the notification shade
                NotificationManager shade = (NotificationManager) current.getSystemService(Context.NOTIFICATION_SERVICE);
                StatusBarNotification tapped = null;
                // The match is on the notification's title or text, ignoring case; if several
                // match, the last one in the shade is opened.
                for (StatusBarNotification n : shade.getActiveNotifications()) {
                    if (Arrays.stream(shown(n.getNotification())).anyMatch(rest::equalsIgnoreCase)) tapped = n;
                }
                if (tapped == null) throw new IllegalArgumentException("no notification " + rest);
                // An auto-cancel notification leaves the shade before its intent is sent, as
                // tapping it on a phone does.
                if ((tapped.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) shade.cancel(tapped.getTag(), tapped.getId());
                // Any activity the content intent starts is picked up by the next settle() like
                // any other start.
                tapped.getNotification().contentIntent.send();
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step");
        }
    }

    /** A link reaches the top activity as a new VIEW intent, as Android hands a deep link. */
    private void deliver(Uri uri) {
        // The intent names the top activity's class and goes to its onNewIntent, so the shown
        // screen handles the link instead of a new one being built; http(s) links go the same way.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClass(current(), current().getClass());
        stack.peek().newIntent(intent);
    }

    /** The indoor-location engine's registered clients of that type, which it calls with fixes and alerts. */
    private static <T> List<T> engineClients(Class<T> type) {
        // The clients come from AppTestSupport, which holds those the app registered with the
        // indoor-location engine.
        List<T> clients = AppTestSupport.locationClients(type);
        if (clients.isEmpty()) throw new IllegalStateException("nothing in the app follows the indoor location yet (open the map)");
        return clients;
    }

    /** What the notification shade shows of a notification: its title and text. */
    private static String[] shown(Notification n) {
        // A notification without a title or text shows the word null for it, since String.valueOf
        // turns a null into "null".
        return new String[]{String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)),
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))};
    }

    /**
     * Starts an activity as Android does with the intent's flags: NEW_TASK|CLEAR_TASK ends the app's screens first,
     * CLEAR_TOP those above one of that class (and that one too, unless SINGLE_TOP), and with SINGLE_TOP one of that
     * class on top gets the intent instead of a new one.
     */
    private void open(Intent intent) throws Exception {
        // Only explicit intents can be opened: the component names the activity class to build.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        int flags = intent.getFlags();
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // ending counts how many screens to pop. NEW_TASK with CLEAR_TASK pops them all; with
        // CLEAR_TOP and the stack C, B, A (top first), opening A counts above = 2, so 3 are popped
        // and A is rebuilt, or 2 with SINGLE_TOP and A gets the intent.
        int ending = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 ? stack.size() : 0, above = 0;
        for (ActivityController<? extends Activity> c : stack) {
            // The search runs only with CLEAR_TOP and when CLEAR_TASK has not already chosen to
            // pop everything.
            if (ending > 0 || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) break;
            if (c.get().getClass() == cls && !c.get().isFinishing()) {
                ending = singleTop ? above : above + 1;
                break;
            }
            above++;
        }
        for (int i = 0; i < ending; i++) {
            ActivityController<? extends Activity> ended = stack.pop();
            // Only the first popped screen is still shown and needs pausing and stopping; those
            // under it were stopped when covered.
            end(i == 0 ? ended.pause().stop() : ended); // the shown one first, the stopped ones under it
        }
        // shown is true when nothing was popped, so the top screen is still resumed rather than
        // stopped.
        boolean shown = ending == 0;
        if (singleTop && !stack.isEmpty() && current().getClass() == cls && !current().isFinishing()) {
            (shown ? stack.peek().pause() : stack.peek().restart()).newIntent(intent).resume().windowFocusChanged(true);
            return;
        }
        // buildActivity gives the new screen the intent; setup then runs it through create, start
        // and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // The screen being covered is paused and stopped only if it was still shown, never twice
        // after the pops above.
        if (shown && !stack.isEmpty()) stack.peek().pause().stop();
        stack.push(controller);
        controller.setup().windowFocusChanged(true); // the shown window has the focus, as on a phone
    }

    /** Lets the app's threads, its started services and the main looper run, following activity starts and finishes. */
    private void settle(long millis) throws Exception {
        // the time asked, both for the servers (real time) and for the app's own clock (its animations)
        long end = System.currentTimeMillis() + millis, appEnd = SystemClock.uptimeMillis() + millis;
        do {
            // Advances the main looper's clock by 50 ms, running every message that falls due in
            // that time.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            // Services the app started are run on every round, so their work lands between frames
            // like the rest.
            AppTestSupport.runStartedServices();
            if (!stack.isEmpty()) {
                draw(); // a frame: scrollers and view animations move on when drawn
                createSurfaces(current().getWindow().getDecorView());
            }
            // A real 20 ms pause lets the app's background threads and the servers answer.
            Thread.sleep(20);
            // The next started activity and the next for-result record are matched with
            // filterEquals; only when they are the same start is the record taken, and a negative
            // request code means a plain start.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ShadowActivity.IntentForResult request = stack.isEmpty() ? null : shadowOf(current()).peekNextStartedActivityForResult();
            if (request != null && next != null && request.intent.filterEquals(next)) {
                shadowOf(current()).getNextStartedActivityForResult();
                if (request.requestCode < 0) request = null; // a plain start asks for no result
            } else {
                request = null;
            }
            // A start inside the app's own package builds the screen, and its request is kept
            // against the new activity so its result returns when it finishes.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                open(next);
                if (request != null) requests.put(current(), request);
            } else if (next != null) {
                // the app goes to the background while the other app is in front
                stack.peek().pause().stop();
                outside = next;
                outsideRequest = request;
            }
            // Pops finishing screens one after another, so a chain that finishes together all
            // ends; each answered request goes to the screen under it, which is then restarted and
            // resumed unless it is finishing too.
            while (!stack.isEmpty() && current().isFinishing()) {
                Activity done = current();
                end(stack.pop().pause().stop());
                ShadowActivity.IntentForResult answered = requests.remove(done);
                if (!stack.isEmpty() && answered != null) {
                    shadowOf(current()).receiveResult(answered.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                if (!stack.isEmpty() && !current().isFinishing()) stack.peek().restart().resume().windowFocusChanged(true);
            }
        } while ((System.currentTimeMillis() < end || SystemClock.uptimeMillis() < appEnd) && !stack.isEmpty());
    }

    /** Ends an activity; as on Android, the windows it shows (its dialogs) go with it. */
    private static void end(ActivityController<? extends Activity> controller) {
        // The window token is taken before destroy, and closeAll then removes every window added
        // with that token, such as dialogs the activity left open.
        IBinder token = controller.get().getWindow().getAttributes().token;
        controller.destroy();
        if (token != null) WindowManagerGlobal.getInstance().closeAll(token, null, null);
    }

    /** Android gives a shown SurfaceView its surface, and tells its callbacks once. */
    private void createSurfaces(View v) {
        // A hidden view and everything under it is skipped; a SurfaceView that becomes shown later
        // gets its callbacks on a later round.
        if (!v.isShown()) return;
        if (v instanceof SurfaceView && v.getWidth() > 0 && v.getHeight() > 0) {
            SurfaceHolder holder = ((SurfaceView) v).getHolder();
            // The callbacks are copied first, so a callback that adds or removes callbacks inside
            // surfaceCreated does not break the loop.
            for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
                if (surfaces.add(c)) {
                    c.surfaceCreated(holder);
                    // surfaceChanged follows with an opaque format and the view's laid-out size,
                    // as a phone reports a new surface.
                    c.surfaceChanged(holder, PixelFormat.OPAQUE, v.getWidth(), v.getHeight());
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) createSurfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    /** A finger put down at x,y of the view, moved by dx,dy, and lifted, through the window as Android delivers it. */
    private void gesture(View v, float x, float y, float dx, float dy) throws Exception {
        int[] at = new int[2];
        // Events go through the root view, so the view's position in the window is added to x and
        // y.
        v.getLocationInWindow(at);
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // A swipe is ten moves with 10 ms of app time before each: a 400-pixel left swipe moves 40
        // pixels a step, and the whole gesture spans about 110 ms.
        int moves = dx == 0 && dy == 0 ? 0 : 10;
        for (int i = 1; i <= moves; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    at[0] + x + dx * i / moves, at[1] + y + dy * i / moves, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        // The finger lifts at the end point, so flings and pagers see the full distance.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                at[0] + x + dx, at[1] + y + dy, 0));
    }

    /** scroll ID [TEXT] or scroll TEXT: page by page, until TEXT is on screen or nothing moves any more. */
    private void scroll(String[] parts) throws Exception {
        // The first word is an id if it names a view; otherwise all the words are text, so "scroll
        // Contact us" with no id Contact searches for "Contact us".
        View byId = findById(parts[1]);
        String text = byId == null ? parts[1] + (parts.length > 2 ? " " + parts[2] : "") : parts.length > 2 ? parts[2] : null;
        List<View> scrollables = new ArrayList<>();
        // A list given by id must be on the screen; without an id, every shown scrollable in reach
        // is tried in turn.
        if (byId != null) scrollables.add(reachable(byId, parts[1]));
        else collectScrollables(reach(), scrollables);
        for (View v : scrollables) {
            // Each page checks for the text inside that view, then scrolls by half its height, or
            // half its width when it only scrolls sideways, and settles 100 ms; at most 100 pages
            // a view.
            for (int page = 0; page < 100; page++) {
                if (text != null && findByText(v, text, true) != null) return;
                if (!scrollable(v)) break;
                if (v instanceof AbsListView) ((AbsListView) v).scrollListBy(v.getHeight() / 2);
                else if (v.canScrollVertically(1)) v.scrollBy(0, v.getHeight() / 2);
                else v.scrollBy(v.getWidth() / 2, 0);
                settle(100);
            }
        }
        // When text was asked for and never appeared, the step fails; without text, reaching the
        // end is success.
        if (text != null) throw new IllegalStateException("no " + text + " on any scroll");
    }

    /** Lists and scroll views; a pager is swiped. */
    private static boolean scrollable(View v) {
        // Only scrolling further right or down counts, and a ViewPager is never scrolled here, so
        // scroll never turns its pages.
        return v.canScrollVertically(1) || (v.canScrollHorizontally(1) && !(v instanceof ViewPager));
    }

    // Collects depth first, outer views before those inside them, so an outer scroll view is
    // scrolled before a list nested in it.
    private void collectScrollables(View v, List<View> out) {
        if (!v.isShown()) return;
        if (scrollable(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectScrollables(((ViewGroup) v).getChildAt(i), out);
        }
    }

    // Requires a non-empty stack; callers check stack.isEmpty() first wherever the app may have
    // ended.
    private Activity current() {
        return stack.peek().get();
    }

    /** The current activity's window and the dialogs and pop-ups shown over it, bottom first. */
    private List<View> windows() {
        // Windows come in the order WindowManagerGlobal holds them; the activity's own window
        // always comes first in the result.
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        View decor = current().getWindow().getDecorView();
        List<View> shown = new ArrayList<>();
        shown.add(decor);
        for (int i = 0; i < all.size(); i++) {
            View w = all.get(i);
            // after the activity's window, or one of its dialogs shown before that window was (from onResume)
            boolean over = i > all.indexOf(decor) || ((WindowManager.LayoutParams) w.getLayoutParams()).token
                    == current().getWindow().getAttributes().token;
            // Detached or hidden windows and the windows of the other activities in the stack are
            // left out.
            if (over && w.isAttachedToWindow() && w.getVisibility() == View.VISIBLE && !isActivityWindow(w)) shown.add(w);
        }
        return shown;
    }

    private boolean isActivityWindow(View w) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getWindow().getDecorView() == w) return true;
        }
        return false;
    }

    private String scheme() {
        Application app = RuntimeEnvironment.getApplication();
        // The scheme is the app's app_scheme string resource; without that resource getString
        // throws and the menu step fails.
        return app.getString(app.getResources().getIdentifier("app_scheme", "string", app.getPackageName()));
    }

    /** By id name or by shown text, in the top window first. */
    private View find(String what) {
        // An id name wins over text; text is first looked for on the screen, then anywhere shown
        // in reach, so an off-screen match fails at reachable() with "not on the screen" instead
        // of "no view".
        View v = findById(what);
        // what a finger can reach first, then what is there but hidden or off the screen
        if (v == null) v = findByText(reach(), what, true);
        if (v == null) v = findByText(reach(), what, false);
        if (v == null) throw new IllegalArgumentException("no view " + what);
        return v;
    }

    /** The window that takes a finger: a dialog or pop-up over the screen, else the screen. */
    private View top() {
        List<View> windows = windows();
        // windows() never returns an empty list, since it always holds the activity's window.
        return windows.get(windows.size() - 1);
    }

    /** What a finger reaches: the top window, or the drawer open over it. */
    private View reach() {
        View top = top();
        // Drawer children have a gravity, while the content child has none; an open drawer is what
        // a finger reaches instead of the screen under it.
        DrawerLayout drawer = first(top, DrawerLayout.class);
        for (int i = 0; drawer != null && i < drawer.getChildCount(); i++) {
            View child = drawer.getChildAt(i);
            if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY && drawer.isDrawerOpen(child)) return child;
        }
        return top;
    }

    private View findById(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own id names come first, then the platform's, so dialog buttons such as
        // button1 are found by name.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        if (id == 0) return null;
        View found = findShownById(reach(), id, true);
        if (found == null) found = findShownById(reach(), id, false);
        // The last lookup may return a hidden view; tap and type then refuse it as not on the
        // screen.
        return found != null ? found : reach().findViewById(id); // hidden: a tap on it is refused
    }

    private View findShownById(View v, int id, boolean onScreenOnly) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children are
        // searched.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id && (!onScreenOnly || onScreen(v))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findShownById(((ViewGroup) v).getChildAt(i), id, onScreenOnly);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View findByText(View v, String text, boolean onScreenOnly) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        // A view matches when its text or content description, trimmed, equals the step's text
        // ignoring case; buttons match by their label since they are text views.
        boolean shows = v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())
                || v.getContentDescription() != null && text.equalsIgnoreCase(v.getContentDescription().toString().trim());
        if (shows && (!onScreenOnly || onScreen(v))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text, onScreenOnly);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger reaches only what is shown on the screen. */
    private static View reachable(View v, String what) {
        if (!onScreen(v)) throw new IllegalStateException(what + " is not on the screen");
        return v;
    }

    private static boolean onScreen(View v) {
        // On screen means the view and all its parents are shown and some part of it lies inside
        // the visible area.
        return v != null && v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private EditText field(String id) {
        View v = findById(id);
        // A missing id and a view that is not an edit field both fail the same way.
        if (!(v instanceof EditText)) throw new IllegalArgumentException("no field " + id);
        reachable(v, id);
        if (!v.isEnabled()) throw new IllegalStateException(id + " is disabled");
        return (EditText) v;
    }

    private static <T> T first(View v, Class<T> type) {
        // Searches depth first, a view before its children and the first child first.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void print(String step) throws Exception {
        System.out.println("=== after: " + step);
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Prints from the last printed toast to the latest, then leaves the counter at the total.
        for (; toasts < shown.size(); toasts++) {
            List<String> texts = new ArrayList<>();
            // A toast with a custom view prints every text in that view; a plain toast's text is
            // read from the shadow's text field by reflection.
            if (shown.get(toasts).getView() != null) collect(shown.get(toasts).getView(), texts, false);
            else texts.add(ReflectionHelpers.<String>getField(shadowOf(shown.get(toasts)), "text"));
            System.out.println("  (toast) " + String.join(" ", texts));
        }
        NotificationManager shade = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : shade.getActiveNotifications()) {
            // add is false for a notification already printed, so each is listed once while it
            // stays in the shade.
            if (notified.add(n.getNotification())) System.out.println("  (notification) " + String.join(": ", shown(n.getNotification())));
        }
        // When the app has ended or another app is in front, no texts are listed and no PNG is
        // written.
        if (stack.isEmpty()) {
            System.out.println("(the app has ended)");
            return;
        }
        if (outside != null) {
            System.out.println("[outside the app: " + outside + (outsideRequest != null ? "; pick FILE gives it a picture" : "") + "]");
            return;
        }
        Activity a = current();
        System.out.println("[" + a.getClass().getSimpleName() + "]");
        // Drawn before the texts are read, so animations and layouts have moved on to this frame.
        Bitmap bitmap = draw();
        for (View w : windows()) {
            if (w != a.getWindow().getDecorView()) {
                // An application-type window is named a dialog; every other type, such as a pop-up
                // menu or drop-down, a pop-up.
                System.out.println(" [over it: " + (((WindowManager.LayoutParams) w.getLayoutParams()).type
                        == WindowManager.LayoutParams.TYPE_APPLICATION ? "dialog" : "pop-up") + "]");
            }
            List<String> texts = new ArrayList<>();
            collect(w, texts, true);
            for (String t : texts) System.out.println("  " + t);
        }
        // Pictures are numbered with three digits: the first is 000.png, and the thousandth is
        // 999.png.
        File file = new File(shots, String.format("%03d.png", shot++));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (screen: " + file + ")");
    }

    /** The screen as shown: the activity's window, then each dialog (dimming what is under it) and pop-up. */
    private Bitmap draw() {
        View decor = current().getWindow().getDecorView();
        // At least one pixel each way, since a bitmap cannot have a zero size before the window is
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View w : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) w.getLayoutParams();
            // A dimming window darkens everything drawn before it: a dimAmount of 0.6 paints black
            // with alpha 255 * 0.6 = 153.
            if (w != decor && (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
            }
            Rect at = new Rect();
            // Gravity.apply places the window within the screen by its gravity and x and y
            // offsets, so a centred dialog is drawn in the middle.
            Gravity.apply(params.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    params.x, params.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            // the frame's time, as a window's renderer sets it: view animations (pull to refresh) run on it
            ReflectionHelpers.setField(ReflectionHelpers.getField(w, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            w.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** The texts a person reads: shown views (on screen only, when asked), fields with their id name. */
    private void collect(View v, List<String> texts, boolean onScreenOnly) {
        // Checked before the visibility rules, since a web view's size and drawing say nothing of
        // its page.
        if (v instanceof WebView && v.isShown()) {
            texts.add("(web page " + ((WebView) v).getUrl() + ")"); // Robolectric draws no web page and sizes none
            return;
        }
        // Hidden, fully transparent and, when asked, off-screen views are skipped with all their
        // children.
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0 || (onScreenOnly && !v.getGlobalVisibleRect(new Rect()))) return;
        if (v instanceof EditText) {
            // An empty field shows its hint instead; a field without an id is printed as "?".
            CharSequence t = ((EditText) v).getText().length() > 0 ? ((EditText) v).getText() : ((EditText) v).getHint();
            String id = v.getId() == View.NO_ID ? "?" : v.getResources().getResourceEntryName(v.getId());
            texts.add("[" + id + ": " + (t == null ? "" : t.toString().trim().replace('\n', ' ')) + "]");
        } else if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            CharSequence t = ((TextView) v).getText();
            // Text drawn in a fully transparent colour cannot be read and is not listed.
            if (Color.alpha(((TextView) v).getCurrentTextColor()) > 0) texts.add(t.toString().trim().replace('\n', ' '));
        } else if (v.getContentDescription() != null && v.getContentDescription().length() > 0 && v.isClickable()) {
            texts.add("<" + v.getContentDescription() + ">");
        }
        // Children are read even after the view itself was listed, so each container adds its own
        // texts in order.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts, onScreenOnly);
        }
    }

    /** The phone's media store, as much as a camera's picture file needs: a scan that adds no entry. */
    public static class MediaStoreHost extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The Bundle carries the scanned path's file Uri under EXTRA_STREAM; with no path it
            // comes back empty.
            Bundle out = new Bundle(); // a scanned file keeps its own address
            if (arg != null) out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No entries: every query answers null.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored, so an insert returns null.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's own apps that the app hands work to: a camera, a gallery and a messages app. */
    private void installPhoneApps(Application app) throws Exception {
        ShadowPackageManager apps = shadowOf(app.getPackageManager());
        // Each row is an app name, the action it handles and its MIME type, or null for none.
        String[][] filters = {{"camera", MediaStore.ACTION_IMAGE_CAPTURE, null}, {"gallery", Intent.ACTION_PICK, "image/*"},
                {"gallery", Intent.ACTION_GET_CONTENT, "*/*"}, {"messages", Intent.ACTION_SEND, "text/plain"},
                {"messages", Intent.ACTION_SEND, "image/*"}};
        for (String[] f : filters) {
            // Gallery and messages have two rows each with the same component;
            // addActivityIfNotPresent keeps one activity, and both filters go to it.
            ComponentName component = new ComponentName("com.example." + f[0], "com.example." + f[0] + ".Main");
            // named as a chooser lists it ("Messages")
            apps.addActivityIfNotPresent(component).nonLocalizedLabel = Character.toUpperCase(f[0].charAt(0)) + f[0].substring(1);
            IntentFilter filter = new IntentFilter(f[1]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // The camera's filter has no type, so it matches only intents without one, as a
            // capture request is sent.
            if (f[2] != null) filter.addDataType(f[2]);
            apps.addIntentFilterForActivity(component, filter);
        }
    }

    /** The host grants what the manifest asks for, as a person accepting the prompts would. */
    private void grantPermissions(Application app) throws Exception {
        // GET_PERMISSIONS fills requestedPermissions, which stays null when the manifest asks for
        // none.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
    }
}
