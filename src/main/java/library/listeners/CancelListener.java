package library.listeners;

/** Called when the user cancels a progress or driver dialog. */
public interface CancelListener {

    void onCancel();
}
