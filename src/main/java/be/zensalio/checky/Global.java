/*
 * Shared constants: the one-character item prefixes written into list files, the intent extra key
 * and broadcast action, and the refresh result code.
 */
package be.zensalio.checky;

public interface Global {
    public static final String CHECKED = "+";
    public static final String UNCHECKED = "-";
    public static final String EXTRA_LISTNAME = "be.zensalio.checky.ListName";
    public static final String ACTION_STOP_SERVICE = "be.zensalio.checky.StopService";
    public static final int RESULT_MUSTREFRESH = 1;
}
