/*
 * Runs the blog screens end to end against the Firebase database and auth that AppTest resets. The
 * tests cover posts listed with title, description, author and a loaded image, and a like that
 * toggles for each user. New posts need a title, a description and an image, and a failed upload
 * must write nothing. The delete button shows only for the author, comments are stored under the
 * post's key, and a destroyed or stopped screen no longer follows the database until it is started
 * again. Signed-out users are sent to MainActivity. Helpers write posts directly, fake the image
 * picker by answering its request with a file Uri, and lay out a RecyclerView by hand so its first
 * row exists.
 */
package sa.edu.qu.coc.cocapps.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import sa.edu.qu.coc.cocapps.AppTest;
import sa.edu.qu.coc.cocapps.R;
import sa.edu.qu.coc.cocapps.login.MainActivity;

/** Native graphics: the picked image is decoded as on a device (the legacy decoder can't on SDK 35). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlogTest extends AppTest {

    /**
     * The user most tests sign up. Passing it to post as the author makes the signed-in user that
     * post's author.
     */
    private static final String READER = "reader@mail.example";

    /** A picked image; every one is named photo.png, each in a folder of its own. */
    private static Uri image() throws Exception {
        // A new temporary folder per call means two picked images share the name photo.png but
        // have different paths.
        File file = new File(Files.createTempDirectory("picked").toFile(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 blank ARGB bitmap written as PNG is enough for the app to decode and
            // upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Writes a post as the post screen does, and returns its key. */
    private static String post(String email) throws Exception {
        // push creates a fresh child key under Blog, so each call adds a post instead of
        // overwriting one.
        DatabaseReference post = FirebaseDatabase.getInstance().getReference().child("Blog").push();
        // The image is stored as the string form of a file Uri, the form the list loads and the
        // new-post test checks on disk.
        post.child("postImage").setValue(image().toString());
        post.child("postTitle").setValue("Exams");
        post.child("postDesc").setValue("Next week");
        post.child("postEmail").setValue(email);
        return post.getKey();
    }

    private static View row(Activity activity, int list) {
        // Drains the looper first so the adapter has received the posts or comments before layout.
        idle();
        RecyclerView recycler = activity.findViewById(list);
        // The RecyclerView is measured and laid out at 480 by 2000 so it creates child views.
        // getChildAt(0) is the first row, or null if the list is empty.
        recycler.measure(480, 2000);
        recycler.layout(0, 0, 480, 2000);
        return recycler.getChildAt(0);
    }

    private static SinglePostActivity open(String key) {
        // Starts the single post screen for the given key and lets its database reads arrive.
        SinglePostActivity activity = start(SinglePostActivity.class, new Intent().putExtra("post_id", key));
        idle();
        return activity;
    }

    @Test
    public void listShowsEachPostWithItsAuthor() throws Exception {
        signUp(READER);
        post("author@mail.example");
        View row = row(start(PostsListActivity.class, new Intent()), R.id.postsRecyclerView);
        assertEquals("Exams", text(row, R.id.postTitle));
        assertEquals("Next week", text(row, R.id.postDesc));
        assertEquals("author@mail.example", text(row, R.id.postEmail));

        ImageView image = row.findViewById(R.id.postImg);
        // The loop tries at most 50 times. Each time it sleeps 100 ms of real time and then
        // advances the main looper by 250 ms, about 5 s in all, before the assertion below fails.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) { // Picasso loads on its own threads
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertNotNull(image.getDrawable());
    }

    @Test
    public void likeTogglesForTheUser() throws Exception {
        signUp(READER);
        String key = post("author@mail.example");
        // The uid belongs to the user just signed up, and the like is stored under it.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        ImageButton like = row(start(PostsListActivity.class, new Intent()), R.id.postsRecyclerView).findViewById(R.id.postImgLikeBtn);

        // The first click stores "Liked" at Likes/key/uid and switches the button to the red icon.
        like.performClick();
        idle();
        assertEquals("Liked", read("Likes/" + key + "/" + uid));
        // getCreatedFromResId names the resource the drawable came from, which shows which icon is
        // showing.
        assertEquals(R.mipmap.like_red, shadowOf(like.getDrawable()).getCreatedFromResId());

        // A second click by the same user removes the entry, so the read returns null and the icon
        // turns black again.
        like.performClick();
        idle();
        assertNull(read("Likes/" + key + "/" + uid));
        assertEquals(R.mipmap.like_black, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    private static void pick(PostActivity activity, Uri image) {
        // The image button starts an activity for a result. The test answers that request with
        // RESULT_OK and the Uri, as a gallery would.
        activity.findViewById(R.id.imgBtn).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void newPostIsUploadedAndListed() throws Exception {
        signUp(READER);
        PostActivity activity = start(PostActivity.class, new Intent());
        type(activity, R.id.postTitle, "Exams");
        type(activity, R.id.postDesc, "Next week");
        pick(activity, image());
        // Submits once title, description and image are all set. The idle lets the upload and
        // write complete.
        activity.findViewById(R.id.submitBtn).performClick();
        idle();

        // Asserts that the blog list was started next, then opens it.
        next(activity, PostsListActivity.class);
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());
        // Blog reads as a map from post key to post. With one post, its first value is the post
        // just made.
        Map<?, ?> post = (Map<?, ?>) ((Map<?, ?>) read("Blog")).values().iterator().next();
        assertEquals("Exams", post.get("postTitle"));
        assertEquals("Next week", post.get("postDesc"));
        assertEquals(READER, post.get("postEmail"));
        // The stored postImage must be a file Uri that points at a real file.
        assertTrue(new File(Uri.parse((String) post.get("postImage")).getPath()).isFile());

        // A second image of the same name is kept apart; a later change to the user's node posts nothing
        pick(activity, image());
        activity.findViewById(R.id.submitBtn).performClick();
        idle();
        // Writing under the user's own node must not trigger another post, so Blog still holds
        // exactly two posts afterwards.
        FirebaseDatabase.getInstance().getReference().child("Users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/seen").setValue(true);
        idle();
        Map<?, ?> blog = (Map<?, ?>) read("Blog");
        assertEquals(2, blog.size());
        // Both images are named photo.png, yet each post keeps its own postImage.
        assertEquals(2, blog.values().stream().map(p -> ((Map<?, ?>) p).get("postImage")).distinct().count());
    }

    @Test
    public void postNeedsTitleDescriptionAndImage() throws Exception {
        signUp(READER);
        PostActivity activity = start(PostActivity.class, new Intent());
        // With nothing filled in, the submit is refused with the Snackbar.
        activity.findViewById(R.id.submitBtn).performClick();
        assertEquals("You must fill all fields", snackbar(activity));
        type(activity, R.id.postTitle, "Exams");
        type(activity, R.id.postDesc, "Next week");
        // Title and description without an image are refused in the same way.
        activity.findViewById(R.id.submitBtn).performClick();
        assertEquals("You must fill all fields", snackbar(activity));

        Uri gone = image(); // the upload fails: the dialog goes and the reason shows
        // Deleting the file before it is picked makes the upload fail.
        assertTrue(new File(gone.getPath()).delete());
        pick(activity, gone);
        activity.findViewById(R.id.submitBtn).performClick();
        // The failure message shown in the Snackbar names the missing file.
        assertTrue(snackbar(activity).contains("photo.png"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed upload leaves Blog with no posts at all.
        assertNull(read("Blog"));
    }

    @Test
    public void authorDeletesThePost() throws Exception {
        signUp(READER);
        String key = post(READER);
        SinglePostActivity activity = open(key);
        assertEquals("Exams", text(activity.getWindow().getDecorView(), R.id.singlePostTitle));
        assertEquals(READER, text(activity.getWindow().getDecorView(), R.id.singlePostEmail));

        // The delete button opens a confirmation. Only the positive button removes the post.
        activity.findViewById(R.id.deleteBtn).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(read("Blog/" + key));
        assertEquals("Post deleted", ShadowToast.getTextOfLatestToast());
        // After the deletion the screen opens the blog list.
        next(activity, PostsListActivity.class);
    }

    @Test
    public void onlyTheAuthorSeesDelete() throws Exception {
        signUp(READER);
        // A post by another author keeps the delete button GONE for the signed-in reader.
        assertEquals(View.GONE, open(post("author@mail.example")).findViewById(R.id.deleteBtn).getVisibility());
    }

    @Test
    public void commentsAreListedAndAdded() throws Exception {
        signUp(READER);
        String key = post("author@mail.example");
        SinglePostActivity single = open(key);
        // The menu item opens the comments screen. next asserts that it was started and then
        // starts it.
        shadowOf(single).clickMenuItem(R.id.openCommentsSection);
        CommentsActivity comments = (CommentsActivity) next(single, CommentsActivity.class);

        comments.findViewById(R.id.fab).performClick();
        // Confirming the dialog with an empty box stores nothing and shows a Snackbar.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The comment cannot be empty", snackbar(comments));

        comments.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCurrentFocus()).setText("Good luck");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());
        // The single comment under Comments/key carries the commenter's email and the post's key.
        Map<?, ?> comment = (Map<?, ?>) ((Map<?, ?>) read("Comments/" + key)).values().iterator().next();
        assertEquals(READER, comment.get("email"));
        assertEquals(key, comment.get("postKey"));
        // The new comment appears in the first row of the comments list.
        assertEquals("Good luck", text(row(comments, R.id.commentsRecyclerView), R.id.commentTextView));
    }

    @Test
    public void leftScreensStopFollowingTheDatabase() throws Exception {
        signUp(READER);
        String key = post(READER);
        Intent intent = new Intent().putExtra("post_id", key);
        // setup runs create, start, post-create and resume, so all three screens begin following
        // the database.
        ActivityController<SinglePostActivity> single = Robolectric.buildActivity(SinglePostActivity.class, intent).setup();
        ActivityController<CommentsActivity> comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup();
        ActivityController<PostsListActivity> list = Robolectric.buildActivity(PostsListActivity.class, intent).setup();
        idle();
        RecyclerView.Adapter<?> commentRows = ((RecyclerView) comments.get().findViewById(R.id.commentsRecyclerView)).getAdapter();
        RecyclerView.Adapter<?> postRows = ((RecyclerView) list.get().findViewById(R.id.postsRecyclerView)).getAdapter();
        // The single-post and comments screens are destroyed, while the list is only paused and
        // stopped.
        single.pause().stop().destroy();
        comments.pause().stop().destroy();
        list.pause().stop();

        // These three writes happen after the screens have been left.
        FirebaseDatabase.getInstance().getReference().child("Blog/" + key + "/postTitle").setValue("Changed");
        FirebaseDatabase.getInstance().getReference().child("Comments/" + key).push().child("comment").setValue("Hi");
        post(READER);
        idle();
        // The title keeps its old value and the comments adapter stays empty, which shows their
        // listeners were removed.
        assertEquals("Exams", text(single.get().getWindow().getDecorView(), R.id.singlePostTitle));
        assertEquals(0, commentRows.getItemCount());
        // The stopped list still holds only the first post, because the post written after it
        // stopped is not shown.
        assertEquals(1, postRows.getItemCount());

        // Starting the list again makes it follow the posts again, so it picks up the second post.
        list.start(); // back on the list, it follows the posts again
        idle();
        assertEquals(2, ((RecyclerView) list.get().findViewById(R.id.postsRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void signedOutScreensGoToLogin() {
        // A post key is supplied so the screens that read one get a value. No user is signed in
        // here.
        Intent post = new Intent().putExtra("post_id", "-1");
        for (Class<? extends Activity> screen : new Class[] {PostsListActivity.class, PostActivity.class, SinglePostActivity.class, CommentsActivity.class}) {
            Activity activity = start(screen, post);
            // With no signed-in user, each screen finishes in onCreate, so start stops there.
            assertTrue(activity.isFinishing());
            // Asserts that the next started screen is MainActivity and opens it.
            next(activity, MainActivity.class);
        }
    }
}
