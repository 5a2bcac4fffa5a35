/*
 * Holds one blog article and moves it between three forms: plain fields with getters and setters,
 * a JSONObject for the shared article list, and a Parcel for passing between activities and saved
 * state. The JSON constructor starts from the defaults of the no-argument constructor and then
 * overwrites each field whose key can be read, so a missing key keeps its default. toJson writes
 * the same keys back, with the two dates in the same patterns the parse methods read. thumbnailUrl
 * travels only through the Parcel, never through JSON. saveJsonToFile writes a whole list of these
 * objects to a local file for upload.
 */
package com.branelor.modules.scmicroblog;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCMicroBlogModel implements Parcelable {

    /**
     * JSON keys shared by the JSON constructor and toJson. SCMicroBlogShowActivity matches list
     * entries by the literal "blogUUID", so KEY_UUID has to stay equal to it. A renamed key makes
     * existing entries fall back to the defaults when they are read.
     */
    private static String KEY_UUID = "blogUUID";
    private static String KEY_TYPE = "blogType";
    private static String KEY_EXTENSION = "blogExtension";
    private static String KEY_DESCRIPTION = "blogDescription";
    private static String KEY_TITLE = "blogTitle";
    private static String KEY_DATE = "blogDate";
    private static String KEY_URL = "blogURLString";
    private static String KEY_CREATE_DATE="blogCreate";

    private String uuid;
    private String type;
    private String extension;
    private String description;
    private String title;
    private Date date;
    /**
     * Written to JSON under blogURLString. SCMicroBlogShowActivity passes it as the local source
     * path when it uploads media.
     */
    private String mediaUrl;
    /**
     * Only the Parcel constructor and setThumbnailUrl assign this field, so it stays null unless
     * it is set. SCMicroBlogShowActivity loads it with Glide when it is non-null.
     */
    private String thumbnailUrl;
    // this is the create date
    private Date createDate;


    /**
     * Appended directly to a directory path, so callers pass the directory without a trailing
     * slash.
     */
    private static String JSON_FILE_SUFFIX = "/json.json";

    /**
     * Defaults for a new text article: a fresh random UUID, type "text", both dates set to now and
     * empty strings. thumbnailUrl is left null.
     */
    public SCMicroBlogModel() {

        uuid = UUID.randomUUID().toString();
        type = "text";
        extension = "";
        description = "";
        title = "";
        date = new Date();
        mediaUrl = "";
        createDate = new Date();
    }

    /**
     * Each key is read in its own try, so a missing key only logs and leaves that one field at the
     * default set by this().
     */
    public SCMicroBlogModel(JSONObject jsonObject) {
        this();

        try {
            setUuid(jsonObject.getString(KEY_UUID));
        } catch (JSONException e) {
            Log.v(SCMicroBlogModel.class.getSimpleName(), "Error Set Blog UUID ", e);
        }

        try {
            setType(jsonObject.getString(KEY_TYPE));
        } catch (JSONException e) {
            Log.v(SCMicroBlogModel.class.getSimpleName(), "Error Set Blog Type ", e);
        }

        try {
            setExtension(jsonObject.getString(KEY_EXTENSION));
        } catch (JSONException e) {
            Log.v(SCMicroBlogModel.class.getSimpleName(), "Error Set Blog Extension ", e);
        }

        try {
            setDescription(jsonObject.getString(KEY_DESCRIPTION));
        } catch (JSONException e) {
            Log.v(SCMicroBlogModel.class.getSimpleName(), "Error Set Blog Description ", e);
        }

        try {
            setTitle(jsonObject.getString(KEY_TITLE));
        } catch (JSONException e) {
            Log.v(SCMicroBlogModel.class.getSimpleName(), "Error Set Blog Title ", e);
        }

        try {
            // An unparsable date string does not throw here, because parseDate hands the failed
            // result to setDate, which substitutes the current time.
            parseDate(jsonObject.getString(KEY_DATE));
        } catch (JSONException e) {
            Log.v(SCMicroBlogModel.class.getSimpleName(), "Error Set Blog Date ", e);
        }
        try{
            // setCreateDate has no null fallback, so an unparsable create date leaves createDate
            // null rather than now.
            parseCreateDate(jsonObject.getString(KEY_CREATE_DATE));
        }catch (JSONException e){
            Log.v(SCMicroBlogModel.class.getSimpleName(), "Error Set Blog Create Date ", e);
        }

        try {
            setMediaUrl(jsonObject.getString(KEY_URL));
        } catch (JSONException e) {
            Log.v(SCMicroBlogModel.class.getSimpleName(), "Error Set Blog URL ", e);
        }

    }

    /**
     * Writes the array's text as UTF-8 to path + "/json.json" and returns that full path, or null
     * if opening, writing, flushing or closing failed. Example: path "/files" gives
     * "/files/json.json". SCMicroBlogShowActivity hands the result straight to the upload.
     */
    public static String saveJsonToFile(JSONArray array, String path) {
        String succesPath = path + JSON_FILE_SUFFIX;

        File file = new File(path + JSON_FILE_SUFFIX);
        if (file.exists())
            file.delete();


        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(array.toString().getBytes(Charset.forName("UTF8")));
            bos.flush();
        } catch (IOException e) {
            Log.e(DropboxClient.class.getSimpleName(), "Error save JSON To File", e);
            succesPath = null;
        }
        // The close runs outside the first try, so it is attempted even after a write failure. A
        // close failure also makes the method return null.
        try {
            if (bos != null)
                bos.close();
        } catch (IOException e) {
            Log.e(DropboxClient.class.getSimpleName(), "Error save JSON To File", e);
            succesPath = null;
        }

        return succesPath;
    }


    /**
     * Reads the pattern written by formatDateIso, where Z takes a numeric offset such as +0100. On
     * a ParseException parsedDate stays null, and the finally passes it to setDate, which replaces
     * it with the current time.
     */
    private void parseDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        Date parsedDate = null;
        try {
            parsedDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            setDate(parsedDate);
        }
    }

    /**
     * Reads the pattern written by formatDateSql. It has no zone field, so the text is read in the
     * device's default time zone. On failure createDate becomes null.
     */
    private void parseCreateDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date parsedDate = null;
        try {
            parsedDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            setCreateDate(parsedDate);
        }
    }
    /**
     * Uses the same pattern as parseDate, so toJson output reads back through the JSON
     * constructor.
     */
    private String formatDateIso(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        return sdf.format(date);
    }
    /**
     * Counterpart of parseCreateDate. It formats createDate, not date.
     */
    private String formatDateSql(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(createDate);
    }
    /**
     * Display form, with the month written out by name in the device's default locale.
     */
    public String getFormattedDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());

        return sdf.format(date);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This setter never stores null: a null argument becomes the current time.
     */
    public void setDate(Date date) {
        this.date = date == null ? new Date() : date;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getDescription() {
        return description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Returns this so the call can be chained.
     */
    public SCMicroBlogModel setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
        return this;
    }
    public String  getExtension(){
        return extension;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getDate() {
        return date;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Builds the JSON form that the JSON constructor reads, with date in the ISO-style pattern and
     * createDate in the space-separated pattern. thumbnailUrl is left out. Each put has its own
     * try, so one failure only drops that key.
     */
    public JSONObject toJson(){
        JSONObject jsonObject=new JSONObject();


        try {
            jsonObject.put(KEY_UUID,getUuid());
        } catch (JSONException e) {
            Log.e(SCMicroBlogModel.class.getSimpleName(),"Error put UUID to JSON",e);
        }

        try {
            jsonObject.put(KEY_TYPE,getType());
        } catch (JSONException e) {
            Log.e(SCMicroBlogModel.class.getSimpleName(),"Error put Type to JSON",e);
        }

        try {
            jsonObject.put(KEY_EXTENSION,getExtension());
        } catch (JSONException e) {
            Log.e(SCMicroBlogModel.class.getSimpleName(),"Error put Extension to JSON",e);
        }

        try {
            jsonObject.put(KEY_DESCRIPTION,getDescription());
        } catch (JSONException e) {
            Log.e(SCMicroBlogModel.class.getSimpleName(),"Error put Description to JSON",e);
        }
        try {
            jsonObject.put(KEY_TITLE,getTitle());
        } catch (JSONException e) {
            Log.e(SCMicroBlogModel.class.getSimpleName(),"Error put Title to JSON",e);
        }

        try {
            jsonObject.put(KEY_DATE,formatDateIso());
        } catch (JSONException e) {
            Log.e(SCMicroBlogModel.class.getSimpleName(),"Error put Date to JSON",e);
        }

        try {
            jsonObject.put(KEY_CREATE_DATE,formatDateSql());
        } catch (JSONException e) {
            Log.e(SCMicroBlogModel.class.getSimpleName(),"Error put Create Date to JSON",e);
        }
        try {
            jsonObject.put(KEY_URL, getMediaUrl());
        }catch (JSONException e){
            Log.e(SCMicroBlogModel.class.getSimpleName(),"Error put URL to JSON",e);
        }
        return jsonObject;

    }

    /**
     * Fields are written in a fixed order that the Parcel constructor must read back in exactly
     * the same order. The two dates go through Serializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(type);
        dest.writeString(extension);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeSerializable(date);
        dest.writeSerializable(createDate);
        dest.writeString(mediaUrl);
        dest.writeString(thumbnailUrl);

    }

    /**
     * Reads the fields in the order writeToParcel wrote them and assigns them directly, without
     * the setters.
     */
    private SCMicroBlogModel(Parcel in) {
        this.uuid = in.readString();
        this.type = in.readString();
        this.extension = in.readString();
        this.description = in.readString();
        this.title = in.readString();
        this.date = (Date) in.readSerializable();
        this.createDate = (Date) in.readSerializable();
        this.mediaUrl = in.readString();
        this.thumbnailUrl = in.readString();
    }

    /**
     * Used when a Bundle or Intent rebuilds the model, such as the getParcelable calls in
     * SCMicroBlogShowActivity.
     */
    public static final Parcelable.Creator<SCMicroBlogModel> CREATOR = new Parcelable.Creator<SCMicroBlogModel>() {
        public SCMicroBlogModel createFromParcel(Parcel in) {
            return new SCMicroBlogModel(in);
        }

        public SCMicroBlogModel[] newArray(int size) {
            return new SCMicroBlogModel[size];
        }
    };

}
