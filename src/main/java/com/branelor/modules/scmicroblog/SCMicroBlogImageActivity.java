package com.branelor.modules.scmicroblog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
  
  private void showBitmap(final Bitmap paramBitmap)
  {
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        if (SCMicroBlogImageActivity.this.imageView != null) {
          SCMicroBlogImageActivity.this.imageView.setImageBitmap(paramBitmap);
        }
        if (SCMicroBlogImageActivity.this.progressBar != null) {
          SCMicroBlogImageActivity.this.progressBar.setVisibility(4);
        }
      }
    });
  }
  
  private void loadImage(String paramString)
  {
    DropboxClient.getInstance(getApplicationContext()).downloadBitmap(paramString, new ThumbnailCallback()
    {
      @Override
      public void onThumbnail(Bitmap paramAnonymousBitmap, int paramAnonymousInt)
      {
        if (paramAnonymousInt == 200)
        {
          SCMicroBlogImageActivity.this.showBitmap(paramAnonymousBitmap);
          return;
        }
        SCMicroBlogImageActivity.this.showError(SCMicroBlogImageActivity.this.getResources().getString(R.string.scmicroblog_error_download_image));
      }
    });
  }
  
  private void showError(final String paramString)
  {
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        MessageHelper.showMessage(SCMicroBlogImageActivity.this.getApplicationContext(), paramString);
        if (SCMicroBlogImageActivity.this.progressBar != null) {
          SCMicroBlogImageActivity.this.progressBar.setVisibility(4);
        }
      }
    });
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.scmicroblog_activity_image);
    this.imageView = ((SCTouchImageView)findViewById(R.id.scmicroblog_ImageView));
    this.progressBar = ((ProgressBar)findViewById(R.id.scmicroblog_ProgressBarStart));
    paramBundle = getIntent().getExtras();
    setTitle("");
    if (paramBundle != null)
    {
      String str = paramBundle.getString(EXTRA_PATH);
      boolean bool = paramBundle.getBoolean(EXTRA_IS_LOCAL_IMAGE, false);
      if (!bool)
      {
        byte[] arrayOfByte = paramBundle.getByteArray(EXTRA_IMAGE);
        if (arrayOfByte != null)
        {
          Bitmap localBitmap = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length);
          this.imageView.setImageBitmap(localBitmap);
          this.imageView.setMaxZoom(4.0F);
          loadImage(str);
        }
      }
      else
      {
        Glide.with(this).load(str).listener(new RequestListener<Drawable>()
        {
          @Override
          public boolean onResourceReady(Drawable paramAnonymousDrawable, Object paramAnonymousObject, Target<Drawable> paramAnonymousTarget, DataSource paramAnonymousDataSource, boolean paramAnonymousBoolean)
          {
            SCMicroBlogImageActivity.this.progressBar.setVisibility(4);
            return false;
          }
          
          @Override
          public boolean onLoadFailed(GlideException paramAnonymousGlideException, Object paramAnonymousObject, Target<Drawable> paramAnonymousTarget, boolean paramAnonymousBoolean)
          {
            SCMicroBlogImageActivity.this.showError(SCMicroBlogImageActivity.this.getResources().getString(R.string.scmicroblog_not_created_thumbnail));
            SCMicroBlogImageActivity.this.progressBar.setVisibility(4);
            return false;
          }
        }).into(this.imageView);
      }
    }
  }
}
