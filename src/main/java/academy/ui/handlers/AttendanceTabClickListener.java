/*
 * Handles the attendance screen's clicks, with the action chosen by the mode given to the
 * constructor. Modes 0 and 1 switch between the two tabs: each sets the activity's isFirstLoad
 * flag, swaps the note text and calls setTabState on both tabs so that one is marked true and the
 * other false. Modes 2 and 3 both open AddBatchActivityKt for a result, passing the activity's
 * academy, and then request a transition. The target is cast to AttendanceActivityKt on every use,
 * so it must be that activity or the cast fails at click time.
 */
package academy.ui.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvirex.academy.R;
import com.norvirex.academy.activity.AddBatchActivityKt;
import com.norvirex.academy.activity.AttendanceActivityKt;
import com.norvirex.android.view.AutofitTextView;

import app.common.AppUtils;

public final class AttendanceTabClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Only 0 to 3 are handled.
     */
    public final int mode;
    /**
     * Held as Object and cast on each use, so one listener type can serve several click sources of
     * the same activity.
     */
    public final Object target;

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        // Any mode outside 0 to 3 ends here, and throwing null raises a
                        // NullPointerException.
                        throw null;
                    }
                    Intent addBatchIntent = new Intent(((AttendanceActivityKt) this.target), AddBatchActivityKt.class);
                    addBatchIntent.putExtra("extraAcademyDetails", ((AttendanceActivityKt) this.target).academy);
                    AttendanceActivityKt attendanceActivityKt = (AttendanceActivityKt) this.target;
                    // The request code is read from the activity, so the result of this launch
                    // comes back tagged with addBatchRequestCode.
                    attendanceActivityKt.startActivityForResult(addBatchIntent, attendanceActivityKt.addBatchRequestCode);
                    AppUtils.setActivityTransition((AttendanceActivityKt) this.target, true);
                    return;
                }
                // Mode 2 repeats mode 3 exactly: same screen, same academy extra, same request
                // code and transition.
                Intent createBatch = new Intent(((AttendanceActivityKt) this.target), AddBatchActivityKt.class);
                createBatch.putExtra("extraAcademyDetails", ((AttendanceActivityKt) this.target).academy);
                AttendanceActivityKt attendanceActivityKt2 = (AttendanceActivityKt) this.target;
                attendanceActivityKt2.startActivityForResult(createBatch, attendanceActivityKt2.addBatchRequestCode);
                AppUtils.setActivityTransition((AttendanceActivityKt) this.target, true);
                return;
            }
            ((AttendanceActivityKt) this.target).isFirstLoad = false;
            // Mode 1 runs from here after isFirstLoad is cleared. The note view is cast to the
            // library TextView and held as an android TextView, which works only because the first
            // extends the second.
            TextView tvNote = (com.norvirex.android.view.TextView) ((AttendanceActivityKt) this.target).findCachedView(R.id.tvNote);
            tvNote.setText(((AttendanceActivityKt) this.target).getString(R.string.view_attendance_msg));
            AttendanceActivityKt attendanceActivityKt3 = (AttendanceActivityKt) this.target;
            LinearLayout linearLayout = (LinearLayout) attendanceActivityKt3.findCachedView(R.id.lnrTabOne);
            AutofitTextView autofitTextView = (AutofitTextView) ((AttendanceActivityKt) this.target).findCachedView(R.id.tvTabOne);
            // Tab one is set inactive and tab two active, the reverse of mode 0.
            attendanceActivityKt3.setTabState(false, linearLayout, autofitTextView);
            AttendanceActivityKt attendanceActivityKt4 = (AttendanceActivityKt) this.target;
            LinearLayout linearLayout2 = (LinearLayout) attendanceActivityKt4.findCachedView(R.id.lnrTabTwo);
            AutofitTextView autofitTextView2 = (AutofitTextView) ((AttendanceActivityKt) this.target).findCachedView(R.id.tvTabTwo);
            attendanceActivityKt4.setTabState(true, linearLayout2, autofitTextView2);
            return;
        }
        ((AttendanceActivityKt) this.target).isFirstLoad = true;
        // Mode 0 runs from here after isFirstLoad is set to true. It mirrors mode 1 with the
        // take-attendance message and tab one active.
        TextView tvNote2 = (com.norvirex.android.view.TextView) ((AttendanceActivityKt) this.target).findCachedView(R.id.tvNote);
        tvNote2.setText(((AttendanceActivityKt) this.target).getString(R.string.take_attendance_msg));
        AttendanceActivityKt attendanceActivityKt5 = (AttendanceActivityKt) this.target;
        LinearLayout linearLayout3 = (LinearLayout) attendanceActivityKt5.findCachedView(R.id.lnrTabOne);
        AutofitTextView autofitTextView3 = (AutofitTextView) ((AttendanceActivityKt) this.target).findCachedView(R.id.tvTabOne);
        attendanceActivityKt5.setTabState(true, linearLayout3, autofitTextView3);
        AttendanceActivityKt attendanceActivityKt6 = (AttendanceActivityKt) this.target;
        LinearLayout linearLayout4 = (LinearLayout) attendanceActivityKt6.findCachedView(R.id.lnrTabTwo);
        AutofitTextView autofitTextView4 = (AutofitTextView) ((AttendanceActivityKt) this.target).findCachedView(R.id.tvTabTwo);
        attendanceActivityKt6.setTabState(false, linearLayout4, autofitTextView4);
    }

    public AttendanceTabClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
