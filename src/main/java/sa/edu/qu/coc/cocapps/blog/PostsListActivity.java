package sa.edu.qu.coc.cocapps.blog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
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
 * Lists every post under the "Blog" node and lets the user toggle a like on each one. Likes are
 * stored under "Likes/<postKey>/<uid>".
 */
public class PostsListActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;

    private RecyclerView postsRecyclerView;
    private Toolbar toolbar = null;
    private FloatingActionButton fab;

    private FirebaseAuth firebaseAuth;
    private FirebaseUser firebaseUser;

    private DatabaseReference databaseReference;

    private DatabaseReference likesDatabaseReference;

    private FirebaseRecyclerAdapter recyclerAdapter;

    private boolean postLikeStatus = false;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = this;

        prefs = getSharedPreferences("preferences", MODE_PRIVATE); //MODE_PRIVATE: the file can only be accessed by the calling application

        // The theme must be chosen before setContentView, because only views inflated afterwards
        // pick it up. A stored value outside 0..3 keeps the theme declared for the activity.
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

        setContentView(R.layout.activity_posts_list);

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();

        //The firebaseUser will be null only when the user is not logged in => redirect to the MainActivity
        if (firebaseUser == null){

            Intent mainIntent = new Intent(PostsListActivity.this, MainActivity.class);

            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //clear all the parent activities

            startActivity(mainIntent);

            finish(); //close(destroy) the current activity

            return;
        }

        // keepSynced keeps a local copy of the node up to date, so the list can also be shown from
        // the local copy when offline.
        databaseReference = FirebaseDatabase.getInstance().getReference().child("Blog");
        databaseReference.keepSynced(true);

        likesDatabaseReference = FirebaseDatabase.getInstance().getReference().child("Likes");
        likesDatabaseReference.keepSynced(true);

        initViews();

        // initViews must run first: until then toolbar is still null.
        setSupportActionBar(toolbar);

        // This runs after initViews because the toolbar colour can only be set once the toolbar
        // has been found. Values 1..3 match the themes chosen above.
        switch (prefs.getInt("appColor", 0)){ //0 is a default value if the key was not found

            case 0: //AppTheme style
                activity.setTheme(R.style.AppTheme);
                break;
            case 1: //GrayTheme style
                toolbar.setBackgroundColor(Color.GRAY);
                break;
            case 2: //BlueTheme style
                toolbar.setBackgroundColor(Color.BLUE);
                break;
            case 3: //MagentaTheme style
                toolbar.setBackgroundColor(Color.MAGENTA);
        }

        postsRecyclerView.setHasFixedSize(true);//the RecyclerView size does not depend on the adapter content

        postsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        fab.setOnClickListener(this);

        // getSupportActionBar only returns the toolbar after setSupportActionBar has run.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * A method to initialize view components
     */
    private void initViews(){

        toolbar = findViewById(R.id.toolbar);
        postsRecyclerView = findViewById(R.id.postsRecyclerView);
        fab = findViewById(R.id.fab);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.fab){

            Intent intentPostActivity = new Intent(this, PostActivity.class);

            startActivity(intentPostActivity);
        }

    }

    @Override
    protected void onStart() { //is called after your activity is ready to run

        super.onStart();

        // The adapter is built in onStart, so each start replaces the list's adapter with a fresh
        // one bound to "Blog". onStop lets go of it.
        recyclerAdapter = new FirebaseRecyclerAdapter<Post, PostsViewHolder>(

                Post.class,
                R.layout.content_posts_list,
                PostsViewHolder.class,
                databaseReference

        ) {

            @Override
            protected void populateViewHolder(final PostsViewHolder viewHolder, Post model, int position) {

                // The key of this post under "Blog". The same key indexes its likes under "Likes"
                // and is passed on as "post_id".
                final String postKey = getRef(position).getKey();

                viewHolder.setPostImage(PostsListActivity.this.getApplicationContext(), model.getPostImage());
                viewHolder.setPostTitle(model.getPostTitle());
                viewHolder.setPostDesc(model.getPostDesc());
                viewHolder.setPostEmail(model.getPostEmail());

                viewHolder.view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent singlePostIntent = new Intent(PostsListActivity.this, SinglePostActivity.class);

                        singlePostIntent.putExtra("post_id", postKey);

                        startActivity(singlePostIntent);//start SinglePostActivity activity
                    }
                });

                viewHolder.postImgLikeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The listener below reads "Likes" once. The flag lets it toggle only once
                        // per click and is cleared after that write. The flag is a single field
                        // shared by all rows.
                        postLikeStatus = true;

                        likesDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if (postLikeStatus) {

                                    // A child named by the user's uid under Likes/<postKey> means
                                    // this user has already liked the post.
                                    if (dataSnapshot.child(postKey).hasChild(firebaseAuth.getCurrentUser().getUid())) { //returns true if a child can be traversed starting from this snapshot and ending at path.

                                        //already liked by this user, remove like
                                        likesDatabaseReference.child(postKey).child(firebaseAuth.getCurrentUser().getUid()).removeValue(); //remove the like of this user for the postKey post

                                        postLikeStatus = false;

                                    } else { //not liked yet by this user, add like

                                        likesDatabaseReference.child(postKey).child(firebaseAuth.getCurrentUser().getUid()).setValue("Liked"); //link postKey with the like of this user

                                        postLikeStatus = false;
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    }
                });

                // This attaches a lasting listener, so the icon follows every change to "Likes",
                // including this user's own toggles. It replaces the one of the post the row
                // showed before.
                viewHolder.setPostLike(postKey);

            }

            @Override
            public void onViewRecycled(PostsViewHolder holder) {

                holder.removePostLike();
            }
        };

        postsRecyclerView.setAdapter(recyclerAdapter);

    }

    @Override
    protected void onStop() {

        super.onStop();

        recyclerAdapter.cleanup(); //stop following "Blog"; onStart makes a new adapter

        postsRecyclerView.setAdapter(null); //recycles the rows, which removes their like listeners
    }

    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();

        return true;
    }

    /**
     * FirebaseRecyclerAdapter builds holders from this class through the constructor that takes
     * the item View.
     */
    protected static class PostsViewHolder extends RecyclerView.ViewHolder {

        private View view;

        private ImageButton postImgLikeBtn;

        private DatabaseReference databaseReferenceLikes;
        private FirebaseAuth firebaseAuth;

        private ValueEventListener likesListener; //the listener of the post this row shows

        public PostsViewHolder(View itemView) {

            super(itemView);

            view = itemView;

            postImgLikeBtn = view.findViewById(R.id.postImgLikeBtn);

            firebaseAuth = FirebaseAuth.getInstance();

            databaseReferenceLikes = FirebaseDatabase.getInstance().getReference().child("Likes");
            databaseReferenceLikes.keepSynced(true);

        }

        /**
         * The cache is tried first and the network only on a miss, so an image already shown once
         * can appear without a connection.
         */
        private void setPostImage(final Context context, final String postImage) {

            final ImageView postImg = view.findViewById(R.id.postImg);

            Picasso.with(context) //Picasso is used to load and display images downloaded from the Internet or from mobile devices.
                    .load(postImage)
                    .networkPolicy(NetworkPolicy.OFFLINE) //must be offline. If the result is found in the cache, the image will appear. Otherwise, the result will be downloaded form the Internet.
                    .into(postImg, new Callback() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                            Picasso.with(context)
                                    .load(postImage)
                                    .into(postImg); //result is not in the cache, download it form the Internet
                        }

                    });

        }

        private void setPostTitle(String postTitle) {

            TextView postTitleTv = view.findViewById(R.id.postTitle);

            postTitleTv.setText(postTitle);
        }

        private void setPostDesc(String postDesc) {

            TextView postDescTv = view.findViewById(R.id.postDesc);

            postDescTv.setText(postDesc);

        }

        private void setPostEmail(String postEmail) {

            TextView postEmailTv = view.findViewById(R.id.postEmail);

            postEmailTv.setText(postEmail);

        }

        /**
         * The listener watches the whole "Likes" node, so any like on any post re-checks this row.
         * The icon is red only while Likes/<postKey>/<uid> exists for the current user.
         */
        private void setPostLike(final String postKey){ //method called to set the corresponding like image for the user after opening or updating the app

            removePostLike();

            likesListener = databaseReferenceLikes.addValueEventListener(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.child(postKey).hasChild(firebaseAuth.getCurrentUser().getUid())) {

                        postImgLikeBtn.setImageResource(R.mipmap.like_red);
                    }
                    else {

                        postImgLikeBtn.setImageResource(R.mipmap.like_black);

                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }

            });

        }

        /**
         * Stops following the likes of the post this row showed, if any.
         */
        private void removePostLike() {

            if (likesListener != null) {

                databaseReferenceLikes.removeEventListener(likesListener);

                likesListener = null;
            }
        }


    }

}
