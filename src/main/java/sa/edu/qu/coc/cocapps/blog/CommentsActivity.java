/*
 * Lists the comments of one blog post and lets the signed-in user add one. onCreate sends users
 * who are not signed in to the login screen; otherwise it takes the post id from the starting
 * intent and binds a live FirebaseRecyclerAdapter to Comments/<post id>. The floating button opens
 * a dialog around one reused EditText, and sendComment pushes the text and the user's email under
 * the same path, so the list shows the new comment by itself. onDestroy stops the adapter's
 * listener.
 */
package sa.edu.qu.coc.cocapps.blog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import sa.edu.qu.coc.cocapps.R;
import sa.edu.qu.coc.cocapps.login.MainActivity;

public class CommentsActivity extends AppCompatActivity implements View.OnClickListener {
  private Activity activity;
  private SharedPreferences prefs;
  private FloatingActionButton fab;

  private EditText postComment;

  private FirebaseAuth firebaseAuth;
  private FirebaseUser firebaseUser;
  /**
   * Set by sendComment and read later inside its database callback.
   */
  private Comment comment;

  private DatabaseReference commentsDatabaseReference;

  private InputMethodManager inputMethodManager;

  private ProgressDialog progressDialog;

  private Toolbar toolbar = null;

  /**
   * Id of the post whose comments are shown; null until onCreate reads it from the intent.
   */
  private String postKey = null;

  private RecyclerView commentsRecyclerView;
  private FirebaseRecyclerAdapter<Comment, CommentHolder> commentsFirebaseRecyclerAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
    prefs = activity.getSharedPreferences("preferences", MODE_PRIVATE);

    // appColor 0 to 3 picks the theme; setTheme must run before setContentView so the layout is
    // inflated with it.
    switch (prefs.getInt("appColor", 0)) {
      case 0: {
        activity.setTheme(R.style.AppTheme);
        break;
      }
      case 1: {
        activity.setTheme(R.style.GrayTheme);
        break;
      }
      case 2: {
        activity.setTheme(R.style.BlueTheme);
        break;
      }
      case 3: {
        activity.setTheme(R.style.MagentaTheme);
        break;
      }
    }
    setContentView(R.layout.activity_comments);

    firebaseAuth = FirebaseAuth.getInstance();
    firebaseUser = firebaseAuth.getCurrentUser();
    // When finish() is called in onCreate, the system goes straight to onDestroy and skips onStart
    // and onResume, so the views left null here are never used.
    if(firebaseUser == null) { // the user is not signed in
      Intent intent = new Intent(CommentsActivity.this, MainActivity.class);
      // With CLEAR_TOP, if the login screen is already in the task, the activities above it are
      // removed instead of a second copy being stacked.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent); // open the login screen
      finish();
    } else {
      // The starting intent must carry a "post_id" extra; if it has no extras, getExtras() returns
      // null and this line throws.
      postKey = getIntent().getExtras().getString("post_id");

      commentsDatabaseReference = FirebaseDatabase.getInstance().getReference().child("Comments");
      // keepSynced keeps a local copy of the Comments node current even while no listener is
      // attached, so the list can fill from cache.
      commentsDatabaseReference.keepSynced(true);

      // Both calls need postKey and the reference set above, and the toolbar must be found before
      // setSupportActionBar.
      initViews();
      initCommentsSection();

      this.setSupportActionBar(toolbar);

      // Tints the toolbar for gray, blue and magenta; for 0 the toolbar keeps its layout color.
      switch (prefs.getInt("appColor", 0)) {
        case 0: {
          activity.setTheme(R.style.AppTheme);
          break;
        }
        case 1: {
          toolbar.setBackgroundColor(Color.GRAY);
          break;
        }
        case 2: {
          toolbar.setBackgroundColor(Color.BLUE);
          break;
        }
        case 3: {
          toolbar.setBackgroundColor(Color.MAGENTA);
          break;
        }
      }

      fab.setOnClickListener(this);

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }

  private void initViews() {
    toolbar = findViewById(R.id.toolbar);
    fab = findViewById(R.id.fab);
  }

