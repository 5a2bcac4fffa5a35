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
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.scmicroblog_activity_login);
    paramBundle = getIntent().getExtras();
    if (paramBundle != null) {
      this.apiKey = paramBundle.getString("dropboxApiKey");
    }
    Object localObject = getIntent().getData();
    if (localObject != null)
    {
      DropboxClient.getInstance(getApplicationContext()).parseAccessToken(((Uri)localObject).toString());
    }
    else
    {
      Uri localUri = Uri.parse("https://www.dropbox.com/oauth2/authorize?response_type=token&client_id=" + this.apiKey + "&redirect_uri=db-" + this.apiKey + "://2/token&disable_signup=false&locale=eng");
      
      localObject = new Intent("android.intent.action.VIEW", localUri);
      ((Intent)localObject).setFlags(67108864);
      startActivity((Intent)localObject);
    }
    finish();
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
  }
}
