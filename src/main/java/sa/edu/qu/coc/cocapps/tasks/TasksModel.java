/*
 * Plain holder for one task: an integer id with a title and a body, each read and written only
 * through its getter and setter.
 */
package sa.edu.qu.coc.cocapps.tasks;

// A single row of the Tasks table
public class TasksModel {

    private int id;
    private String title;
    private String body;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
