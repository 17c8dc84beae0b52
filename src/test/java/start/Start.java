package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/**
 * Starts the app as Android does, hosted by Robolectric: the manifest's application and launcher
 * activity, against the replacement server. Reads commands from standard input:
 * screen | tap ID-or-TEXT | long ID-or-TEXT | type ID TEXT | menu ID-or-TITLE | tab N | back | shot FILE.png | quit,
 * and the device's part: set ID VALUE (rating, seek bar, number wheel) | draw ID (a stroke) | gps LAT LON (a fix) |
 * answer OK|CANCEL [FILE] (the camera or picker app started last gives its result: FILE, written where asked) |
 * camera CODE (the camera sees a code) | nfc TEXT (a tag with a text record) | scanner CODE (the external scanner app reads a code) |
 * scroll [up] [ID] (a screen down or up) | wait SECONDS; type TEXT\r ends with the Enter key, as the paired reader typing like a keyboard does,
 * and the push stand-in's: push JSON (delivers a message) | notifications (those posted) | notification N (a tap on one).
 * The device has NFC switched on, Bluetooth on with one paired reader, and its clock passes as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = Start.AccountsHost.class)
public class Start {

    private ActivityController<? extends Activity> current;
    private ShadowActivity.PermissionsRequest answered;
    private final java.util.ArrayDeque<ActivityController<? extends Activity>> stack = new java.util.ArrayDeque<>();
    private final java.util.Map<Activity, Intent> forResult = new java.util.HashMap<>();
    private Intent started;
    private final java.util.Map<android.content.ComponentName, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();
    private int startId;
    private final java.util.Map<android.accounts.Account, Integer> syncsRun = new java.util.HashMap<>();
    private Activity starter;
    private long clock;

    public static void main(String[] args) throws Exception {
        if (System.getProperty("qc.server.url") == null) {
            ReplacementServer server = ReplacementServer.start(Integer.getInteger("qc.server.port", 8780));
            System.setProperty("qc.server.url", server.baseUrl());
        }
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        launch();
        System.out.println("started: " + activity().getClass().getName() + " (server " + System.getProperty("qc.server.url") + ")");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && command(line); ) {
            System.out.println("> " + activity().getClass().getSimpleName());
        }
    }

    /** Starts the launcher activity of the manifest on a device that is on line. */
    void launch() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // The device's camera app, answered by the answer command.
        android.content.ComponentName camera = new android.content.ComponentName("device.camera", "device.camera.Camera");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        android.content.IntentFilter capture = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        // NFC, switched on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        // Bluetooth on, with one paired reader, connected, that types like a keyboard.
        android.bluetooth.BluetoothAdapter bluetooth = RuntimeEnvironment.getApplication().getSystemService(android.bluetooth.BluetoothManager.class).getAdapter();
        shadowOf(bluetooth).setEnabled(true);
        android.bluetooth.BluetoothDevice reader = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(reader).setName("Barcode reader");
        shadowOf(reader).setAlias("Barcode reader");
        shadowOf(reader).setBluetoothClass(new android.bluetooth.BluetoothClass(android.bluetooth.BluetoothClass.Device.PERIPHERAL_KEYBOARD));
        shadowOf(reader).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
        shadowOf(reader).setConnected(true);
        shadowOf(bluetooth).setBondedDevices(java.util.Collections.singleton(reader));
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
    }

    /** Runs one command; false to quit. */
    boolean command(String line) throws Exception {
        String[] part = line.trim().split(" ", 3);
        try {
            switch (part[0]) {
                case "screen": screen(); break;
                case "tap": tap(find(part[1] + (part.length > 2 ? " " + part[2] : ""))); break;
                case "long": longClickable(find(part[1] + (part.length > 2 ? " " + part[2] : ""))).performLongClick(); break;
                case "type": type((EditText) find(part[1]), part.length > 2 ? part[2] : ""); break;
                case "menu": menu(part[1] + (part.length > 2 ? " " + part[2] : "")); break;
                case "tab": find(root(), TabLayout.class).getTabAt(Integer.parseInt(part[1])).select(); break;
                case "back": back(); break;
                case "shot": shot(part[1]); break;
                case "set": set(find(part[1]), part[2]); break;
                case "draw": draw(find(part[1])); break;
                case "gps": gps(Double.parseDouble(part[1]), Double.parseDouble(part[2])); break;
                case "answer": answer("OK".equals(part[1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, part.length > 2 ? part[2] : null); break;
                case "camera": camera(part[1] + (part.length > 2 ? " " + part[2] : "")); break;
                case "nfc": nfc(part[1] + (part.length > 2 ? " " + part[2] : "")); break;
                case "scanner": RuntimeEnvironment.getApplication().sendBroadcast(new Intent("shmaker.android.intent.action.SCANER_DECODE_DONE").putExtra("extra_decode_data", part[1] + (part.length > 2 ? " " + part[2] : ""))); break;
                case "scroll": scroll(line.trim().split(" ")); break;
                case "wait": Thread.sleep((long) (Double.parseDouble(part[1]) * 1000)); break;
                case "push": push.PushMessaging.deliver(activity(), part[1] + (part.length > 2 ? " " + part[2] : "")); break;
                case "notifications": notifications(); break;
                case "notification": tapNotification(Integer.parseInt(part[1])); break;
                case "quit": return false;
                case "": break;
                default: System.out.println("commands: screen, tap ID|TEXT, long ID|TEXT, type ID TEXT, menu ID|TITLE, tab N, back, shot FILE.png, set ID VALUE, draw ID, gps LAT LON, answer OK|CANCEL [FILE], camera CODE, nfc TEXT, scanner CODE, scroll [up] [ID], wait SECONDS, push JSON, notifications, notification N, quit");
            }
        } catch (RuntimeException e) {
            System.out.println("error: " + e);
        }
        settle();
        return true;
    }

    Activity activity() {
        return current.get();
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (newIntent(type, intent)) return;
        if (current != null && !activity().isFinishing()) stack.push(current);
        current = Robolectric.buildActivity(type, intent).setup();
        settle();
    }

    /** Runs what the app posted and follows the activities it starts, as Android would, until all is quiet. */
    private void settle() throws Exception {
        for (int round = 0, quiet = 0; round < 150 && quiet < 20; round++, quiet++) {
            Thread.sleep(100);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) quiet = 0;
            // The clock passes as on a device: what the app delayed runs when its time comes.
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofNanos(clock == 0 ? 0 : now - clock));
            clock = now;
            // The display draws what changed; what scrolls as it is drawn (the pages of a pager) moves on.
            View screen = root();
            if (screen.isDirty() && screen.getWidth() > 0) screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            ShadowActivity.PermissionsRequest asked = shadowOf(activity()).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                // The host's permission dialog: the person allows.
                answered = asked;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                activity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                quiet = 0;
            }
            if (runStartedService() | runRequestedSync()) quiet = 0;
            ShadowActivity.IntentForResult asked4 = shadowOf(activity()).getNextStartedActivityForResult();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(activity()).getNextStartedActivity();
            if (next != null) {
                started = next;
                starter = activity();
            }
            if (next != null && next.getComponent() != null) {
                open(next);
                if (asked4 != null) forResult.put(activity(), asked4.intent);
                quiet = 0;
            } else if (activity().isFinishing() && !stack.isEmpty()) {
                // The activity underneath comes back, with the result of one it started for a result.
                Activity done = activity();
                current.pause().stop().destroy();
                current = stack.pop().pause();
                Intent request = forResult.remove(done);
                if (request != null) shadowOf(activity()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                current.resume();
                quiet = 0;
            }
        }
    }

    /** A service the app started runs as Android runs it: created once, then handed each start. */
    private boolean runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null || intent.getComponent() == null) return false;
        try {
            org.robolectric.android.controller.ServiceController<?> running = services.get(intent.getComponent());
            if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
                running = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class), intent).create();
                services.put(intent.getComponent(), running);
            }
            running.withIntent(intent).startCommand(0, ++startId);
        } catch (Exception e) {
            System.out.println("service " + intent.getComponent().getShortClassName() + " failed: " + e);
        }
        return true;
    }

    /** Android's account manager adds an account through the app's authenticator service, as the app asks. */
    @org.robolectric.annotation.Implements(android.accounts.AccountManager.class)
    public static class AccountsHost extends org.robolectric.shadows.ShadowAccountManager {
        @org.robolectric.annotation.Implementation
        protected android.accounts.AccountManagerFuture<android.os.Bundle> addAccount(String type, String authTokenType, String[] features,
                android.os.Bundle options, Activity activity, android.accounts.AccountManagerCallback<android.os.Bundle> callback, android.os.Handler handler) {
            android.app.Application app = RuntimeEnvironment.getApplication();
            Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
            android.content.pm.ResolveInfo found = app.getPackageManager().resolveService(bind, 0);
            android.os.Bundle[] result = {new android.os.Bundle()};
            try {
                bind.setClassName(app, found.serviceInfo.name);
                android.app.Service service = Robolectric.buildService(Class.forName(found.serviceInfo.name).asSubclass(android.app.Service.class), bind).create().get();
                shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
                android.accounts.IAccountAuthenticator.Stub.asInterface(service.onBind(bind)).addAccount(new android.accounts.IAccountAuthenticatorResponse.Stub() {
                    public void onResult(android.os.Bundle value) { result[0] = value; }
                    public void onRequestContinued() { }
                    public void onError(int code, String message) { result[0].putString(android.accounts.AccountManager.KEY_ERROR_MESSAGE, message); }
                }, type, authTokenType, features, options == null ? new android.os.Bundle() : options);
            } catch (Exception e) {
                System.out.println("account authenticator failed: " + e);
            }
            android.accounts.AccountManagerFuture<android.os.Bundle> future = new android.accounts.AccountManagerFuture<android.os.Bundle>() {
                public boolean cancel(boolean interrupt) { return false; }
                public boolean isCancelled() { return false; }
                public boolean isDone() { return true; }
                public android.os.Bundle getResult() { return result[0]; }
                public android.os.Bundle getResult(long timeout, java.util.concurrent.TimeUnit unit) { return result[0]; }
            };
            if (callback != null) new android.os.Handler(Looper.getMainLooper()).post(() -> callback.run(future));
            return future;
        }
    }

    /** A sync the app requested runs as Android's sync manager runs it: through the binder of the app's sync service. */
    private boolean runRequestedSync() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        android.content.pm.ResolveInfo sync = app.getPackageManager().resolveService(bind, android.content.pm.PackageManager.GET_META_DATA);
        if (sync == null) return false;
        android.content.res.XmlResourceParser xml = app.getResources().getXml(sync.serviceInfo.metaData.getInt("android.content.SyncAdapter"));
        while (xml.next() != android.content.res.XmlResourceParser.START_TAG) { }
        String authority = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "contentAuthority");
        String type = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
        boolean ran = false;
        for (android.accounts.Account account : android.accounts.AccountManager.get(app).getAccountsByType(type)) {
            org.robolectric.shadows.ShadowContentResolver.Status status = org.robolectric.shadows.ShadowContentResolver.getStatus(account, authority);
            if (status == null || status.syncRequests <= syncsRun.getOrDefault(account, 0)) continue;
            syncsRun.put(account, status.syncRequests);
            bind.setClassName(app, sync.serviceInfo.name);
            android.app.Service service = Robolectric.buildService(Class.forName(sync.serviceInfo.name).asSubclass(android.app.Service.class), bind).create().get();
            // The sync adapter answers the system's calls alone.
            org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
            android.content.ISyncAdapter.Stub.asInterface(service.onBind(bind)).startSync(null, authority, account, status.syncExtras);
            org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.myUid());
            ran = true;
        }
        return ran;
    }

    /** Back goes to an open popup or dialog first, as on Android. */
    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View top = root();
        if (top.getClass().getName().startsWith("android.widget.PopupWindow")) {
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else if (dialog != null && dialog.isShowing()) dialog.onBackPressed(); else activity().onBackPressed();
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
        // A popup window of the screen (a dropdown) is on top of it.
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.getClass().getName().startsWith("android.widget.PopupWindow") && window.isShown()
                    && window.getApplicationWindowToken() == activity().getWindow().getDecorView().getApplicationWindowToken()) root = window;
        }
        return root;
    }

    private View find(String key) {
        View root = root();
        int id = activity().getResources().getIdentifier(key, "id", activity().getPackageName());
        // or a view of Android's own (the wheels of a date)
        if (id == 0) id = activity().getResources().getIdentifier(key, "id", "android");
        View v = id != 0 ? shown(root, id) : null;
        if (v == null && id != 0) v = root.findViewById(id);
        if (v == null) v = byText(root, key);
        if (v == null) throw new IllegalArgumentException("no view " + key);
        return v;
    }

    /** The view of that id that is on the screen, where one id stands on several pages. */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void menu(String key) {
        int id = activity().getResources().getIdentifier(key, "id", activity().getPackageName());
        android.view.Menu menu = shadowOf(activity()).getOptionsMenu();
        androidx.appcompat.widget.Toolbar bar = find(root(), androidx.appcompat.widget.Toolbar.class);
        if (menu == null && bar != null) menu = bar.getMenu();
        if (menu == null) {
            // A screen with no bar: its options menu as the activity builds it.
            menu = new android.widget.PopupMenu(activity(), root()).getMenu();
            activity().onCreateOptionsMenu(menu);
            activity().onPrepareOptionsMenu(menu);
        }
        for (int i = 0; id == 0 && menu != null && i < menu.size(); i++) {
            if (key.contentEquals(menu.getItem(i).getTitle())) id = menu.getItem(i).getItemId();
        }
        if (id == 0) System.out.println("no menu item " + key);
        else shadowOf(activity()).clickMenuItem(id);
    }

    /** Clicks the view, the row of a list that holds it, or the row or button that holds it. */
    private static void tap(View v) {
        if (v.isClickable()) {
            v.performClick();
            return;
        }
        for (View at = v; at.getParent() instanceof View; at = (View) at.getParent()) {
            // A row with its own listener runs it.
            if (at.isClickable()) break;
            if (at.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) at.getParent();
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        clickable(v).performClick();
    }

    private static View longClickable(View v) {
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.isLongClickable()) return at;
        }
        return v;
    }

    /** The view itself, or the row or button that holds it. */
    private static View clickable(View v) {
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.isClickable()) return at;
        }
        return v;
    }

    private void screen() {
        System.out.println("activity " + activity().getClass().getName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) System.out.println("dialog open:");
        if (ShadowToast.getLatestToast() != null) System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        dump(root(), "  ");
    }

    private void dump(View v, String indent) {
        if (!v.isShown()) return;
        String id = "";
        try {
            if (v.getId() > 0) id = activity().getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            // an id made at run time has no name
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
        }
    }

    /** The person sets a rating, a seek bar or a number wheel. */
    private static void set(View v, String value) throws Exception {
        if (v instanceof android.widget.RatingBar) ((android.widget.RatingBar) v).setRating(Float.parseFloat(value));
        else if (v instanceof android.widget.SeekBar) ((android.widget.SeekBar) v).setProgress(Integer.parseInt(value));
        else {
            // The wheel stops on the value and tells its listener, as a fling does.
            java.lang.reflect.Method stop = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            stop.setAccessible(true);
            stop.invoke(v, Integer.parseInt(value), true);
        }
    }

    /** A finger stroke across the view. */
    private static void draw(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float w = v.getWidth(), h = v.getHeight();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, w / 4, h / 4, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE, w / 4 + w * i / 20, h / 4 + h * i / 20, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, w * 3 / 4, h * 3 / 4, 0));
    }

    /** The device's position providers report a fix. */
    private static void gps(double lat, double lon) {
        android.location.LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class);
        for (String provider : new String[] {"gps", "network"}) {
            android.location.Location fix = new android.location.Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
        }
    }

    /** The app started last (camera, picker) answers: the file is written where the request asks, or handed back. */
    private void answer(int code, String file) throws Exception {
        Intent data = new Intent();
        android.net.Uri out = started.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (file != null && out != null) {
            try (java.io.OutputStream o = activity().getContentResolver().openOutputStream(out)) {
                java.nio.file.Files.copy(java.nio.file.Paths.get(file), o);
            }
        } else if (file != null) {
            // A gallery hands back a content Uri of a picture in the device's storage.
            java.io.File picture = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures/" + new java.io.File(file).getName());
            picture.getParentFile().mkdirs();
            java.nio.file.Files.copy(java.nio.file.Paths.get(file), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            data.setData(androidx.core.content.FileProvider.getUriForFile(activity(), activity().getPackageName() + ".fileprovider", picture));
        }
        // As on a device, the app is paused while the other app runs, gets the result, then resumes.
        current.pause();
        shadowOf(starter).receiveResult(started, code, data);
        current.resume();
    }

    /** A single-top activity on top gets the intent itself, as on Android (a notification's tap on the main screen). */
    private boolean newIntent(Class<? extends Activity> type, Intent intent) throws Exception {
        if (current == null || type != activity().getClass() || activity().isFinishing()
                || activity().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP) return false;
        current.newIntent(intent);
        return true;
    }

    /** The notifications the app posted, numbered from 0. */
    private static java.util.List<android.app.Notification> notifications() {
        java.util.List<android.app.Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications();
        for (int i = 0; i < posted.size(); i++) {
            System.out.println(i + ": " + posted.get(i).extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " - " + posted.get(i).extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        return posted;
    }

    /** The person taps a notification: its content intent starts. */
    private static void tapNotification(int index) throws Exception {
        android.app.PendingIntent tap = notifications().get(index).contentIntent;
        if (tap == null) System.out.println("notification " + index + " does nothing when tapped");
        else tap.send();
    }

    /** Puts text into a field; a trailing \r is the Enter key pressed after it, as a keyboard (or the reader typing like one) sends it. */
    private static void type(EditText field, String text) {
        boolean enter = text.endsWith("\\r");
        field.setText(enter ? text.substring(0, text.length() - 2) : text);
        if (enter) {
            field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
            field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        }
    }

    /**
     * The camera of the screen shown sees a code. Frames reach only the detector of the camera in use, so the code goes
     * to that one, as the vision stand-in's present hands it to a detector.
     */
    private void camera(String code) throws Exception {
        View preview = find(root(), com.c2s.quickconnectcore.barcode.camera.CameraSourcePreview.class);
        Object detector = preview != null && preview.isShown() ? field(field(field(preview, "cameraSource"), "detector"), "detector") : null;
        if (detector == null) {
            System.out.println("no camera on the screen");
            return;
        }
        java.lang.reflect.Method see = detector.getClass().getDeclaredMethod("see", String.class);
        see.setAccessible(true);
        see.invoke(detector, code);
    }

    private static Object field(Object o, String name) throws Exception {
        if (o == null) return null;
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A tag holding a text record comes to the device: Android hands it to the screen that asked for NFC foreground dispatch. */
    private void nfc(String text) {
        android.nfc.NfcAdapter adapter = android.nfc.NfcAdapter.getDefaultAdapter(activity());
        if (shadowOf(adapter).getEnabledActivity() != activity()) {
            System.out.println("no screen reads NFC tags");
            return;
        }
        android.nfc.NdefMessage tag = new android.nfc.NdefMessage(android.nfc.NdefRecord.createTextRecord("en", text));
        current.newIntent(new Intent(android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(android.nfc.NfcAdapter.EXTRA_NDEF_MESSAGES, new android.nfc.NdefMessage[] {tag}));
    }

    /** The finger moves the given (or the first) scrolling view on the screen by its height, down or up. */
    private void scroll(String[] part) {
        boolean up = part.length > 1 && part[1].equals("up");
        View v = part.length > (up ? 2 : 1) ? find(part[up ? 2 : 1]) : scrolling(root(), up ? -1 : 1);
        if (v == null) throw new IllegalArgumentException("nothing to scroll");
        int by = up ? -v.getHeight() : v.getHeight();
        if (v instanceof android.widget.AbsListView) ((android.widget.AbsListView) v).scrollListBy(by); else v.scrollBy(0, by);
    }

    private static View scrolling(View v, int direction) {
        if (v.canScrollVertically(direction) && v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = scrolling(((ViewGroup) v).getChildAt(i), direction);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void shot(String file) throws Exception {
        View root = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
