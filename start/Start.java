/*
 * Serves both as a command-line driver and as a helper library for the app's tests. main hands the
 * steps to the single JUnit test through a system property. That test keeps its own stack of
 * activity controllers, opening same-package intents and dropping finishing activities after each
 * step. Views are found by resource name, first in the showing dialog, then in the top activity.
 * Context menus and menu items are dynamic proxies that record what the app adds, so a longitem
 * step must come before a ctx step, and the Printer shadow captures all Bluetooth output in one
 * buffer.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.SalesDatabase;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays Android's part. It opens the manifest's launcher (or the activity
 * named first), performs the steps given as arguments, prints the screen after each, and at the
 * end writes target/start/*.png and prints what reached the Bluetooth printer.
 * Steps: click:ID longclick:ID type:ID=TEXT pick:ID=TEXT check:ID menu:ID item:ID=N longitem:ID=N
 * ctx:TEXT rowclick:ID=N:VIEWID dialog:TEXT dialogtype:TEXT back share:PATH js:ID=METHOD|ARG|...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.Printer.class)
public class Start {
    /**
     * Package of the app's resources and manifest; views and launch intents are resolved against
     * it, while the activity classes live in com.lorradex.numberpos.
     */
    static final String PKG = "com.lorradex.tiemposajonline";
    /**
     * Open activities in start order; the last one is the screen that steps act on.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Pairs of item id and title that the proxy context menu records during the latest longitem
     * step.
     */
    List<Object[]> contextItems = new ArrayList<>();
    /**
     * Menu info of the latest longitem step; proxy menu items hand it back from getMenuInfo.
     */
    ContextMenu.ContextMenuInfo contextInfo;

    public static void main(String[] args) {
        // Makes Robolectric instrument the Android classes at run time instead of using prebuilt
        // instrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // JUnit instantiates the test itself, so the steps travel as one newline-separated system
        // property.
        System.setProperty("start.steps", String.join("\n", args));
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 only when the run test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** SalesDatabase keeps its instance across tests: a test that needs the seeded database drops it first. */
    public static void freshDatabase() throws ReflectiveOperationException {
        // Needs a static field named instance; without it, getDeclaredField throws
        // NoSuchFieldException.
        java.lang.reflect.Field instance = SalesDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** FileProvider keeps the roots of the first test's data folder: a test that shares report files drops them first. */
    public static void freshFileProvider() throws ReflectiveOperationException {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // Clearing the static cache makes FileProvider resolve its roots again from the current
        // data folder.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Sets a setting of the configuracion table. */
    public static void setting(String descripcion, Object parametros) {
        // Bound arguments let parametros be any value SQLite accepts, without quoting.
        SalesDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("update configuracion set parametros=? where descripcion=?", new Object[]{parametros, descripcion});
    }

    /** The first column of the first row of a query, with its values as parameters. */
    public static String value(String sql, Object... args) {
        String[] texts = new String[args.length];
        // String.valueOf turns a null argument into the text "null", which is then bound as that
        // text.
        for (int i = 0; i < args.length; i++) texts[i] = String.valueOf(args[i]);
        // stringForQuery throws SQLiteDoneException when the query returns no row.
        return android.database.DatabaseUtils.stringForQuery(SalesDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), sql, texts);
    }

    /** Starts the sales web service stand-in (its results file, if given) on a free port of this machine; returns the port. */
    public static int salesService(String... results) throws Exception {
        int port;
        // Port 0 makes the system choose a port; the socket closes right away so the service can
        // bind it.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The service's main gets the port first, then the result file names.
        List<String> args = new ArrayList<>(Collections.singletonList(String.valueOf(port)));
        args.addAll(java.util.Arrays.asList(results));
        // The class is looked up by its plain name in the default package, and its static main is
        // invoked.
        Class.forName("SalesService").getMethod("main", String[].class).invoke(null, (Object) args.toArray(new String[0]));
        return port;
    }

    /** The printer's socket (Robolectric's Bluetooth shadows): what is written is kept. */
    @Implements(BluetoothSocket.class)
    public static class Printer extends ShadowBluetoothSocket {
        /**
         * One static buffer serves every socket, so printed bytes from all sockets in this JVM
         * pile up in it.
         */
        public static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();

        @Implementation
        protected OutputStream getOutputStream() {
            return PRINTED;
        }

        /** A paired printer of major class IMAGING, named as the setting impresora. */
        public static void pair() {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
            // The name is read from the impresora setting, so it always matches that setting.
            shadowOf(device).setName(SalesDatabase.getInstance(RuntimeEnvironment.getApplication())
                    .queryValue("select parametros from configuracion where descripcion='impresora'"));
            shadowOf(device).setBluetoothClass(bluetoothClass(BluetoothClass.Device.Major.IMAGING));
            // Enables the default adapter and makes this device its only bonded one.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        }

        static BluetoothClass bluetoothClass(int value) {
            try {
                // The int constructor of BluetoothClass is not public, so it is opened by
                // reflection; a failure becomes an unchecked RuntimeException.
                java.lang.reflect.Constructor<BluetoothClass> constructor = BluetoothClass.class.getDeclaredConstructor(int.class);
                constructor.setAccessible(true);
                return constructor.newInstance(value);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        /** The bytes as text: control bytes as <hex>, a raster image as <imagen>. */
        public static String text(Charset charset) {
            byte[] bytes = PRINTED.toByteArray();
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // An image starts with the three marker bytes and needs eight header bytes in all;
                // a shorter tail falls through to the control-byte branch.
                if (i + 7 < bytes.length && bytes[i] == 0x1D && bytes[i + 1] == 0x76 && bytes[i + 2] == 0x30) {
                    // Width in bytes and height in rows are little-endian 16-bit values at offsets
                    // 4 to 7; offset 3 is not read.
                    int width = (bytes[i + 4] & 0xff) + ((bytes[i + 5] & 0xff) << 8), height = (bytes[i + 6] & 0xff) + ((bytes[i + 7] & 0xff) << 8);
                    out.append("<imagen ").append(width * 8).append('x').append(height).append('>');
                    // Skips the header and width × height data bytes. With width 2 and height 3 it
                    // prints <imagen 16x3>, and the loop's i++ lands 14 bytes on, right after the
                    // data.
                    i += 7 + width * height;
                } else if ((bytes[i] & 0xff) < 0x20 && bytes[i] != '\n') {
                    // Any other byte below 0x20 except newline is shown as two hex digits, e.g.
                    // 0x01 as <01>.
                    out.append(String.format("<%02X>", bytes[i]));
                } else {
                    int j = i;
                    while (j < bytes.length && ((bytes[j] & 0xff) >= 0x20 || bytes[j] == '\n') && bytes[j] != 0x1D) j++;
                    out.append(new String(bytes, i, j - i, charset));
                    // Set to j - 1 because the loop's i++ then moves on to j.
                    i = j - 1;
                }
            }
            return out.toString();
        }
    }

    @Test
    public void run() throws Exception {
        // AsyncTasks run inline, so a step's background work is done before settle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dalvik.system.CloseGuard.setEnabled(false);
        // Resolved under target/start, relative to the working directory.
        File storage = new File("target/start/almacenamiento").getAbsoluteFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath()); // the phone's storage root stays between starts
        // Paired before launch, so the first screen already finds the printer.
        Printer.pair();
        // a device has an ANDROID_ID (the seller id the app sends); Robolectric's is null
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // An empty property splits into one empty step, which falls to the launcher branch.
        String[] steps = System.getProperty("start.steps", "").split("\n");
        int first = 0;
        Intent launch;
        // A first step without a colon, other than back, is the simple name of the activity to
        // open first.
        if (steps.length > 0 && !steps[0].isEmpty() && !steps[0].contains(":") && !steps[0].equals("back")) {
            launch = new Intent().setClassName(PKG, "com.lorradex.numberpos." + steps[0]);
            first = 1;
        } else {
            launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
            // The first activity with the launcher filter; get(0) throws if the manifest has none.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
            launch.setClassName(PKG, info.activityInfo.name);
        }
        open(launch);
        // Settling before the first print shows the screen after any activity the start itself
        // opens.
        settle();
        print("start");
        for (int i = first; i < steps.length; i++) {
            // Empty steps, such as one left by a trailing newline, are skipped.
            if (steps[i].isEmpty()) continue;
            step(steps[i]);
            settle();
            print(steps[i]);
        }
        File dir = new File("target/start");
        dir.mkdirs();
        // Only the final screen and dialog are saved as images.
        png(top().getWindow().getDecorView(), new File(dir, "screen.png"));
        Dialog dialog = dialog();
        if (dialog != null) png(dialog.getWindow().getDecorView(), new File(dir, "dialog.png"));
        // The printer bytes are decoded with the charset named in the encoding setting; an unknown
        // name makes Charset.forName throw.
        System.out.println("== impresora ==\n" + Printer.text(Charset.forName(SalesDatabase.getInstance(top())
                .queryValue("select parametros from configuracion where descripcion='encoding'"))));
    }

    Activity top() {
        // Throws when the stack is empty.
        return stack.get(stack.size() - 1).get();
    }

    void open(Intent intent) throws ClassNotFoundException {
        // With FLAG_ACTIVITY_CLEAR_TOP, the first activity of the target class and everything
        // above it are destroyed, then a new instance is opened in their place.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                // After the removal the stack has size i, so the loop ends at this match.
                if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    while (stack.size() > i) stack.remove(stack.size() - 1).pause().stop().destroy();
                }
            }
        }
        // The covered activity is paused and stopped but kept, to be resumed when the new one
        // finishes.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start and resume, among others, before the screen is used.
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** Runs the main looper, then follows finished activities and started intents until calm. */
    void settle() throws Exception {
        // Repeats until one pass neither drops nor opens an activity, since each may trigger the
        // other.
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Scans from the top down and always keeps at least one activity.
            for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
                if (stack.get(i).get().isFinishing()) {
                    stack.remove(i).pause().stop().destroy();
                    // Only when the removed activity was the top does the one below come back to
                    // the foreground.
                    if (i == stack.size()) stack.get(i - 1).restart().resume();
                    changed = true;
                }
            }
            Intent next;
            // Intents recorded by Robolectric are consumed one by one; those for this package open
            // activities, and others, such as shares, are only printed.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(PKG)) {
                    open(next);
                    changed = true;
                } else {
                    System.out.println("intent: " + next.getAction() + " " + next.getType() + " " + next.getData());
                }
            }
        }
    }

    View find(String name) {
        // getIdentifier gives 0 for an unknown name.
        int id = top().getResources().getIdentifier(name, "id", PKG);
        Dialog dialog = dialog();
        // A view in the showing dialog wins over one with the same id in the activity.
        View view = dialog == null ? null : dialog.findViewById(id);
        return view != null ? view : top().findViewById(id);
    }

    void step(String step) throws Exception {
        // Splits at the first colon into verb and argument, then splits the argument at the first
        // equals sign into name and value. For example, rowclick:lista=2:boton gives name lista
        // and value 2:boton, and back gives an empty argument.
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length() + (step.contains(":") ? 1 : 0));
        String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        switch (verb) {
            case "click": find(name).performClick(); break;
            case "longclick": find(name).performLongClick(); break;
            case "type": ((TextView) find(name)).setText(value); break;
            case "check": ((CompoundButton) find(name)).toggle(); break;
            case "menu": shadowOf(top()).clickMenuItem(top().getResources().getIdentifier(name, "id", PKG)); break;
            case "pick": {
                Spinner spinner = (Spinner) find(name);
                for (int i = 0; i < spinner.getCount(); i++) {
                    // Every item starting with the value is selected in turn, so the last match
                    // stays selected.
                    if (spinner.getItemAtPosition(i).toString().startsWith(value)) spinner.setSelection(i);
                }
                break;
            }
            case "item": {
                AdapterView<?> list = (AdapterView<?>) find(name);
                int n = Integer.parseInt(value);
                // A real row view is built so listeners that read the clicked view get one.
                list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
                break;
            }
            case "longitem": {
                ListView list = (ListView) find(name);
                int n = Integer.parseInt(value);
                // A new long press replaces the items recorded before.
                contextItems.clear();
                contextInfo = new AdapterView.AdapterContextMenuInfo(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
                // The app fills the proxy menu, and its add calls land in contextItems.
                top().onCreateContextMenu((ContextMenu) proxy(ContextMenu.class, -1, null), list, contextInfo);
                for (Object[] item : contextItems) System.out.println("menu contextual: " + item[1]);
                break;
            }
            case "ctx":
                for (Object[] item : contextItems) {
                    // Matches the trimmed title exactly. The proxy item carries the recorded id
                    // and title and returns contextInfo from getMenuInfo.
                    if (item[1].toString().trim().equals(arg.trim())) top().onContextItemSelected((MenuItem) proxy(MenuItem.class, (Integer) item[0], item[1]));
                }
                break;
            case "rowclick": {
                RecyclerView list = (RecyclerView) find(name);
                // Measuring and laying out at 1080 wide and up to 100000 tall binds holders for
                // the rows; a position that is not laid out gives null here.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, 1080, list.getMeasuredHeight());
                String[] parts = value.split(":");
                list.findViewHolderForAdapterPosition(Integer.parseInt(parts[0])).itemView
                        .findViewById(top().getResources().getIdentifier(parts[1], "id", PKG)).performClick();
                break;
            }
            case "dialog":
                // Uses the whole argument as the text, so it may contain = or :.
                if (!clickIn(dialog().getWindow().getDecorView(), arg)) System.out.println("no hay " + arg + " en el diálogo");
                break;
            // Types into the first EditText of the showing dialog.
            case "dialogtype": firstEditText(dialog().getWindow().getDecorView()).setText(arg); break;
            case "back": top().onBackPressed(); break;
            case "js": { // the page calls Android.METHOD(ARG, ...) on WebView's bridge thread; Robolectric's WebView runs no script
                // The limit -1 keeps trailing empty arguments: m|a| gives method m with arguments
                // a and an empty string.
                String[] call = value.split("\\|", -1);
                Object bridge = shadowOf((android.webkit.WebView) find(name)).getJavascriptInterface("Android");
                for (java.lang.reflect.Method method : bridge.getClass().getMethods()) {
                    // Matches by name and argument count only; every matching method is called
                    // with the strings.
                    if (!method.getName().equals(call[0]) || method.getParameterCount() != call.length - 1) continue;
                    Thread thread = new Thread(() -> {
                        try {
                            System.out.println("js: " + method.invoke(bridge, (Object[]) java.util.Arrays.copyOfRange(call, 1, call.length)));
                        } catch (ReflectiveOperationException e) {
                            e.printStackTrace();
                        }
                    });
                    thread.start();
                    // join makes the step wait for the call's result.
                    thread.join();
                }
                break;
            }
            case "share": {
                Intent share = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(PKG)
                        .putExtra(Intent.EXTRA_STREAM, arg.startsWith("content:") ? Uri.parse(arg) : Uri.fromFile(new File(arg)));
                // The first activity of this package that accepts an image share is opened with
                // it.
                ResolveInfo info = top().getPackageManager().queryIntentActivities(share, 0).get(0);
                open(share.setClassName(PKG, info.activityInfo.name));
                break;
            }
            default: throw new IllegalArgumentException("paso desconocido: " + step);
        }
    }

    Object proxy(Class<?> type, int itemId, Object title) {
        // Builds a proxy for ContextMenu or MenuItem whose calls are answered from the arguments
        // and the recorded menu info.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (instance, method, args) -> {
            switch (method.getName()) {
                case "add":
                    // Only the four-argument add carries group, id, order and title; the id and
                    // title are kept.
                    if (args.length == 4) contextItems.add(new Object[]{args[1], args[3]});
                    // Returns a menu item proxy so calls chained on the added item work.
                    return proxy(MenuItem.class, args.length == 4 ? (Integer) args[1] : 0, args[args.length - 1]);
                case "getItemId": return itemId;
                case "getTitle": return title;
                case "getMenuInfo": return contextInfo;
                // Identity-based hashCode and equals let proxies sit in hash collections.
                case "hashCode": return System.identityHashCode(instance);
                case "equals": return instance == args[0];
                case "toString": return String.valueOf(title);
            }
            // Methods returning the proxied type return the proxy itself, keeping builder chains
            // going.
            if (method.getReturnType().isInstance(instance)) return instance;
            if (method.getReturnType() == boolean.class) return false;
            // Other methods answer false, 0 or null.
            return method.getReturnType().isPrimitive() ? 0 : null;
        });
    }

    Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Returns the most recently shown dialog that is still showing, or null when none is.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    boolean clickIn(View view, String text) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                // List items are compared by exact text and clicked with a real row view.
                if (String.valueOf(list.getItemAtPosition(i)).equals(text)) {
                    // The || true reports a match even when no listener handled the click.
                    return list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i)) || true;
                }
            }
        }
        // Any shown TextView, buttons included, matches when its text equals the argument,
        // ignoring case.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view.performClick() || true;
        }
        if (view instanceof ViewGroup) {
            // Depth first: the first match in child order wins and stops the search.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (clickIn(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    TextView firstEditText(View view) {
        // Depth-first search that returns null when the tree has no EditText.
        if (view instanceof android.widget.EditText) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    void print(String step) {
        System.out.println("== " + step + " -> " + top().getClass().getSimpleName() + " ==");
        views(top().getWindow().getDecorView(), "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("  [dialogo]");
            views(dialog.getWindow().getDecorView(), "    ");
        }
        // The latest toast stays until another replaces it, so the same text may appear again
        // after later steps.
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
    }

    void views(View view, String indent) {
        // Hidden views and their children are skipped.
        if (!view.isShown()) return;
        // Views without an id get no name, so plain TextViews without an id are left out.
        String name = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(indent + (name == null ? "items" : name) + "[" + i + "]=" + list.getItemAtPosition(i)
                        + (list.isItemChecked(i) ? " (x)" : ""));
            }
            // A ListView prints its items, with (x) for checked rows, and not its child views.
            return;
        }
        if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            System.out.println(indent + name + "=" + ((Spinner) view).getSelectedItem());
        } else if (view instanceof TextView && name != null) {
            System.out.println(indent + name + "=" + ((TextView) view).getText()
                    + (view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " (si)" : " (no)") : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    void png(View view, File file) throws Exception {
        // At least 1×1, because a bitmap cannot have zero size; a view not yet laid out yields a
        // blank image.
        int width = Math.max(view.getWidth(), 1), height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Real pixels come from the native graphics mode set on the class.
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("imagen: " + file.getPath());
    }
}
