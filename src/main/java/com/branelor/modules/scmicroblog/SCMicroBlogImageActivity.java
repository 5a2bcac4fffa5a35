/*
 * Shows one image full screen in a zoomable SCTouchImageView. For a remote image the caller passes
 * preview bytes under EXTRA_IMAGE, which appear at once, and the full bitmap is then downloaded
 * from the Dropbox path in EXTRA_PATH and swapped in. For a local image, flagged by
 * EXTRA_IS_LOCAL_IMAGE, Glide loads the path straight into the view. showBitmap and showError post
 * their view updates to the main looper so download callbacks can call them from any thread, and
 * both hide the progress bar when they run.
 */
package com.branelor.modules.scmicroblog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.branelor.SCBaseActivity;

public class SCMicroBlogImageActivity
        extends SCBaseActivity
{
  public static String EXTRA_IMAGE = "IMAGE_ACTIVITY_IMAGE";
  public static String EXTRA_PATH = "IMAGE_ACTIVITY_PATH";
  public static String EXTRA_IS_LOCAL_IMAGE = "IMAGE_ACTIVITY_IS_LOCAL_IMAGE";
  
  private ProgressBar progressBar;
  private SCTouchImageView imageView;
  
  private void showBitmap(final Bitmap bitmap)
  {
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        if (SCMicroBlogImageActivity.this.imageView != null) {
          SCMicroBlogImageActivity.this.imageView.setImageBitmap(bitmap);
        }
        if (SCMicroBlogImageActivity.this.progressBar != null) {
          SCMicroBlogImageActivity.this.progressBar.setVisibility(View.INVISIBLE);
        }
      }
    });
  }
  
  private void loadImage(String path)
  {
    DropboxClient.getInstance(getApplicationContext()).downloadBitmap(path, new ThumbnailCallback()
    {
      @Override
      public void onThumbnail(Bitmap pBitmap, int pResponseCode)
      {
        // Any code other than 200 leaves the preview in place and reports the download error.
        if (pResponseCode == 200)
        {
          SCMicroBlogImageActivity.this.showBitmap(pBitmap);
          return;
        }
        SCMicroBlogImageActivity.this.showError(SCMicroBlogImageActivity.this.getResources().getString(R.string.scmicroblog_error_download_image));
      }
    });
  }
  
  private void showError(final String message)
  {
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        MessageHelper.showMessage(SCMicroBlogImageActivity.this.getApplicationContext(), message);
        if (SCMicroBlogImageActivity.this.progressBar != null) {
          SCMicroBlogImageActivity.this.progressBar.setVisibility(View.INVISIBLE);
        }
      }
    });
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scmicroblog_activity_image);
    this.imageView = findViewById(R.id.scmicroblog_ImageView);
    this.progressBar = findViewById(R.id.scmicroblog_ProgressBarStart);
    Bundle extras = getIntent().getExtras();
    setTitle("");
    if (extras != null)
    {
      String path = extras.getString(EXTRA_PATH);
      boolean isLocalImage = extras.getBoolean(EXTRA_IS_LOCAL_IMAGE, false);
      if (!isLocalImage)
      {
        // The full-size download starts only when preview bytes are present.
        byte[] image = extras.getByteArray(EXTRA_IMAGE);
        if (image != null)
        {
          Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
          this.imageView.setImageBitmap(bitmap);
          this.imageView.setMaxZoom(4.0F);
          loadImage(path);
        }
      }
      else
      {
        // Both listener methods return false, so Glide still handles the result itself, placing
        // the image into imageView on success.
        Glide.with(this).load(path).listener(new RequestListener<Drawable>()
        {
          @Override
          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
          {
            SCMicroBlogImageActivity.this.progressBar.setVisibility(View.INVISIBLE);
            return false;
          }
          
          @Override
          public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
          {
            SCMicroBlogImageActivity.this.showError(SCMicroBlogImageActivity.this.getResources().getString(R.string.scmicroblog_not_created_thumbnail));
            SCMicroBlogImageActivity.this.progressBar.setVisibility(View.INVISIBLE);
            return false;
          }
        }).into(this.imageView);
      }
    }
  }
}
