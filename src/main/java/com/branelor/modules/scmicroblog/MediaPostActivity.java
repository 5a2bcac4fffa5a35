/*
 * Lets the user attach one image or video to a post and shows its thumbnail. showChoiceDialog
 * opens ChoiceDialogFragment, which calls back into onChoiceSelected because this activity is the
 * listener. That starts a gallery pick, a photo capture or a video capture, each after a
 * permission check. When permission is missing, onRequestPermissionsResult restarts the same
 * action once it is granted. onActivityResult records the chosen media's path, type and extension
 * in the shared model and renders a preview. For a photo capture, mediaPath must be set before the
 * camera starts and is read back when it returns.
 */
package com.branelor.modules.scmicroblog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.branelor.widget.SCAdActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * MediaPostActivity base activity class for picking or capturing an image or
 * a video and showing its thumbnail
 */
public class MediaPostActivity extends SCAdActivity implements ChoiceDialogFragment.ChoiceListener {
    /**
     * Request codes are all distinct. PICK_IMAGE_CODE serves as both the activity request code and
     * the permission request code, so the permission callback can tell when to resume a pick.
     */
    private static final int PICK_IMAGE_CODE = 10000;
    private static final int TAKE_PHOTO_CODE = 10001;
    private static final int RECORD_VIDEO_CODE = 10002;
    private static final int RECORD_VIDEO_PERMISSION_CODE = 10003;
    private static final int TAKE_PHOTO_PERMISSION_CODE = 10004;
    protected static final int READ_IMAGES_CODE = 10005;
    /**
     * Passed as MediaStore.EXTRA_DURATION_LIMIT, which is in seconds, so recordings stop at two
     * minutes.
     */
    private static final int VIDEO_DURATION = 120;

    protected ImageView thumbnailView;
    protected ProgressBar progressBar;
    /**
     * Stays empty until launchCamera fills it. It is then read in onActivityResult once the camera
     * returns.
     */
    protected String mediaPath = "";
    protected SCMicroBlogModel model = new SCMicroBlogModel();

    /**
     * Requests the camera and storage permissions when they are missing
     *
     * @param requestCode permission request code
     * @return true if the permissions were requested
     */
    private boolean requestPermissionIfNeeded(int requestCode) {
        // Returning true makes the caller stop at once. The action is retried from
        // onRequestPermissionsResult after the user grants the permissions.
        if (PermissionHelper.shouldCheckPermissions()
                && (!PermissionHelper.hasPermissions(this, PermissionHelper.CAMERA_STORAGE_PERMISSIONS))) {
            PermissionHelper.requestPermissions(this, requestCode, PermissionHelper.CAMERA_STORAGE_PERMISSIONS,
                    new int[] { R.string.scmicroblog_permission_camera_and_storage_rational,
                            R.string.scmicroblog_permission_camera_and_storage_required_toast });
            return true;
        }

        return false;
    }

