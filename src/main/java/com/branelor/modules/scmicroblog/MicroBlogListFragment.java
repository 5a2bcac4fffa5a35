/*
 * Lists the blog's articles, which are kept as a JSON array file on Dropbox, and lets the user
 * open, create, share and delete them. Each onResume downloads the file through DropboxClient when
 * logged in, parses it into SCMicroBlogModel rows and merges them by UUID into a MicroBlogAdapter
 * that outlives the view; when logged out it shows the empty view and may start SCMicroBlogLogin.
 * The editor and show activities return changed models through onActivityResult. Sharing reuses or
 * creates a shared link for the media file. Deleting trims the array kept in articles, uploads it
 * and removes the media file. Network results reach the views by posting to the main looper.
 */
package com.branelor.modules.scmicroblog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroBlogListFragment extends Fragment {

    /**
     * Used as the log tag and as the fragment-manager tag of the delete dialog.
     */
    private static final String TAG = SCMicroBlogVideoActivity.class.getSimpleName();
    /**
     * App key passed to the login activity in its "dropboxApiKey" extra, derived from a string
     * resource in onCreateView.
     */
    private String dropboxKey;
    /**
     * Optional "PAGE_ID" argument. When present it is forwarded to the editor and show activities;
     * when null it is left out of their intents.
     */
    private String pageId;

    private View rootView = null;
    private RecyclerView recyclerView = null;
    private FrameLayout emptyView = null;
    private ProgressBar progressBar;
    private MicroBlogAdapter adapter = null;
    /**
     * Adapter position of the row long-pressed for deletion. -1 means none, which makes the delete
     * dialog's OK button do nothing, and the dialog resets it to -1 after a delete.
     */
    private int selectedPosition = -1;
    /**
     * Raw array from the last successful download, empty for an empty blog. The delete dialog
     * searches it by "blogUUID" and uploads a copy without the removed entry.
     */
    private JSONArray articles;
    /**
     * Never set back to false in this class, so onResume and setUserVisibleHint start login at
     * most once for this fragment and for any state restored from it.
     */
    private boolean callingLogin = false;
    /**
     * Becomes true on the first setUserVisibleHint call, whether visible or not. From then on,
     * onResume leaves automatic login to setUserVisibleHint.
     */
    private boolean wasVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.scmicroblog_list_view, container,
            false);

        // Removes every "db-" from the login URL scheme string to get the key, so a scheme of the
        // form db-KEY leaves KEY. An empty result shows an error, but the views are still set up.
        dropboxKey = getResources().getString(R.string.db_login_protocol_scheme).replaceAll("db-", "");

        if (dropboxKey.length() <= 0) {
            showError(getString(R.string.scmicroblog_dropbox_key_error));
        }

        if (getActivity() != null)
            getActivity().setTitle("");

        setupViews();

        return rootView;
    }

    /**
     * Binds views from rootView, so it must run after the inflate in onCreateView. The adapter is
     * reused when it already exists, so rows loaded earlier stay shown on a newly created view.
     */
    protected void setupViews() {
        this.recyclerView = this.rootView.findViewById(R.id.scmicroblog_list);
        this.progressBar = this.rootView.findViewById(R.id.scmicroblog_ProgressBar);
        this.emptyView = this.rootView.findViewById(R.id.scmicroblog_empty);

        // Each drawable is decoded on its own thread. It is applied on the UI thread only if getActivity()
        // is still non-null. Both background images are loaded only on API 23 and above.
        if (getActivity() != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Drawable drawable = loadDrawable(getActivity(), R.drawable.scmicroblog_background_empty);
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    emptyView.setBackground(drawable);
                                }
                            });
                        }
                    }
                }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Drawable drawable = loadDrawable(getActivity(), R.drawable.scmicroblog_notebook);
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // setBackground needs API 16.
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    rootView.findViewById(R.id.scmicroblog_image_center).setBackground(drawable);
                            }
                        });
                    }
                }
            }).start();

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Drawable drawable = loadDrawable(getActivity(), R.drawable.scmicroblog_background);
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.setBackground(drawable);
                                }
                            });
                        }
                    }
                }).start();
        }
        this.recyclerView.invalidate();
        this.recyclerView.setFocusableInTouchMode(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        if (this.adapter == null) {
            this.adapter = new MicroBlogAdapter();
        }
        this.recyclerView.setAdapter(this.adapter);

        FloatingActionButton fab =
            this.rootView.findViewById(R.id.scmicrblog_newArticle);
        // Opens the editor, or the login prompt when logged out.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createArticle();
            }
        });

    }

    /**
     * Keeps the raw array for the delete dialog and converts each entry to a model. The adapter is
     * only touched inside a runnable posted to the main looper, so the method can be called from
     * any thread. The progress bar is hidden only after every entry parses; a parse error shows
     * the server error instead.
     */
    private void loadArticles(JSONArray pJsonArray) {
        articles = pJsonArray;
        List<SCMicroBlogModel> models = new ArrayList<SCMicroBlogModel>();
        try {
            for (int i = 0; i < pJsonArray.length(); i++) {
                JSONObject jsonObject = pJsonArray.getJSONObject(i);
                models.add(new SCMicroBlogModel(jsonObject));
            }
            hideProgress();
        } catch (JSONException e) {
            Log.e(TAG, "Error processing JSON: ", e);
            showError(getString(R.string.scmicroblog_server_error));
        }
// Sort locally articles
        Collections.sort(models, new Comparator<SCMicroBlogModel>() {
            @Override
            public int compare(SCMicroBlogModel m1, SCMicroBlogModel m2) {
                // m2 compared to m1 reverses the natural order, giving newest first.
                int compare = m2.getDate().compareTo(m1.getDate());
                return (compare != 0) ? compare : m2.getCreateDate().compareTo(m1.getCreateDate());
            }
        });
// This sort by Create Date
        Collections.sort(models, new Comparator<SCMicroBlogModel>() {
            @Override
            public int compare(SCMicroBlogModel m1, SCMicroBlogModel m2) {
                // Collections.sort is stable, so after this second pass create date, newest first,
                // is the main key, and rows with equal create dates keep the first pass's order.
                // Example: rows with create dates 5, 5, 3 and dates 1, 2, 9 become (3,9), (5,2),
                // (5,1) after the first pass and (5,2), (5,1), (3,9) after this one.
                return m2.getCreateDate().compareTo(m1.getCreateDate());
            }
        });

        final List<SCMicroBlogModel> sorted = new ArrayList<SCMicroBlogModel>(models);

        // Rows go through addOrUpdateArticle, so a UUID that is already shown replaces its row in
        // place instead of being duplicated, and new UUIDs are appended after existing rows in
        // sorted order. The empty view is chosen from the adapter's total count, which includes
        // rows added earlier.
        new Handler(Looper.getMainLooper()).post(
            new Runnable() {
                @Override
                public void run() {
                    for (SCMicroBlogModel obj : sorted)
                        adapter.addOrUpdateArticle(obj);
                    if (adapter.getItemCount() == 0) {
                        recyclerView.setVisibility(View.INVISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        );
    }

    /**
     * callingLogin is set before launching so that onResume and setUserVisibleHint do not launch a
     * second login. onSaveInstanceState saves it and onActivityCreated restores it.
     */
    private void startLogin() {
        Intent i = new Intent(getActivity(), SCMicroBlogLogin.class);
        callingLogin = true;

        Bundle bundle = new Bundle();
        bundle.putString("dropboxApiKey", dropboxKey);

        i.putExtras(bundle);
        // Request code 3 is not handled in onActivityResult. After login returns, onResume runs
        // again and downloads the articles once the client reports it is logged in.
        startActivityForResult(i, 3);
    }

    /**
     * Posted to the main looper so callers on worker threads can use it. The null check covers a
     * bar that has not been bound yet.
     */
    private void hideProgress() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null)
                    progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * When logged out, this shows the login prompt. Otherwise it opens the editor with request
     * code 2, and onActivityResult inserts the returned model at the top.
     */
    private void createArticle() {
        if (getActivity() != null && !DropboxClient.getInstance(getActivity().getApplicationContext()).isLoggedIn()) {
            showLoginDialog();
        } else {
            Intent i = new Intent(getActivity(), SCMicroBlogEditActivity.class);
            if (pageId != null)
                i.putExtra("PAGE_ID", pageId);
            this.startActivityForResult(i, 2);
        }
    }

    /**
     * Can be called from any thread. The message needs getActivity() to be non-null, but the progress bar is
     * hidden either way.
     */
    private void showError(final String pMessage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    MessageHelper.showMessage(getActivity().getApplicationContext(), pMessage);
                hideProgress();
            }
        });

    }

    /**
     * The positive button checks login again before launching. Unlike startLogin, it leaves
     * callingLogin unchanged, so it does not block the automatic login paths.
     */
    private void showLoginDialog() {
        if (getActivity() != null) {
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());

            alertDialogBuilder.setMessage(R.string.scmicroblog_go_to_login);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton(
                R.string.scmicroblog_login,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (!DropboxClient.getInstance(getActivity().getApplicationContext()).isLoggedIn()) {
                            Intent i = new Intent(getActivity(), SCMicroBlogLogin.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("dropboxApiKey", dropboxKey);
                            i.putExtras(bundle);
                            startActivityForResult(i, 3);
                        }
                    }
                }
            );
            alertDialogBuilder.setNegativeButton(
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
            );
            alertDialogBuilder.create().show();
        }
    }

    /**
     * Called from the worker threads in setupViews. Below API 23 it goes through ResourcesCompat;
     * from 23 on it calls the framework's themed getDrawable directly. Each call first requests a
     * garbage collection.
     */
    public Drawable loadDrawable(Context context, final int id) {
        System.gc();
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme());
        else
            return context.getResources().getDrawable(id, context.getTheme());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 comes from the editor and 4 from the show activity. Any other code, including
        // login's 3, gets no handling here.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK && data.hasExtra("MICRO_BLOG_MODEL")) {
                    SCMicroBlogModel model = data.getParcelableExtra("MICRO_BLOG_MODEL");
                    // The editor's model is inserted at position 0, above the articles already
                    // shown.
                    adapter.insertArticle(model, 0);
                }
                break;

            case 4:
                if (resultCode == Activity.RESULT_OK && data.hasExtra(SCMicroBlogShowActivity.EXTRA_CHANGE)) {
                    SCMicroBlogModel model = data.getParcelableExtra(SCMicroBlogShowActivity.EXTRA_CHANGE);
                    // The show activity's changed model replaces the row with the same UUID, or is
                    // appended when no row matches.
                    adapter.addOrUpdateArticle(model);
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them pageId stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageId = bundle.getString("PAGE_ID");
        }
    }

    /**
     * Can be called from any thread. Without a link the text is the description alone; with one it
     * is description, space, newline, space, link, so "Trip" and L give "Trip \n L". The title
     * goes in as the subject, and the chooser is given no title.
     */
    void shareArticle(final SCMicroBlogModel pModel, final String pLink) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(android.content.Intent.ACTION_SEND);

                i.setType("text/plain");

                i.putExtra(android.content.Intent.EXTRA_SUBJECT, pModel.getTitle());

                String text = pModel.getDescription();
                if (pLink != null) {
                    text = String.format("%1$s \n %2$s", pModel.getDescription(), pLink);
                }

                i.putExtra(android.content.Intent.EXTRA_TEXT, text);

                startActivity(Intent.createChooser(i, null));
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save the state of the current Fragment
        outState.putBoolean("isCallLogin", callingLogin);
        outState.putBoolean("isWasVisible", wasVisible);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from login, the editor or the show activity reloads
        // the list. The rows that load merge into the existing ones by UUID.
        if (getActivity() != null && DropboxClient.getInstance(getActivity().getApplicationContext()).isLoggedIn()) {

            progressBar.setVisibility(View.VISIBLE);
            // Read file from cloud
            DropboxClient.getInstance(getActivity().getApplicationContext()).downloadText(DropboxClient.jsonFilePath, new TextCallback() {
                @Override
                public void onText(final String pText, int pResponseCode) {

                    // A 200 response carries the JSON array text. A 409 is handled as an empty
                    // blog. Any other code shows the server error and leaves articles unchanged.
                    if (pResponseCode == 200) {
                        try {
                            JSONArray jsonArray = new JSONArray(pText);
                            loadArticles(jsonArray);
                        } catch (JSONException e) {
                            Log.e(TAG, "Error processing JSON: ", e);
                            showError(getString(R.string.scmicroblog_server_error));
                        }
                    } else if (pResponseCode == 409) {
                        // An empty array, so a later delete has something to search even when
                        // there is no file.
                        articles = new JSONArray();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                recyclerView.setVisibility(View.INVISIBLE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        showError(getString(R.string.scmicroblog_server_error));
                    }
                }
            });

        } else {
            // Login starts automatically only when none has been launched yet and setUserVisibleHint has
            // never run. Either way the list is hidden and the empty view shown.
            if (getActivity() != null && !DropboxClient.getInstance(getActivity().getApplicationContext()).isLoggedIn() && !callingLogin && !wasVisible) {
                startLogin();
            }
            hideProgress();
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Set on every call, including false, so onResume will not start its own login after this has
        // run once.
        wasVisible = true;
        if (isVisibleToUser) {
            // Unlike onResume, this ignores wasVisible, so each visible call while logged out starts
            // login unless one is already pending.
            if (getActivity() != null && !DropboxClient.getInstance(getActivity().getApplicationContext()).isLoggedIn() && !callingLogin) {
                startLogin();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // restore whether a login was already triggered and whether the page was visible
            callingLogin = savedInstanceState.getBoolean("isCallLogin");
            wasVisible = savedInstanceState.getBoolean("isWasVisible");
        }
    }

    /**
     * Holds the models shown and binds each one to the small layout for text (view type 0) or the
     * full layout for media (type 1). Rows are added, replaced and removed only on the main
     * thread, from posted runnables, activity results and dialog clicks.
     */
    private class MicroBlogAdapter extends RecyclerView.Adapter {

        List<SCMicroBlogModel> items = new ArrayList<>();

        /**
         * Matches by exact UUID text. index counts the rows before the match, so a match in the
         * third row replaces items[2] and keeps its position. Each call with a non-text model
         * starts a new thumbnail request, and every call redraws the whole list.
         */
        private void addOrUpdateArticle(SCMicroBlogModel pModel) {
            int index = 0;
            boolean found = false;
            // Lookup if article already exist
            for (SCMicroBlogModel obj : items) {
                if (obj.getUuid().contentEquals(pModel.getUuid())) {
                    found = true;
                    break;
                } else {
                    index++;
                }
            }

            if (found == false) {
                // Add Object to list of objects displayed
                items.add(pModel);
            } else {
                // Replace the existing article
                items.set(index, pModel);
            }
            // Fetch the thumbnail for media articles
            if (!pModel.getType().contentEquals("text")) {
                loadThumbnail(pModel);
            }
            // Refresh the list
            notifyDataSetChanged();
        }

        /**
         * Inserts the model at the index, which must not be above items.size(). Later rows shift
         * down by one.
         */
        private void insertArticle(SCMicroBlogModel pModel, int index) {
            // The thumbnail request starts before the insert. Its callback later finds the row by
            // UUID, so it does not need the index.
            if (!pModel.getType().contentEquals("text")) {
                loadThumbnail(pModel);
            }
            items.add(index, pModel);
            notifyDataSetChanged();
        }

        /**
         * Reached when no shared link exists yet. For a media article, a new link is made with
         * createSharedLink and its JSON "url" is shared. A text article, or a fragment with no
         * activity, is shared without a link.
         */
        private void shareArticleWithLink(final SCMicroBlogModel pModel, final String path) {

            if (MicroBlogListFragment.this.getActivity() != null && !pModel.getType().equalsIgnoreCase("text")) {
                DropboxClient.getInstance(MicroBlogListFragment.this.getActivity().getApplicationContext()).createSharedLink(path, new TextCallback() {
                    @Override
                    public void onText(final String pLink, final int pResponseCode) {
                        if (pResponseCode == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(pLink);
                                final String url = jsonObject.getString("url");
                                shareArticle(pModel, url);
                            } catch (JSONException e) {
                                Log.e(TAG, "Error processing JSON: ", e);
                                showError(getString(R.string.scmicroblog_server_error));
                            }
                        } else {
                            showError(getString(R.string.scmicroblog_error_creating_shareable_link));
                        }
                    }
                });
            } else {
                shareArticle(pModel, null);
            }
        }

        /**
         * Any code up to 299 with a non-null thumbnail path stores that path as the thumbnail URL
         * of the item whose UUID equals pId, then refreshes on the main thread.
         */
        private void loadThumbnail(final SCMicroBlogModel pModel) {
            if (MicroBlogListFragment.this.getActivity() != null) {
                // The path built from UUID, type and extension is the same one the share and
                // delete actions use for the media file.
                String path = DropboxClient.getInstance(MicroBlogListFragment.this.getActivity().getApplicationContext()).buildPath(pModel.getUuid(), pModel.getType(), pModel.getExtension());
                DropboxClient.getInstance(MicroBlogListFragment.this.getActivity().getApplicationContext()).getThumbnail(path, new ResultCallback() {
                    @Override
                    public void onResult(String pThumbnailPath, String pId, int pResponseCode) {
                        if (pResponseCode <= 299 && pThumbnailPath != null) {
                            updateLink(pId, pThumbnailPath);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        }
                    }
                });
            }
        }

        /**
         * The rows after position are rebound too, so their share-button tags, which bindItem sets
         * from the position, are refreshed.
         */
        private void removeAt(int position) {
            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size());
        }

        private SCMicroBlogModel getArticle(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * View type 0 (text) gets the small layout, and any other type gets the full one.
         */
        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            int layout = R.layout.scmicroblog_list_item;
            if (viewType == 0) {
                layout = R.layout.scmicroblog_list_item_small;
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(layout,
                parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);

            return holder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            bindItem(viewHolder, position);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * In media rows, type "image" shows the photo icon and any other media type shows the
         * camera icon. The thumbnail loads from getThumbnailUrl with the camera drawable as its
         * placeholder. Text rows leave the image and the type icon untouched.
         */
        public void bindItem(ItemViewHolder holder, int position) {
            SCMicroBlogModel model = items.get(position);
            holder.titleView.setText(model.getTitle());
            holder.descriptionView.setText(model.getDescription());
            holder.dateView.setText(model.getFormattedDate());
            holder.shareButton.setTag(String.valueOf(position));
            if (MicroBlogListFragment.this.getActivity() != null) {
                if (!model.getType().contentEquals("text")) {
                    int drawable = R.drawable.scmicroblog_camera_items;
                    if (model.getType().contentEquals("image")) {
                        drawable = R.drawable.scmicroblog_photo_item;
                    }

                    Glide.with(MicroBlogListFragment.this).load(drawable).into(holder.typeIcon);
                    holder.imageView.setVisibility(android.view.View.VISIBLE);

                    Glide.with(MicroBlogListFragment.this).load(model.getThumbnailUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.scmicroblog_camera))
                        .into(holder.imageView);
                }
            }

        }

        /**
         * Matches the UUID ignoring case and updates only the first match. It is called from the
         * thumbnail callback before the redraw is posted.
         */
        void updateLink(final String pId, final String pLink) {
            for (SCMicroBlogModel obj : items) {
                if (obj.getUuid().equalsIgnoreCase(pId)) {
                    obj.setThumbnailUrl(pLink);
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position).getType().equalsIgnoreCase("text")) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }


        /**
         * The click handlers read the row with getAdapterPosition at click time rather than a
         * captured index, so they follow rows that have moved since binding.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private TextView dateView;
            private ImageView imageView;
            private TextView descriptionView;
            private ImageButton shareButton;
            private ImageView typeIcon;

            ItemViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.scmicroblog_Title);
                shareButton = itemView.findViewById(R.id.scmicroblog_Share);
                shareButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        int position = getAdapterPosition();
                        final SCMicroBlogModel model = adapter.getArticle(position);
                        if (MicroBlogListFragment.this.getActivity() != null) {
                            final String path = DropboxClient.getInstance(MicroBlogListFragment.this.getActivity().getApplicationContext()).buildPath(model.getUuid(), model.getType(), model.getExtension());
                            // Reuses the first existing shared link for the media path. An empty
                            // link list or a 409 falls through to shareArticleWithLink, and any
                            // other code shows the raw response text as the error.
                            DropboxClient.getInstance(MicroBlogListFragment.this.getActivity().getApplicationContext()).listSharedLinks(path, new TextCallback() {
                                @Override
                                public void onText(String result, int pResponseCode) {
                                    if (pResponseCode == 200) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            JSONArray jsonArray = jsonObject.getJSONArray("links");
                                            if (jsonArray.length() > 0) {
                                                final JSONObject entry = jsonArray.getJSONObject(0);
                                                String url = entry.getString("url");
                                                shareArticle(model, url);
                                            } else {
                                                shareArticleWithLink(model, path);
                                            }
                                        } catch (JSONException e) {
                                            Log.e(TAG, "Error processing JSON:", e);
                                            showError(getString(R.string.scmicroblog_server_error));
                                        }
                                    } else if (pResponseCode == 409) {
                                        shareArticleWithLink(model, path);
                                    } else {
                                        showError(result);
                                    }
                                }
                            });

                        }

                    }
                });
                imageView = itemView.findViewById(R.id.scmicroblog_Image);

                typeIcon = itemView.findViewById(R.id.scmicroblog_imageview_type);

                dateView = itemView.findViewById(R.id.scmicroblog_Date);
                descriptionView = itemView.findViewById(R.id.scmicroblog_Description);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        int position = getAdapterPosition();
                        SCMicroBlogModel model = adapter.getArticle(position);
                        Intent i = new Intent(MicroBlogListFragment.this.getActivity(), SCMicroBlogShowActivity.class);
                        bundle.putParcelable(SCMicroBlogShowActivity.EXTRA_MODEL, model);
                        if (pageId != null)
                            bundle.putString("PAGE_ID", pageId);
                        i.putExtras(bundle);
                        startActivityForResult(i, 4);
                    }
                });

                // Returning true consumes the long press, so the normal click does not also fire.
                // The dialog targets this fragment and reads selectedPosition from it.
                itemView.setOnLongClickListener(new android.view.View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(android.view.View pView) {

                        selectedPosition = getAdapterPosition();
                        DeleteConfirmFragment df = new DeleteConfirmFragment();
                        df.setTargetFragment(MicroBlogListFragment.this, 0);
                        if (MicroBlogListFragment.this.getFragmentManager() != null)
                            df.show(MicroBlogListFragment.this.getFragmentManager(), TAG);

                        return true;
                    }
                });
            }
        }

    }

    /**
     * Static, as the support library requires of a fragment; its buttons reach adapter, articles,
     * selectedPosition and the views of the list through the list fragment that it targets.
     */
    @SuppressLint("ValidFragment")
    public static class DeleteConfirmFragment extends android.support.v4.app.DialogFragment {

        /**
         * Both are set in onAttach. list is the target fragment set by the long-click handler, and
         * every button action goes through it.
         */
        private Context context;
        private MicroBlogListFragment list;

        /**
         * Writes the array to a file under the app's files directory and uploads it to
         * DropboxClient.jsonFilePath, the same path onResume downloads. Only a non-200 response is
         * reported, through the list's showError.
         */
        private void uploadArticles(JSONArray pJsonArray) {

            String fileName = SCMicroBlogModel.saveJsonToFile(pJsonArray, context.getApplicationContext().getFilesDir().getPath());
            DropboxClient.getInstance(context.getApplicationContext()).uploadFile(fileName, DropboxClient.jsonFilePath, new TextCallback() {
                @Override
                public void onText(String pText, int pResponseCode) {
                    if (pResponseCode != 200) {
                        list.showError(list.getString(R.string.scmicroblog_upload_error));
                    }
                }
            });
        }

        /**
         * Deletes the file at pPath. A non-200 response shows the delete error through the list.
         */
        private void deleteArticleOnServer(final String pPath) {

            DropboxClient.getInstance(context.getApplicationContext()).deleteFile(pPath, new TextCallback() {
                @Override
                public void onText(String pText, int pResponseCode) {
                    if (pResponseCode != 200) {
                        list.showError(list.getString(R.string.scmicroblog_delete_error));
                    }
                }
            });

        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
            list = (MicroBlogListFragment) getTargetFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the Builder class for convenient dialog construction
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setMessage(R.string.scmicroblog_delete_the_article)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Acts only when a row was long-pressed. The article is found by position
                        // in the adapter, then by UUID in the raw array, because loadArticles
                        // sorts the adapter's rows so the two lists can differ in order.
                        if (list.selectedPosition != -1) {
                            SCMicroBlogModel model = list.adapter.getArticle(list.selectedPosition);
                            // Path of the article's media file
                            final String path = DropboxClient.getInstance(context.getApplicationContext()).buildPath(model.getUuid(), model.getType(), model.getExtension());

                            boolean isMediaArticle = !model.getType().equalsIgnoreCase("text");
                            //Update the list of articles
                            int j = 0;
                            try {
                                // find the index of article to delete, none if it is missing
                                for (j = 0; j < list.articles.length(); j++) {
                                    JSONObject obj = list.articles.getJSONObject(j);
                                    if (obj.getString("blogUUID").contentEquals(model.getUuid()))
                                        break;
                                }
                                // After a full pass with no match, j equals the length; -1 then
                                // keeps every entry in the copy. Example: three entries with the
                                // match at index 1 give a new array holding entries 0 and 2.
                                if (j >= list.articles.length()) {
                                    j = -1;
                                }
                                // create a new array of articles and upload it to the server
                                JSONArray array = new JSONArray();
                                for (int i = 0; i < list.articles.length(); i++) {
                                    if (i != j) {
                                        array.put(list.articles.getJSONObject(i));
                                    }
                                }
                                // articles is replaced before the upload result arrives, so later
                                // deletes start from the trimmed array whatever the upload
                                // returns.
                                list.articles = array;
                                uploadArticles(array);

                                // The media delete starts only after the upload has been started,
                                // and text articles skip this step.
                                if (isMediaArticle) {
                                    //Delete media content if is exist
                                    deleteArticleOnServer(path);
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException: ", e);
                            }

                            // The row is removed even when the JSON step threw, and the empty view
                            // is chosen from the remaining count.
                            list.adapter.removeAt(list.selectedPosition);
                            if (list.adapter.getItemCount() == 0) {
                                list.recyclerView.setVisibility(View.INVISIBLE);
                                list.emptyView.setVisibility(View.VISIBLE);
                            } else {
                                list.recyclerView.setVisibility(View.VISIBLE);
                                list.emptyView.setVisibility(View.INVISIBLE);
                            }
                            list.selectedPosition = -1;
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
