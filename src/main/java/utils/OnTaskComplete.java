/*
 * Two exclusive outcomes: a reply body, or a new server location.
 */
package utils;

/**
 * Callback of web.Authenticate.
 */
public interface OnTaskComplete
{
    void onTaskComplete(String result);

    void on301Error(String location);
}
