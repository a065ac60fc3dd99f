/*
 * Shows an about screen whose three pairs of buttons each open the dialer or a mail app for one
 * contact. onCreate reads the saved appColor preference twice: first to pick a theme before the
 * layout is inflated, then to tint the toolbar after initViews has found it. All six buttons share
 * one listener, onClick, which picks the number or address by view id.
 */
package sa.edu.qu.coc.cocapps.about;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import sa.edu.qu.coc.cocapps.R;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
  private Activity activity;
  private SharedPreferences prefs;

  private Button abdulazizNumber;
  private Button abdulazizEmail;

  private Button ahmadNumber;
  private Button ahmadEmail;

  private Button ahmadAliNumber;
  private Button ahmadAliEmail;

  private Toolbar toolbar = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
    // The "preferences" file and its appColor key are read the same way by the other screens;
    // values 0 to 3 pick a theme, and any other value keeps the manifest theme.
    prefs = activity.getSharedPreferences("preferences", MODE_PRIVATE);

    // setTheme has to run before setContentView, or the views are inflated with the old theme.
    switch (prefs.getInt("appColor", 0)) {
      case 0: {
        activity.setTheme(R.style.AppTheme);
        break;
      }
      case 1: {
        activity.setTheme(R.style.GrayTheme);
        break;
      }
      case 2: {
        activity.setTheme(R.style.BlueTheme);
        break;
      }
      case 3: {
        activity.setTheme(R.style.MagentaTheme);
        break;
      }
    }
    setContentView(R.layout.activity_about);
    initViews();
    this.setSupportActionBar(toolbar);

    // Tints the toolbar for the gray, blue and magenta choices; for 0 the toolbar keeps its color
    // from the layout.
    switch (prefs.getInt("appColor", 0)) {
      case 0: {
        activity.setTheme(R.style.AppTheme);
        break;
      }
      case 1: {
        toolbar.setBackgroundColor(Color.GRAY);
        break;
      }
      case 2: {
        toolbar.setBackgroundColor(Color.BLUE);
        break;
      }
      case 3: {
        toolbar.setBackgroundColor(Color.MAGENTA);
        break;
      }
    }

    abdulazizNumber.setOnClickListener(this);
    abdulazizEmail.setOnClickListener(this);

    ahmadNumber.setOnClickListener(this);
    ahmadEmail.setOnClickListener(this);

    ahmadAliNumber.setOnClickListener(this);
    ahmadAliEmail.setOnClickListener(this);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  /**
   * Must run after setContentView, since findViewById searches the inflated layout and returns
   * null before it.
   */
  private void initViews() {
    toolbar = findViewById(R.id.toolbar);
    abdulazizNumber = findViewById(R.id.abdulazizNumber);
    abdulazizEmail = findViewById(R.id.abdulazizEmail);

    ahmadNumber = findViewById(R.id.ahmadNumber);
    ahmadEmail = findViewById(R.id.ahmadEmail);

    ahmadAliNumber = findViewById(R.id.ahmadAliNumber);
    ahmadAliEmail = findViewById(R.id.ahmadAliEmail);
  }

  @Override
  public void onClick(View v) {
    // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
    // call permission is needed; ACTION_SENDTO with a mailto URI is offered only to apps that
    // handle email.
    Intent i;
    switch (v.getId()) {
      case R.id.abdulazizNumber: {
        i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "0500000001"));
        startActivity(i);
        break;
      }
      case R.id.abdulazizEmail: {
        i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "member1@mail.example", null));
        startActivity(i);
        break;
      }
      case R.id.ahmadNumber: {
        i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "0500000002"));
        startActivity(i);
        break;
      }
      case R.id.ahmadEmail: {
        i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "member2@mail.example", null));
        startActivity(i);
        break;
      }
      case R.id.ahmadAliNumber: {
        i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "0500000003"));
        startActivity(i);
        break;
      }
      case R.id.ahmadAliEmail: {
        i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "member3@mail.example", null));
        startActivity(i);
        break;
      }
    }
  }

  /**
   * Makes the up arrow act like back, returning to whichever screen opened this one; true marks
   * the event as handled.
   */
  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }
}
