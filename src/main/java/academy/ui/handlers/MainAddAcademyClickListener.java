package academy.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.norvirex.academy.MainActivity;
import com.norvirex.academy.activity.AddAcademyActivityKt;

import app.common.AppUtils;

public final class MainAddAcademyClickListener implements View.OnClickListener {
    public final int $id;
    public final Object name;

    @Override
    public final void onClick(View view) {

        // Ids 0 and 1 both start the add-academy screen for REQUEST_ADD_ACADEMY. Any other id
        // throws NullPointerException.
        switch (this.$id) {
            case 0:
                Intent intent = new Intent(((MainActivity) this.name), AddAcademyActivityKt.class);
                ((MainActivity) this.name).startActivityForResult(intent, ((MainActivity) this.name).REQUEST_ADD_ACADEMY);
                AppUtils.setActivityTransition(((MainActivity) this.name), true);
                return;
            case 1:
                intent = new Intent(((MainActivity) this.name), AddAcademyActivityKt.class);
                ((MainActivity) this.name).startActivityForResult(intent, ((MainActivity) this.name).REQUEST_ADD_ACADEMY);
                AppUtils.setActivityTransition(((MainActivity) this.name), true);
                return;
            default:
                throw null;
        }
    }

    /**
     * obj must be a MainActivity, or every click fails with ClassCastException.
     */
    public MainAddAcademyClickListener(int $id, Object obj) {
        this.$id = $id;
        this.name = obj;
    }
}
