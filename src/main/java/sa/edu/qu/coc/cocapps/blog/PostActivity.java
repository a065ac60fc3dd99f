/*
 * Lets a signed-in user write a blog post with a title, a description and one picked image. The
 * image button opens a content picker; the result, matched by GALLERY_REQUEST, is stored in imgUri
 * and previewed on the button. post() checks that all three inputs are set, uploads the image to
 * Firebase Storage, then writes the download URL, the texts and the user's email as a new child of
 * Blog. Users who are not signed in are sent to the login screen; the theme and colors follow
 * appColor, and the text sizes follow fontSize.
 */
package sa.edu.qu.coc.cocapps.blog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.UUID;

import sa.edu.qu.coc.cocapps.R;
import sa.edu.qu.coc.cocapps.login.MainActivity;

public class PostActivity extends AppCompatActivity implements View.OnClickListener {
  private Activity activity;
  private SharedPreferences prefs;

  private ImageButton imgBtn;
  private Button submitBtn;
  /**
   * Request code that lets onActivityResult tell that a result comes from the image picker.
   */
  private static final int GALLERY_REQUEST = 1;
  /**
   * Null until the user picks an image; post() refuses to run while it is null.
   */
  private Uri imgUri = null;

  private EditText postTitle;
  private EditText postDesc;
  private TextView youSignedAs;

  private StorageReference storageReference;

  private FirebaseAuth firebaseAuth;
  private FirebaseUser firebaseUser;

  private DatabaseReference databaseReference;
  /**
   * Points at Users/<uid> of the signed-in user; post() reads it once before writing.
   */
  private DatabaseReference usersDatabaseReference;

  private Toolbar toolbar = null;

  private ProgressDialog progressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
    prefs = activity.getSharedPreferences("preferences", MODE_PRIVATE);

    // appColor 0 to 3 picks the theme; it must be set before setContentView inflates the layout.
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
    setContentView(R.layout.activity_post);

    firebaseAuth = FirebaseAuth.getInstance();
    firebaseUser = firebaseAuth.getCurrentUser();
    // Calling finish() in onCreate makes the system skip onStart, so onStart never touches the
    // views left null here.
    if(firebaseUser == null) { // the user is not signed in
      Intent intent = new Intent(PostActivity.this, MainActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent); // open the login screen
      finish();
    } else {
      storageReference = FirebaseStorage.getInstance().getReference();

      databaseReference = FirebaseDatabase.getInstance().getReference().child("Blog");
      usersDatabaseReference = FirebaseDatabase.getInstance().getReference().child("Users").child(firebaseUser.getUid());

      initViews();

      this.setSupportActionBar(toolbar);

      // Tints the toolbar and the submit button for gray, blue and magenta; for 0 both keep their
      // layout colors.
      switch (prefs.getInt("appColor", 0)) {
        case 0: {
          activity.setTheme(R.style.AppTheme);
          break;
        }
        case 1: {
          toolbar.setBackgroundColor(Color.GRAY);
          submitBtn.setBackgroundColor(Color.GRAY);
          break;
        }
        case 2: {
          toolbar.setBackgroundColor(Color.BLUE);
          submitBtn.setBackgroundColor(Color.BLUE);
          break;
        }
        case 3: {
          toolbar.setBackgroundColor(Color.MAGENTA);
          submitBtn.setBackgroundColor(Color.MAGENTA);
          break;
        }
      }

      // Shows the you_signed_as text, a space, then the user's email.
      youSignedAs.setText(getString(R.string.you_signed_as) + " " + firebaseUser.getEmail());

      // Made once and reused by every post() call, which sets its message each time.
      progressDialog = new ProgressDialog(this);

      imgBtn.setOnClickListener(this);
      submitBtn.setOnClickListener(this);

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }

