/*
 * Plain data holder for one sent lead: name, phone, category ids and time, set once in the
 * constructor; only the time has a getter.
 */
package utils;

/**
 * One sent lead, kept in the preferences through Gson by App.getLast and App.setLast.
 */
public class LastEnter
{
    private String name;
    private String phone;
    private String categoryID;
    private String time;

    public LastEnter(String name, String phone, String categoryID, String time)
    {
        this.name = name;
        this.phone = phone;
        this.categoryID = categoryID;
        this.time = time;
    }

    public String getTime()
    {
        return time;
    }
}
