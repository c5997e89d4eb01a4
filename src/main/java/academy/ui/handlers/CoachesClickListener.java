/*
 * Opens the add-coach screen from the coaches-or-admins list. Codes 0 and 1 both start
 * AddCoachActivityKt for a result, passing the academy details and the activity's isAdmin flag,
 * and any other code throws a NullPointerException.
 */
package academy.ui.handlers;

import android.content.Intent;
import android.view.View;

import app.common.AppUtils;

import com.norvirex.academy.activity.AddCoachActivityKt;
import com.norvirex.academy.activity.CoachesOrAdminActivityKt;

public final class CoachesClickListener implements View.OnClickListener {
    // Selects which click behaviour this listener performs.
    public final int action;
    /**
     * Object the action runs on; it must be a CoachesOrAdminActivityKt.
     */
    public final Object target;

    public CoachesClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        if (action == 0) {
            Intent intent = new Intent((CoachesOrAdminActivityKt) this.target, AddCoachActivityKt.class);
            intent.putExtra("extraAcademyDetails", ((CoachesOrAdminActivityKt) this.target).academy);
            // The activity's isAdmin value is passed as "extraIsAdmin" so the opened screen
            // receives it.
            intent.putExtra("extraIsAdmin", ((CoachesOrAdminActivityKt) this.target).isAdmin);
            ((CoachesOrAdminActivityKt) this.target).startActivityForResult(intent, ((CoachesOrAdminActivityKt) this.target).requestCode);
            // The result comes back to the activity under its requestCode, and the transition is
            // applied after the start.
            AppUtils.setActivityTransition((CoachesOrAdminActivityKt) this.target, true);
        } else if (action != 1) {
            throw null;
        } else {
            Intent intent = new Intent((CoachesOrAdminActivityKt) this.target, AddCoachActivityKt.class);
            intent.putExtra("extraAcademyDetails", ((CoachesOrAdminActivityKt) this.target).academy);
            intent.putExtra("extraIsAdmin", ((CoachesOrAdminActivityKt) this.target).isAdmin);
            ((CoachesOrAdminActivityKt) this.target).startActivityForResult(intent, ((CoachesOrAdminActivityKt) this.target).requestCode);
            AppUtils.setActivityTransition((CoachesOrAdminActivityKt) this.target, true);
        }
    }
}
