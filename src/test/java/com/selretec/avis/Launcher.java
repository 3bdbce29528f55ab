/*
 * Finds the launcher activity through the package manager with ACTION_MAIN and CATEGORY_LAUNCHER
 * and builds it under Robolectric with native graphics. It then lets the main looper run for about
 * a second so background loads can post their results. It prints the visible texts of the window,
 * and of a dialog if one is showing. Finally it lays out the last printed root at 480 by 800 and
 * draws it into a PNG. When a dialog is showing, that root is the dialog's, not the activity's.
 */
package com.selretec.avis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import java.util.List;

/**
 * Starts the app as its host would: launches the manifest's launcher activity, runs the looper
 * until the screen settles, prints what it shows and saves it as target/screen.png.
 * Not part of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // Started first so the launched screen's requests get replies.
        Backend.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first match is used; with no launcher activity declared, get(0) throws and
        // nothing is launched.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // A class name makes the intent explicit, like the one a launcher sends.
        main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), main).setup().get();
        // Twenty rounds of idling plus a 50 ms sleep give background work about 20 × 50 = 1000 ms
        // to post results to the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            // root is replaced here, so the picture below shows the dialog rather than the
            // activity.
            root = dialog.getWindow().getDecorView();
            print(root, "  ");
            // List dialog items are printed from the list's data, which covers rows that print
            // would not reach.
            if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
                ListView list = ((AlertDialog) dialog).getListView();
                for (int i = 0; i < list.getCount(); i++)
                    System.out.println("  item: " + list.getItemAtPosition(i));
            }
        }
        // EXACTLY specs force 480 × 800 whatever size the window had, and layout then uses that
        // measured size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // ARGB_8888 takes 4 bytes per pixel, so 480 × 800 × 4 = 1,536,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: target/screen.png");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped with its whole subtree, and empty texts are not
        // printed; every line gets the same indent, so the output is flat.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + "text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
