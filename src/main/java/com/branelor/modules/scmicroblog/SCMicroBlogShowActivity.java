/*
 * Shows one article received as a parcel, lets the user edit its title and description and open or
 * add media, and saves the edit back to the shared article list. A save runs as a chain of
 * asynchronous steps: createMediaFile picks the path, uploadMedia sends the media file for
 * non-text articles, updateArticleList downloads the JSON list and swaps in the edited entry,
 * uploadArticles writes the list locally and uploads it, and finishWithResult returns the model to
 * the caller. isUploading marks a media save in progress and is kept across saved instance state,
 * so the progress bar reappears after the activity is recreated.
 */
package com.branelor.modules.scmicroblog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCMicroBlogShowActivity extends MediaPostActivity {

    /**
     * EXTRA_MODEL carries the incoming article into onCreate. EXTRA_CHANGE carries the edited
     * article back in the result Intent.
     */
    public static String EXTRA_MODEL = "SHOW_ACTIVITY_MODEL";
    public static String EXTRA_CHANGE = "SHOW_ACTIVITY_CHANGE";
    private EditText descriptionEdit;
    private EditText titleEdit;
    private ImageView imageView;
    private SCMicroBlogModel shownModel;
    /**
     * Set when uploadMedia starts and cleared by every failure path. A successful save finishes
     * the activity instead of clearing it.
     */
    private boolean isUploading=false;
    /**
     * Set in onCreate for any article whose type is not "text". pickMedia then opens the media
     * instead of offering the choice dialog.
     */
    private boolean hasMedia=false;
    /**
     * Saves the list as json.json in the app's files directory and uploads that file to
     * DropboxClient.jsonFilePath.
     */
    private void uploadArticles(JSONArray array) {
        String path = SCMicroBlogModel.saveJsonToFile(array,getApplicationContext().getFilesDir().getPath());
        // get instance of dropboxclient and upload our path
        DropboxClient dropboxClient = DropboxClient.getInstance(getApplicationContext());

        dropboxClient.uploadFile(path, DropboxClient.jsonFilePath, new TextCallback() {
            @Override
            public void onText(String text, int statusCode) {
                // The activity closes only after the upload succeeded. A failure is shown and the
                // screen stays open, so the edit can be saved again.
                if (statusCode == 200) {
                  finishWithResult();
                } else {
                  isUploading=false;
                  showMessage(getResources().getString(R.string.scmicroblog_error_upload_your_article));
                }
            }
        });
    }
    /**
     * Media is uploaded only for non-text types, including media just added to a text article,
     * with the edited fields copied to the model first. For other articles an edit that leaves
     * both text fields exactly as they were finishes without saving.
     */
    private void createMediaFile(){
        if (!shownModel.getType().contentEquals("text")) {
            shownModel.setDescription(descriptionEdit.getText().toString());
            shownModel.setTitle(titleEdit.getText().toString());
            uploadMedia();
        } else {
            // The progress bar is shown here for text articles, because uploadMedia, which would
            // otherwise show it, is skipped on this path.
            progressBar.setVisibility(View.VISIBLE);
            // Example: when both fields still match the model, the activity returns RESULT_OK with
            // the unchanged model and makes no network call.
            if(shownModel.getDescription().equals(descriptionEdit.getText().toString()) && shownModel.getTitle().equals(titleEdit.getText().toString())){
                finishWithResult();
            }else{
                shownModel.setDescription(descriptionEdit.getText().toString());
                shownModel.setTitle(titleEdit.getText().toString());
                updateArticleList();
            }
        }
    }
    /**
     * For a non-text article, uploads the file at the model's media path and then updates the list
     * on status 200. Status 999 shows the callback's own text, and any other status shows the
     * generic upload error. A text article goes straight to the list update.
     */
    private void uploadMedia() {
        progressBar.setVisibility(View.VISIBLE);
        isUploading=true;
        hideKeyboard();
        if (shownModel.getType().contentEquals("text")) {
            updateArticleList();
            return;
        }
        // Built from uuid, type and extension, the same way onCreate and pickMedia build it, so
        // all three refer to the same remote file.
        String remotePath = DropboxClient.getInstance(getApplicationContext()).buildPath(shownModel.getUuid(), shownModel.getType(), shownModel.getExtension());

        DropboxClient.getInstance(getApplicationContext()).uploadFile(shownModel.getMediaUrl(), remotePath, new TextCallback() {
            @Override
            public void onText(String text, int statusCode) {

                if (statusCode == 200) {
                    updateArticleList();
                } else if(statusCode == 999){
                    isUploading=false;
                    showMessage(text);
                }else {
                    isUploading=false;
                    showMessage(getResources().getString(R.string.scmicroblog_error_upload_your_article));
                }

            }
        });
    }
    private void hideKeyboard(){
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Downloads the current list and replaces the entry whose blogUUID matches, at the same index,
     * so the order is kept. If no entry matches, the list is uploaded unchanged. A failed download
     * saves nothing: the error is shown and the screen stays open.
     */
    private void updateArticleList() {
        DropboxClient dropboxClient = DropboxClient.getInstance(getApplicationContext());
        dropboxClient.downloadText(DropboxClient.jsonFilePath, new TextCallback() {
            @Override
            public void onText(String text, int statusCode) {
                // Only a non-null text with status 200 is parsed. Every other case reaches the
                // error at the end of the callback and leaves the screen open.
                if (text != null) {

                    if (statusCode == 200) {
                        // replace the article with the same uuid
                        JSONArray array;

                            try {
                                array = new JSONArray(text);

                                // Scans the entries in order, and the break stops at the first
                                // matching uuid, so at most one entry is replaced.
                                for(int i=0;i<array.length();i++){
                                    JSONObject article=array.getJSONObject(i);
                                    // getString throws if an entry has no blogUUID, which sends
                                    // the whole update to the catch below.
                                    String uuid=article.getString("blogUUID");
                                    if(uuid.contentEquals(shownModel.getUuid())){
                                        // put at an existing index overwrites that entry, so the
                                        // list's length and order stay the same.
                                        array.put(i,shownModel.toJson());
                                        break;
                                    }
                                }
                            // The return skips the error message after the if blocks.
                            // uploadArticles then finishes or reports on its own.
                            uploadArticles(array);
                            return;

                            } catch (JSONException e) {
                                // invalid json file: stop the progress and finish
                                showMessage(getResources().getString(R.string.scmicroblog_error_upload_your_article));
                                finishWithResult();
                                return;
                            }


                    }

                }
                isUploading=false;
                showMessage(getResources().getString(R.string.scmicroblog_error_upload_your_article));
            }
        });
    }
    /**
     * Posted to the main looper because it is called from network callbacks. The result is
     * RESULT_OK, also when the downloaded list was invalid.
     */
    private void finishWithResult(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data=new Intent();
                // The caller reads the edited model from EXTRA_CHANGE.
                data.putExtra(EXTRA_CHANGE,shownModel);
                setResult(RESULT_OK,data);
                finish();
            }
        });
    }
    /**
     * A text article with no media offers the media choice. Otherwise, after the storage
     * permission check, the media opens in the image or video viewer that matches its type.
     */
    private void pickMedia() {
        if (hasMedia==false && shownModel.getType().contentEquals("text")) {
            showChoiceDialog();

        } else {
            // Without the permission, a request is made with READ_IMAGES_CODE and the method returns, so
            // the user has to tap again after granting it.
            if(PermissionHelper.shouldCheckPermissions()){
                int permissionCheck= android.support.v4.content.ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                if(permissionCheck!= PackageManager.PERMISSION_GRANTED) {
                    PermissionHelper.requestPermissions(this, READ_IMAGES_CODE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            new int[] {R.string.scmicroblog_permission_photo_library_rational});
                    return;
                }
            }
            Intent intent;
            // With hasMedia set, the media is opened from shownModel's media path and flagged as
            // local. Otherwise the remote path is passed on, and for images the bitmap currently
            // shown is passed along too.
            if (hasMedia) {
                Bundle bundle = new Bundle();
                if (shownModel.getType().contentEquals("image")) {
                    intent = new Intent(getApplicationContext(), SCMicroBlogImageActivity.class);
                    bundle.putString(SCMicroBlogImageActivity.EXTRA_PATH, shownModel.getMediaUrl());
                    bundle.putBoolean(SCMicroBlogImageActivity.EXTRA_IS_LOCAL_IMAGE, true);
                } else if (shownModel.getType().contentEquals("video")) {
                    intent = new Intent(getApplicationContext(), SCMicroBlogVideoActivity.class);
                    bundle.putString(SCMicroBlogVideoActivity.EXTRA_PATH, shownModel.getMediaUrl());
                    bundle.putBoolean(SCMicroBlogVideoActivity.EXTRA_IS_LOCAL, true);
                } else {
                    // Types other than image and video open nothing.
                    return;
                }

                intent.putExtras(bundle);

            } else {

                String remotePath = DropboxClient.getInstance(getApplicationContext()).buildPath(shownModel.getUuid(), shownModel.getType(), shownModel.getExtension());

                Bundle bundle = new Bundle();
                if (shownModel.getType().contentEquals("image")) {
                    intent = new Intent(getApplicationContext(), SCMicroBlogImageActivity.class);

                    // The bitmap shown in imageView is passed as PNG bytes together with the
                    // remote path. PNG is lossless, so the quality value of 100 has no effect.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    ((BitmapDrawable) imageView.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    bundle.putByteArray(SCMicroBlogImageActivity.EXTRA_IMAGE, byteArray);
                    bundle.putString(SCMicroBlogImageActivity.EXTRA_PATH, remotePath);
                } else if (shownModel.getType().contentEquals("video")) {
                    intent = new Intent(getApplicationContext(), SCMicroBlogVideoActivity.class);
                    bundle.putString(SCMicroBlogVideoActivity.EXTRA_PATH, remotePath);


                } else {
                    return;
                }

                intent.putExtras(bundle);


            }


            startActivity(intent);
        }
    }

    /**
     * Binds the views, reads the model from EXTRA_MODEL and fills in the edit fields. For a
     * non-text article the add-media command is hidden, and the thumbnail comes from thumbnailUrl
     * when it is set, otherwise it is requested from the client by remote path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scmicroblog_activity_show);
        setupToolbar();

        // imageView and the superclass's thumbnailView refer to the same view.
        imageView = thumbnailView = findViewById(R.id.scmicroblog_Image);
        descriptionEdit = findViewById(R.id.scmicroblog_EditDescription);
        titleEdit = findViewById(R.id.scmicroblog_editTitle);
        progressBar = findViewById(R.id.scmicroblog_ProgressBar);
        TextView commandAdd = findViewById(R.id.scmicroblog_add_media);


        setTitle("");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The superclass's model and shownModel refer to the same object, so a change made
            // through either one is seen by both.
            model = shownModel = bundle.getParcelable(EXTRA_MODEL);
            if (shownModel != null) {
                descriptionEdit.setText(shownModel.getDescription());
                titleEdit.setText(shownModel.getTitle());


                if (!shownModel.getType().equalsIgnoreCase("text")) {
                    hasMedia = true;
                    commandAdd.setVisibility(View.GONE);
                    if (shownModel.getThumbnailUrl() != null) {
                        Glide.with(SCMicroBlogShowActivity.this).load(shownModel.getThumbnailUrl()).apply(new RequestOptions().placeholder(R.drawable.scmicroblog_camera)).into(imageView);
                    } else {
                        String remotePath = DropboxClient.getInstance(getApplicationContext()).buildPath(shownModel.getUuid(), shownModel.getType(), shownModel.getExtension());
                        DropboxClient.getInstance(getApplicationContext()).getThumbnail(remotePath, new ResultCallback() {
                            @Override
                            public void onResult(final String thumbnailPath, final String postId, int statusCode) {
                                // Any status up to 299 counts as success. A null path loads
                                // nothing.
                                if (statusCode <= 299) {
                                    if (thumbnailPath != null) {
                                        SCMicroBlogShowActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The callback can arrive after the activity is
                                                // gone, so the load runs only while it is not
                                                // destroyed. isDestroyed needs API 17, so no
                                                // thumbnail is loaded on older versions.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                                                        && !SCMicroBlogShowActivity.this.isDestroyed()) {
                                                    Glide.with(SCMicroBlogShowActivity.this).load(thumbnailPath).apply(new RequestOptions().placeholder(R.drawable.scmicroblog_camera)).into(imageView);
                                                }
                                            }
                                        });


                                    }
                                }
                            }
                        });
                    }
                }

            }
            // The listener is set only when the intent has extras, so without extras a tap on the
            // image does nothing.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickMedia();
                }
            });


        }


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id=item.getItemId();
        // Saving starts the chain in createMediaFile, and the item is still passed on to the
        // superclass.
        if(id==R.id.scmicrblog_save_article){
          createMediaFile();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the keys written in onSaveInstanceState: the model under the class's simple name,
        // the media path under "MICRO_BLOG_MODEL" and the upload flag under "isUploadCall".
        model = shownModel = savedInstanceState.getParcelable(SCMicroBlogModel.class.getSimpleName());
        // A restored model with a non-empty media path shows its image again, or rebuilds the
        // video thumbnail, depending on its type.
        if (shownModel != null && shownModel.getMediaUrl().length()>0) {
            if (shownModel.getType().equalsIgnoreCase("image")) {
                showImage(shownModel.getMediaUrl());
            }
            if (shownModel.getType().equalsIgnoreCase("video")) {
                createThumbnail(shownModel.getMediaUrl());
            }
        }
        isUploading=savedInstanceState.getBoolean("isUploadCall");
        if(isUploading)progressBar.setVisibility(View.VISIBLE);
        mediaPath =savedInstanceState.getString("MICRO_BLOG_MODEL");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // These keys must match the reads in onRestoreInstanceState.
        outState.putParcelable(SCMicroBlogModel.class.getSimpleName(),shownModel);
        outState.putString("MICRO_BLOG_MODEL",mediaPath);
        outState.putBoolean("isUploadCall",isUploading);

        super.onSaveInstanceState(outState);

    }
}