  private void initViews() {
    toolbar = findViewById(R.id.toolbar);
    imgBtn = findViewById(R.id.imgBtn);
    postTitle = findViewById(R.id.postTitle);
    postDesc = findViewById(R.id.postDesc);
    youSignedAs = findViewById(R.id.youSignedAs);
    submitBtn = findViewById(R.id.submitBtn);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // onStart runs each time the screen becomes visible, so a fontSize changed on another screen
    // applies on return. fontSize n from 0 to 4 gives 14 + 2n sp (e.g. 1 gives 16 sp); other
    // values keep the current sizes.
    switch (prefs.getInt("fontSize", 0)) {
      case 0: {
        postTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        postDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        youSignedAs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        break;
      }
      case 1: {
        postTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        postDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        youSignedAs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        break;
      }
      case 2: {
        postTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        postDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        youSignedAs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        break;
      }
      case 3: {
        postTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        postDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        youSignedAs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        break;
      }
      case 4: {
        postTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        postDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        youSignedAs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        break;
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.imgBtn: {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        startActivityForResult(intent, GALLERY_REQUEST);
        break;
      }
      case R.id.submitBtn: {
        post();
        break;
      }
      default: {
        break;
      }
    }
  }

  private void post() {
    // All three inputs are required: an empty title, an empty description or no picked image only
    // shows a Snackbar. For example, a title and an image with no description are refused.
    if(!postTitle.getText().toString().isEmpty() && !postDesc.getText().toString().isEmpty() && imgUri != null) {
      progressDialog.setMessage(getString(R.string.posting));
      progressDialog.show();

      // The storage path is BlogImages/<random id>-<last segment of the picked URI>, so images
      // with the same name don't overwrite each other.
      StorageReference filepath = storageReference.child("BlogImages").child(UUID.randomUUID() + "-" + imgUri.getLastPathSegment());

      // The upload runs first, and nothing is written to the database unless it succeeds.
      filepath.putFile(imgUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
        @Override
        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
          // The URL of the uploaded file is kept as postImage in the new post.
          final Uri downloadUrl = taskSnapshot.getDownloadUrl();

          usersDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
              // push() makes a child of Blog with a unique, time-ordered key; its four fields are
              // set by separate writes.
              DatabaseReference newPost = databaseReference.push();

              newPost.child("postImage").setValue(downloadUrl.toString());
              newPost.child("postTitle").setValue(postTitle.getText().toString());
              newPost.child("postDesc").setValue(postDesc.getText().toString());
              // Only the last write's completion is observed. On success it opens the post list
              // and shows a toast, else it shows why it failed.
              newPost.child("postEmail").setValue(firebaseUser.getEmail()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                  if(task.isSuccessful()) {
                    // The list is started without finishing this activity, so back returns here.
                    Intent intent = new Intent(PostActivity.this, PostsListActivity.class);
                    startActivity(intent);
                    Toast.makeText(PostActivity.this, getString(R.string.posted), Toast.LENGTH_SHORT).show();
                  } else {
                    Snackbar.make(findViewById(R.id.root_activity_post), task.getException().getMessage(), Snackbar.LENGTH_LONG).show();
                  }
                }
              });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
              Snackbar.make(findViewById(R.id.root_activity_post), databaseError.getMessage(), Snackbar.LENGTH_LONG).show();
            }
          });
          // Runs as soon as the read is registered, so the dialog closes before the database
          // writes finish.
          progressDialog.dismiss();
        }
      }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
          // The upload failed, e.g. the network was lost: nothing is written.
          progressDialog.dismiss();
          Snackbar.make(findViewById(R.id.root_activity_post), e.getMessage(), Snackbar.LENGTH_LONG).show();
        }
      });
    } else {
      Snackbar.make(findViewById(R.id.root_activity_post), getString(R.string.you_must_fill_all_fields), Snackbar.LENGTH_LONG).show();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled pick gives a result other than RESULT_OK and keeps the earlier image, if there
    // is one.
    if(requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {
      // getData holds the URI of the picked content, and setImageURI shows it as a preview on the
      // button.
      imgUri = data.getData();
      imgBtn.setImageURI(imgUri);
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Makes the up arrow act like back; true marks the event as handled.
    onBackPressed();
    return true;
  }
}
