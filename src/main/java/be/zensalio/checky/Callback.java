/*
 * Listener with one method for a confirmed action and one for a cancel.
 */
package be.zensalio.checky;

public interface Callback {
    public void onSuccess();
    public void onCancel();
}
