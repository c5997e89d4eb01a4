/*
 * Callback receiving the id of the clicked or touched view plus the showcase target.
 */
package app.showcase;

import android.view.View;

public interface OnShowcaseClickListener {

    public void onShowcaseClick(int viewId, View target);
}
