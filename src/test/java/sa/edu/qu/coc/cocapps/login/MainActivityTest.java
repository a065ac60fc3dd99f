/*
 * Robolectric tests of the sign-in screen, MainActivity, driven through its views and options
 * menu. login() opens a fresh screen for each attempt, while an account made in one call is still
 * found by later calls in the same test. Each test checks the toast or snackbar text and the
 * screen started next. The last test checks that a colour and font size picked here are stored
 * under "preferences" and used by CreateTaskActivity.
 */
package sa.edu.qu.coc.cocapps.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sa.edu.qu.coc.cocapps.AppTest;
import sa.edu.qu.coc.cocapps.R;
import sa.edu.qu.coc.cocapps.about.AboutActivity;
import sa.edu.qu.coc.cocapps.blog.PostsListActivity;
import sa.edu.qu.coc.cocapps.tasks.CreateTaskActivity;
import sa.edu.qu.coc.cocapps.tasks.TasksListActivity;

public class MainActivityTest extends AppTest {

    /**
     * Types both fields on a new MainActivity and clicks the given button, then calls idle() so
     * work posted by the click, such as the finished sign-in task's listeners, has run before the
     * caller checks anything.
     */
    private MainActivity login(String email, String password, int button) {
        MainActivity activity = start(MainActivity.class, new Intent());
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        activity.findViewById(button).performClick();
        idle();
        return activity;
    }

    @Test
    public void createAccountThenSignInOpensTheBlog() {
        // Creating an account also signs in: the test expects the "Signed in" toast and
        // PostsListActivity as the next screen.
        next(login("reader@mail.example", "secret1", R.id.createAccountBtn), PostsListActivity.class);
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());

        // The same e-mail and password on a new screen find the account made above, so no snackbar
        // error appears.
        MainActivity again = login("reader@mail.example", "secret1", R.id.signInBtn);
        assertNull(snackbar(again));
        next(again, PostsListActivity.class);
    }

    @Test
    public void failedSignInSaysWhy() {
        // Either empty field gives the same message, from either button.
        assertEquals("You must fill all fields", snackbar(login("", "secret1", R.id.signInBtn)));
        assertEquals("You must fill all fields", snackbar(login("reader@mail.example", "", R.id.createAccountBtn)));
        // The snackbar carries the sign-in failure text, so only a part of it is matched.
        assertTrue(snackbar(login("nobody@mail.example", "secret1", R.id.signInBtn)).contains("no user record"));

        next(login("reader@mail.example", "secret1", R.id.createAccountBtn), PostsListActivity.class);
        MainActivity wrong = login("reader@mail.example", "other", R.id.signInBtn);
        assertTrue(snackbar(wrong).contains("password is invalid"));
        // A failed sign-in starts no screen at all.
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertTrue(snackbar(login("reader@mail.example", "secret1", R.id.createAccountBtn)).contains("already in use"));
    }

    @Test
    public void buttonsOpenTheThreeParts() {
        // One screen serves all three clicks, each checked against the screen it should start.
        MainActivity activity = start(MainActivity.class, new Intent());
        activity.findViewById(R.id.blogBtn).performClick();
        next(activity, PostsListActivity.class);
        activity.findViewById(R.id.tasksBtn).performClick();
        next(activity, TasksListActivity.class);
        activity.findViewById(R.id.aboutBtn).performClick();
        next(activity, AboutActivity.class);
    }

    /**
     * Opens a menu item's list dialog and picks one row; position is passed both as the row index
     * and as its id, with no row view.
     */
    private void choose(int menuItem, int position) {
        MainActivity activity = start(MainActivity.class, new Intent());
        shadowOf(activity).clickMenuItem(menuItem);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    @Test
    public void chosenColourAndFontSizeReachOtherScreens() {
        choose(R.id.appColor, 2);
        choose(R.id.fontSize, 3);
        // The preference holds the picked row index, 2, not a colour value.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("appColor", 0));

        CreateTaskActivity screen = start(CreateTaskActivity.class, new Intent());
        // As asserted here, colour row 2 gives a blue toolbar.
        assertEquals(Color.BLUE, ((ColorDrawable) screen.findViewById(R.id.toolbar).getBackground()).getColor());
        // Font row 3 is expected to give 20sp, turned into pixels with this screen's display
        // metrics; the comparison allows 0.01 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, screen.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) screen.findViewById(R.id.createTitle)).getTextSize(), 0.01);
    }
}
