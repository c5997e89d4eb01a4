/*
 * Opens the add-batch screen from a batches activity and waits for its result. Each listener
 * stores an action number and the activity as a plain Object, and every click casts the target to
 * BatchesActivityKt again.
 */
package academy.ui.handlers;

import android.content.Intent;
import android.view.View;

import app.common.AppUtils;

import com.norvirex.academy.activity.AddBatchActivityKt;
import com.norvirex.academy.activity.BatchesActivityKt;

public final class BatchesActivityClickListener implements View.OnClickListener {
    /**
     * Only 0 and 1 are accepted; both behave the same.
     */
    public final int action;
    public final Object target;

    @Override
    public final void onClick(View view) {
        Intent intent;
        // Actions 0 and 1 run the same branch, which opens the add-batch screen. Any other action throws
        // NullPointerException.
        switch (action) {
            case 0:
                // Only the academy is passed, so the add-batch screen gets no batch details from
                // this path.
                intent = new Intent(((BatchesActivityKt) target), AddBatchActivityKt.class);
                intent.putExtra("extraAcademyDetails", ((BatchesActivityKt) target).academy);
                ((BatchesActivityKt) target).startActivityForResult(intent, ((BatchesActivityKt) target).requestCodeAddBatch);
                // The transition is applied after startActivityForResult, once the new screen has
                // been requested.
                AppUtils.setActivityTransition(((BatchesActivityKt) target), true);
                return;
            case 1:
                intent = new Intent(((BatchesActivityKt) target), AddBatchActivityKt.class);
                intent.putExtra("extraAcademyDetails", ((BatchesActivityKt) target).academy);
                ((BatchesActivityKt) target).startActivityForResult(intent, ((BatchesActivityKt) target).requestCodeAddBatch);
                AppUtils.setActivityTransition(((BatchesActivityKt) target), true);
                return;
            default:
                throw null;
        }
    }

    /**
     * target must be a BatchesActivityKt, or every click fails with ClassCastException.
     */
    public BatchesActivityClickListener(int action, Object target) {
        this.action = action;

        this.target = target;
    }
}
