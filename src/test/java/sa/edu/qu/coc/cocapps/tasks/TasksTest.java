/*
 * Robolectric tests of the task screens: create, view, edit, delete from the list, and backup and
 * restore. Each test drives the screens through views, menu items and the back key, then checks
 * the messages, the next screen and what TasksDataSource holds. store() seeds tasks before a
 * screen starts and stored() reads them back afterwards, each opening and closing its own data
 * source on the application context.
 */
package sa.edu.qu.coc.cocapps.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sa.edu.qu.coc.cocapps.AppTest;
import sa.edu.qu.coc.cocapps.R;
import sa.edu.qu.coc.cocapps.login.MainActivity;

public class TasksTest extends AppTest {

    /**
     * Reads every task in the order getAllTasks gives, as "title/body"; toString then shows, for
     * example, "[Report/Write it]".
     */
    private static List<String> stored() {
        TasksDataSource tDS = new TasksDataSource(RuntimeEnvironment.getApplication());
        tDS.open();
        List<String> tasks = new ArrayList<>();
        for (TasksModel task : tDS.getAllTasks())
            tasks.add(task.getTitle() + "/" + task.getBody());
        tDS.close();
        return tasks;
    }

    /**
     * Each title becomes a task whose body is the title plus " body": store("First", "Second")
     * gives "First/First body" and "Second/Second body".
     */
    private static void store(String... titles) {
        TasksDataSource tDS = new TasksDataSource(RuntimeEnvironment.getApplication());
        tDS.open();
        for (String title : titles)
            tDS.createTask(title, title + " body");
        tDS.close();
    }

    /**
     * A ListView makes its row views only during layout, so without measure and layout getChildAt
     * would find no rows to click.
     */
    private static ListView list(Activity activity) {
        ListView list = activity.findViewById(R.id.tasksListView);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void createdTaskIsListed() {
        TasksListActivity tasks = start(TasksListActivity.class, new Intent());
        tasks.findViewById(R.id.fab).performClick();
        Activity create = next(tasks, CreateTaskActivity.class);
        type(create, R.id.createTitle, "Report");
        type(create, R.id.createBody, "Write it");
        // Saving shows "Saved" and returns to the list, which shows one row, and storage holds
        // exactly the typed title and body.
        shadowOf(create).clickMenuItem(R.id.saveTask);

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(next(create, TasksListActivity.class)).getCount());
        assertEquals("[Report/Write it]", stored().toString());
    }

    @Test
    public void backKeySavesTheTask() {
        Activity create = start(CreateTaskActivity.class, new Intent());
        type(create, R.id.createTitle, "Report");
        // The back key with a title filled in saves the task and leads to MainActivity.
        create.onBackPressed();
        next(create, MainActivity.class);

        // Id 1 names the task saved above by the back key, the only task stored in this test.
        Activity edit = start(EditTaskActivity.class, new Intent().putExtra("id", 1));
        type(edit, R.id.editTitle, "Final report");
        // Back on the edit screen saves as well, shows "Changes saved" and opens the view screen
        // with the new title.
        edit.onBackPressed();
        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Final report", text(next(edit, ViewTaskActivity.class).getWindow().getDecorView(), R.id.viewTitle));
    }

    @Test
    public void titleIsRequiredAndCancelDiscards() {
        Activity create = start(CreateTaskActivity.class, new Intent());
        // Saving with no title shows a snackbar and stores nothing.
        shadowOf(create).clickMenuItem(R.id.saveTask);
        assertEquals("The title cannot be empty", snackbar(create));
        type(create, R.id.createTitle, "Report");
        // Cancel finishes the screen without storing the typed title, so storage stays empty.
        shadowOf(create).clickMenuItem(R.id.cancel);
        assertTrue(create.isFinishing());
        assertEquals("[]", stored().toString());

        store("Report");
        // Id 1 is the task just stored by store("Report").
        Activity edit = start(EditTaskActivity.class, new Intent().putExtra("id", 1));
        type(edit, R.id.editTitle, "");
        shadowOf(edit).clickMenuItem(R.id.saveChanges);
        assertEquals("The title cannot be empty", snackbar(edit));
        // With the title emptied, the back key also refuses to leave the screen, so it cannot
        // bypass the title check.
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        type(edit, R.id.editTitle, "Other");
        // Cancelling an edit shows "Changes were canceled" and leaves the stored title and body as
        // they were.
        shadowOf(edit).clickMenuItem(R.id.cancel);
        assertEquals("Changes were canceled", ShadowToast.getTextOfLatestToast());
        assertEquals("[Report/Report body]", stored().toString());
    }

    @Test
    public void tappedTaskIsShownAndEdited() {
        store("First", "Second");
        TasksListActivity tasks = start(TasksListActivity.class, new Intent());
        ListView list = list(tasks);
        // Row 1 is the second task stored, so the view screen must show "Second" and its body.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity view = next(tasks, ViewTaskActivity.class);
        assertEquals("Second", text(view.getWindow().getDecorView(), R.id.viewTitle));
        assertEquals("Second body", text(view.getWindow().getDecorView(), R.id.viewBody));

        // The edit screen opens filled with the task shown, and saving returns to the view screen
        // with the new body.
        shadowOf(view).clickMenuItem(R.id.editTask);
        Activity edit = next(view, EditTaskActivity.class);
        assertEquals("Second", text(edit.getWindow().getDecorView(), R.id.editTitle));
        type(edit, R.id.editBody, "Changed");
        shadowOf(edit).clickMenuItem(R.id.saveChanges);
        assertEquals("Changed", text(next(edit, ViewTaskActivity.class).getWindow().getDecorView(), R.id.viewBody));
        // Only the edited task changed; the first keeps its seeded body.
        assertEquals("[First/First body, Second/Changed]", stored().toString());
    }

    @Test
    public void longPressDeletesTheTask() {
        store("First", "Second");
        TasksListActivity tasks = start(TasksListActivity.class, new Intent());
        // A long press on row 0 opens a list dialog; its item 0 and then the positive button of
        // the following dialog delete that task.
        list(tasks).getChildAt(0).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The list refreshes to one row, and storage keeps only "Second".
        assertEquals("Deleted", snackbar(tasks));
        assertEquals(1, list(tasks).getCount());
        assertEquals("[Second/Second body]", stored().toString());
    }

    @Test
    public void backupIsRestored() {
        // The backup is written under external storage, so the write permission is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store("Kept");
        TasksListActivity tasks = start(TasksListActivity.class, new Intent());
        shadowOf(tasks).clickMenuItem(R.id.backupTasks);
        assertTrue(snackbar(tasks).startsWith("Backup saved successfully in"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "COC Apps/Backup/Tasks").isFile());

        // A task added after the backup is gone after the restore, so the restore replaces the
        // stored tasks with the backup's rather than adding to them.
        store("Later");
        shadowOf(tasks).clickMenuItem(R.id.restoreTasks);
        assertEquals("Restore successful", snackbar(tasks));
        assertEquals("[Kept/Kept body]", stored().toString());
    }

    @Test
    public void restoreWithoutBackupSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The Backup folder is made without a Tasks file inside it, and mkdirs returning true
        // shows it did not exist before.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "COC Apps/Backup").mkdirs());
        store("Kept");
        TasksListActivity tasks = start(TasksListActivity.class, new Intent());
        shadowOf(tasks).clickMenuItem(R.id.restoreTasks);
        assertTrue(snackbar(tasks).startsWith("There is no backup file in"));
        // With no backup found, the stored task is left in place.
        assertFalse(stored().isEmpty());
    }
}
