/*
 * Each activity is built from the intent its predecessor started, drawn to a PNG, and then handed
 * to next(), which drains that activity's started intents. Along the way next() taps the positive
 * button of any showing alert dialog and grants each permission request, until an explicit intent
 * or nothing is left. startServices() then drains the services the app started, creating each one
 * once. If a script is given, it runs one line at a time, with the main looper idled and services
 * started after every line. The screens counter numbers the PNG files in the order taken. The
 * services map keeps each service controller across calls.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start, on Robolectric as the Android host: boots the app from its manifest, starts
 * the LAUNCHER activity, follows each activity started (the player agreeing to a dialog and
 * allowing permissions on the way), saves a PNG of each screen under
 * target/screens/, and with -Dengine.script=FILE plays FILE (BeanShell) as the engine's scripts
 * call the Java side, once the game activity is up.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Pre-incremented in screenshot, so the first file is numbered 01 and later ones follow in
     * order.
     */
    private int screens;
    /**
     * Keyed by service class name, so a service started again reuses its controller and only gets
     * another startCommand.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager resolves this from the manifest; it is null when the app has no
        // launcher activity, and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // setup() takes the activity through create, start, resume and visible; the intent is
            // passed on so getIntent() returns the one that started it.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("[Launch] started " + activity.getClass().getName());
            screenshot(activity);
            // The chain ends when next() finds no started activity and no dialog to agree to;
            // activity is then left on the last screen reached.
            intent = next(activity);
        }
        // Services the launch sequence started are created before any script line runs.
        startServices(app);
        String script = System.getProperty("engine.script");
        // With the property unset or empty, the run ends after the launch sequence.
        if (script != null && !script.isEmpty()) {
            bsh.Interpreter shell = new bsh.Interpreter();
            // Lets the script name the app's classes as this test's class loader sees them.
            shell.setClassLoader(Launch.class.getClassLoader());
            for (String line : Files.readAllLines(new File(script).toPath())) {
                // Each remaining line is evaluated on its own, so a statement split over several
                // lines is evaluated in pieces.
                if (line.isBlank() || line.trim().startsWith("//")) {
                    continue;
                }
                System.out.println("[engine] " + line.trim());
                System.out.println("[engine] = " + shell.eval(line));
                // Runs the main-thread work the line posted, then creates any services it started,
                // before the next line is read.
                ShadowLooper.idleMainLooper();
                startServices(app);
            }
            screenshot(activity);
        }
    }

    /**
     * The next activity of the app that activity starts, once the player has agreed to a dialog it
     * shows and allowed the permissions it asks for.
     */
    private Intent next(Activity activity) {
        // Each pass consumes one started intent or one dialog tap, because agreeing or granting
        // can make the activity start something new.
        while (true) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // getLatestDialog still returns a dialog after it is dismissed, so the isShowing
                // check keeps an old dialog from being tapped again.
                if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
                    return null;
                }
                Button agree = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                System.out.println("[Launch] player taps " + agree.getText());
                agree.performClick();
                // Idling runs the click listener's posted work, and any activity it starts is
                // picked up on the next pass.
                ShadowLooper.idleMainLooper();
            } else if (intent.getComponent() != null) {
                return intent;
            } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                System.out.println("[Launch] player allows " + Arrays.toString(request.requestedPermissions));
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                // The permissions are granted before the callback so that checks made inside it
                // agree. A fresh int array is all zeros, the value of PERMISSION_GRANTED, so every
                // permission is reported as allowed.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            } else {
                // Any other implicit intent, such as one opening another app, is logged and
                // dropped, and the loop goes on.
                System.out.println("[Launch] outside the app: " + intent);
            }
        }
    }

    /**
     * As Android does, creates each service of the app's manifest that the app has started, once,
     * hands binds of its component the binder it gives, and starts it.
     */
    private void startServices(Application app) throws Exception {
        // Consumes the shadow's queue of started services, one intent per iteration, until it is
        // empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Skips implicit intents and ones the manifest does not declare, so Class.forName only
            // ever sees the app's own services.
            if (intent.getComponent() == null || app.getPackageManager().resolveService(intent, 0) == null) {
                System.out.println("[Launch] not a service of the app's manifest: " + intent);
                continue;
            }
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                // create() runs onCreate just once per service class.
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                // onBind is called once, and its binder is registered for an intent carrying only
                // the component, so the app's later binds to that component receive it.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(intent.getComponent()),
                        intent.getComponent(), services.get(name).get().onBind(intent));
            }
            // Runs on every start, with the latest intent so onStartCommand sees its extras; the
            // flags are always 0 and the startId is always 1.
            services.get(name).withIntent(intent).startCommand(0, 1);
            System.out.println("[Launch] service started " + name);
        }
    }

    private void screenshot(Activity activity) throws Exception {
        // Idles first so that pending layout passes and dialog shows have happened before drawing.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is drawn from its own window, because it is not part of the activity's
        // decor view.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        // A root that was never laid out has width 0, and createBitmap refuses a zero size. The
        // root is therefore forced to exactly 1280 by 720, a landscape screen. Only the width is
        // checked.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 720);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third screen, of CODMainActivity, becomes
        // target/screens/03-CODMainActivity.png, relative to the working directory.
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[Launch] screen " + file);
    }
}
