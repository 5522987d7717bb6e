/*
 * Static utilities with no shared state: stream reading, digit checks and splitting for address
 * text, MD5 hex hashing, email matching, a choice dialog, bitmap saving and rotation, device ids
 * and text fitting. getDeviceId and getDeviceToken read App.appContext, and getDeviceId also reads
 * App.contentResolver, so both need App.onCreate to have run. Every other method depends only on
 * its arguments.
 */
package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Helpers
{
    /**
     * Reads with the platform default charset and joins lines with no separator, so "a\nb" becomes
     * "ab". On IOException the text read so far is returned. The caller keeps ownership of the
     * stream.
     */
    public static StringBuilder inputStreamToString(InputStream is)
    {
        String line = "";
        StringBuilder total = new StringBuilder();

        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        try
        {
            while ((line = rd.readLine()) != null)
            {
                total.append(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return total;
    }

    /**
     * True only if every char is a digit, so an empty string counts as numeric; Character.isDigit
     * also accepts non-ASCII digits.
     */
    public static boolean isNumeric(final String str)
    {
        char[] arr = str.toCharArray();
        for (char ch : arr)
            if (!Character.isDigit(ch))
                return false;

        return true;
    }

    public static boolean hasNumber(final String str)
    {
        char[] arr = str.toCharArray();
        for (char ch : arr)
            if (Character.isDigit(ch))
                return true;

        return false;
    }

    /**
     * True when the text has a digit and also a dash at index 1 or later followed somewhere by a
     * digit. "Main 12-3" is true, while "12" and "-5" are false. The dash lookup does not depend
     * on the loop, so each digit repeats the same check.
     */
    public static boolean hasDashedNumber(final String address)
    {
        char[] arr = address.toCharArray();

        for (char ch : arr)
            if (Character.isDigit(ch))
            {
                int strAfterDash = address.indexOf('-');

                // there's a dash with a number after it
                if (strAfterDash > 0 && hasNumber(address.substring(strAfterDash)))
                    return true;
            }

        return false;
    }

    /**
     * Drops each digit and turns each dash into a space, e.g. "Main 12-3" becomes "Main" plus two
     * spaces.
     */
    public static String removeNumbers(final String str)
    {
        String strNoNumber = "";
        char[] arr = str.toCharArray();
        for (char ch : arr)
        {
            if (!Character.isDigit(ch) && ch != '-')
                strNoNumber += ch;

            if (ch == '-')
                strNoNumber += " ";
        }

        return strNoNumber;
    }

    /**
     * result[0] is removeNumbers of the address and result[1] joins all its digits in order. "Main
     * 12-3" gives "Main" plus two spaces, and "123", so the dash between the numbers is lost.
     */
    public static String[] seperateAddressNumber(final String address)
    {
        String[] result = {"", ""};

        for (int i = 0; i < address.length(); i++)
            if (Character.isDigit(address.charAt(i)))
                result[1] += address.charAt(i);

        result[0] = removeNumbers(address);

        return result;
    }

    /**
     * Hashes the UTF-8 bytes and writes each of the 16 digest bytes as two lowercase hex digits,
     * giving 32 characters.
     */
    public static String md5(final String modMd5)
    {
        MessageDigest messageDigest = null;
        byte[] digest = new byte[0];
        try
        {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(modMd5.getBytes("UTF-8"));
            digest = messageDigest.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte aDigest : digest)
        {
            // The mask turns a negative byte such as -1 into 255, and values below 0x10 get a
            // leading zero, so 0x0A prints as "0a".
            int byteVal = aDigest & 0xFF;
            if (byteVal < 0x10) hexString.append('0');
            hexString.append(Integer.toHexString(byteVal));
        }

        return hexString.toString();
    }

    public static boolean validateEmail(final String email)
    {
        String EMAIL_PATTERN =
                "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        final Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        final Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Lists the names with none preselected. Picking one writes it into v with two leading spaces
     * and closes the dialog. v must be a TextView, or the cast throws at once.
     */
    public static void selectPopup(Context context, final View v, String title, final String... name)
    {
        final TextView view1 = (TextView) v;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        builder.setSingleChoiceItems(name, -1, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                view1.setText("  " + name[item]);
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /*
    Helper function to convert a bitmap to a file and save it (by a quality, from 0 to 100, from low to high).
     */
    public static void bitmapToFile(final Bitmap bitmap, final File outputFile, final int quality) throws IOException
    {
        // createNewFile is false for an existing file, which does not matter because the stream
        // below overwrites it. The whole JPEG is held in memory before writing.
        outputFile.createNewFile();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        byte[] bitmapData = bos.toByteArray();
        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            fos.write(bitmapData);
            fos.flush();
        }
    }

    public static String getDeviceId()
    {
        final TelephonyManager tm = (TelephonyManager) App.appContext.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null", so hashCode is never
        // called on null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(App.contentResolver,
                android.provider.Settings.Secure.ANDROID_ID);

        // The high 64 bits come from the Android id hash. The low 64 bits are the device id hash
        // shifted left 32 bits and OR-ed with the SIM serial hash, so the same inputs give the
        // same UUID.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

        return deviceUuid.toString();
    }

    /**
     * Returns the telephony id unhashed; unlike getDeviceId, a null result is passed straight
     * through.
     */
    public static String getDeviceToken()
    {
        final TelephonyManager telephonyManager;

        telephonyManager = (TelephonyManager) App.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Rotates about the centre. The input bitmap comes back unchanged when degrees is 0, when it
     * is null, or when createBitmap returns the same object. The input is not recycled.
     */
    public static Bitmap rotate(final Bitmap bitmap, final int degrees)
    {
        if (degrees != 0 && bitmap != null)
        {

            Matrix m = new Matrix();

            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

            try
            {
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

                if (bitmap != rotated)
                {
                    return rotated;
                }
            }
            catch (OutOfMemoryError ex)
            {
                throw ex;
            }
        }

        return bitmap;
    }

    /**
     * Resizing text size in relation to the parent size and maximum size available
     *
     * @param textView  - The TextView object to change text size
     * @param text      - The text to show on the TextView
     * @param viewWidth - The view's width on the screen
     * @param maxTextSize - The maximum size the text can be (without scaling)
     */
    public static void refitText(TextView textView, String text, int viewWidth, float maxTextSize)
    {
        // A width of 0 or less leaves the text size unchanged.
        if (viewWidth <= 0) return;

        // Padding is taken off the available width, and text exactly as wide as targetWidth counts
        // as too wide.
        int targetWidth = viewWidth - textView.getPaddingLeft() - textView.getPaddingRight();
        Paint textPaint = new Paint();
        // Measuring with a copy keeps the view's own Paint unchanged until the final setTextSize.
        textPaint.set(textView.getPaint());

        // start with minimum font size desired
        float minSize = 2.0f;

        // upper bound of the search
        float maxSize = maxTextSize;

        float targetSize = maxSize;

        // binary search until the bounds are within half a pixel
        while (maxSize - minSize > 0.5f)
        {
            // find the middle size
            targetSize = (maxSize + minSize) / 2;

            // set text size to the middle size
            textPaint.setTextSize(targetSize);

            // check measured text width with the targetWidth
            boolean isMakingTextGoOut = (textPaint.measureText(text) >= targetWidth);

            // Example with min 2 and max 40: the first probe is 21, and if it fits the range
            // becomes 21 to 40 with 30.5 probed next. Halving continues until the gap is at most
            // 0.5. minSize is applied because it is the largest size known to fit, or 2 if none
            // did.
            if (isMakingTextGoOut)
            {
                // we are too big, so change the max size to the target size
                maxSize = targetSize;
            }
            else
            {
                // we are ok, so change the min size to the target size
                minSize = targetSize;
            }
        }

        // change text size into the needed size (in pixels)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
    }
}
