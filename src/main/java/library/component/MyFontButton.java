package library.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Button in the app font (the platform font while the app ships no font asset). */
public class MyFontButton extends Button {

    public MyFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
