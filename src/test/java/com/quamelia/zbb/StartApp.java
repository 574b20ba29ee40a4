/*
 * Finds the launcher activity through the package manager, takes it through Robolectric's create,
 * start and resume, and prints its view tree from the content root down.
 */
package com.quamelia.zbb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity, and prints what its
 * first screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity in this package that matches MAIN and LAUNCHER; get(0) throws
        // when none is declared.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs the full start-up sequence, so the printed views are those of a visible
        // screen.
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        System.out.println("Started " + info.activityInfo.name);
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Ids print as their resource entry name, and views without one print no id.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level indents by two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
