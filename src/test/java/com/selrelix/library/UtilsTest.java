package com.selrelix.library;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.selrelix.library.model.DimensionsRect;
import com.selrelix.library.utils.ImageUtils;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.library.utils.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import correct.org.apache.commons.io.FileUtils;

/** The rules of the utilities the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void emailAndPasswordRules() {
        assertTrue(Utils.validateEmail("dana.levi@mail.co.il"));
        for (final String bad : new String[]{null, "", " ", "dana@", "dana mail.com", "@mail.com"}) {
            assertFalse(bad, Utils.validateEmail(bad));
        }
        assertTrue(Utils.validatePassword("a", 1, 20));
        assertTrue(Utils.validatePassword("x".repeat(20), 1, 20));
        assertFalse(Utils.validatePassword("", 1, 20));
        assertFalse(Utils.validatePassword("x".repeat(21), 1, 20));
        assertFalse(Utils.validatePassword(null, 1, 20));
    }

    @Test
    public void timestampsFitUrlsAndFileNames() {
        assertTrue(Utils.getURLTimestamp().matches("[A-Za-z_]+=\\d+"));
        assertTrue(Utils.getTimestamp().matches("\\d+"));
        assertEquals("a+b%26c%2F%C3%A9", Utils.urlEncode("a b&c/\u00e9"));
        assertEquals("", Utils.urlEncode(null));
    }

    @Test
    public void imagesAreCheckedScaledToExactSizeAndTurned() throws Exception {
        final File dir = StorageUtils.getAppDir();
        final File big = Lib.image(new File(dir, "big.png"), 801, 333);
        assertEquals(801, ImageUtils.getOutDimens(big).getWidth());
        final Bitmap scaled = ImageUtils.createScaledBitmap(big, new DimensionsRect(100, 77));
        assertEquals(100, scaled.getWidth());
        assertEquals(77, scaled.getHeight());
        final Bitmap turned = ImageUtils.rotate(scaled, 90);
        assertEquals(77, turned.getWidth());
        assertFalse(scaled.isRecycled());
        assertNotSame(scaled, ImageUtils.PNGJflipHorizontally(scaled));

        assertTrue(ImageUtils.isImageFile(big));
        for (final File no : new File[]{null, new File(dir, "none.jpg"), File.createTempFile("empty", ".jpg", dir)}) {
            assertFalse(String.valueOf(no), ImageUtils.isImageFile(no));
        }
    }

    @Test
    public void cacheDirIsAlwaysThere() throws Exception {
        FileUtils.deleteDirectory(StorageUtils.getAppCacheDir());
        assertTrue(StorageUtils.getAppCacheDir().isDirectory());
        final File temp = StorageUtils.newTempFile("jpg");
        assertEquals(StorageUtils.getAppCacheDir(), temp.getParentFile());
        assertTrue(temp.getName().endsWith(".jpg"));
    }
}
