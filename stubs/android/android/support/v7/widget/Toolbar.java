package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the support library's Toolbar, which no registry here serves: the framework's
 * Toolbar under the support name that the layouts and activities use.
 */
public class Toolbar extends android.widget.Toolbar {

    /**
     * The support Toolbar also has a Context-only constructor.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
