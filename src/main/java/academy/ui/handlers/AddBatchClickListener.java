/*
 * Routes clicks on the batch screen by the integer action fixed at construction. Action 0
 * validates the form and sends the batch to an add or update endpoint, 1 asks for confirmation
 * before deleting, 2 and 3 open time pickers, and 4 to 6 start the group or coach screens for a
 * result. Each branch casts the host to AddBatchActivityKt and reads or calls its fields and
 * methods. The save result reaches AddBatchCallback along with the loading dialog.
 */
package academy.ui.handlers;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.common.AppUtils;

import com.norvirex.academy.NorviRex;
import com.norvirex.academy.R;
import com.norvirex.academy.activity.AddBatchActivityKt;
import com.norvirex.academy.activity.AddCoachActivityKt;
import com.norvirex.academy.activity.AddGroupActivityKt;
import com.norvirex.academy.api.ApiCallManager;
import com.norvirex.academy.model.Batch;
import com.norvirex.android.view.TextView;
import com.google.gson.JsonObject;

import retrofit2.Call;

// Click handler for the views of AddBatchActivityKt; the action selects which view was clicked.
public final class AddBatchClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; 0 to 6 are handled and any other value makes a click throw.
     */
    public final int action;
    /**
     * Kept as Object and cast to AddBatchActivityKt in every branch, so a host of another type
     * fails with ClassCastException only when clicked.
     */
    public final Object host;

    public AddBatchClickListener(int action, Object host) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // When validation fails, nothing is sent and no dialog is shown.
                if (((AddBatchActivityKt) this.host).validateForm(true)) {
                    AddBatchActivityKt activity = (AddBatchActivityKt) this.host;
                    NorviRex.getApp().getUser();
                    // The dialog is created before the request and handed to the callback, which
                    // is still holding it after onClick returns.
                    Dialog progressDialog = AppUtils.showLoadingDialog(activity, true);
                    Batch batch = activity.batch;
                    boolean update = false;
                    if (batch != null) {
                        Integer batchId = batch.getBatchId();
                        // A null id becomes -1, so a missing batch, a null id or an id of zero or
                        // below all take the add path; for example id 12 updates and null adds.
                        update = (batchId != null ? batchId.intValue() : -1) > 0;
                    }
                    Call<JsonObject> call;
                    if (update) {
                        // Both endpoints get the same device id, access token and
                        // buildBatchRequest body; only the method differs.
                        call = NorviRex.apiClient.updateBatchData(AppUtils.getAndroidId(activity), NorviRex.getApp().getAccessToken(), activity.buildBatchRequest());
                    } else {
                        call = NorviRex.apiClient.addBatchData(AppUtils.getAndroidId(activity), NorviRex.getApp().getAccessToken(), activity.buildBatchRequest());
                    }
                    // Add and update share the "addBatchData" tag and the same callback, so one
                    // response handler serves both.
                    ApiCallManager.enqueue("addBatchData", call, new AddBatchCallback(activity, progressDialog));
                }
                break;
            case 1:
                {
                    AddBatchActivityKt activity = (AddBatchActivityKt) this.host;
                    // The listener gets the current batch, which may be null for an unsaved batch;
                    // nothing is deleted until the dialog's delete button is pressed.
                    BatchDialogListener listener = new BatchDialogListener(activity, activity.batch);
                    AppUtils.showAlertDialog(activity, activity.getString(R.string.delete), activity.getString(R.string.delete_batch_msg), activity.getString(R.string.delete), activity.getString(R.string.btn_cancel), listener, true);
                    break;
                }
            case 2:
                {
                    AddBatchActivityKt activity = (AddBatchActivityKt) this.host;
                    TextView tvStartTime = (TextView) activity.findCachedViewById(R.id.tvStartTime);
                    // true here and false in the end-time case tell the two fields apart; the
                    // field's current text is passed to the picker.
                    activity.showTimePicker(true, tvStartTime.getText().toString());
                    break;
                }
            case 3:
                {
                    AddBatchActivityKt activity = (AddBatchActivityKt) this.host;
                    TextView tvEndTime = (TextView) activity.findCachedViewById(R.id.tvEndTime);
                    activity.showTimePicker(false, tvEndTime.getText().toString());
                    break;
                }
            case 4:
                {
                    Intent intent = new Intent((AddBatchActivityKt) this.host, AddGroupActivityKt.class);
                    intent.putExtra("extraAcademyDetails", ((AddBatchActivityKt) this.host).academy);
                    AddBatchActivityKt activity = (AddBatchActivityKt) this.host;
                    // Cases 4 and 5 start the same group screen with groupRequestCode, so the
                    // activity's result handling cannot tell which view was clicked.
                    activity.startActivityForResult(intent, activity.groupRequestCode);
                    AppUtils.setActivityTransition((AddBatchActivityKt) this.host, true);
                    break;
                }
            case 5:
                {
                    Intent intent = new Intent((AddBatchActivityKt) this.host, AddGroupActivityKt.class);
                    intent.putExtra("extraAcademyDetails", ((AddBatchActivityKt) this.host).academy);
                    AddBatchActivityKt activity = (AddBatchActivityKt) this.host;
                    activity.startActivityForResult(intent, activity.groupRequestCode);
                    AppUtils.setActivityTransition((AddBatchActivityKt) this.host, true);
                    break;
                }
            case 6:
                {
                    Intent intent = new Intent((AddBatchActivityKt) this.host, AddCoachActivityKt.class);
                    intent.putExtra("extraAcademyDetails", ((AddBatchActivityKt) this.host).academy);
                    AddBatchActivityKt activity = (AddBatchActivityKt) this.host;
                    // coachRequestCode keeps the coach result apart from the group result when the
                    // activity receives it.
                    activity.startActivityForResult(intent, activity.coachRequestCode);
                    AppUtils.setActivityTransition((AddBatchActivityKt) this.host, true);
                    break;
                }
            default:
                // throw null raises a NullPointerException, so an action outside 0 to 6 crashes on
                // click.
                throw null;
        }
    }
}
