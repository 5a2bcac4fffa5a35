package com.branelor.modules.scmicroblog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class SCMicroBlogEditActivity
        extends MediaPostActivity
{
  private TextView dateView;
  private EditText descriptionEdit;
  private EditText titleEdit;
  private boolean uploadInProgress = false;
  
  private void uploadArticles(JSONArray paramJSONArray)
  {
    String str = SCMicroBlogModel.saveJsonToFile(paramJSONArray, getApplicationContext().getFilesDir().getPath());
    
    DropboxClient.getInstance(getApplicationContext()).uploadFile(str, DropboxClient.jsonFilePath, new TextCallback()
    {
      @Override
      public void onText(String paramAnonymousString, int paramAnonymousInt)
      {
        if (paramAnonymousInt == 200) {
          SCMicroBlogEditActivity.this.finishWithResult();
        } else {
          SCMicroBlogEditActivity.this.uploadInProgress = false;
          SCMicroBlogEditActivity.this.showMessage(SCMicroBlogEditActivity.this.getResources().getString(R.string.scmicroblog_error_upload_your_article));
        }
      }
    });
  }
  
  private void createMediaFile()
  {
    if (this.titleEdit.getText().length() == 0)
    {
      MessageHelper.showMessage(getApplicationContext(), R.string.scmicroblog_article_name_required);
      return;
    }
    this.progressBar.setVisibility(0);
    this.uploadInProgress = true;
    hideKeyboard();
    if (this.model.getType().contentEquals("text"))
    {
      updateArticleList();
      return;
    }
    String str = DropboxClient.getInstance(getApplicationContext()).buildPath(this.model.getUuid(), this.model.getType(), this.model.getExtension());
    
    DropboxClient.getInstance(getApplicationContext()).uploadFile(this.model.getMediaUrl(), str, new TextCallback()
    {
      @Override
      public void onText(String paramAnonymousString, int paramAnonymousInt)
      {
        if (paramAnonymousInt == 200)
        {
          SCMicroBlogEditActivity.this.updateArticleList();
          return;
        }
        SCMicroBlogEditActivity.this.uploadInProgress = false;
        if (paramAnonymousInt == 999)
        {
          SCMicroBlogEditActivity.this.showMessage(paramAnonymousString);
          return;
        }
        SCMicroBlogEditActivity.this.showMessage(SCMicroBlogEditActivity.this.getResources().getString(R.string.scmicroblog_error_upload_your_article));
      }
    });
  }
  
  private void updateArticleList()
  {
    DropboxClient.getInstance(getApplicationContext()).downloadText(DropboxClient.jsonFilePath, new TextCallback()
    {
      @Override
      public void onText(String paramAnonymousString, int paramAnonymousInt)
      {
        if (paramAnonymousString != null)
        {
          if (paramAnonymousInt == 200) {
            try
            {
              JSONArray localJSONArray = new JSONArray(paramAnonymousString);
              localJSONArray.put(SCMicroBlogEditActivity.this.model.toJson());
              SCMicroBlogEditActivity.this.uploadArticles(localJSONArray);
              return;
            }
            catch (JSONException localJSONException)
            {
              SCMicroBlogEditActivity.this.showMessage(SCMicroBlogEditActivity.this.getResources().getString(R.string.scmicroblog_error_upload_your_article));
              SCMicroBlogEditActivity.this.finishWithResult();
              return;
            }
          }
          if (paramAnonymousInt == 409)
          {
            JSONArray localJSONArray = new JSONArray();
            localJSONArray.put(SCMicroBlogEditActivity.this.model.toJson());
            SCMicroBlogEditActivity.this.uploadArticles(localJSONArray);
            return;
          }
        }
        SCMicroBlogEditActivity.this.uploadInProgress = false;
        SCMicroBlogEditActivity.this.showMessage(SCMicroBlogEditActivity.this.getResources().getString(R.string.scmicroblog_error_upload_your_article));
      }
    });
  }
  
  private void finishWithResult()
  {
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        Intent localIntent = new Intent();
        localIntent.putExtra("MICRO_BLOG_MODEL", SCMicroBlogEditActivity.this.model);
        SCMicroBlogEditActivity.this.setResult(-1, localIntent);
        SCMicroBlogEditActivity.this.finish();
      }
    });
  }
  
  private void hideKeyboard()
  {
    View localView = getCurrentFocus();
    if (localView != null) {
      ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(localView.getWindowToken(), 0);
    }
  }
  
  private void showDatePicker()
  {
    hideKeyboard();
    DatePickerFragment localDatePickerFragment = new DatePickerFragment();
    localDatePickerFragment.setCallback(this.dateListener);
    localDatePickerFragment.show(getSupportFragmentManager(), DatePickerFragment.class.getSimpleName());
  }
  
  private DateSelectListener dateListener = new DateSelectListener()
  {
    @Override
    public void onDateSelected(String paramAnonymousString, Date paramAnonymousDate)
    {
      SCMicroBlogEditActivity.this.model.setDate(paramAnonymousDate);
      SCMicroBlogEditActivity.this.dateView.setText(paramAnonymousString);
    }
  };
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.scmicroblog_activity_edit);
    
    initViews();
    
    this.titleEdit = ((EditText)findViewById(R.id.scmicroblog_EditTitle));
    this.descriptionEdit = ((EditText)findViewById(R.id.scmicroblog_EditDescription));
    this.dateView = ((TextView)findViewById(R.id.scmicroblog_SelectDate));
    this.thumbnailView = ((ImageView)findViewById(R.id.scmicroblog_ImageButton));
    this.progressBar = ((ProgressBar)findViewById(R.id.scmicroblog_ProgressBar));
    this.thumbnailView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        SCMicroBlogEditActivity.this.showChoiceDialog();
      }
    });
    findViewById(R.id.scmicroblog_ButtonSelectDate).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        SCMicroBlogEditActivity.this.showDatePicker();
      }
    });
    setTitle("");
    paramBundle = getIntent().getExtras();
    if (paramBundle != null)
    {
      this.model = ((SCMicroBlogModel)paramBundle.getParcelable("MICRO_BLOG_MODEL"));
      if (this.model == null) {
        this.model = new SCMicroBlogModel();
      }
    }
    else
    {
      this.dateView.setText(DatePickerFragment.formatDate(new Date()));
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    if (paramMenuItem.getItemId() == R.id.scmicrblog_save_article && !this.uploadInProgress)
    {
      this.model.setDescription(this.descriptionEdit.getText().toString());
      this.model.setTitle(this.titleEdit.getText().toString());
      createMediaFile();
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle paramBundle)
  {
    this.model = ((SCMicroBlogModel)paramBundle.getParcelable(SCMicroBlogModel.class.getSimpleName()));
    if (this.model != null)
    {
      if (this.model.getMediaUrl().length() > 0)
      {
        this.model.setExtension(org.apache.commons.io.FilenameUtils.getExtension(this.model.getMediaUrl()));
        if (this.model.getType().equalsIgnoreCase("image")) {
          showImage(this.model.getMediaUrl());
        }
        if (this.model.getType().equalsIgnoreCase("video")) {
          createThumbnail(this.model.getMediaUrl());
        }
      }
      if (this.model.getFormattedDate() != null) {
        this.dateView.setText(this.model.getFormattedDate());
      }
      this.uploadInProgress = paramBundle.getBoolean("isUploadCall");
      if (this.uploadInProgress)
      {
        this.progressBar.setVisibility(0);
        hideKeyboard();
      }
      DatePickerFragment localDatePickerFragment = (DatePickerFragment)getSupportFragmentManager().findFragmentByTag(DatePickerFragment.class.getSimpleName());
      if (localDatePickerFragment != null) {
        localDatePickerFragment.setCallback(this.dateListener);
      }
      this.mediaPath = paramBundle.getString("MICRO_BLOG_MODEL");
    }
    super.onRestoreInstanceState(paramBundle);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle paramBundle)
  {
    paramBundle.putParcelable(SCMicroBlogModel.class.getSimpleName(), this.model);
    paramBundle.putString("MICRO_BLOG_MODEL", this.mediaPath);
    paramBundle.putBoolean("isUploadCall", this.uploadInProgress);
    super.onSaveInstanceState(paramBundle);
  }
}
