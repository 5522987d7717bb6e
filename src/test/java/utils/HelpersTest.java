/*
 * Checks the text, number, image and dialog helpers of utils.Helpers against fixed inputs. It also
 * checks price formatting and the white fades on a SignUpActivity. Each assertion uses a worked
 * input with its exact expected value.
 */
package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.SelreLix.avodaachshav.SignUpActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** utils.Helpers, BaseActivity.getFixedPrice and the white fades. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void addressNumbers() {
        assertTrue(Helpers.hasDashedNumber("Herzl 12-14"));
        // A dash before the number does not count as a dashed number.
        assertFalse(Helpers.hasDashedNumber("-5 Herzl"));
        assertFalse(Helpers.hasDashedNumber("Herzl 12"));
        // "Herzl 12-14" splits into the street with two trailing spaces and the numbers joined
        // without their dash.
        assertArrayEquals(new String[]{"Herzl  ", "1214"}, Helpers.seperateAddressNumber("Herzl 12-14"));
        assertTrue(Helpers.isNumeric("0501234567"));
        // A dash makes a phone number non-numeric.
        assertFalse(Helpers.isNumeric("050-1234567"));
        assertTrue(Helpers.hasNumber("Herzl 1"));
        assertFalse(Helpers.hasNumber("Herzl"));
    }

    @Test
    public void textRules() {
        // md5 gives 32 lowercase hex digits.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Helpers.md5("a"));
        // Line ends are dropped, so "a\nb\n" reads as "ab".
        assertEquals("ab", Helpers.inputStreamToString(new ByteArrayInputStream("a\nb\n".getBytes(StandardCharsets.UTF_8))).toString());
        assertTrue(Helpers.validateEmail("dana.levi@mail.example.com"));
        assertFalse(Helpers.validateEmail("dana@example"));
        assertFalse(Helpers.validateEmail("dana levi@example.com"));
        // A domain without a dot, a space in the name and a one-letter top-level domain are each
        // refused.
        assertFalse(Helpers.validateEmail("dana@example.c"));
    }

    @Test
    public void imagesRotateAndSaveAsJpeg() throws Exception {
        Bitmap b = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // Rotating by 0 returns the same bitmap object.
        assertSame(b, Helpers.rotate(b, 0));
        Bitmap r = Helpers.rotate(b, 90);
        assertEquals(2, r.getWidth());
        // A 90° turn swaps the sides: 4×2 becomes 2×4.
        assertEquals(4, r.getHeight());

        File f = File.createTempFile("photo", ".png");
        Helpers.bitmapToFile(b, f, 80);
        byte[] saved = Files.readAllBytes(f.toPath());
        assertEquals((byte) 0xFF, saved[0]);
        // FF D8 is the JPEG start marker, so the bitmap is saved as JPEG even though the file name
        // ends in .png.
        assertEquals((byte) 0xD8, saved[1]);
        f.delete();
    }

    @Test
    public void screenRules() {
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // 1234567.6 rounds up to 1234568 and is grouped in thousands with commas.
        assertEquals("1,234,568", screen.getFixedPrice("1234567.6"));

        TextView view = new TextView(screen);
        Helpers.selectPopup(screen, view, "Area", "North", "South");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        // Picking item 1 writes "South" with two leading spaces and closes the dialog.
        assertEquals("  South", view.getText().toString());
        assertFalse(dialog.isShowing());

        Helpers.refitText(view, "ab", 120, 40);
        // With 120 and 40 as given, the short text "ab" keeps size 40.
        assertEquals(40, view.getTextSize(), 0.5);
        Helpers.refitText(view, new String(new char[200]).replace('\0', 'w'), 120, 40);
        // A 200-character run of "w" with the same arguments drops the size to 2.
        assertEquals(2, view.getTextSize(), 0);

        screen.whiteIn();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After a second, whiteIn has brought the window background to white at alpha 160, and
        // whiteOut below takes it back to alpha 0.
        assertEquals(Color.argb(160, 255, 255, 255), ((ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor());
        screen.whiteOut();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Color.argb(0, 255, 255, 255), ((ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor());
    }
}
