package sa.edu.qu.coc.cocapps.blog;

/**
 * A child of "Blog". The adapter maps each child onto this class, so it keeps a no-argument
 * constructor.
 */
public class Post {

    private String postImage;
    private String postTitle;
    private String postDesc;
    private String postEmail;

    public Post() {
    }

    public String getPostImage() {
        return postImage;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public String getPostDesc() {
        return postDesc;
    }

    public String getPostEmail() {
        return postEmail;
    }
}
