package sa.edu.qu.coc.cocapps.tasks;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

import net.alhazmy13.gota.Gota;
import net.alhazmy13.gota.GotaResponse;

import sa.edu.qu.coc.cocapps.R;

public class TasksListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, Gota.OnRequestPermissionsBack {

    // Controls variables
    private Toolbar toolbar= null;
    private FloatingActionButton fab;
    private ListView tasksListView;
    private ArrayAdapter<String> adapter;

    // Other variables
    private Activity activity;
    private SharedPreferences prefs;
    private TasksDataSource tDS;
    private List<TasksModel> tasksList;
    private String tasks[];
    private int x;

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
        setContentView(R.layout.activity_tasks_list);

        // Initializes views variables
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

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a new task
                Intent intent= new Intent(TasksListActivity.this, CreateTaskActivity.class); // Goes to the add new Activity
                startActivity(intent);
            }
        });

        // Retrieving the tasks
        tDS= new TasksDataSource(this);
        tDS.open();
        tasksList= tDS.getAllTasks(); // retrieving all tasks
        tDS.close();

        tasks= new String[tasksList.size()]; // Creating a new array of strings, it will contain the titles of the tasks

        // Assigning each title to an element in the tasks array
        for(x=0; x<tasksList.size(); x++)
            tasks[x]= tasksList.get(x).getTitle();

        // Building the list view with the tasks
        adapter= new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, tasks);
        tasksListView.setAdapter(adapter);
        registerForContextMenu(tasksListView);
        tasksListView.setOnItemClickListener(this);

        // Adding the back button support
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // Initializes controls variables with their correspond controls
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        tasksListView= findViewById(R.id.tasksListView);
        fab= findViewById(R.id.fab);
    }

    // Captures the onclick event for each task and passes the information to the view task activity
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent= new Intent(this, ViewTaskActivity.class);
        intent.putExtra("id", tasksList.get(position).getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    // Inflates the menu and set the title and the icon
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.menu_item_selected, menu);
        menu.setHeaderTitle(R.string.options);
        menu.setHeaderIcon(R.mipmap.context_menu);
    }

    // Sets what the action should do when user chooses one
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        switch (item.getItemId()){
            case R.id.deleteTask: // Deletes the task
                // A dialog
                new AlertDialog.Builder(this) // New object
                        .setTitle(R.string.confirm_the_deletion) // Sets the title
                        .setMessage(R.string.confirm_the_deletion_msg_task) // Sets the message
                        .setIcon(R.mipmap.delete) // Sets the icon
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() { // Sets what should do when "YES" is clicking
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Executes this block only when user press "YES"

                                // Identifying the chosen item ID
                                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

                                // Deleting the task correspond to the ID
                                tDS.open();
                                tDS.deleteTask(tasksList.get(info.position).getId());
                                tasksList= tDS.getAllTasks(); // Updating the list
                                tDS.close();

                                // Creating a new array of strings after deleting the task
                                tasks= new String[tasksList.size()];
                                // Assigning each title to an element in the tasks array
                                for(x=0; x<tasksList.size(); x++)
                                    tasks[x]= tasksList.get(x).getTitle();

                                // Building the new list
                                adapter= new ArrayAdapter<String>(TasksListActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, tasks);
                                tasksListView.setAdapter(adapter);
                                registerForContextMenu(tasksListView);
                                tasksListView.setOnItemClickListener(TasksListActivity.this);

                                // Shows a message "deleted"
                                Snackbar.make(findViewById(R.id.root_activity_tasks_list), R.string.deleted, Snackbar.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() { // Sets what should do when "No" is clicking
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Executes this block only when user press "NO"
                                // It doesn't have any action, because user changed his mind and he gives up for delete. In this case, the dialog will close, and stay in the activity
                            }
                        }).show(); // Show the dialog
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    // Inflates the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tasks_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Sets what the action should do when user chooses one
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.backupTasks:
                new Gota.Builder(this)
                        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .requestId(0)
                        .setListener(this)
                        .check();
                break;
            case R.id.restoreTasks:
                new Gota.Builder(this)
                        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .requestId(1)
                        .setListener(this)
                        .check();
                break;
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestBack(GotaResponse response) {
        File backupDir;
        switch (response.requestId) {
            case 0:
                if (response.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    try {
                        // getting the path of the directory contains the backup file
                        backupDir = new File(Environment.getExternalStorageDirectory() + File.separator + "COC Apps" + File.separator + "Backup");

                        // Making the external directory path if needed, and checks that it exists and is writable
                        if ((backupDir.exists() || backupDir.mkdirs()) && backupDir.canWrite()) {

                            // getting the path of the database
                            File currentDB = getDatabasePath("Tasks");
                            // getting the path of the backup file
                            File backupDB = new File(backupDir, "Tasks");

                            // Getting ready for saving the database's data to the backup file
                            FileChannel insrc = new FileInputStream(currentDB).getChannel();
                            FileChannel outdst = new FileOutputStream(backupDB).getChannel();

                            // Copying the database to the backup file
                            outdst.transferFrom(insrc, 0, insrc.size());

                            insrc.close();
                            outdst.close();

                            // Shows a message "Backup saved successfully in "
                            Snackbar.make(findViewById(R.id.root_activity_tasks_list), getString(R.string.backup_saved_successfully_in) + " " + backupDir.getPath() + ".", Snackbar.LENGTH_LONG).show();
                        }
                    } catch (Exception e) { // Handling errors
                        // Shows a message "Backup failed, please try again"
                        Snackbar.make(findViewById(R.id.root_activity_tasks_list), R.string.backup_failed, Snackbar.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                if(response.isDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Snackbar.make(findViewById(R.id.root_activity_tasks_list), -31719349, Snackbar.LENGTH_LONG).show();
                }

                break;
            case 1:
                if (response.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // getting the path of the directory contains the backup file
                    backupDir = new File(Environment.getExternalStorageDirectory() + File.separator + "COC Apps" + File.separator + "Backup");

                    try {
                        // Checks that the backup directory is writable
                        if (backupDir.canWrite()) {

                            // getting the path of the database
                            File currentDB = getDatabasePath("Tasks");
                            // getting the path of the backup
                            File backupDB = new File(backupDir, "Tasks");

                            // Getting ready for copying the backup file to the database
                            FileChannel insrc = new FileInputStream(backupDB).getChannel();
                            FileChannel outdst = new FileOutputStream(currentDB).getChannel();

                            // Restoring the backup to the database
                            outdst.transferFrom(insrc, 0, insrc.size());

                            insrc.close();
                            outdst.close();

                            Snackbar.make(findViewById(R.id.root_activity_tasks_list), R.string.restore_successful, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (Exception e) { // Handling errors
                        // Shows a message "there is no backup file in " + backupDir.getPath() + " still empty or corrupted."
                        Snackbar.make(findViewById(R.id.root_activity_tasks_list), getString(R.string.there_is_no_backup_file_in) + " " + backupDir.getPath() + " " + getString(R.string.still_empty_or_corrupted), Snackbar.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }

                if(response.isDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Snackbar.make(findViewById(R.id.root_activity_tasks_list), -31719349, Snackbar.LENGTH_LONG).show();
                }

                break;
        }
    }

    // Replays to the back button support
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