    /**
     * Builds a time-stamped photo path and creates its folder if needed
     *
     * @return the photo path
     */
    private String createMediaFile() {
        // Names have second precision in the device locale. Two captures within the same second
        // therefore get the same file name.
        String generatedName = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss",
                Locale.getDefault()).format(new Date());
        String generatedFile = generatedName + ".jpg";
        String basePath = StorageDirs.getBaseDir() + "/microblog";
        // Also stored in the field as a side effect, although launchCamera assigns the returned
        // value again.
        mediaPath = basePath + '/' + generatedFile;
        File mediaFile = new File(basePath);
        // mkdirs also creates missing parent folders. Its boolean result is not checked.
        if (!mediaFile.exists()) {
            mediaFile.mkdirs();
        }
        return mediaPath;
    }

    /**
     * Resolves a content URI to a file path through the DATA column. Falls back to the URI's own
     * path when the resolver returns no cursor, no row or no DATA column.
     */
    protected String getPathFromUri(Uri uri) {
        String path;
        // A null projection asks the resolver for all columns.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            path = uri.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            // Falls back to the URI's own path when the cursor is empty (moveToFirst is false) or
            // has no DATA column (idx is -1).
            path = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : uri.getPath();
            cursor.close();
        }
        return path;
    }

    /**
     * showMessage rich media relevant messages for user notifications
     *
     * @param message the message to show
     */
    protected void showMessage(final String message) {
        // Posting to the main looper lets worker threads, such as the one in createThumbnail, call
        // this method. The progress bar is hidden whenever a message is shown.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                MessageHelper.showMessage(getApplicationContext(), message);
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * On attach, the fragment takes this activity as its listener, so tapping an item ends up in
     * onChoiceSelected.
     */
    protected void showChoiceDialog(){
        final ChoiceDialogFragment dialogFragment = new ChoiceDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), ChoiceDialogFragment.class.getSimpleName());
    }

    /**
     * createThumbnail creates the thumbnail for a given video file
     *
     * @param path the video path
     */
    protected void createThumbnail(final String path) {
        // Frame extraction reads the whole video file, so it runs off the main thread.
        // model.setExtension is therefore called from this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap thumbImage;
                final File mediaFile = new File(path);
                String extention = org.apache.commons.io.FilenameUtils.getExtension(mediaFile.getAbsolutePath());
                model.setExtension(extention);
                // Returns null when no frame can be decoded. The code then falls back to the
                // camera icon and tells the user the thumbnail was not created.
                thumbImage = ThumbnailUtils.createVideoThumbnail(mediaFile.getAbsolutePath(),
                        MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                if (thumbImage == null) {
                    thumbImage = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_camera_alt_grey600_48dp);
                    showMessage(getResources().getString(R.string.scmicroblog_not_created_thumbnail));
                }
                final Bitmap finalBitmap = thumbImage;
                // The view may only be touched on the main thread. The null check covers
                // subclasses that never set thumbnailView.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (thumbnailView != null) {
                            thumbnailView.setImageBitmap(finalBitmap);
                        }
                    }
                });
            }
        }).start();
    }

    protected void launchCamera() {
        if (requestPermissionIfNeeded(TAKE_PHOTO_PERMISSION_CODE)) {
            return;
        }
        // The output path is created before launch and passed as EXTRA_OUTPUT, so the camera
        // writes the file there. The result Intent's data is not needed for photos.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mediaPath = createMediaFile();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, MicroBlogFileHelper.getUriForFile(new File(mediaPath), getApplicationContext()));
        // If no installed app handles the intent, nothing starts and no message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, TAKE_PHOTO_CODE);
        }
    }

    protected void showImage(String mediaPath) {
        // The extension comes from the path's last dot, so ".../05-01_10-00-00.jpg" gives "jpg".
        // Glide sizes the preview to 500 by 500 and shows the camera icon if loading fails.
        String extention = org.apache.commons.io.FilenameUtils.getExtension(mediaPath);
        model.setExtension(extention);
        Glide.with(this)
                .load(mediaPath)
                .apply(new RequestOptions().override(500))
                .apply(new RequestOptions().error(R.drawable.ic_camera_alt_grey600_48dp))
                .into(thumbnailView);
        model.setType("image");
    }

    @Override
    public void onChoiceSelected(int itemPosition) {
        // Positions follow the item order of R.array.scmicroblog_choose: 0 picks from the gallery,
        // 1 takes a photo, 2 records a video. Any other position is ignored.
        switch (itemPosition){
            case 0:/*image*/
                pickImage();
                break;
            case 1: /*camera photo*/
                launchCamera();
                break;
            case 2: /*camera video*/
                launchVideoCapture();
                break;
            default:
                break;
        }
    }

    protected void launchVideoCapture(){
        if(requestPermissionIfNeeded(RECORD_VIDEO_PERMISSION_CODE))
            return;

        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A quality of 0 asks the camera app for a low-quality recording.
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, VIDEO_DURATION);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, RECORD_VIDEO_CODE);
        }
    }

    protected void pickImage(){
        // Picking only needs read access to storage, not the camera permissions that the capture
        // paths request.
        if(PermissionHelper.shouldCheckPermissions()
                && (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)){
            PermissionHelper.requestPermissions(this, PICK_IMAGE_CODE, Manifest.permission.READ_EXTERNAL_STORAGE, new int[]{R.string.scmicroblog_permission_photo_library_rational});
            return;
        }

        Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
        pickImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        pickImageIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        if (pickImageIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(pickImageIntent, PICK_IMAGE_CODE);
        }
    }

    /**
     * onActivityResult stores the picked or captured media and shows its
     * thumbnail
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the model and preview unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PICK_IMAGE_CODE:
                if (data == null) {
                    showMessage(getResources().getString(R.string.scmicroblog_not_created_thumbnail));
                    return;
                }
                Uri uri = data.getData();
                // Some pickers return the URI in the "data" extra instead of in the Intent's data.
                if (uri == null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    uri = (Uri) extras.get("data");
                }
                if (uri == null) {
                    showMessage(getResources().getString(R.string.scmicroblog_not_created_thumbnail));
                    return;
                }
                // The model stores the resolved path, and showImage then reads the path back from
                // the model.
                String path = MicroBlogFileHelper.getPathFromUri(getApplicationContext(), uri);
                model.setMediaUrl(path);
                showImage(model.getMediaUrl());
                break;
            case TAKE_PHOTO_CODE:
                // The camera wrote to the path set in launchCamera, which is why no result data is
                // read here.
                if (mediaPath == null) {
                    return;
                }
                model.setMediaUrl(mediaPath);
                showImage(model.getMediaUrl());
                break;
            case RECORD_VIDEO_CODE:
                if (data == null || data.getData() == null) {
                    showMessage(getResources().getString(R.string.scmicroblog_not_created_thumbnail));
                    return;
                }
                Uri videoUri = data.getData();
                // When the helper cannot resolve the URI, the activity's own resolver lookup is
                // tried instead.
                String videoUrl = MicroBlogFileHelper.getPathFromUri(getApplicationContext(), videoUri);
                if(videoUrl == null) {
                    videoUrl = getPathFromUri(videoUri);
                }
                // The thumbnail is built asynchronously. The URL and "video" type are set
                // immediately, but the extension is set later on the worker thread.
                createThumbnail(videoUrl);
                model.setMediaUrl(videoUrl);
                model.setType("video");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scmicroblog_save_menu, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PICK_IMAGE_CODE:
            // After a grant, a pick request resumes the pick, while READ_IMAGES_CODE only shows a
            // confirmation toast. A denial does nothing.
            case READ_IMAGES_CODE: {
                if (PermissionHelper.hasGrantedPermissions(permissions, grantResults, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if(requestCode == PICK_IMAGE_CODE){
                        pickImage();
                    }else
                        Toast.makeText(MediaPostActivity.this, R.string.scmicroblog_common_permission_granted, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // After a grant, the capture restarts. requestPermissionIfNeeded now returns false, so
            // the camera opens.
            case TAKE_PHOTO_PERMISSION_CODE: {
                if (PermissionHelper.hasGrantedPermissions(permissions, grantResults, PermissionHelper.CAMERA_STORAGE_PERMISSIONS)) {
                    launchCamera();
                }
                break;
            }
            case RECORD_VIDEO_PERMISSION_CODE:{
                if (PermissionHelper.hasGrantedPermissions(permissions, grantResults, PermissionHelper.CAMERA_STORAGE_PERMISSIONS)) {
                    launchVideoCapture();
                }
                break;
            }
        }
    }
}
