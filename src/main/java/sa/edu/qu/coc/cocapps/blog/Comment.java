package sa.edu.qu.coc.cocapps.blog;

/**
 * A child of "Comments/<postKey>". The adapter maps each child onto this class, so it keeps a
 * no-argument constructor.
 */
public class Comment {
  private String comment;
  private String email;

  public Comment() {
  }

  public Comment(String comment, String email) {
    this.comment = comment;
    this.email = email;
  }

  public String getComment() {
    return comment;
  }

  public String getEmail() {
    return email;
  }
}
