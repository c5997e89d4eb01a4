/*
 * Click handler that opens the add-academy screen from the main activity and waits for its result.
 * onClick casts the stored target to MainActivity, starts the screen with startActivityForResult
 * under the activity's REQUEST_ADD_ACADEMY code, then applies the app's activity transition. The
 * action code chosen at construction picks the branch, and the outcome comes back through the
 * activity's own result handling, not here.
 */
package academy.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.norvirex.academy.MainActivity;
import com.norvirex.academy.activity.AddAcademyActivityKt;

import app.common.AppUtils;

public final class MainAddAcademyClickListener implements View.OnClickListener {
    /**
     * Fixed at construction. Only 0 and 1 lead anywhere.
     */
    public final int action;
    public final Object target;

    @Override
    public final void onClick(View view) {

        // Actions 0 and 1 both start the add-academy screen for REQUEST_ADD_ACADEMY. Any other action
        // throws NullPointerException.
        switch (this.action) {
            case 0:
                Intent intent = new Intent(((MainActivity) this.target), AddAcademyActivityKt.class);
                ((MainActivity) this.target).startActivityForResult(intent, ((MainActivity) this.target).REQUEST_ADD_ACADEMY);
                AppUtils.setActivityTransition(((MainActivity) this.target), true);
                return;
            case 1:
                intent = new Intent(((MainActivity) this.target), AddAcademyActivityKt.class);
                ((MainActivity) this.target).startActivityForResult(intent, ((MainActivity) this.target).REQUEST_ADD_ACADEMY);
                AppUtils.setActivityTransition(((MainActivity) this.target), true);
                return;
            default:
                throw null;
        }
    }

    /**
     * target must be a MainActivity, or every click fails with ClassCastException.
     */
    public MainAddAcademyClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }
}
