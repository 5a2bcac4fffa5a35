/*
 * Handles the Dropbox sign-in round trip across two launches. Started without data, it builds an
 * OAuth2 authorize address from the dropboxApiKey extra, asking for a token and a redirect to the
 * db- scheme built from that key, and opens it in a browser. When the redirect brings the activity
 * back with that address as its data, DropboxClient.parseAccessToken reads the token from it.
 * Either way the activity finishes right after.
 */
package com.branelor.modules.scmicroblog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.branelor.SCBaseActivity;

public class SCMicroBlogLogin
        extends SCBaseActivity
{
  private String apiKey = "";
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scmicroblog_activity_login);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      this.apiKey = extras.getString("dropboxApiKey");
    }
    Uri redirectUri = getIntent().getData();
    if (redirectUri != null)
    {
      DropboxClient.getInstance(getApplicationContext()).parseAccessToken(redirectUri.toString());
    }
    else
    {
      Uri authorizeUri = Uri.parse("https://www.dropbox.com/oauth2/authorize?response_type=token&client_id=" + this.apiKey + "&redirect_uri=db-" + this.apiKey + "://2/token&disable_signup=false&locale=eng");
      
      Intent intent = new Intent(Intent.ACTION_VIEW, authorizeUri);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
    finish();
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
  }
}
