/*
 * Closes the dialog it was constructed with whenever the clicked view fires.
 */
package com.norvirex.academy.login

import android.app.Dialog
import android.view.View

class DismissDialogListener(val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
