package sa.edu.qu.coc.cocapps.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import sa.edu.qu.coc.cocapps.R;

public class ViewTaskActivity extends AppCompatActivity {

    // Controls variables
    private Toolbar toolbar= null;
    private TextView viewTitle, viewBody;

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
        setContentView(R.layout.activity_view_task);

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

        // Shows the title and the body of the task
        viewTitle.setText(task.getTitle());
        viewBody.setText(task.getBody());

        // Adding the back button support
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // Initializes controls variables with their correspond controls
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        viewTitle= findViewById(R.id.viewTitle);
        viewBody= findViewById(R.id.viewBody);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the user choice of the font size: 0..4 are 14..22 sp
        int size= 14 + 2 * prefs.getInt("fontSize", 0);
        if (size >= 14 && size <= 22) {
            viewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            viewBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    // Inflates the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_task, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Opens the edit task activity for this task
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.editTask) {
            Intent intent= new Intent(this, EditTaskActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Replays to the back button support
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
