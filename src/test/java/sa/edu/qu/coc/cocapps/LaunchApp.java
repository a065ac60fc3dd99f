/*
 * Finds the activity that the package manager names as the launcher, takes it through the full
 * setup lifecycle, and prints its class name, its title and every visible text view in the window.
 * The printer walks the view tree depth first. An invisible view is skipped along with its whole
 * subtree. For each text view it prints the text, or the hint in parentheses when the text is
 * empty.
 */
package sa.edu.qu.coc.cocapps;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would, under Robolectric, and prints what its first screen shows.
 * Not part of the test run: README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("sa.edu.qu.coc.cocapps");
        // asSubclass throws ClassCastException if the launch target is not an Activity, so a
        // misconfigured launcher fails here.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        System.out.println("Screen: " + screen.getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            // A text view with neither text nor hint prints nothing, but a ViewGroup is still
            // walked below this check.
            if (text.getText().length() > 0 || text.getHint() != null)
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
