package sa.edu.qu.coc.cocapps.blog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import sa.edu.qu.coc.cocapps.R;
import sa.edu.qu.coc.cocapps.login.MainActivity;

/**
 * Shows one post from "Blog", chosen by the "post_id" extra. The post's author can delete it from
 * here, and the menu opens its comments.
 */
public class SinglePostActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;

    private ImageView singlePostImg;
    private TextView singlePostTitle, singlePostDesc, singlePostEmail;

    private Button deleteBtn;

    private Toolbar toolbar = null;

    private String postKey = null;

    private FirebaseAuth firebaseAuth;
    private FirebaseUser firebaseUser;

    private DatabaseReference databaseReference;
    private ValueEventListener postListener;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = this;

        prefs = getSharedPreferences("preferences", MODE_PRIVATE); //MODE_PRIVATE: the file can only be accessed by the calling application

        // The theme must be set before setContentView for the inflated views to use it. A value
        // outside 0..3 keeps the theme declared for the activity.
        switch (prefs.getInt("appColor", 0)){ //0 is a default value if the key was not found

            case 0:
                activity.setTheme(R.style.AppTheme);
                break;
            case 1:
                activity.setTheme(R.style.GrayTheme);
                break;
            case 2:
                activity.setTheme(R.style.BlueTheme);
                break;
            case 3:
                activity.setTheme(R.style.MagentaTheme);
        }

        setContentView(R.layout.activity_single_post);

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();

        //The firebaseUser will be null only when the user is not logged in => redirect to the MainActivity
        if (firebaseUser == null){

            Intent mainIntent = new Intent(SinglePostActivity.this, MainActivity.class);

            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //clear all the parent activities

            startActivity(mainIntent);

            finish(); //close(destroy) the current activity

            return;
        }

        // This expects the starting intent to carry the "post_id" extra, as sent by
        // PostsListActivity with the post's key under "Blog".
        postKey = getIntent().getExtras().getString("post_id");

        databaseReference = FirebaseDatabase.getInstance().getReference().child("Blog");
        databaseReference.keepSynced(true);

        initViews();

        setSupportActionBar(toolbar);

        // Runs after initViews so that the toolbar and delete button exist. Both get the colour
        // that matches the chosen theme.
        switch (prefs.getInt("appColor", 0)){ //0 is a default value if the key was not found

            case 0: //AppTheme style
                activity.setTheme(R.style.AppTheme);
                break;
            case 1: //GrayTheme style
                toolbar.setBackgroundColor(Color.GRAY);
                deleteBtn.setBackgroundColor(Color.GRAY);
                break;
            case 2: //BlueTheme style
                toolbar.setBackgroundColor(Color.BLUE);
                deleteBtn.setBackgroundColor(Color.BLUE);
                break;
            case 3: //MagentaTheme style
                toolbar.setBackgroundColor(Color.MAGENTA);
                deleteBtn.setBackgroundColor(Color.MAGENTA);
        }

        // The listener stays attached until onDestroy, so the screen refreshes whenever this post
        // changes. Once the post is removed, every field read below is null.
        postListener = databaseReference.child(postKey).addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                final String postImage = (String) dataSnapshot.child("postImage").getValue();
                final String postTitle = (String) dataSnapshot.child("postTitle").getValue();
                String postDesc = (String) dataSnapshot.child("postDesc").getValue();
                String postEmail = (String) dataSnapshot.child("postEmail").getValue();

                Picasso.with(SinglePostActivity.this)
                        .load(postImage)
                        .networkPolicy(NetworkPolicy.OFFLINE) //must be offline. If the result is found in the cache, the image will appear. Otherwise, the result will be downloaded form the Internet.
                        .into(singlePostImg, new Callback() {

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                                Picasso.with(SinglePostActivity.this)
                                        .load(postImage)
                                        .into(singlePostImg); //result is not in the cache, download it form the Internet
                            }

                        });

                singlePostTitle.setText(postTitle);
                singlePostDesc.setText(postDesc);
                singlePostEmail.setText(postEmail);

                // Authorship is decided by comparing the signed-in user's email with the post's
                // stored "postEmail". Only then is the delete button made visible.
                if (firebaseUser.getEmail().equals(postEmail)){ //current user

                    deleteBtn.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                Toast.makeText(SinglePostActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }

        });

        deleteBtn.setOnClickListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * A method to initialize view components
     */
    private void initViews(){

        toolbar = findViewById(R.id.toolbar);

        singlePostImg = findViewById(R.id.singlePostImg);
        singlePostTitle = findViewById(R.id.singlePostTitle);
        singlePostDesc = findViewById(R.id.singlePostDesc);
        singlePostEmail = findViewById(R.id.singlePostEmail);

        deleteBtn = findViewById(R.id.deleteBtn);

    }

    /**
     * The post is only removed after the user confirms it in the dialog. "No" just closes the
     * dialog.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.deleteBtn){

            new AlertDialog.Builder(SinglePostActivity.this)

                    .setTitle(R.string.confirm_the_deletion)
                    .setMessage(R.string.confirm_the_deletion_msg_post)
                    .setIcon(R.mipmap.warning)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Only Blog/<postKey> is removed here. Entries under "Likes" for this
                            // key are left untouched.
                            databaseReference.child(postKey).removeValue();

                            Intent postsListIntent = new Intent(SinglePostActivity.this, PostsListActivity.class);
                            // CLEAR_TOP brings back the list activity already in the back stack
                            // and closes the activities above it, including this one.
                            postsListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(postsListIntent);

                            Toast.makeText(SinglePostActivity.this, R.string.post_deleted, Toast.LENGTH_SHORT).show();
                        }

                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                        }

                    }).show();

        }

    }

    @Override
    protected void onStart() { //is called after your activity is ready to run

        super.onStart();

        //"preferences" is the xml file name that actually stores the stuff.
        switch (prefs.getInt("fontSize", 0)){ //0 is a default value if the key was not found

            case 0:
                singlePostTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); //int unit, float size
                singlePostDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); //int unit, float size
                singlePostEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); //int unit, float size
                break;
            case 1:
                singlePostTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); //int unit, float size
                singlePostDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); //int unit, float size
                singlePostEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); //int unit, float size
                break;
            case 2:
                singlePostTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18); //int unit, float size
                singlePostDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18); //int unit, float size
                singlePostEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18); //int unit, float size
                break;
            case 3:
                singlePostTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20); //int unit, float size
                singlePostDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20); //int unit, float size
                singlePostEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20); //int unit, float size
                break;
            case 4:
                singlePostTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22); //int unit, float size
                singlePostDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22); //int unit, float size
                singlePostEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22); //int unit, float size
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_single_post, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the comments item is handled here. Everything else goes to the default handling.
        if (item.getItemId() != R.id.openCommentsSection){

            return super.onOptionsItemSelected(item);
        }

        Intent commentsIntent = new Intent(this, CommentsActivity.class);
        commentsIntent.putExtra("post_id", postKey); //send the postKey attribute to CommentsActivity
        startActivity(commentsIntent);

        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (postListener != null){ //null when onCreate went back to the login screen

            databaseReference.child(postKey).removeEventListener(postListener);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Up acts like Back, so the user returns to whichever screen opened this one.
        onBackPressed();

        return true;
    }

}
