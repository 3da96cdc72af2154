// The start: runs one program of this app under Robolectric with the replacement server running.
//   mvn -B -q test -Dtest=StartApp -Dprogram=sms     (the older home, com.caltador.sms)
//   mvn -B -q test -Dtest=StartApp -Dprogram=app     (the current app, com.caltador.latestnewsms)
// It launches the program's MAIN/LAUNCHER activity from the manifest, lets the main looper and the
// background tasks run, writes the screen to target/start-<program>.png (a dialog over it to
// target/start-<program>-dialog.png), prints the texts on them and names the activity it started next.
// Not named *Test, so the test suite leaves it out.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String program = System.getProperty("program", "sms");
        String pkg = program.equals("sms") ? "com.caltador.sms" : program.equals("app") ? "com.caltador.latestnewsms" : null;
        if (pkg == null) throw new IllegalArgumentException("-Dprogram=sms or -Dprogram=app, not " + program);
        ReplacementServer.ensureStarted();
        System.out.println("replacement server at " + System.getProperty(ReplacementServer.PROPERTY));

        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        String launcher = null;
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.startsWith(pkg + ".")) launcher = info.activityInfo.name;
        }
        if (launcher == null) throw new IllegalStateException("no MAIN/LAUNCHER activity of " + pkg + " in the manifest");
        System.out.println("launching " + launcher);

        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class),
                main.setClassName(context, launcher)).setup().get();
        settle();

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        draw(screen, "target/start-" + program + ".png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("a dialog shows:");
            printTexts(dialog.getWindow().getDecorView());
            draw(dialog.getWindow().getDecorView(), "target/start-" + program + "-dialog.png");
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("it started " + next.getComponent().getClassName());
    }

    private static void draw(View screen, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(path);
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + png.getAbsolutePath());
    }

    /** Runs the main looper while background tasks finish and post their results. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