  /**
   * Builds the list and the comment field; it runs once, from onCreate.
   */
  private void initCommentsSection() {
    commentsRecyclerView = findViewById(R.id.commentsRecyclerView);
    // setHasFixedSize says that changes in the rows don't alter the RecyclerView's own size, so it
    // can skip a full relayout on each change.
    commentsRecyclerView.setHasFixedSize(true);
    commentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

    // The adapter listens to Comments/<postKey>, maps each child to a Comment, and binds it into
    // row_comment. New comments appear without a reload, until onDestroy stops it.
    commentsFirebaseRecyclerAdapter
        = new FirebaseRecyclerAdapter<Comment, CommentHolder>(
          Comment.class,
          R.layout.row_comment,
          CommentHolder.class,
          commentsDatabaseReference.child(postKey)) {
      @Override
      protected void populateViewHolder(CommentHolder viewHolder, Comment model, int position) {
        viewHolder.comment.setText(model.getComment());
        viewHolder.email.setText(model.getEmail());

        switch (prefs.getInt("fontSize", 0)) {
          case 0: {
            viewHolder.comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            viewHolder.email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            break;
          }
          case 1: {
            viewHolder.comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            viewHolder.email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            break;
          }
          case 2: {
            viewHolder.comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            viewHolder.email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            break;
          }
          case 3: {
            viewHolder.comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            viewHolder.email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            break;
          }
          case 4: {
            viewHolder.comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            viewHolder.email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            break;
          }
        }
      }
    };
    commentsRecyclerView.setAdapter(commentsFirebaseRecyclerAdapter);

    // One EditText is made here and handed to every dialog the button opens, so it lives on
    // between dialogs.
    postComment = new EditText(this);
    postComment.setHint(getString(R.string.write_your_comment));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fab: {
        if(postComment.getParent() != null) { // a dialog shown before still holds the EditText: detach it so the new dialog can take it
          ((ViewGroup)postComment.getParent()).removeView(postComment);
        }
        // Clears the text left over from the last dialog.
        postComment.setText("");

        new AlertDialog.Builder(CommentsActivity.this)
                .setTitle(getString(R.string.what_are_you_thinking_about))
                .setIcon(R.mipmap.write_comment)
                .setView(postComment)
                .setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Sends only if the text is neither empty nor exactly one space; e.g. "hi" is
                    // sent, while "" only shows the Snackbar.
                    if(postComment.getText() != null && !postComment.getText().toString().equals("") && !postComment.getText().toString().equals(" ") && !postComment.getText().toString().isEmpty()) {
                      sendComment();
                    } else {
                      Snackbar.make(findViewById(R.id.root_activity_comments), getString(R.string.the_comment_cannot_be_empty), Snackbar.LENGTH_LONG).show();
                    }
                  }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Cancel just closes the dialog; the text is cleared the next time the button
                    // is tapped.
                    return;
                  }
                })
                .show();
        // Focuses the field and forces the keyboard open so the user can type at once; after that,
        // the activity window's own soft input mode is set to always hidden.
        postComment.requestFocus();
        inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        break;
      }
    }
  }

  /**
   * Shows a progress dialog, then pushes the comment under Comments/<postKey>. The write runs
   * inside a one-time read of the whole Comments node; if that read is cancelled, the dialog
   * closes and the error shows in a Snackbar.
   */
  private void sendComment() {
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(R.string.commenting));
    progressDialog.show();

    // firebaseUser is non-null here, because the button's listener is only set after the sign-in
    // check passes.
    comment = new Comment(postComment.getText().toString(), firebaseUser.getEmail());

    commentsDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        // push() creates a child with a unique, time-ordered key, so comments never overwrite each
        // other; the three setValue calls below are separate writes to its children.
        DatabaseReference newComment = commentsDatabaseReference.child(postKey).push();
        newComment.child("comment").setValue(comment.getComment());
        newComment.child("email").setValue(comment.getEmail());
        // Only the last write's completion is observed. The progress dialog is dismissed either
        // way; the toast shows on success, else a Snackbar says why it failed.
        newComment.child("postKey").setValue(postKey).addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public void onComplete(@NonNull Task<Void> task) {
            progressDialog.dismiss();
            if(task.isSuccessful()) {
              Toast.makeText(CommentsActivity.this, getString(R.string.posted), Toast.LENGTH_SHORT).show();
            } else {
              Snackbar.make(findViewById(R.id.root_activity_comments), task.getException().getMessage(), Snackbar.LENGTH_LONG).show();
            }
          }
        });
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
        progressDialog.dismiss();
        Snackbar.make(findViewById(R.id.root_activity_comments), databaseError.getMessage(), Snackbar.LENGTH_LONG).show();
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Null when onCreate went back to the login screen.
    if(commentsFirebaseRecyclerAdapter != null) {
      // cleanup removes the adapter's database listener so it stops updating the destroyed screen.
      commentsFirebaseRecyclerAdapter.cleanup();
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Makes the up arrow act like back; true marks the event as handled.
    onBackPressed();
    return true;
  }

  /**
   * The adapter creates holders itself from CommentHolder.class, so the class is static (it needs
   * no outer activity) and keeps this constructor that takes one View; populateViewHolder reads
   * both fields.
   */
  protected static class CommentHolder extends RecyclerView.ViewHolder {
    private TextView comment;
    private TextView email;

    public CommentHolder(View itemView) {
      super(itemView);

      comment = itemView.findViewById(R.id.commentTextView);
      email = itemView.findViewById(R.id.email);
    }
  }
}
