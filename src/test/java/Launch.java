import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start, on Robolectric as the Android host: boots the app from its manifest, starts
 * the LAUNCHER activity, follows each activity started, saves a PNG of each screen under
 * target/screens/, and with -Dengine.script=FILE plays FILE (BeanShell) as the engine's scripts
 * call the Java side, once the game activity is up.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private int screens;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("[Launch] started " + activity.getClass().getName());
            screenshot(activity);
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                System.out.println("[Launch] outside the app: " + intent);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        String script = System.getProperty("engine.script");
        if (script != null && !script.isEmpty()) {
            bsh.Interpreter shell = new bsh.Interpreter();
            shell.setClassLoader(Launch.class.getClassLoader());
            for (String line : Files.readAllLines(new File(script).toPath())) {
                if (line.isBlank() || line.trim().startsWith("//")) {
                    continue;
                }
                System.out.println("[engine] " + line.trim());
                System.out.println("[engine] = " + shell.eval(line));
                ShadowLooper.idleMainLooper();
            }
            screenshot(activity);
        }
    }

    private void screenshot(Activity activity) throws Exception {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 720);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[Launch] screen " + file);
    }
}
