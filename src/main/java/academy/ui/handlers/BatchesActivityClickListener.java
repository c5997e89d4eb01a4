package academy.ui.handlers;

import android.content.Intent;
import android.view.View;

import app.common.AppUtils;

import com.norvirex.academy.activity.AddBatchActivityKt;
import com.norvirex.academy.activity.BatchesActivityKt;

public final class BatchesActivityClickListener implements View.OnClickListener {
    public final int $id;
    public final Object name;

    @Override
    public final void onClick(View view) {
        Intent intent;
        // Ids 0 and 1 run the same branch, which opens the add-batch screen. Any other id throws
        // NullPointerException.
        switch ($id) {
            case 0:
                intent = new Intent(((BatchesActivityKt) name), AddBatchActivityKt.class);
                // The academy goes under "extraAcademyDetails", and the result comes back under
                // requestCodeAddBatch.
                intent.putExtra("extraAcademyDetails", ((BatchesActivityKt) name).academy);
                ((BatchesActivityKt) name).startActivityForResult(intent, ((BatchesActivityKt) name).requestCodeAddBatch);
                AppUtils.setActivityTransition(((BatchesActivityKt) name), true);
                return;
            case 1:
                intent = new Intent(((BatchesActivityKt) name), AddBatchActivityKt.class);
                intent.putExtra("extraAcademyDetails", ((BatchesActivityKt) name).academy);
                ((BatchesActivityKt) name).startActivityForResult(intent, ((BatchesActivityKt) name).requestCodeAddBatch);
                AppUtils.setActivityTransition(((BatchesActivityKt) name), true);
                return;
            default:
                throw null;
        }
    }

    /**
     * obj must be a BatchesActivityKt, or every click fails with ClassCastException.
     */
    public BatchesActivityClickListener(int $id, Object obj) {
        this.$id = $id;

        this.name = obj;
    }
}
