/*
 * Editor action listener that closes the soft keyboard when the Done action fires and leaves every
 * other action to the view's default handling.
 */
package library.utils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/** Hides the keyboard when the IME action Done is pressed. */
public class DoneActionListener implements TextView.OnEditorActionListener {

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Returning false lets the view handle any other action itself.
        if (actionId != EditorInfo.IME_ACTION_DONE) return false;
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
        return true;
    }
}
