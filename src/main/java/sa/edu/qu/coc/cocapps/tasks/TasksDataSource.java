package sa.edu.qu.coc.cocapps.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TasksDataSource {

    private SQLiteDatabase sql;
    private DB myDB;
    private String[] allColumns = { DB.ID, DB.TITLE, DB.BODY }; //All columns in the database table

    public TasksDataSource(Context context) {
        myDB= new DB(context);
    }

    // Opens a writeable connection to the database
    protected void open(){
        try{
            sql= myDB.getWritableDatabase();
        }catch (Exception e){
            Log.e("Error in the SQLite DB!", e.getMessage());
        }
    }

    // Closes the connection
    protected void close(){
        sql.close();
    }

    // Creates a new task
    protected void createTask(String title, String body){
        // Inserting the values
        ContentValues values= new ContentValues();
        values.put(myDB.TITLE, title);
        values.put(myDB.BODY, body);

        sql.insert(myDB.TABLE_NAME, null, values);
    }

    // Retrieves a single task for the requested ID
    protected TasksModel getTask(int id){
        // Creating a new object
        TasksModel task= new TasksModel();

        // Selecting all records where ID is the requested
        Cursor cursor= sql.rawQuery("SELECT * FROM "+ myDB.TABLE_NAME +" WHERE "+myDB.ID+" = ?", new String[]{id+""});
        if(cursor.getCount()>0) {
            cursor.moveToFirst();

            // Assign the fields from the table to the object
            task.setId(cursor.getInt(0));
            task.setTitle(cursor.getString(1));
            task.setBody(cursor.getString(2));
        }
        cursor.close(); // Release the cursor from the memory
        return task;
    }

    // Updates a single task for the requested title and body
    protected void updateTask(int id, String title, String body){
        // Updating the values
        ContentValues values= new ContentValues();
        values.put(myDB.TITLE, title);
        values.put(myDB.BODY, body);

        sql.update(myDB.TABLE_NAME, values, myDB.ID +" = "+id, null);
    }

    // Deletes a single task for the requested ID
    protected void deleteTask(Object id){
        sql.delete(myDB.TABLE_NAME, myDB.ID +" = ?", new String[]{String.valueOf(id)});
    }

    // Retrieves a list of tasks
    protected List<TasksModel> getAllTasks(){
        List<TasksModel> tasks= new ArrayList<>(); // Creating a list object

        Cursor cursor= sql.query(myDB.TABLE_NAME, allColumns, null, null, null, null, null);
        cursor.moveToFirst();

        // Retrieving all records
        while (!cursor.isAfterLast()){
            // Creating a single object and assign the fields from the table to the object
            TasksModel task= new TasksModel();
            task.setId(cursor.getInt(0));
            task.setTitle(cursor.getString(1));
            task.setBody(cursor.getString(2));

            // Adding the object to the list
            tasks.add(task);

            cursor.moveToNext(); // to get the next record from the cursor
        }

        // Release the cursor from the memory
        cursor.close();

        return tasks;
    }
}
