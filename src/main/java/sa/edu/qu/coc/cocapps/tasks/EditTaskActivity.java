package sa.edu.qu.coc.cocapps.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import sa.edu.qu.coc.cocapps.R;

public class EditTaskActivity extends AppCompatActivity {

    // Controls variables
    private Toolbar toolbar= null;
    private EditText editTitle, editBody;

    // Other variables
    private Activity activity;
    private SharedPreferences prefs;
    private TasksDataSource tDS;
    private TasksModel task;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity= this;
        // Setting theme
        prefs= getSharedPreferences("preferences", Context.MODE_PRIVATE);
        switch (prefs.getInt("appColor", 0)){
            case 0: activity.setTheme(R.style.AppTheme); break;
            case 1: activity.setTheme(R.style.GrayTheme); break;
            case 2: activity.setTheme(R.style.BlueTheme); break;
            case 3: activity.setTheme(R.style.MagentaTheme); break;
        }
        setContentView(R.layout.activity_edit_task);

        // Initializes views variables
        id= getIntent().getIntExtra("id", 0);
        initViews();

        // Sets the toolbar as the action bar
        setSupportActionBar(toolbar);
        // Sets the color of the toolbar
        switch (prefs.getInt("appColor", 0)){
            case 0: activity.setTheme(R.style.AppTheme); break;
            case 1: toolbar.setBackgroundColor(Color.GRAY); break;
            case 2: toolbar.setBackgroundColor(Color.BLUE); break;
            case 3: toolbar.setBackgroundColor(Color.MAGENTA); break;
        }

        // Retrieving the task correspond to the ID
        tDS= new TasksDataSource(this);
        tDS.open();
        task= tDS.getTask(id);
        tDS.close();

        // Sets the title and the body of the task
        editTitle.setText(task.getTitle());
        editBody.setText(task.getBody());

        // Adding the back button support
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // Initializes controls variables with their correspond controls
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        editTitle= findViewById(R.id.editTitle);
        editBody= findViewById(R.id.editBody);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the user choice of the font size
        switch (prefs.getInt("fontSize", 0)) {
            case 0:
                editTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                editBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case 1:
                editTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                editBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case 2:
                editTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                editBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case 3:
                editTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                editBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
            case 4:
                editTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                editBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                break;
        }
    }

    // Inflates the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_task, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Sets what the action should do when user chooses one
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.saveChanges: // Saves the changes of this task
                if(!editTitle.getText().toString().isEmpty()){ // Checks that the title is not empty
                    tDS.open();
                    tDS.updateTask(id, editTitle.getText().toString(), editBody.getText().toString()); // Saves the changes of this task
                    tDS.close();
                    Toast.makeText(this, R.string.changes_saved, Toast.LENGTH_SHORT).show();

                    // Goes back to the view task activity
                    Intent intent = new Intent(this, ViewTaskActivity.class);
                    intent.putExtra("id", task.getId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else // Shows a warning message "the title cannot be empty"
                    Snackbar.make(findViewById(R.id.root_activity_edit_task), R.string.the_title_cannot_be_empty, Snackbar.LENGTH_LONG).show();
                return true;
            case R.id.cancel: // Cancels editing that task
                Toast.makeText(this, R.string.changes_was_canceled, Toast.LENGTH_SHORT).show(); // Shows a message "changes was canceled"
                finish(); // Quits the activity
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // If user pressed back button from his device and the title is not empty, will save changes, shows a message "changes saved" and goes back to the view task activity.
    @Override
    public void onBackPressed() {
        if(!editTitle.getText().toString().isEmpty()){ // Checks that the title is not empty
            tDS.open();
            tDS.updateTask(id, editTitle.getText().toString(), editBody.getText().toString()); // Saves changes of that task
            tDS.close();
            Toast.makeText(this, R.string.changes_saved, Toast.LENGTH_SHORT).show(); // Shows a message "changes saved"

            // Goes back to the view task activity
            Intent intent= new Intent(this, ViewTaskActivity.class);
            intent.putExtra("id", task.getId());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            super.onBackPressed();
        }else // Shows a warning message "the title cannot be empty" and stays, so the user can fix it
            Snackbar.make(findViewById(R.id.root_activity_edit_task), R.string.the_title_cannot_be_empty, Snackbar.LENGTH_LONG).show();
    }

    // Replays to the back button support
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
