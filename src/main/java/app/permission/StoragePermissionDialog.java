/*
 * A Dialog subtype that adds only a context constructor and no content of its own.
 */
package app.permission;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that asks for storage access; StoragePermissionClickListener handles its buttons.
 */
public class StoragePermissionDialog extends Dialog {

    public StoragePermissionDialog(Context context) {
        super(context);
    }
}
