/* Stand-in for androidx.viewbinding (not served): a class bound to one inflated layout. */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
