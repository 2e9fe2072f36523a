/*
 * Stateless dialog button handler kept as an enum singleton, so every dialog can share INSTANCE.
 */
package app.scanner;

import android.content.DialogInterface;

/*
 * "Нет" в диалоге: закрывает диалог, ничего не меняя.
 */
public enum DismissDialogListener implements DialogInterface.OnClickListener {
    INSTANCE;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
