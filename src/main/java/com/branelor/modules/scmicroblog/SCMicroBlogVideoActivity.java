/*
 * Plays one video, either from a local path passed in the intent or from a remote path that is
 * first turned into a shared link. For a remote path the client is asked to create a shared link,
 * and if that fails the first existing link is used instead. Any error is shown as a message and
 * hides the progress bar. Callbacks post their UI work to the main looper, and onDestroy stops
 * playback and clears videoView so a late callback finds it null.
 */
package com.branelor.modules.scmicroblog;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.branelor.SCBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCMicroBlogVideoActivity extends SCBaseActivity {
    /**
     * Read in onCreate. EXTRA_IS_LOCAL defaults to false, so a missing flag treats the path as
     * remote.
     */
    public static String EXTRA_PATH = "VIDEO_ACTIVITY_PATH";
    public static String EXTRA_IS_LOCAL = "VIDEO_ACTIVITY_IS_LOCAL";
    VideoView videoView;
    ProgressBar progressBar;

    /**
     * On status 200 the response's "url" field is played. Any other status falls back to listing
     * the shared links and plays the first one. A missing field or an empty "links" array makes
     * the JSON calls throw and ends in the "Server error" message.
     */
    private void loadRemoteVideo(final String cloudPath) {
        DropboxClient client = DropboxClient.getInstance(getApplicationContext());

        client.createSharedLink(cloudPath, new TextCallback() {
            @Override
            public void onText(String text, int statusCode) {
                if (statusCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(text);
                        String link = jsonObject.getString("url");
                        prepareAndPlay(link);
                    } catch (JSONException e) {
                        Log.e(SCMicroBlogVideoActivity.class.getSimpleName(), "Error procesing server respond with status 200 ", e);
                        showError("Server error");
                    }
                } else {
                    // fall back to the existing shared links
                    DropboxClient client = DropboxClient.getInstance(getApplicationContext());
                    client.listSharedLinks(cloudPath, new TextCallback() {
                        @Override
                        public void onText(String text, int statusCode) {
                            if (statusCode == 200) {
                                try {
                                    JSONObject jsonObject = new JSONObject(text);
                                    JSONArray jsonArray = jsonObject.getJSONArray("links");

                                    JSONObject entry = jsonArray.getJSONObject(0);
                                    String link = entry.getString("url");
                                    prepareAndPlay(link);
                                } catch (JSONException e) {
                                    Log.e(SCMicroBlogVideoActivity.class.getSimpleName(), "Error procesing server respond with status 200 ", e);
                                    showError("Server error");
                                }
                            } else {
                                // A failed listing shows the response text itself as the message.
                                showError(text);
                            }
                        }
                    });

                }
            }
        });

    }

    private void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }
    /**
     * Posted to the main looper because it is called from network callbacks. It also hides the
     * progress bar.
     */
    private void showError(final String message){
        Handler handler=new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                MessageHelper.showMessage(getApplicationContext(),message);
                hideProgress();
            }
        });
    }
    private void prepareAndPlay(String url) {
        url = url.replace("www.dropbox.com", "dl.dropboxusercontent.com");
        url = url.replace("?dl=0", "");
        playVideo(url);
    }
    /**
     * Both null checks cover the case where onDestroy cleared videoView before the posted runnable
     * ran.
     */
    private void playVideo(final String path) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (videoView != null) {
                    videoView.setVideoPath(path);
                }

                if (videoView != null) {
                    videoView.requestFocus();
                    // Playback starts only once the player is prepared, and the progress bar is
                    // hidden at that same moment.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            hideProgress();
                            videoView.start();
                        }
                    });
                }else{
                    hideProgress();
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scmicroblog_activity_video);
        videoView = findViewById(R.id.scmicroblog_VideoView);
        setTitle("");
        // Gives the user play, pause and seek controls over the video.
        videoView.setMediaController(new MediaController(this));
        progressBar = findViewById(R.id.scmicroblog_progressbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean isLocal = extras.getBoolean(SCMicroBlogVideoActivity.EXTRA_IS_LOCAL, false);
            String path = extras.getString(SCMicroBlogVideoActivity.EXTRA_PATH);

            // A local path plays directly. A remote path needs a shared link first.
            if (isLocal) {
                playVideo(path);
            } else {
                loadRemoteVideo(path);
            }

        }

    }

    @Override
    protected void onDestroy() {
        // stopPlayback releases the player, and clearing the field then makes any runnable still
        // queued skip the view.
        if(videoView!=null){
            videoView.stopPlayback();
        }
        videoView=null;
        super.onDestroy();
    }
}
