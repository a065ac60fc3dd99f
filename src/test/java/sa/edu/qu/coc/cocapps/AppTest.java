/*
 * Base class for the Robolectric tests. Before each test it clears the singletons cached by
 * FirebaseAuth and FirebaseDatabase through reflection, so the next getInstance builds fresh ones.
 * It also offers helpers that start screens, type and read text, press dialog buttons, sign users
 * up and read database values. Most helpers end by draining the main looper, so callbacks posted
 * by listeners, dialogs and Snackbars have run before the helper returns.
 */
package sa.edu.qu.coc.cocapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Each test starts as a fresh process would: nobody signed in, an empty database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshProcess() throws Exception {
        // The static field named "instance" is nulled in both classes. getDeclaredField throws if
        // that field is absent, which makes every test fail in setup.
        for (Class<?> c : new Class<?>[] {FirebaseAuth.class, FirebaseDatabase.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Runs every task already queued on the main looper, so callbacks queued there have run before
     * an assertion checks the result.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen; like Android, one that finishes in onCreate goes no further. */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        // A screen that called finish in onCreate, such as a signed-out screen sent to login, is
        // not started or resumed.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** The screen that activity started last, started with its intent. */
    protected static Activity next(Activity activity, Class<? extends Activity> expected) {
        // getNextStartedActivity also removes the intent from the queue, so each started screen is
        // checked once. If nothing was started the intent is null, and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the Snackbar shown on the activity, or null if none. */
    protected static String snackbar(Activity activity) {
        // Drains the looper first, so that a Snackbar posted by a click is attached to the window
        // before it is searched for.
        idle();
        View text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    protected static void clickDialogButton(int which) {
        // The latest dialog is cast to the support AlertDialog. The which argument is a
        // DialogInterface constant such as BUTTON_POSITIVE.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    protected static void signUp(String email) {
        // Every test user gets the same six-character password. A successful create also signs
        // that user in, which is what the tests that follow rely on.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
    }

    /** The value stored at path in the database, as the app's listeners see it. */
    protected static Object read(String path) {
        // A one-element array lets the anonymous listener hand the value back to this method.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Draining the looper delivers onDataChange. If nothing is stored at the path, or the read
        // is cancelled, null is returned.
        idle();
        return value[0];
    }
}
