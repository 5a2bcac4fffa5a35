/*
 * Wraps Dropbox HTTP API v2 calls for a microblog feature around an OAuth bearer token that is
 * kept in memory and persisted in SharedPreferences. Public methods put paths under /microblog/
 * where needed, then pass request arguments in one of two ways: content-host calls use the
 * Dropbox-API-Arg header, and API-host calls use a JSON body. The work goes either to
 * sendRequestForText and sendRequestForBitmap, or, for uploadFile and downloadThumbnail, to their
 * own connection code. Each request runs on a new background thread and reports through
 * TextCallback, ThumbnailCallback or ResultCallback on that thread. A 401 response clears the
 * stored token, so isLoggedIn turns false until parseAccessToken stores a new one.
 */
package com.branelor.modules.scmicroblog;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DropboxClient {

    /**
     * Root folder for all microblog content. downloadText, downloadBitmap, deleteFile,
     * createSharedLink and listSharedLinks prefix it onto any path that does not already start
     * with it, so "42/a.png" becomes "/microblog/42/a.png".
     */
    public static String basePath = "/microblog/";
    /**
     * Computed once at class initialisation from basePath's starting value, so assigning basePath
     * later does not change this field.
     */
    public static String jsonFilePath = basePath + "json.json";
    /**
     * The hosts of Dropbox's API and content endpoints.
     */
    public static String apiHost = "https://api.dropboxapi.com";
    public static String contentHost = "https://content.dropboxapi.com";

    /**
     * Local error codes are negative so callbacks can tell them apart from HTTP status codes,
     * which travel through the same code parameter once a request completes.
     */
    private static int ERROR_HEADERS = -100;
    private static int ERROR_FILE_NOT_FOUND = -101;
    private static int ERROR_OUTPUT_STREAM = -102;
    private static int ERROR_MALFORMED_URL = -103;
    private static int ERROR_PROTOCOL = -104;
    private static int ERROR_NETWORK = -105;
    private static int ERROR_JSON = -106;
    private static int ERROR_NOT_FILE = -107;

    /**
     * Shared client created lazily by getInstance. It keeps the Context passed on the first call.
     */
    private static DropboxClient instance;

    /**
     * Used for SharedPreferences access and for the private thumbnail directory.
     */
    private Context context;

    /**
     * An empty string means no token. isLoggedIn reads only this field.
     */
    private String accessToken = "";
    /**
     * Holds "Bearer " plus the token and is sent as the Authorization header. It is built in the
     * constructor and in setAccessToken, and each request reads it when the request is built.
     */
    private String authHeader;

    /**
     * Loads any persisted token so a client created after a restart is already authenticated.
     * authHeader must be built after the load, because it is derived from the loaded token.
     */
    public DropboxClient(Context context) {
        this.context = context;
        accessToken = loadAccessToken();
        authHeader = "Bearer " + getAccessToken();
    }

    /**
     * Returns the shared client, creating it on the first call. Later calls ignore their context
     * argument.
     */
    public static DropboxClient getInstance(Context context) {
        if (instance == null) {
            instance = new DropboxClient(context);
        }
        return instance;
    }

    /**
     * Writes the bitmap as PNG into the app-private directory "microblogtemp", which getDir
     * creates if absent, and returns its absolute path; name "42" gives a path ending in
     * "/42.png". The path is built from the directory and name alone, so it is returned whether or
     * not compress wrote the file.
     */
    private String saveThumbnail(Bitmap bitmap, String imageName) {
        System.gc();
        String res = "";
        ContextWrapper cw = new ContextWrapper(context);
        File imageDirs = cw.getDir("microblogtemp", Context.MODE_PRIVATE);
        File imageServerFile = new File(imageDirs, imageName + ".png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageServerFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        res = imageDirs.getAbsolutePath() + "/" + imageName + ".png";
        System.gc();

        return res;
    }

    /**
     * Runs the request on a new thread and decodes the response body as a Bitmap. The callback
     * runs on that worker thread with the bitmap and the HTTP status, or with a null bitmap and a
     * negative code on a local failure.
     */
    private void sendRequestForBitmap(final String url,
                                      final Map<String, String> headers,
                                      final String requestMethod,
                                      final Map<String, Object> body,
                                      final ThumbnailCallback callback
    ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    con.setRequestMethod(requestMethod);

                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        con.addRequestProperty(entry.getKey(), entry.getValue());
                    }

                    // When a body map is given, its entries are serialised into one JSON object
                    // and written before the response is read. downloadBitmap passes null, so this
                    // branch is skipped for it.
                    if (body != null) {
                        JSONObject json = new JSONObject();

                        con.setDoOutput(true);
                        con.setDoInput(true);

                        for (Map.Entry<String, Object> entry : body.entrySet()) {
                            try {
                                json.put(entry.getKey(), entry.getValue());
                            } catch (JSONException jsonException) {
                                if (callback != null) {
                                    callback.onThumbnail(null, ERROR_HEADERS);
                                }
                                Log.e(DropboxClient.class.getSimpleName(), "Error input header params", jsonException);
                                return;
                            }
                        }

                        boolean hasError = false;
                        // getOutputStream opens the connection outside the inner try. An
                        // IOException here skips ERROR_OUTPUT_STREAM and reaches the outer handler
                        // as ERROR_NETWORK.
                        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                        try {
                            wr.writeBytes(json.toString());
                            wr.flush();

                            con.connect();
                        } catch (IOException e2) {
                            hasError = true;
                            Log.e(DropboxClient.class.getSimpleName(), "Error get Output Stream", e2);
                        } finally {
                            wr.close();
                        }

                        if (hasError) {
                            if (callback != null) {
                                callback.onThumbnail(null, ERROR_OUTPUT_STREAM);
                            }
                            return;
                        }
                    }

                    // A 401 response means the stored token is no longer valid
                    if (con.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        clearAccessToken();
                    }
                    InputStream in = null;
                    // Non-200 responses are read from the error stream, which can be null when the
                    // response has no body; the null check below covers that case.
                    if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        in = con.getErrorStream();
                    } else {
                        in = con.getInputStream();
                    }

                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (in != null) {
                        in.close();
                    }
                    if (callback != null) {
                        // The status is forwarded even when it is not 200, so callers must check
                        // for 200 before trusting the bitmap.
                        callback.onThumbnail(bitmap, con.getResponseCode());
                    }
                } catch (MalformedURLException e) {
                    if (callback != null) {
                        callback.onThumbnail(null, ERROR_MALFORMED_URL);
                    }
                    Log.e(DropboxClient.class.getSimpleName(), "Incorrect specification URL", e);
                } catch (ProtocolException e) {
                    if (callback != null) {
                        callback.onThumbnail(null, ERROR_PROTOCOL);
                    }
                    Log.e(DropboxClient.class.getSimpleName(), "Incorrect specification URL", e);
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onThumbnail(null, ERROR_NETWORK);
                    }
                    Log.e(DropboxClient.class.getSimpleName(), "Chech your internet connection", e);
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Same request flow as sendRequestForBitmap, but reads the body as a string. The callback gets
     * the body text and HTTP status, or a fixed message with a negative code.
     */
    private void sendRequestForText(final String url,
                                    final Map<String, String> headers,
                                    final String requestMethod,
                                    final Map<String, Object> body,
                                    final TextCallback callback
    ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                // Stays as the reported text when reading the body fails, since those exceptions
                // are swallowed below.
                String resultText = "Error processing response";
                int resCode = 0;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    con.setRequestMethod(requestMethod);

                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        con.addRequestProperty(entry.getKey(), entry.getValue());
                    }

                    if (body != null) {
                        JSONObject json = new JSONObject();

                        con.setDoOutput(true);
                        con.setDoInput(true);

                        // Each value is stored as given, so a JSONObject value such as
                        // createSharedLink's settings becomes a nested object in the request body.
                        for (Map.Entry<String, Object> entry : body.entrySet()) {
                            try {
                                json.put(entry.getKey(), entry.getValue());
                            } catch (JSONException jsonException) {
                                if (callback != null) {
                                    callback.onText("Error input header params", ERROR_HEADERS);
                                }
                                Log.e(DropboxClient.class.getSimpleName(), "Error input header params", jsonException);
                                return;
                            }
                        }

                        boolean hasError = false;
                        // As in the bitmap path, an IOException from getOutputStream itself is
                        // reported as ERROR_NETWORK, not ERROR_OUTPUT_STREAM.
                        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                        try {
                            wr.writeBytes(json.toString());
                            wr.flush();

                            con.connect();
                        } catch (IOException e) {
                            hasError = true;
                            Log.e(DropboxClient.class.getSimpleName(), "Error get Output Stream", e);
                            resultText = "Error Send request to server ";
                            resCode = ERROR_OUTPUT_STREAM;
                        } finally {
                            wr.close();
                        }

                        if (hasError) {
                            if (callback != null) {
                                callback.onText(resultText, resCode);
                            }
                            return;
                        }
                    }

                    // A 401 response means the stored token is no longer valid
                    if (con.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        clearAccessToken();
                    }

                    InputStream in = null;
                    if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        in = con.getErrorStream();
                    } else {
                        in = con.getInputStream();
                    }
                    // Read failures are swallowed so the callback still runs, with the default
                    // text and the real status.
                    try {
                        resultText = StreamUtils.inputStreamToString(in);
                    } catch (IOException | IllegalArgumentException ex) {
                    }
                    if (callback != null) {
                        // A non-200 status arrives together with the server's error body as the
                        // text, so callers must inspect the code before parsing the text as a
                        // success result.
                        callback.onText(resultText, con.getResponseCode());
                    }
                } catch (MalformedURLException e) {
                    if (callback != null) {
                        callback.onText("Incorrect specification URL", ERROR_MALFORMED_URL);
                    }
                    Log.e(DropboxClient.class.getSimpleName(), "Incorrect specification URL", e);
                } catch (ProtocolException e) {
                    if (callback != null) {
                        callback.onText("Incorrect specification protocol", ERROR_PROTOCOL);
                    }
                    Log.e(DropboxClient.class.getSimpleName(), "Incorrect specification URL", e);
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onText("Chech your internet connection", ERROR_NETWORK);
                    }
                    Log.e(DropboxClient.class.getSimpleName(), "Chech your internet connection", e);
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Fixes the HTTP method to POST for the text-returning calls.
     */
    private void sendPostRequest(String url,
                                 Map<String, String> headers,
                                 Map<String, Object> body,
                                 TextCallback callback) {
        sendRequestForText(url, headers, "POST", body, callback);
    }

    /**
     * Reinterprets the UTF-8 bytes of value as US-ASCII; for ASCII-only input such as
     * {"path":"/microblog/42/a.png"} the output equals the input. decodeHeaderValue applies the
     * opposite charset pair.
     */
    private String encodeHeaderValue(String value) {
        byte[] bytes = value.getBytes(Charset.forName("UTF8"));
        return new String(bytes, Charset.forName("US-ASCII"));
    }

    private String decodeHeaderValue(String value) {
        byte[] bytes = value.getBytes(Charset.forName("US-ASCII"));
        return new String(bytes, Charset.forName("UTF8"));
    }

    /**
     * Updates memory only. parseAccessToken pairs it with saveAccessToken to persist the token.
     */
    private void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        authHeader = "Bearer " + accessToken;
    }

    /**
     * Stores the token under key "token" in a preferences file named after the package name plus
     * "tokenDropboxSave". loadAccessToken and clearAccessToken use the same file name and key, so
     * all three must change together. commit writes synchronously.
     */
    private void saveAccessToken(String accessToken) {
        String packageAndPostfix = context.getPackageName() + "tokenDropboxSave";
        SharedPreferences sharedPreferences = context.getSharedPreferences(packageAndPostfix, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", accessToken);
        editor.commit();
    }

    /**
     * Returns a new mutable map on each call, so callers can add Dropbox-API-Arg or Content-Type
     * without affecting other requests.
     */
    private Map<String, String> buildAuthHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", authHeader);
        return headers;
    }

    private String getAccessToken() {
        return accessToken;
    }

    /**
     * Called from worker threads on a 401. Empties the in-memory token and removes the persisted
     * one, so isLoggedIn returns false and a later load finds nothing.
     */
    private void clearAccessToken() {
        String packageAndPostfix = context.getPackageName() + "tokenDropboxSave";
        SharedPreferences sharedPreferences = context.getSharedPreferences(packageAndPostfix, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        accessToken = "";
        editor.remove("token");
        editor.commit();
    }

    /**
     * Returns "" when nothing is stored, matching the field's initial value.
     */
    private String loadAccessToken() {
        String token = "";
        String packageAndPostfix = context.getPackageName() + "tokenDropboxSave";
        SharedPreferences sharedPreferences = context.getSharedPreferences(packageAndPostfix, Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", token);
        return token;
    }

    /**
     * For example, buildPath("42", "thumb", "png") returns "/microblog/42/thumb.png", the layout
     * whose third segment downloadThumbnail reports as the file name.
     */
    public String buildPath(String postId, String modifier, String ext) {
        return DropboxClient.basePath + postId + "/" + modifier + "." + ext;
    }

    /**
     * Takes the text between "access_token=" (13 characters, hence +13) and "&token_type=";
     * "#access_token=abc&token_type=bearer" yields "abc". The result is then set in memory and
     * saved to preferences.
     */
    public void parseAccessToken(String s) {
        try {
            String at = s.substring(s.indexOf("access_token=") + 13, s.indexOf("&token_type="));
            setAccessToken(at);
            saveAccessToken(at);
        } catch (IndexOutOfBoundsException e) {
            Log.e(DropboxClient.class.getSimpleName(), "access_token", e);
        }
    }

    /**
     * Requests a PNG thumbnail of size w by h from get_thumbnail, saves it to the private temp
     * directory and reports the saved path and a name taken from the result metadata. On failure
     * the callback gets a null path, a message and a negative code.
     */
    public void downloadThumbnail(final String path, final int w, final int h, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                String resultText = "Error processing response";
                int errCode = 0;
                HttpURLConnection con = null;

                try {
                    url = new URL(contentHost + "/2/files/get_thumbnail");
                    con = (HttpURLConnection) url.openConnection();
                    con.setUseCaches(true);
                    con.setRequestMethod("POST");

                    JSONObject json = new JSONObject();
                    try {
                        json.put("path", path);
                        json.put("format", "png");
                        // Builds the size as "w" + w + "h" + h, so 640 and 480 give "w640h480".
                        json.put("size", "w" + String.valueOf(w) + "h" + String.valueOf(h));
                        // All arguments go in the Dropbox-API-Arg header and no body is written.
                        con.addRequestProperty("Dropbox-API-Arg", encodeHeaderValue(json.toString()));
                        con.addRequestProperty("Authorization", authHeader);
                        con.addRequestProperty("Content-Type", "text/plain");

                        con.connect();
                    } catch (JSONException jsonException) {
                        if (callback != null) {
                            callback.onResult(null, "Error input header params", ERROR_HEADERS);
                        }
                        Log.e(DropboxClient.class.getSimpleName(), "Error input header params", jsonException);
                        return;
                    }

                    // Read once here and passed to the callback on success.
                    int responseCode = con.getResponseCode();

                    // A 401 response means the stored token is no longer valid
                    if (con.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        clearAccessToken();
                    }

                    InputStream in = null;
                    if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        in = con.getErrorStream();
                        try {
                            resultText = StreamUtils.inputStreamToString(in);
                        } catch (IOException ex) {
                            Log.e(DropboxClient.class.getSimpleName(), "Incorrect specification URL", ex);
                        } catch (IllegalArgumentException ex) {
                        } finally {
                            Log.e(DropboxClient.class.getSimpleName(), resultText);
                        }
                        // Any non-200 status, including 401, is reported as ERROR_MALFORMED_URL
                        // with the fixed text "Error response processing"; the server's own text
                        // is only logged.
                        errCode = ERROR_MALFORMED_URL;
                    } else {
                        try {
                            System.gc();
                            Bitmap bitmap = BitmapFactory.decodeStream(con.getInputStream());
                            // The dropbox-api-result header carries the thumbnail's file metadata
                            // as JSON. path_display is read from it below.
                            List<String> headerParam = con.getHeaderFields().get("dropbox-api-result");
                            String fileName = "";
                            String serverPath = "";

                            JSONObject resultJSON = new JSONObject(decodeHeaderValue(headerParam.get(0)));

                            String path = resultJSON.getString("path_display");
                            // For example, "/microblog/42/thumb.png" splits into "", "microblog",
                            // "42" and "thumb.png", so fileName is "42", the post folder rather
                            // than the file's own name.
                            String[] arrayPath = path.split("/");
                            fileName = arrayPath[2];

                            if (callback != null) {
                                // The thumbnail is written only when there is a callback to
                                // receive its path.
                                serverPath = saveThumbnail(bitmap, fileName);
                                callback.onResult(serverPath, fileName, responseCode);
                            }
                            return;
                        } catch (OutOfMemoryError e) {
                            errCode = ERROR_MALFORMED_URL;
                            Log.e(DropboxClient.class.getSimpleName(), "Error response processing", e);
                        } catch (JSONException jsonException) {
                            errCode = ERROR_MALFORMED_URL;
                            Log.e(DropboxClient.class.getSimpleName(), "Error response processing", jsonException);
                        } catch (Exception jsonException) {
                            errCode = ERROR_MALFORMED_URL;
                            Log.e(DropboxClient.class.getSimpleName(), "Error response processing", jsonException);
                        }
                    }
                    if (callback != null) {
                        callback.onResult(null, "Error response processing", errCode);
                    }
                    return;

                } catch (MalformedURLException e) {
                    if (callback != null) {
                        callback.onResult(null, "Incorrect specification URL", ERROR_MALFORMED_URL);
                    }
                    Log.e(DropboxClient.class.getSimpleName(), "Incorrect specification URL", e);
                } catch (ProtocolException e) {
                    if (callback != null) {
                        callback.onResult(null, "Incorrect specification protocol", ERROR_PROTOCOL);
                    }
                    Log.e(DropboxClient.class.getSimpleName(), "Incorrect specification URL", e);
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onResult(null, "Chech your internet connection", ERROR_NETWORK);
                    }
                    Log.e(DropboxClient.class.getSimpleName(), "Chech your internet connection", e);
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Fixed 640x480 thumbnail; unlike the download methods, path is used exactly as given, without
     * the basePath prefix.
     */
    public void getThumbnail(final String path, final ResultCallback callback) {
        this.downloadThumbnail(path, 640, 480, callback);
    }

    /**
     * Downloads the whole file at the normalised path and decodes it as a Bitmap. The path travels
     * in the Dropbox-API-Arg header.
     */
    public void downloadBitmap(final String path, final ThumbnailCallback callback) {
        Map<String, String> headers = buildAuthHeaders();
        JSONObject json = new JSONObject();
        String p = path;

        if (!path.startsWith(basePath)) {
            p = basePath + path;
        }
        try {
            json.put("path", p);
        } catch (JSONException jsonException) {
            Log.e(DropboxClient.class.getSimpleName(), "JSON error to convert path", jsonException);
            if (callback != null) {
                callback.onThumbnail(null, ERROR_JSON);
            }
            return;
        }

        headers.put("Dropbox-API-Arg", encodeHeaderValue(json.toString()));
        headers.put("Content-Type", "text/plain");

        // A null body means nothing is written, so the POST is sent with an empty body.
        sendRequestForBitmap(contentHost + "/2/files/download", headers, "POST", null, callback);
    }

    /**
     * Downloads the file at the normalised path and delivers its content as text through
     * sendPostRequest.
     */
    public void downloadText(final String path, final TextCallback callback) {
        Map<String, String> headers = buildAuthHeaders();
        JSONObject json = new JSONObject();
        String p = path;

        if (!path.startsWith(basePath)) {
            p = basePath + path;
        }

        try {
            json.put("path", p);
        } catch (JSONException jsonException) {
            Log.e(DropboxClient.class.getSimpleName(), "JSON error to convert path", jsonException);
            if (callback != null) {
                // Passes null text with ERROR_JSON, so TextCallback implementations must accept
                // null text.
                callback.onText(null, ERROR_JSON);
            }
            return;
        }

        headers.put("Dropbox-API-Arg", encodeHeaderValue(json.toString()));
        headers.put("Content-Type", "text/plain");

        sendPostRequest(contentHost + "/2/files/download", headers, null, callback);
    }

    /**
     * Streams a local file to serverFilePath in a single upload call on a new thread, overwriting
     * any existing file without renaming. The callback gets the server's text and HTTP status, or
     * a message with a negative code or the literal 999.
     */
    public void uploadFile(final String localFilePath, final String serverFilePath, final TextCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                String resultText = "Error processing response";
                String errText = "Error Send request to server ";
                int resCode = 0;
                HttpURLConnection con = null;
                BufferedInputStream fileStream = null;

                try {
                    System.gc();
                    url = new URL(contentHost + "/2/files/upload");
                    con = (HttpURLConnection) url.openConnection();
                    // A chunk length of 0 selects the default chunk size, so the body is streamed
                    // rather than buffered whole before sending.
                    con.setChunkedStreamingMode(0);
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    con.setRequestProperty("connection", "close");

                    JSONObject json = new JSONObject();
                    try {
                        json.put("path", serverFilePath);
                        json.put("mode", "overwrite");
                        json.put("autorename", false);
                        json.put("mute", false);
                        con.addRequestProperty("Dropbox-API-Arg", encodeHeaderValue(json.toString()));
                    } catch (JSONException jsonException) {
                        if (callback != null) {
                            callback.onText("Error input header params", ERROR_HEADERS);
                        }
                        Log.e(DropboxClient.class.getSimpleName(), "Error input header params", jsonException);
                        return;
                    }

                    con.addRequestProperty("Authorization", authHeader);
                    con.addRequestProperty("Content-Type", "application/octet-stream");

                    File file = new File(localFilePath);

                    if (file.exists()) {
                        // Files over 70,000,000 bytes are refused with code 999 before any data is
                        // sent. A missing file gets ERROR_NOT_FILE instead.
                        if (file.length() > 70000000) {
                            Log.v(DropboxClient.class.getSimpleName(), "File not exist: " + localFilePath);
                            if (callback != null) {
                                callback.onText("You can’t upload Video Files longer than 30 seconds or bigger than 70 MB, please try again.", 999);
                            }
                            return;
                        }
                    } else {
                        Log.v(DropboxClient.class.getSimpleName(), "File not exist: " + localFilePath);
                        if (callback != null) {
                            callback.onText("Not file to path:", ERROR_NOT_FILE);
                        }
                        return;
                    }

                    // Opening the output stream connects; an IOException here reaches the outer
                    // handler as ERROR_NETWORK.
                    OutputStream out = con.getOutputStream();
                    boolean hasError = false;
                    byte buffer[] = new byte[1024];
                    int bytesRead = 0;

                    try {
                        fileStream = new BufferedInputStream(new FileInputStream(file));
                        int av = fileStream.available();

                        // Copies the file in 1024-byte blocks until read returns -1. Each write is
                        // limited to the smaller of bytesRead and av, where av is available()
                        // taken once before the loop.
                        while ((bytesRead = fileStream.read(buffer)) != -1)
                            out.write(buffer, 0, Math.min(av, bytesRead));

                        out.flush();
                        con.connect();
                    } catch (FileNotFoundException e1) {
                        hasError = true;
                        Log.e(DropboxClient.class.getSimpleName(), "File not found", e1);
                        resCode = ERROR_FILE_NOT_FOUND;
                    } catch (IOException e2) {
                        hasError = true;
                        Log.e(DropboxClient.class.getSimpleName(), "Exception buffer read", e2);
                        resCode = ERROR_OUTPUT_STREAM;
                    } catch (OutOfMemoryError ex) {
                        Log.e(DropboxClient.class.getSimpleName(), "Error Out Of Memory Error ", ex);
                        callback.onText("Device Error Out Of Memory Error", 999);
                        return;
                    } finally {
                        // Both streams are closed on every path through the copy, before the
                        // response code is read below.
                        if (fileStream != null) {
                            fileStream.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    }

                    if (hasError) {
                        if (callback != null) {
                            callback.onText(errText, resCode);
                        }
                        return;
                    } else {

                        // A 401 response means the stored token is no longer valid
                        if (con.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            clearAccessToken();
                        }

                        InputStream in = null;
                        // As in the shared helpers, a 401 has already cleared the token, and
                        // non-200 bodies are read from the error stream.
                        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            in = con.getErrorStream();
                        } else {
                            in = con.getInputStream();
                        }
                        try {
                            resultText = StreamUtils.inputStreamToString(in);
                        } catch (IOException | IllegalArgumentException ex) {
                        }

                        if (callback != null) {
                            callback.onText(resultText, con.getResponseCode());
                        }
                        return;
                    }
                } catch (MalformedURLException e) {
                    if (callback != null) {
                        callback.onText("Incorrect specification URL", ERROR_MALFORMED_URL);
                    }
                    Log.e(DropboxClient.class.getSimpleName(), "Incorrect specification URL", e);
                } catch (ProtocolException e) {
                    if (callback != null) {
                        callback.onText("Incorrect specification protocol", ERROR_PROTOCOL);
                    }
                    Log.e(DropboxClient.class.getSimpleName(), "Incorrect specification URL", e);
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onText("Chech your internet connection", ERROR_NETWORK);
                    }
                    Log.e(DropboxClient.class.getSimpleName(), "Chech your internet connection", e);
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * A token shorter than two characters, including the "" left by clearAccessToken, counts as
     * logged out.
     */
    public boolean isLoggedIn() {
        return accessToken.length() > 1;
    }

    /**
     * Deletes the normalised path through delete_v2. API-host calls carry their arguments as a
     * JSON body with Content-Type application/json, unlike the content-host calls above.
     */
    public void deleteFile(final String path, final TextCallback callback) {
        Map<String, String> headers = buildAuthHeaders();
        Map<String, Object> body = new HashMap<>();
        String p = path;
        if (!path.startsWith(basePath)) {
            p = basePath + path;
        }
        body.put("path", p);
        headers.put("Content-Type", "application/json");
        sendPostRequest(apiHost + "/2/files/delete_v2", headers, body, callback);
    }

    /**
     * Creates a public shared link for the normalised path. settings is sent as the nested object
     * {"requested_visibility":"public"}. If building it fails, the callback gets null text with
     * ERROR_JSON.
     */
    public void createSharedLink(final String path, final TextCallback callback) {
        Map<String, String> headers = buildAuthHeaders();
        Map<String, Object> body = new HashMap<>();
        JSONObject settings = new JSONObject();
        try {
            settings.put("requested_visibility", "public");
        } catch (JSONException jsonException) {
            Log.e(DropboxClient.class.getSimpleName(), "JSON error to requested visibility key", jsonException);
            if (callback != null) {
                callback.onText(null, ERROR_JSON);
            }
            return;
        }
        String p = path;
        if (!path.startsWith(basePath)) {
            p = basePath + path;
        }
        body.put("path", p);
        body.put("settings", settings);
        headers.put("Content-Type", "application/json");
        sendPostRequest(apiHost + "/2/sharing/create_shared_link_with_settings", headers, body, callback);
    }

    /**
     * Lists existing shared links for the normalised path; the server's JSON reply reaches the
     * callback unparsed.
     */
    public void listSharedLinks(final String path, final TextCallback callback) {
        Map<String, String> headers = buildAuthHeaders();
        Map<String, Object> body = new HashMap<>();

        String p = path;
        if (!path.startsWith(basePath)) {
            p = basePath + path;
        }

        body.put("path", p);
        headers.put("Content-Type", "application/json");
        sendPostRequest(apiHost + "/2/sharing/list_shared_links", headers, body, callback);
    }
}
