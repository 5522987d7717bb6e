/*
 * Robolectric tests of DetailsActivity, run against the StubServer that AppTestBase starts. The
 * before hook fills App's static fields as the job-search screen would and registers PickedFile.
 * pickCv uses PickedFile to answer the document picker with chosen bytes and type.
 * sendAndWaitForLead taps send, waits for the screen to finish and returns the lead the server
 * received, so each test can check both the form's ticks and what arrived.
 */
package com.SelreLix.avodaachshav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import support.TestServer;
import utils.App;

/** The details form, its checks, the CV picker and sending the lead. */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest extends AppTestBase {

    /** The picker's document provider: answers for the picked document's type. */
    public static class PickedFile extends ContentProvider {
        /**
         * Static so pickCv can set the type the provider reports before the app asks.
         */
        static String type;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The single row answers the app's mime-type query for any uri.
            MatrixCursor c = new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_MIME_TYPE});
            c.addRow(new Object[]{type});
            return c;
        }

        @Override public String getType(Uri uri) { return type; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void handedOverFromJobSearch() {
        // The values the job-search screen would leave in App; the lead tests below expect them
        // back.
        App.residentialArea = "1";
        App.residentialAreaName = "מרכז";
        App.categoryID = "1,3";
        App.JobTypeID = "2";
        // The authority matches the content uri that pickCv hands back.
        Robolectric.setupContentProvider(PickedFile.class, "docs.test");
    }

    private static DetailsActivity openForm() {
        return Robolectric.buildActivity(DetailsActivity.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps "add CV" and answers the picker as the other app would. */
    private static byte[] pickCv(DetailsActivity a, String mimeType) {
        // The bytes differ per type, so a stored file can be matched to its pick.
        byte[] content = ("CV as " + mimeType).getBytes(StandardCharsets.UTF_8);
        Uri doc = Uri.parse("content://docs.test/document/cv");
        PickedFile.type = mimeType;
        // The resolver returns these bytes when the app opens the picked uri.
        shadowOf(a.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(content));
        click(a, R.id.add_cv);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        // The app starts a chooser, and the GET_CONTENT request sits inside it as EXTRA_INTENT.
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertTrue(get.hasCategory(Intent.CATEGORY_OPENABLE));
        // Delivers the pick back to the activity as the result of the chooser request.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(doc));
        idle();
        return content;
    }

    private Map<String, String> sendAndWaitForLead(DetailsActivity a) {
        int before = server.leads().size();
        click(a, R.id.relativein);
        // Sending happens in the background, and the form finishes once it is done.
        TestServer.waitFor(a::isFinishing);
        assertEquals(before + 1, server.leads().size());
        assertEquals(AnotherStepActivity.class.getName(), nextStarted(a));
        return server.leads().get(before);
    }

    @Test
    public void leadWithCvIsSentAndNextStepOpens() {
        DetailsActivity a = openForm();
        // An empty form shows no ticks for name, phone or CV.
        assertFalse(shown(a, R.id.v1) || shown(a, R.id.v2) || shown(a, R.id.v3));
        type(a, R.id.name, "Dana Levi");
        type(a, R.id.phone, "0501234567");
        // Ticks follow the text as it is typed, without any tap.
        assertTrue(shown(a, R.id.v1) && shown(a, R.id.v2));
        byte[] cv = pickCv(a, "application/pdf");
        assertTrue(shown(a, R.id.v3));
        // The not-required hint goes away once a CV is attached.
        assertFalse(shown(a, R.id.not_required));

        Map<String, String> lead = sendAndWaitForLead(a);
        assertEquals("1", lead.get("ResidentialAreaId"));
        assertEquals("1,3", lead.get("CategoryIDList"));
        assertEquals("2", lead.get("JobTypeID"));
        assertEquals("Dana Levi", lead.get("Name"));
        assertEquals("0501234567", lead.get("Phone"));
        // The stored name keeps an extension taken from the picked type.
        assertTrue(lead.get("File").endsWith(".pdf"));
        assertArrayEquals(cv, server.file(lead.get("File")));
        // One entry is kept in the last-leads list, and the name and phone are saved to prefill
        // the next form.
        assertEquals(1, App.getLast().size());
        assertEquals("Dana Levi", App.sharedPreferences.getString("name", ""));
        assertEquals("0501234567", App.sharedPreferences.getString("phone", ""));
    }

    @Test
    public void prefilledFormTermsBoxAndTermsLink() {
        // commit, not apply, so the values are stored before the form reads them.
        App.sharedPreferences.edit().putString("name", "Dana Levi").putString("phone", "0501234567").commit();
        DetailsActivity a = openForm();
        assertEquals("Dana Levi", ((EditText) a.findViewById(R.id.name)).getText().toString());
        assertEquals("0501234567", ((EditText) a.findViewById(R.id.phone)).getText().toString());
        assertTrue(shown(a, R.id.v1) && shown(a, R.id.v2));

        click(a, R.id.termServiceBox);
        // The box's tag is "0" once unticked; the tap above turned it off.
        assertEquals("0", ((ImageView) a.findViewById(R.id.termServiceBox)).getTag());
        click(a, R.id.relativein);
        // With the terms box off, send records nothing and opens nothing.
        assertTrue(App.getLast().isEmpty());
        assertNull(nextStarted(a));

        click(a, R.id.terms);
        assertEquals(TermsUseActivity.class.getName(), nextStarted(a));

        click(a, R.id.termServiceBox);
        Map<String, String> lead = sendAndWaitForLead(a);
        assertEquals("Dana Levi", lead.get("Name"));
        // No CV was picked, so the lead has no File.
        assertNull(lead.get("File"));
    }

    @Test
    public void invalidNameOrPhoneGetsNoTickAndSendsNothing() {
        DetailsActivity a = openForm();
        // This name gets no tick, while Dana Levi does.
        type(a, R.id.name, "A Bc");
        assertFalse(shown(a, R.id.v1));
        type(a, R.id.name, "Dana Levi");
        type(a, R.id.phone, "0501234567");
        // Ten digits not starting with 0 get no tick; below, nine digits get none either.
        type(a, R.id.phone, "5501234567");
        assertFalse(shown(a, R.id.v2));
        // A tap while a field is invalid sends nothing.
        click(a, R.id.relativein);
        type(a, R.id.phone, "050123456");
        assertFalse(shown(a, R.id.v2));
        type(a, R.id.phone, "0501234567");
        // Changing the name to Dana L removes its tick again.
        type(a, R.id.name, "Dana L");
        assertFalse(shown(a, R.id.v1));
        click(a, R.id.relativein);

        assertTrue(App.getLast().isEmpty());
        assertNull(nextStarted(a));
        assertTrue(server.leads().isEmpty());
    }

    @Test
    public void onlyWordAndPdfFilesAreAttached() {
        DetailsActivity a = openForm();
        pickCv(a, "image/png");
        // A picked image is refused with the upload_error toast.
        assertEquals(a.getString(R.string.upload_error), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(a, R.id.v3));
        // With no CV accepted, the not-required hint stays.
        assertTrue(shown(a, R.id.not_required));
        int toasts = ShadowToast.shownToastCount();
        pickCv(a, null); // a provider that reports no type
        // A missing type is refused too, with one more toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(shown(a, R.id.v3));

        // The Word types, each with the extension its stored file must get.
        String[][] accepted = {{"application/msword", ".doc"},
                {"application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx"}};
        for (String[] kind : accepted) {
            // A fresh form per type, since the previous one finished after sending.
            a = openForm();
            type(a, R.id.name, "Dana Levi");
            type(a, R.id.phone, "0501234567");
            byte[] cv = pickCv(a, kind[0]);
            assertTrue(shown(a, R.id.v3));
            String stored = sendAndWaitForLead(a).get("File");
            assertTrue(stored, stored.endsWith(kind[1]));
            assertArrayEquals(cv, server.file(stored));
        }
    }
}
