/*
 * Holds the server url that every request shares, as mutable static fields.
 */
package web;

import com.SelreLix.avodaachshav.R;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.web.SuperRequest;

/**
 * Base of every request to the app's server. Each request puts BASE_URL before its
 * "action&timestamp" part, so the server reads the action from the "action" parameter.
 */
public abstract class BaseRequest<T> extends SuperRequest<T> {

    /**
     * host:port of the server, from the string resource server_address.
     */
    public static String SERVER_ADDRESS = Config.getContext().getString(R.string.server_address);
    public static String BASE_URL_PREFIX = "http";
    public static String BASE_URL;

    static {
        // The field initializers above run first, so SERVER_ADDRESS is already set here.
        updateBASE_URL();
    }

    /**
     * BASE_URL is not recomputed on read, so call this after changing SERVER_ADDRESS or
     * BASE_URL_PREFIX.
     */
    public static void updateBASE_URL() {
        BASE_URL = BASE_URL_PREFIX + "://" + SERVER_ADDRESS + "/api?action=";
    }
}
