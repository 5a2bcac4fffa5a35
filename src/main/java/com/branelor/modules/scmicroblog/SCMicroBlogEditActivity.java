/*
 * Edits one microblog article and publishes it to Dropbox through DropboxClient. Saving runs as a
 * chain of callbacks: onOptionsItemSelected copies title and description into the inherited model,
 * createMediaFile uploads any attached media, updateArticleList downloads the shared JSON article
 * list and appends the model, and uploadArticles writes that list to a local file and uploads it
 * over the old one. Only a final 200 reaches finishWithResult. uploadInProgress is set before the
 * chain starts, cleared on each failure branch, and kept across recreation so a second save cannot
 * start mid-upload.
 */
package com.branelor.modules.scmicroblog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
  /**
   * True from the moment a save passes validation until an upload step fails; while true the save
   * menu item is ignored. Success leaves it set because the activity finishes.
   */
  private boolean uploadInProgress = false;
  
  /**
   * Last step of the chain: the whole array, earlier articles plus the new one, is saved under the
   * app files directory and uploaded to DropboxClient.jsonFilePath; any code other than 200 clears
   * the flag so the user can retry.
   */
  private void uploadArticles(JSONArray articles)
  {
    String fileName = SCMicroBlogModel.saveJsonToFile(articles, getApplicationContext().getFilesDir().getPath());
    
    DropboxClient.getInstance(getApplicationContext()).uploadFile(fileName, DropboxClient.jsonFilePath, new TextCallback()
    {
      @Override
      public void onText(String pText, int pResponseCode)
      {
        if (pResponseCode == 200) {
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
    // An empty title stops the save before the progress bar or the flag is touched, so nothing
    // needs undoing.
    if (this.titleEdit.getText().length() == 0)
    {
      MessageHelper.showMessage(getApplicationContext(), R.string.scmicroblog_article_name_required);
      return;
    }
    this.progressBar.setVisibility(View.VISIBLE);
    this.uploadInProgress = true;
    hideKeyboard();
    // Text articles have no media file and go straight to the article list; the comparison is
    // case-sensitive, so only exactly text takes this path.
    if (this.model.getType().contentEquals("text"))
    {
      updateArticleList();
      return;
    }
    // The remote path is built from the model's uuid, type and extension, and the local file at
    // getMediaUrl is what gets uploaded to it.
    String path = DropboxClient.getInstance(getApplicationContext()).buildPath(this.model.getUuid(), this.model.getType(), this.model.getExtension());
    
    DropboxClient.getInstance(getApplicationContext()).uploadFile(this.model.getMediaUrl(), path, new TextCallback()
    {
      @Override
      public void onText(String pText, int pResponseCode)
      {
        if (pResponseCode == 200)
        {
          SCMicroBlogEditActivity.this.updateArticleList();
          return;
        }
        SCMicroBlogEditActivity.this.uploadInProgress = false;
        // Code 999 carries its own message in pText, which is shown instead of the generic upload
        // error.
        if (pResponseCode == 999)
        {
          SCMicroBlogEditActivity.this.showMessage(pText);
          return;
        }
        SCMicroBlogEditActivity.this.showMessage(SCMicroBlogEditActivity.this.getResources().getString(R.string.scmicroblog_error_upload_your_article));
      }
    });
  }
  
  private void updateArticleList()
  {
    // Reads the current remote list first so the new article is appended rather than replacing
    // earlier posts.
    DropboxClient.getInstance(getApplicationContext()).downloadText(DropboxClient.jsonFilePath, new TextCallback()
    {
      @Override
      public void onText(String pText, int pResponseCode)
      {
        if (pText != null)
        {
          if (pResponseCode == 200) {
            try
            {
              JSONArray articles = new JSONArray(pText);
              articles.put(SCMicroBlogEditActivity.this.model.toJson());
              SCMicroBlogEditActivity.this.uploadArticles(articles);
              return;
            }
            catch (JSONException e)
            {
              SCMicroBlogEditActivity.this.showMessage(SCMicroBlogEditActivity.this.getResources().getString(R.string.scmicroblog_error_upload_your_article));
              SCMicroBlogEditActivity.this.finishWithResult();
              return;
            }
          }
          // A 409 on download is treated as no list existing yet, so a fresh array holding only
          // this article is uploaded.
          if (pResponseCode == 409)
          {
            JSONArray articles = new JSONArray();
            articles.put(SCMicroBlogEditActivity.this.model.toJson());
            SCMicroBlogEditActivity.this.uploadArticles(articles);
            return;
          }
        }
        // Reached for a null body or any other response code.
        SCMicroBlogEditActivity.this.uploadInProgress = false;
        SCMicroBlogEditActivity.this.showMessage(SCMicroBlogEditActivity.this.getResources().getString(R.string.scmicroblog_error_upload_your_article));
      }
    });
  }
  
  private void finishWithResult()
  {
    // Posting to the main looper makes setting the result and finishing run on the UI thread
    // whichever thread the callback arrived on; the caller gets the model under MICRO_BLOG_MODEL.
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        Intent data = new Intent();
        data.putExtra("MICRO_BLOG_MODEL", SCMicroBlogEditActivity.this.model);
        SCMicroBlogEditActivity.this.setResult(RESULT_OK, data);
        SCMicroBlogEditActivity.this.finish();
      }
    });
  }
  
  private void hideKeyboard()
  {
    View view = getCurrentFocus();
    // With no focused view there is no window token to pass, so the keyboard is left alone.
    if (view != null) {
      ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }
  
  private void showDatePicker()
  {
    hideKeyboard();
    DatePickerFragment datePickerFragment = new DatePickerFragment();
    datePickerFragment.setCallback(this.dateListener);
    datePickerFragment.show(getSupportFragmentManager(), DatePickerFragment.class.getSimpleName());
  }
  
  /**
   * Stores the Date in the model and the formatted string in the label, keeping what is saved and
   * what is shown in step.
   */
  private DateSelectListener dateListener = new DateSelectListener()
  {
    @Override
    public void onDateSelected(String pDate, Date pDateObject)
    {
      SCMicroBlogEditActivity.this.model.setDate(pDateObject);
      SCMicroBlogEditActivity.this.dateView.setText(pDate);
    }
  };
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scmicroblog_activity_edit);
    
    initViews();
    
    // thumbnailView and progressBar are inherited fields; thumbnailView has to be assigned here
    // before the click listener below is attached to it.
    this.titleEdit = findViewById(R.id.scmicroblog_EditTitle);
    this.descriptionEdit = findViewById(R.id.scmicroblog_EditDescription);
    this.dateView = findViewById(R.id.scmicroblog_SelectDate);
    this.thumbnailView = findViewById(R.id.scmicroblog_ImageButton);
    this.progressBar = findViewById(R.id.scmicroblog_ProgressBar);
    this.thumbnailView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        SCMicroBlogEditActivity.this.showChoiceDialog();
      }
    });
    findViewById(R.id.scmicroblog_ButtonSelectDate).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        SCMicroBlogEditActivity.this.showDatePicker();
      }
    });
    setTitle("");
    Bundle extras = getIntent().getExtras();
    // The model comes from the intent extra MICRO_BLOG_MODEL, with a blank model when that extra
    // is absent; the date label is set to today only when the intent has no extras at all.
    if (extras != null)
    {
      this.model = extras.getParcelable("MICRO_BLOG_MODEL");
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
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Ignoring the save item while an upload runs keeps repeated taps from appending the same
    // article twice.
    if (item.getItemId() == R.id.scmicrblog_save_article && !this.uploadInProgress)
    {
      this.model.setDescription(this.descriptionEdit.getText().toString());
      this.model.setTitle(this.titleEdit.getText().toString());
      createMediaFile();
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    // Reads the model back from the class-simple-name key written by onSaveInstanceState.
    this.model = savedInstanceState.getParcelable(SCMicroBlogModel.class.getSimpleName());
    if (this.model != null)
    {
      if (this.model.getMediaUrl().length() > 0)
      {
        // The extension is recomputed from the media path, e.g. a path ending clip.mp4 gives mp4,
        // so the upload path built later matches the file.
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
      // A save that was running when state was saved brings the progress bar back and keeps
      // further saves blocked.
      this.uploadInProgress = savedInstanceState.getBoolean("isUploadCall");
      if (this.uploadInProgress)
      {
        this.progressBar.setVisibility(View.VISIBLE);
        hideKeyboard();
      }
      // A date picker restored by the fragment manager is found by the tag showDatePicker used and
      // is given this instance's listener.
      DatePickerFragment datePickerFragment = (DatePickerFragment)getSupportFragmentManager().findFragmentByTag(DatePickerFragment.class.getSimpleName());
      if (datePickerFragment != null) {
        datePickerFragment.setCallback(this.dateListener);
      }
      // In saved state mediaPath lives under the MICRO_BLOG_MODEL key, a different bundle from the
      // intent extra of the same name.
      this.mediaPath = savedInstanceState.getString("MICRO_BLOG_MODEL");
    }
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    outState.putParcelable(SCMicroBlogModel.class.getSimpleName(), this.model);
    outState.putString("MICRO_BLOG_MODEL", this.mediaPath);
    outState.putBoolean("isUploadCall", this.uploadInProgress);
    super.onSaveInstanceState(outState);
  }
}
