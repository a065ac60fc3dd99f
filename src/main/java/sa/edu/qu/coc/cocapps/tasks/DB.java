/*
 * Defines the SQLite schema for tasks: one table, named like the database, with an autoincrement
 * id and non-null title and body; the helper creates it on first open, then drops and recreates
 * it, losing all tasks, whenever DB_VERSION rises.
 */
package sa.edu.qu.coc.cocapps.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB extends SQLiteOpenHelper {

    private static final int DB_VERSION= 1;
    /**
     * Backup and restore in TasksListActivity copy the database file by the literal name "Tasks",
     * so this must stay equal to it.
     */
    private static final String DB_NAME= "Tasks";
    protected static final String TABLE_NAME= DB_NAME;
    /**
     * TasksDataSource reads columns by position 0, 1, 2, so the table must keep the order id,
     * title, body.
     */
    protected static final String ID= "id";
    protected static final String TITLE= "title";
    protected static final String BODY= "body";

    // Creating the table, columns, and constraints
    private static final String CREATE_TABLE= "create table "+ TABLE_NAME+" ("+
            ID+" integer primary key autoincrement, "+
            TITLE+" text not null, "+
            BODY+" text not null)";

    public DB(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    // Creating the table when database is created
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
        onCreate(db);
    }

}
