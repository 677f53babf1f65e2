package library.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView in the app font (the platform font while the app ships no font asset). */
public class MyFontTextViewMedium extends TextView {

    public MyFontTextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
