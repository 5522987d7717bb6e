/*
 * Builds a crash report for the running app and posts it as a web form. setUncaughtException
 * installs a process-wide handler that wraps each uncaught throwable in a SendDebugError, passes
 * it to a WebExecutor, and then passes the throwable on to whichever handler was installed before.
 * The constructor gathers the report eagerly: a subject line plus a body of device, memory,
 * locale, location, preference and exception details joined with "<br/>". getRequest sends name,
 * subject and text as a UTF-8 form POST, and processResult counts the send as successful only when
 * the reply body is "OK".
 */
package com.selrelix.library.model.web.selrelix;

import com.selrelix.library.model.Config;
import com.selrelix.library.model.web.SuperRequest;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.library.utils.Utils;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.text.StrBuilder;
import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.Locale;

public class SendDebugError extends SuperRequest<Boolean> {
    
    /**
     * Static, so the timestamp is read once when the class initializes and every report from this
     * process uses the same query string.
     */
    private static final String url = "https://debugger.example/Debugger/?" + Utils.getURLTimestamp();
    private final String name = Config.getContext().getPackageName();
    private final String subject;
    private final String text;
    
    public static void setUncaughtException() {
        // Captured before it is replaced, so the earlier handler still runs after the report is
        // started; without this the platform's normal crash handling would be lost.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread thread,
                                          final Throwable ex) {
                
                // The request is built and executed before the earlier handler runs, so all report
                // data is collected while the process is still alive.
                new WebExecutor(null, new SendDebugError(ex), null).execute();
                
                if (defaultUncaughtExceptionHandler != null) {
                    defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                }
            }
        });
    }
    
    /**
     * Config's context, location and preferences are dereferenced directly here, so they must be
     * non-null when an exception is reported.
     */
    public SendDebugError(final Throwable e) {
        final ArrayList<String> subj = new ArrayList<String>();
        subj.add(AndroidUtils.getAppName());
        subj.add(AndroidUtils.getAppVersionName());
        subj.add(ExceptionUtils.getRootCauseMessage(e));
        
        // Example: an app named MyApp at version 1.0 failing with IllegalStateException("bad")
        // gives "MyApp - 1.0 - IllegalStateException: bad".
        subject = new StrBuilder().appendWithSeparators(subj, " - ").toString();
        
        // Labels and values are separate entries, so after the final join each one ends with its
        // own "<br/>" line break.
        final ArrayList<String> arr = new ArrayList<String>();
        arr.add(Utils.formatDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss"));
        
        arr.add("VersionCode:");
        arr.add(Integer.toString(AndroidUtils.getAppVersionCode()));
        
        arr.add("VersionName:");
        arr.add(AndroidUtils.getAppVersionName());
        
        arr.add("DeviceName:");
        arr.add(AndroidUtils.getDeviceTypeName());
        
        arr.add("OperatingSystem:");
        arr.add(AndroidUtils.getOperatingSystem());
        
        arr.add("Dimentions:");
        arr.add(Config.getScreenDimens().toStr());
        
        arr.add("Configuration:");
        arr.add(Config.getContext().getResources().getConfiguration().toString());
        
        arr.add("Metrics:");
        arr.add(Config.getContext().getResources().getDisplayMetrics().toString());
        
        arr.add("Density:");
        arr.add(Config.getDensity().toString());
        
        arr.add("NetworkConnected:");
        arr.add(AndroidUtils.isNetworkOnline() + "");
        
        arr.add("GPSEnabled:");
        arr.add(AndroidUtils.isGPSEnabled() + "");
        
        arr.add("SDCardReady:");
        arr.add(StorageUtils.hasExternalStoragePermission() + "");
        
        arr.add("MemoryClass:");
        arr.add(AndroidUtils.getDeviceMemoryClass() + "MB");
        
        arr.add("MaxHeap:");
        arr.add(Utils.getNumberFormat().format(AndroidUtils.getDeviceMemoryMaxHeap()));
        
        arr.add("CurrentTotalHeap:");
        arr.add(Utils.getNumberFormat().format(AndroidUtils.getDeviceMemoryCurrentTotalHeap()));
        
        arr.add("DeviceMemoryCurrentFreeInHeap:");
        arr.add(Utils.getNumberFormat().format(AndroidUtils.getDeviceMemoryCurrentFreeInHeap()));
        
        arr.add("Free memory:");
        arr.add(Utils.getNumberFormat().format(AndroidUtils.getDeviceMemoryFree()));
        
        arr.add("CurrentLocale:");
        arr.add(Locale.getDefault().toString());
        
        arr.add("OnMainThread:");
        arr.add(Boolean.toString(AndroidUtils.isMainThread()));
        
        arr.add("MostRecentLocation");
        arr.add(Config.getLocation().toString());
        
        arr.add("UserDetails:");
        arr.add(Config.getPreferences().toString("<br/>"));
        
        // This entry carries its own breaks, so together with the separators around it the
        // exception section starts after a visible gap.
        arr.add("<br/><br/><br/>Exception:<br/>");
        arr.add(ExceptionUtils.getRootCauseMessage(e));
        arr.add(ExceptionUtils.getMessage(e));
        // Each of these three lists is first joined into a single string, so it becomes one entry
        // of arr rather than many.
        arr.add(new StrBuilder().appendWithSeparators(ExceptionUtils.getThrowableList(e), "<br/>").toString());
        arr.add(new StrBuilder().appendWithSeparators(ExceptionUtils.getStackFrames(e), "<br/>").toString());
        arr.add(new StrBuilder().appendWithSeparators(ExceptionUtils.getRootCauseStackTrace(e), "<br/>").toString());
        
        text = new StrBuilder().appendWithSeparators(arr, "<br/>").toString();
    }
    
    @Override
    protected HttpRequestBase getRequest() throws Exception {
        final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("Name", name));
        params.add(new BasicNameValuePair("Subject", subject));
        params.add(new BasicNameValuePair("Text", text));
        
        // The inherited requestStr is set to the same address that the POST uses.
        requestStr = url;
        final HttpPost httpPost = new HttpPost(requestStr);
        
        // UTF-8 encoding keeps non-ASCII exception messages and locale text intact in the form
        // body.
        final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, Consts.UTF_8);
        httpPost.setEntity(entity);
        return httpPost;
    }
    
    @Override
    protected Boolean processResult(final HttpResponse response) throws Exception {
        // The raw reply is kept in resultStr. The match ignores case but not whitespace, so a
        // reply of "ok" succeeds and "OK\n" gives false.
        resultStr = EntityUtils.toString(response.getEntity());
        return resultStr.equalsIgnoreCase("OK");
    }
}
