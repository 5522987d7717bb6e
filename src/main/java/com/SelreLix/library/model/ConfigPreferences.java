/*
 * Keeps the signed-in user's profile, login tokens, social-login details, search filters, last
 * known location and last address list in the preferences file named "preferences", using the get
 * and put it inherits from Preferences. Every value is written as a String and committed at once.
 * Plain getters return an empty String for a key that was never set. Numeric getters parse the
 * stored text and return 0 when it is missing or not a number. The address list goes through Gson
 * as a JSON array, and the profile image is kept as a file in the app directory rather than in
 * preferences.
 */
package com.selrelix.library.model;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.selrelix.library.utils.ImageUtils;
import com.selrelix.library.utils.StorageUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public final class ConfigPreferences extends Preferences {
	
	/**
	 * Each constant below is the key one value is stored under; changing a key's text means values
	 * saved under the old text are no longer found.
	 */
	private static final String USERID = "USERID";
	private static final String USER_LANGUAGE = "USER_LANGUAGE";
    private static final String GCM_DEVICE_TOKEN = "GCM_DEVICE_TOKEN";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_FULLNAME = "USER_FULLNAME";
    private static final String USER_PASSWORD = "USER_PASSWORD";
    private static final String USER_EMAIL = "USER_EMAIL";
    private static final String USER_PHONE = "USER_PHONE";
    private static final String USER_DOB_UNIX = "USER_DOB_UNIX";
    private static final String USER_IMAGEURL = "USER_IMAGEURL";
    private static final String LAST_LOCATION_LAT = "LAST_LOCATION_LAT";
    private static final String LAST_LOCATION_LON = "LAST_LOCATION_LON";
    private static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String LASTSIMPLEADDRESS = "LASTSIMPLEADDRESS";
    private static final String user_Address_State = "user_Address_State";
    private static final String user_Address_City = "user_Address_City";
    private static final String user_Address_Street = "user_Address_Street";
    private static final String USER_ADDRESS = "USER_ADDRESS";
    private static final String USER_AGE = "USER_AGE";
    private static final String USER_GENDER = "USER_GENDER";
    private static final String USER_EXPIRIENCE = "USER_EXPIRIENCE";
    private static final String USER_PRICE = "USER_PRICE";
    private static final String USER_PRICE_BY = "USER_PRICE_BY";
    private static final String USER_HASCAR = "USER_HASCAR";
    private static final String USER_MORE = "USER_MORE";
    private static final String USER_NUMCHILDREN = "USER_NUMCHILDREN";
    private static final String USER_CHILDRENTYPE1 = "USER_CHILDRENTYPE1";
    private static final String USER_CHILDRENTYPE2 = "USER_CHILDRENTYPE2";
    private static final String USER_CHILDRENTYPE3 = "USER_CHILDRENTYPE3";
    private static final String FB_ACCESS_TOKEN = "FB_ACCESS_TOKEN";
    private static final String FB_USERNAME="FB_USERNAME";
    private static final String FB_EMAIL="FB_EMAIL";
    private static final String FB_USERFULLNAME="FB_USERFULLNAME";
    private static final String FB_USER_ID="FB_USER_ID";

    /**
     * These filter keys are stored without the USER_ prefix of their constant names, e.g. the
     * distance filter lives under "Filter_Distance".
     */
    private static final String USER_Filter_Distance="Filter_Distance";
    private static final String USER_Filter_Price="Filter_Price";
    private static final String USER_Filter_AgeHigh="Filter_AgeHigh";
    private static final String USER_Filter_AgeLow="Filter_AgeLow";
    private static final String USER_Filter_isRated="Filter_isRated";

	/**
	 * The context argument is not used; Preferences opens the file through Config.getContext(), so
	 * that context has to be available before this constructor runs.
	 */
	public ConfigPreferences(final Application context) {
		super("preferences");
	}
	/**
	 * Gives an empty String, never the default of another type, when no token was stored, because
	 * Preferences.get supplies "" as its fallback.
	 */
	public String getAccessToken() {
        return get(ACCESS_TOKEN);
    }


    public String getFBAccessToken()
    {
        return get(FB_ACCESS_TOKEN);
    }
    public String getFBEmail()
    {
        return get(FB_EMAIL);
    }
    public String getFBUserFullName()
    {
        return get(FB_USERFULLNAME);
    }
    public String getFBUserID()
    {
        return get(FB_USER_ID);
    }
    public String getFBUserName()
    {
        return get(FB_USERNAME);
    }
    public String getGCMDeviceToken() {
        return get(GCM_DEVICE_TOKEN);
    }

    /**
     * State, city and street are three independent keys, separate from the single USER_ADDRESS
     * string; nothing in this class keeps them consistent with each other.
     */
    public String getUserAddressState()
    {
        return get(user_Address_State);
    }
    public String getUserAddressCity()
    {
        return get(user_Address_City);
    }
    public String getUserAddressStreet()
    {
        return get(user_Address_Street);
    }

	public String getUserAddress()
	{
		return get(USER_ADDRESS);
	}
	/**
	 * Age, experience, price, child count and the other profile fields come back exactly as the
	 * String passed to their setter, with no parsing, and an unset field reads as "".
	 */
	public String getUserAge()
	{
		return get(USER_AGE);
	}

	public String getUserGender()
	{
		return get(USER_GENDER);
	}

	public String getUserExpirience()
	{
		return get(USER_EXPIRIENCE);
	}
	public String getUserPrice()
	{
		return get(USER_PRICE);
	}
	public String getUserPriceBy()
	{
		return get(USER_PRICE_BY);
	}
	public String getUserNumChildren()
	{
		return get(USER_NUMCHILDREN);
	}
	public String getUserChildrenType1()
	{
		return get(USER_CHILDRENTYPE1);
	}
	public String getUserChildrenType2()
	{
		return get(USER_CHILDRENTYPE2);
	}
	public String getUserChildrenType3()
	{
		return get(USER_CHILDRENTYPE3);
	}
	public String getUserHascar()
	{
		return get(USER_HASCAR);
	}
	public String getUserMore()
	{
		return get(USER_MORE);
	}
    /**
     * Filter values are plain Strings too, so a caller that needs a number must parse them itself
     * and handle "" for a filter that was never set.
     */
    public String getUserFilterAgehigh()
    {
        return get(USER_Filter_AgeHigh);
    }

    public String getUserFilterDistance()
    {
        return get(USER_Filter_Distance);
    }
    public String getUserFilterPrice()
    {
        return get(USER_Filter_Price);
    }
    public String getUserFilterAgelow()
    {
        return get(USER_Filter_AgeLow);
    }
    public String getUserFilterIsrated()
    {
        return get(USER_Filter_isRated);
    }

    public Location getLastLocation() {
        final double latitude = NumberUtils.toDouble(get(LAST_LOCATION_LAT));
        final double longitude = NumberUtils.toDouble(get(LAST_LOCATION_LON));

        // The provider name is only a label; time, accuracy, altitude and every other Location
        // field stay at their defaults.
        final Location result = new Location("preferences");
        result.setLatitude(latitude);
        result.setLongitude(longitude);

        return result;
    }


    /**
     * Reads back the JSON array written by setLastSimpleAddress, e.g. ["a","b"] gives a
     * two-element list. An unset entry, or any exception while parsing, leaves the freshly created
     * empty list as the result, so those cases raise no error to the caller.
     */
    public ArrayList<String> getLastSimpleAddress() {
        ArrayList<String> simpleAddress = new ArrayList<>();
        try {
            String simpleAddressString = get(LASTSIMPLEADDRESS);
            if (!simpleAddressString.isEmpty()) {
                // The anonymous TypeToken subclass carries the generic element type, so Gson
                // builds an ArrayList of String rather than a raw list.
                Type listType = new TypeToken<ArrayList<String>>() {
                }.getType();
                simpleAddress = new Gson().fromJson(simpleAddressString, listType);

            }
        } catch (Exception e) {
        }

        return simpleAddress;

    }






    /**
     * The birth date is held as the decimal text of the Unix time given to setUserDOB; a missing
     * or non-numeric entry gives 0.
     */
    public long getUserDOB() {
        return NumberUtils.toLong(get(USER_DOB_UNIX));
    }

    public String getUserEmail() {
        return get(USER_EMAIL);
    }
    public String getUserFullName() {
        return get(USER_FULLNAME);
    }

    /**
     * Uses the same string-to-long round trip as getUserDOB, so 0 means either that no id was
     * stored or that the stored text was not a number.
     */
    public long getUserID() {
        return NumberUtils.toLong(get(USERID));
    }

    /**
     * Always points at UserImage.jpg in StorageUtils.getAppDir(). When ImageUtils.isImageFile
     * rejects that path, createNewFile makes an empty file there if none exists, so the caller
     * gets a path it can write the image into. A failed create is ignored and the File is returned
     * anyway.
     */
    public File getUserImageFile() {
    	final File file = new File(StorageUtils.getAppDir(), "UserImage.jpg");

    	if (!ImageUtils.isImageFile(file)) {
    		try { file.createNewFile(); } catch (final IOException ignored) {}
    	}

        return file;
    }

    /**
     * Checks the same path without creating anything, so calling it never adds an empty file the
     * way getUserImageFile can.
     */
    public Boolean getIsUserImageFile() {
        return ImageUtils.isImageFile(new File(StorageUtils.getAppDir(), "UserImage.jpg"));
    }

    public String getUserImageURL() {
        return get(USER_IMAGEURL);
    }

    /**
     * setUserLanguage stores Language.toString() and this reads it back through Language.fromName,
     * so those two must agree on the text for every value.
     */
    public Language getUserLanguage() {
        return Language.fromName(get(USER_LANGUAGE));
    }

    public String getUserName() {
        return get(USER_NAME);
    }

    public String getUserPassword() {
        return get(USER_PASSWORD);
    }

    public String getUserPhone() {
        return get(USER_PHONE);
    }

    /**
     * isNotBlank treats an unset key, an empty value and whitespace-only text all as no token.
     */
    public boolean hasAccessToken() {
        return StringUtils.isNotBlank(get(ACCESS_TOKEN));
    }

    /**
     * Like every setter here, this goes through Preferences.put, which commits synchronously, so
     * the write has been attempted before the method returns.
     */
    public void setAccessToken(final String accessToken) {
        put(ACCESS_TOKEN, accessToken);
    }

    public void setFBAccessToken(final String accessToken) {
        put(FB_ACCESS_TOKEN, accessToken);
    }

    public void setFBEmail(final String email)
    {
        put(FB_EMAIL, email);
    }
    public void setFBUserFullName(final String userName)
    {
        put(FB_USERFULLNAME, userName);
    }
    public void setFBUserID(final String userID)
    {
        put(FB_USER_ID, userID);
    }
    public void setFBUserName(final String userName)
    {
        put(FB_USERNAME, userName);
    }

    public void setGCMDeviceToken(final String token) {
        put(GCM_DEVICE_TOKEN, token);
    }


    /**
     * Stores latitude and longitude as two separate decimal strings, e.g. 52.5 is stored as
     * "52.5". The location must not be null, and a change listener sees the two keys change one
     * after the other.
     */
    public  void setLastLocation(final Location location) {
        put(LAST_LOCATION_LAT, String.valueOf(location.getLatitude()));
        put(LAST_LOCATION_LON, String.valueOf(location.getLongitude()));
    }

    /**
     * Serialises the list to a JSON array under LASTSIMPLEADDRESS. The type token comes from the
     * runtime class, which is a raw ArrayList, so Gson writes each element by its own class. A
     * null list throws inside the try, and nothing is stored.
     */
    public void  setLastSimpleAddress(final ArrayList<String> simpleAddress){
        try {
            final Type listType = TypeToken.get(simpleAddress.getClass()).getType();
            String simplesaddress = new Gson().toJson(simpleAddress,listType);
            put(LASTSIMPLEADDRESS, simplesaddress);
        } catch (Exception e) {}
    }

    /**
     * Android keeps only a weak reference to a registered listener, so the caller must hold its
     * own reference to keep receiving changes.
     */
    public void setListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * The long is written with String.valueOf, e.g. 1000 becomes "1000", which getUserDOB parses
     * back with NumberUtils.toLong.
     */
    public void setUserDOB(final long unixTime) {
        put(USER_DOB_UNIX, String.valueOf(unixTime));
    }

    public void setUserEmail(final String userEmail) {
        put(USER_EMAIL, userEmail);
    }

    public void setUserFullName(final String userFullName) {
        put(USER_FULLNAME, userFullName);
    }

    public void setUserID(final long userID) {
        put(USERID, String.valueOf(userID));
    }

    public void setUserImageURL(final String imageURL) {
        put(USER_IMAGEURL, imageURL);
    }

    /**
     * A null language throws before anything is written.
     */
    public void setUserLanguage(final Language language) {
        put(USER_LANGUAGE, language.toString());
    }

    public void setUserName(final String userName) {
        put(USER_NAME, userName);
    }

    public void setUserPassword(final String password) {
        put(USER_PASSWORD, password);
    }

    public void setUserPhone(final String phone) {
        put(USER_PHONE, phone);
    }





    public void setUserAddress(final String address)
    {
        put(USER_ADDRESS, address);
    }
    public void setUserAddressState(final String address)
    {
        put(user_Address_State, address);
    }
    public void setUserAddressCity(final String address)
    {
        put(user_Address_City, address);
    }
    public void setUserAddressStreet(final String address)
    {
        put(user_Address_Street, address);
    }
    public void setUserNumChildren(final String numChildren)
    {
        put(USER_NUMCHILDREN, numChildren);
    }
    public void setUserChildrenType1(final String childrenType)
    {
        put(USER_CHILDRENTYPE1, childrenType);
    }
    public void setUserChildrenType2(final String childrenType)
    {
        put(USER_CHILDRENTYPE2, childrenType);
    }
    public void setUserChildrenType3(final String childrenType)
    {
        put(USER_CHILDRENTYPE3, childrenType);
    }


    public void setUserAge(final String age)
    {
        put(USER_AGE, age);
    }
    public void setUserGender(final String gender)
    {
        put(USER_GENDER, gender);
    }
    public void setUserExpirience(final String experience)
    {
        put(USER_EXPIRIENCE, experience);
    }
    public void setUserPrice(final String price)
    {
        put(USER_PRICE, price);
    }
    public void setUserPriceBy(final String priceby)
    {
        put(USER_PRICE_BY, priceby);
    }
    public void setUserHascar(final String hascar)
    {
        put(USER_HASCAR, hascar);
    }
    public void setUserMore(final String more)
    {
        put(USER_MORE, more);
    }

    public void setUserFilterAgehigh(String AgeHigh)
    {
        put(USER_Filter_AgeHigh,AgeHigh);
    }
    public void setUserFilterDistance(String distance)
    {
        put(USER_Filter_Distance,distance);
    }
    public void setUserFilterPrice(String price)
    {
        put(USER_Filter_Price,price);
    }
    public void setUserFilterAgelow(String Agelow)
    {
        put(USER_Filter_AgeLow,Agelow);
    }

    public void setUserFilterIsrated(String Israte)
    {
        put(USER_Filter_isRated,Israte);
    }

    /**
     * Logs every later change to this file through debugPrinter. Because that listener sits in a
     * static field, the static field holds a strong reference to it and it stays registered.
     */
    void debugPrint() {
		prefs.registerOnSharedPreferenceChangeListener(debugPrinter);
	}

	/**
	 * One listener shared by all instances. Values are read back with getAll(), so non-String
	 * entries print through String.valueOf, and a removed key prints as null.
	 */
	public static final SharedPreferences.OnSharedPreferenceChangeListener debugPrinter = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        	// token and password values are masked
        	final String value = ACCESS_TOKEN.equals(key) || FB_ACCESS_TOKEN.equals(key) || USER_PASSWORD.equals(key)
        			? "***" : String.valueOf(sharedPreferences.getAll().get(key));
        	Log.v("DEBUG", "PREFS CHANGED: " + key + " = " + value);
        }
    };

}
