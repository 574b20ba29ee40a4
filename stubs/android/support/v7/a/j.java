package android.support.v7.a;

import android.app.Activity;

/**
 * Stand-in for the support library's base activity under its minified name, which no registry
 * serves. The app uses none of its features, so it is a plain Activity.
 */
public class j extends Activity {
}
