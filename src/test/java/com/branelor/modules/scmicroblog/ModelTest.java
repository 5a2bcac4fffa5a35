/*
 * Checks that SCMicroBlogModel keeps every field through both of its serialized forms, JSON and
 * Parcel, and how it copes with bad input: a date it cannot parse and a folder it cannot write to.
 * Robolectric runs the tests so that Parcel and org.json behave as they do on a device.
 */
package com.branelor.modules.scmicroblog;

import android.os.Parcel;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void jsonRoundTripKeepsEveryField() throws Exception {
        SCMicroBlogModel model = MicroBlogTestBase.article("Title", 1_600_000_000_000L, "video", "mp4");
        model.setMediaUrl("/sdcard/v.mp4");
        model.setCreateDate(new Date(1_500_000_000_000L));

        // The JSON is printed and parsed again rather than passed as it is, so the copy shares no
        // JSONObject with the original and has to rebuild every field from text.
        SCMicroBlogModel back = new SCMicroBlogModel(new JSONObject(model.toJson().toString()));

        // Comparing the printed JSON covers all serialized fields at once; the getters below also
        // compare the uuid and both dates, and Date equality needs the same millisecond.
        assertEquals(model.toJson().toString(), back.toJson().toString());
        assertEquals(model.getUuid(), back.getUuid());
        assertEquals(model.getDate(), back.getDate());
        assertEquals(model.getCreateDate(), back.getCreateDate());
    }

    @Test
    public void aFolderThatCannotBeWrittenGivesNoPath() {
        // Every parent folder of this path is missing, so nothing can be written there, and the
        // result is null rather than an exception.
        assertNull(SCMicroBlogModel.saveJsonToFile(new JSONArray(), "/no/such/folder"));
    }

    @Test
    public void aBadDateFallsBackToNow() throws Exception {
        // The second of slack allows for clock granularity between this reading and the model's
        // own; an unparseable blogDate must give a time no earlier than this.
        long before = System.currentTimeMillis() - 1000;
        SCMicroBlogModel model = new SCMicroBlogModel(new JSONObject("{\"blogUUID\": \"u1\", \"blogDate\": \"yesterday\"}"));

        assertEquals("u1", model.getUuid());
        // The JSON has no blogType, so the type falls back to text.
        assertEquals("text", model.getType());
        assertTrue(model.getDate().getTime() >= before);
    }

    @Test
    public void parcelRoundTripKeepsTheThumbnail() {
        SCMicroBlogModel model = MicroBlogTestBase.article("Title", 1_600_000_000_000L, "image", "png").setThumbnailUrl("/t.png");
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Writing left the position at the end of the data, so it must be rewound before the
        // parcel can be read back.
        parcel.setDataPosition(0);

        SCMicroBlogModel back = SCMicroBlogModel.CREATOR.createFromParcel(parcel);

        assertEquals(model.toJson().toString(), back.toJson().toString());
        assertEquals("/t.png", back.getThumbnailUrl());
        assertEquals(model.getCreateDate(), back.getCreateDate());
    }
}
