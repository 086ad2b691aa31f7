/*
 * Drives the app as a user would see it, with no assertions. The loop builds each started activity
 * in turn, with the intent it was started by, until a screen starts nothing. For each screen it
 * prints the visible views, the latest toast and any showing dialog. No result is passed back to
 * the activity that started the next one.
 */
package com.cybevio.eboopdf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): the host's part. It launches the manifest's launcher activity,
 * handing it the PDF named by -Dpdf, builds each activity that the app starts, and prints what
 * each screen shows. With -Dpng=FILE (and -Drobolectric.graphicsMode=NATIVE) it saves the last
 * screen as a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        // The PDF view decodes in an AsyncTask: run it at once, so that idling the looper finishes the load.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The package manager resolves the launcher activity declared in the manifest, so the
        // start screen is not named here.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cybevio.eboopdf");
        String pdf = System.getProperty("pdf", "");
        if (!pdf.isEmpty()) {
            // An absolute file: uri with ACTION_VIEW is the form ShelfActivity accepts as a
            // handed-in PDF. Without -Dpdf the plain launch intent is used.
            intent.setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(pdf).getAbsoluteFile()), "application/pdf");
        }
        // setup runs create, start and resume, so onCreate has already stored and opened a
        // handed-in PDF by the time this returns.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        while (true) {
            PdfFixtures.idle();
            print(activity);
            // Each call takes the next queued start, including starts made by
            // startActivityForResult. null ends the loop and leaves the last screen in activity.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) break;
            activity = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        }
        String png = System.getProperty("png", "");
        if (!png.isEmpty()) {
            View root = activity.getWindow().getDecorView();
            // The decor view's laid-out width and height set the picture size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + png);
        }
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        // The latest toast is not cleared between screens, so a toast from one screen is printed
        // again under the next.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
    }

    /**
     * Prints a view tree depth first. A view that is not VISIBLE is skipped together with all its
     * children.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view.getContentDescription() != null) text += " [" + view.getContentDescription() + "]";
        // Only views with an id or text get a line and push their children one step deeper. Other
        // views pass their indent on unchanged, so a bare layout around a TextView adds no level.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
