/*
 * Handles clicks in ContactFragment, with the target cast to that fragment. Codes 0 and 1 both
 * open AddStudentActivityKt through the fragment's startActivityForResult, so the result is
 * delivered to the fragment under getAddStudentRequestCode. Code 2 opens the phone dialer with the
 * cric_contact number, and shows an error toast if that fails. Any other code throws a
 * NullPointerException.
 */
package academy.ui.handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.academy.students.ContactFragment;
import app.common.AppUtils;

import com.norvirex.academy.R;
import com.norvirex.academy.activity.AddStudentActivityKt;

public final class ContactFragmentClickListener implements View.OnClickListener {
    // Selects which click behaviour this listener performs.
    public final int action;
    /**
     * Object the action runs on; it must be a ContactFragment.
     */
    public final Object target;

    public ContactFragmentClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        if (action != 0) {
            if (action == 1) {
                // The host activity is the context for the intent, while the fragment itself
                // starts it so that it receives the result.
                FragmentActivity activity = ((ContactFragment) this.target).getActivity();
                Intent intent = new Intent(activity, AddStudentActivityKt.class);
                intent.putExtra("extraAcademyDetails", ((ContactFragment) this.target).getAcademy());
                ((ContactFragment) this.target).startActivityForResult(intent, ((ContactFragment) this.target).getAddStudentRequestCode());
                AppUtils.setActivityTransition(((ContactFragment) this.target).getActivity(), true);
            } else if (action != 2) {
                throw null;
            } else {
                try {
                    // ACTION_DIAL only fills in the number as a tel: URI in the dialer and places
                    // no call, so no call permission is needed.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(new StringBuilder().append("tel:").append(((ContactFragment) this.target).getString(R.string.cric_contact)).toString()));
                    // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((ContactFragment) this.target).startActivity(intent);
                } catch (Exception e) {
                    // Any exception from building or starting the dial intent, for example a
                    // device with no dialer, is printed and reported to the user as a
                    // device-not-supported toast.
                    e.printStackTrace();
                    AppUtils.showToast(((ContactFragment) this.target).getActivity(), ((ContactFragment) this.target).getString(R.string.error_device_not_supported), 1, true);
                }
            }
        } else {
            FragmentActivity activity = ((ContactFragment) this.target).getActivity();
            Intent intent = new Intent(activity, AddStudentActivityKt.class);
            intent.putExtra("extraAcademyDetails", ((ContactFragment) this.target).getAcademy());
            ((ContactFragment) this.target).startActivityForResult(intent, ((ContactFragment) this.target).getAddStudentRequestCode());
            AppUtils.setActivityTransition(((ContactFragment) this.target).getActivity(), true);
        }
    }
}
