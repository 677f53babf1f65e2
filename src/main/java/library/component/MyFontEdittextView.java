package library.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** EditText in the app font (the platform font while the app ships no font asset). */
public class MyFontEdittextView extends EditText {

    public MyFontEdittextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
