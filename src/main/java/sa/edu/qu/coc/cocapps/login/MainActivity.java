/*
 * Launcher screen that signs a user in or creates an account, opens the blog, tasks and about
 * screens, and lets the user pick an app colour and a font size. onCreate applies the stored
 * theme, inflates the layout, tints the toolbar and sends all five buttons to onClick. onStart
 * sizes the two input fields. The sign-in and create-account buttons share signIn, whose Firebase
 * task later either opens the blog or shows the failure. Both menu settings go through choose,
 * which stores the picked index and recreates the activity, so onCreate and onStart run again and
 * apply it.
 */
package sa.edu.qu.coc.cocapps.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import sa.edu.qu.coc.cocapps.R;
import sa.edu.qu.coc.cocapps.about.AboutActivity;
import sa.edu.qu.coc.cocapps.blog.PostsListActivity;
import sa.edu.qu.coc.cocapps.tasks.TasksListActivity;

/**
 * The launcher: signs the user in or creates an account, opens the blog, the tasks and the about
 * screen, and lets the user choose the app colour and the font size that every screen reads.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    // Controls variables
    private Toolbar toolbar= null;
    /**
     * Read by signIn on each click and resized in onStart; both are bound in onCreate, so they are
     * null before it runs.
     */
    private EditText email, password;

    // Other variables
    private Activity activity;
    /**
     * The "preferences" file holds two keys, appColor and fontSize. onCreate and onStart read
     * them, and choose writes them.
     */
    private SharedPreferences prefs;
    /**
     * Taken once in onCreate and used for both the sign-in call and the create-account call.
     */
    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity= this;
        // Setting theme
        prefs= getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The theme has to be set before setContentView so that the inflated views take its
        // attributes. A stored value outside 0..3 matches no case and keeps the theme the activity
        // already has.
        switch (prefs.getInt("appColor", 0)){
            case 0: activity.setTheme(R.style.AppTheme); break;
            case 1: activity.setTheme(R.style.GrayTheme); break;
            case 2: activity.setTheme(R.style.BlueTheme); break;
            case 3: activity.setTheme(R.style.MagentaTheme); break;
        }
        setContentView(R.layout.activity_main);

        // Initializes views variables
        toolbar = findViewById(R.id.toolbar);
        email= findViewById(R.id.email);
        password= findViewById(R.id.password);

        // Sets the toolbar as the action bar
        setSupportActionBar(toolbar);
        // Sets the color of the toolbar
        switch (prefs.getInt("appColor", 0)){
            case 0: activity.setTheme(R.style.AppTheme); break;
            // Indexes 1 to 3 paint the toolbar in code with the plain platform colour. Index 2,
            // for example, gives Color.BLUE to match BlueTheme.
            case 1: toolbar.setBackgroundColor(Color.GRAY); break;
            case 2: toolbar.setBackgroundColor(Color.BLUE); break;
            case 3: toolbar.setBackgroundColor(Color.MAGENTA); break;
        }

        // Must be set before any click can reach signIn, which is why it comes before the
        // listeners are attached.
        firebaseAuth= FirebaseAuth.getInstance();

        // Every button is routed to this activity's onClick, which tells them apart by view id.
        findViewById(R.id.signInBtn).setOnClickListener(this);
        findViewById(R.id.createAccountBtn).setOnClickListener(this);
        findViewById(R.id.blogBtn).setOnClickListener(this);
        findViewById(R.id.tasksBtn).setOnClickListener(this);
        findViewById(R.id.aboutBtn).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the user choice of the font size: 0..4 are 14..22 sp
        int size= 14 + 2 * prefs.getInt("fontSize", 0);
        // Stored indexes 0..4 give 14, 16, 18, 20 and 22 sp, so index 2 gives 18 sp. A value such
        // as 5 gives 24, which fails the check, so the fields keep the size the layout gives them.
        if (size >= 14 && size <= 22) {
            email.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            password.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.signInBtn:
            case R.id.createAccountBtn:
                // Both buttons reach this call. The flag is true only for the create-account
                // button, so the same validation and completion handling serve both.
                signIn(v.getId() == R.id.createAccountBtn);
                break;
            case R.id.blogBtn:
                startActivity(new Intent(this, PostsListActivity.class));
                break;
            case R.id.tasksBtn:
                startActivity(new Intent(this, TasksListActivity.class));
                break;
            case R.id.aboutBtn:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    // Signs in, or creates the account first; on success goes to the blog
    private void signIn(boolean newAccount) {
        String mail= email.getText().toString();
        String pass= password.getText().toString();
        // If either field is blank, no Firebase call is made. The Snackbar is anchored to the root
        // view of this layout.
        if (mail.isEmpty() || pass.isEmpty()) {
            Snackbar.make(findViewById(R.id.root_activity_main), R.string.you_must_fill_all_fields, Snackbar.LENGTH_LONG).show();
            return;
        }
        // createUserWithEmailAndPassword also signs the new user in, so both branches end with a
        // signed-in user when they succeed.
        Task<AuthResult> task= newAccount ? firebaseAuth.createUserWithEmailAndPassword(mail, pass)
                : firebaseAuth.signInWithEmailAndPassword(mail, pass);
        // The listener runs later, once the request completes, so signIn returns before the
        // outcome is known.
        task.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // On success a toast confirms the sign-in and the blog list opens, with this
                // activity left on the back stack.
                if (task.isSuccessful()) {
                    Toast.makeText(MainActivity.this, R.string.signed_in, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(MainActivity.this, PostsListActivity.class));
                } else // Shows why it failed, e.g. a wrong password
                    Snackbar.make(findViewById(R.id.root_activity_main), task.getException().getMessage(), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    // Inflates the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning the superclass result keeps the default menu handling while the inflated items
        // stay in place.
        return super.onCreateOptionsMenu(menu);
    }

    // Sets what the action should do when user chooses one
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.appColor: choose("appColor", R.string.app_color, R.array.app_colors); return true;
            case R.id.fontSize: choose("fontSize", R.string.font_size, R.array.font_sizes); return true;
        }
        // Items other than the two settings, such as the home button, fall through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    // Saves the chosen item's index under the key; the screen is rebuilt to show it
    private void choose(final String key, int title, int items) {
        // The pre-checked row is the stored index, or 0 when nothing is stored, so the dialog
        // opens on the current setting.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(items, prefs.getInt(key, 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply writes the value into the in-memory preferences at once and to
                        // disk in the background. That is why the recreated activity already sees
                        // the new value.
                        prefs.edit().putInt(key, which).apply();
                        dialog.dismiss();
                        // Recreating the activity reruns onCreate and onStart, which is how a new
                        // colour or font size takes effect without reopening the screen.
                        recreate();
                    }
                }).show();
    }

}
