/*
 * Smoke tests built on AppTest's helpers. The first signs a user up and stores one post under key
 * "-1". It then starts every screen with one intent that carries both post_id and id, and checks
 * that each screen has a toolbar and finishes when Up is pressed. The second presses the about
 * screen's six buttons in order. It expects even positions to dial a number and odd positions to
 * send mail, each to its own target.
 */
package sa.edu.qu.coc.cocapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import sa.edu.qu.coc.cocapps.about.AboutActivity;
import sa.edu.qu.coc.cocapps.blog.CommentsActivity;
import sa.edu.qu.coc.cocapps.blog.PostActivity;
import sa.edu.qu.coc.cocapps.blog.PostsListActivity;
import sa.edu.qu.coc.cocapps.blog.SinglePostActivity;
import sa.edu.qu.coc.cocapps.login.MainActivity;
import sa.edu.qu.coc.cocapps.tasks.CreateTaskActivity;
import sa.edu.qu.coc.cocapps.tasks.EditTaskActivity;
import sa.edu.qu.coc.cocapps.tasks.TasksListActivity;
import sa.edu.qu.coc.cocapps.tasks.ViewTaskActivity;

public class ScreensTest extends AppTest {

    @Test
    public void everyScreenOpensAndUpGoesBack() {
        signUp("reader@mail.example");
        // Gives the post screens a post to read, so they do not start against an empty key.
        FirebaseDatabase.getInstance().getReference().child("Blog/-1/postTitle").setValue("Exams");
        // One intent serves all screens: post screens read post_id, task screens read id, and
        // screens that read neither ignore both.
        Intent intent = new Intent().putExtra("post_id", "-1").putExtra("id", 1);
        // MainActivity is checked only for its root view, and it is left out of the Up loop below.
        assertNotNull(start(MainActivity.class, intent).findViewById(R.id.root_activity_main));
        for (Class<? extends AppCompatActivity> screen : new Class[] {PostsListActivity.class, PostActivity.class,
                SinglePostActivity.class, CommentsActivity.class, TasksListActivity.class, CreateTaskActivity.class,
                ViewTaskActivity.class, EditTaskActivity.class, AboutActivity.class}) {
            AppCompatActivity activity = start(screen, intent);
            // Lets database and auth callbacks posted during start run before the toolbar is
            // looked up.
            idle();
            assertNotNull(screen.getSimpleName(), activity.findViewById(R.id.toolbar));
            if (screen == EditTaskActivity.class)
                type(activity, R.id.editTitle, "Report"); // with the title cleared, Up stays to let it be fixed
            // Each screen's Up handler must report that it handled the event and leave the
            // activity finishing.
            assertTrue(activity.onSupportNavigateUp());
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void aboutButtonsCallAndMailTheTeam() {
        AboutActivity about = start(AboutActivity.class, new Intent());
        int[] buttons = {R.id.abdulazizNumber, R.id.abdulazizEmail, R.id.ahmadNumber, R.id.ahmadEmail, R.id.ahmadAliNumber, R.id.ahmadAliEmail};
        String[] targets = {"tel:0500000001", "mailto:member1@mail.example", "tel:0500000002", "mailto:member2@mail.example",
                "tel:0500000003", "mailto:member3@mail.example"};
        for (int i = 0; i < buttons.length; i++) {
            about.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(about).getNextStartedActivity();
            // Positions 0, 2 and 4 are number buttons, so position 3, for example, expects
            // ACTION_SENDTO.
            assertEquals(i % 2 == 0 ? Intent.ACTION_DIAL : Intent.ACTION_SENDTO, sent.getAction());
            // Scheme plus scheme-specific part rebuilds the target as a tel: or mailto: string, so
            // it can be compared whole.
            assertEquals(targets[i], sent.getScheme() + ":" + sent.getData().getSchemeSpecificPart());
        }
    }
}
