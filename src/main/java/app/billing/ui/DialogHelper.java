/*
 * Builds and shows modal alert dialogs from one custom two-button layout and routes the button
 * taps to a caller's DialogChoiceListener. Both methods inflate the layout, fill in the text, make
 * the dialog non-cancelable, attach the button handlers in an OnShowListener, and call show only
 * when AppUtils.isContextAlive accepts the context. The one-button variant reuses the same layout:
 * it hides the cancel button, uses a fixed title and relabels the confirm button.
 */
package app.billing.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draranor.audio_video_manager.R;

import app.util.AppUtils;

public abstract class DialogHelper {

    /**
     * The title and body are filled only when the inflated layout contains those views. The button
     * views are looked up on the dialog itself inside onShow, after the dialog has its content.
     * Each tap calls the listener first and then dismisses the dialog. A null listener only
     * dismisses.
     */
    public static void showTwoButtonDialog(Context context, String title, String message, final DialogChoiceListener listener) {
        AlertDialog alertDialog;

        View dView = LayoutInflater.from(context).inflate(R.layout.two_button_dialog, null, false);
        AlertDialog.Builder b = new AlertDialog.Builder(context, R.style.ThemeOverlay_AppCompat_Dialog_Alert);

        TextView dialogBody = dView.findViewById(R.id.dialog_body_tv);
        TextView dialogTitle = dView.findViewById(R.id.two_button_dialog_title_tv);

        if (dialogTitle != null) {
            dialogTitle.setText(title);
        }

        if (dialogBody != null) {
            dialogBody.setText(message);
        }
        b.setView(dView);
        // Back presses and outside touches cannot close the dialog, so the only ways out are the
        // two buttons.
        b.setCancelable(false);
        alertDialog = b.create();
        // The onClick handlers need a final reference to the dialog so they can dismiss it.
        final AlertDialog finalAlertDialog = alertDialog;
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                AlertDialog alertDialog = (AlertDialog) dialog;

                LinearLayout confirm = alertDialog.findViewById(R.id.confirm_dialog_btn);
                LinearLayout cancel = alertDialog.findViewById(R.id.cancel_dialog_btn);

                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        if (finalAlertDialog != null) {
                            finalAlertDialog.dismiss();
                        }
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        if (finalAlertDialog != null) {
                            finalAlertDialog.dismiss();
                        }
                    }
                });
            }
        });
        // If the context is not alive, the dialog is built but never shown, and the listener is
        // never called.
        if (AppUtils.isContextAlive(context, null)) {
            alertDialog.show();
        }
    }

    /**
     * The title is always the no-internet string, whatever the message says. Here the views are
     * looked up directly in the inflated layout before the dialog is created, so the onShow
     * handlers can capture them.
     */
    public static void showOneButtonDialog(Context context, String message, final DialogChoiceListener listener) {
        AlertDialog alertDialog;

        View dView = LayoutInflater.from(context).inflate(R.layout.two_button_dialog, null, false);
        AlertDialog.Builder b = new AlertDialog.Builder(context, R.style.ThemeOverlay_AppCompat_Dialog_Alert);

        TextView dialogBody = dView.findViewById(R.id.dialog_body_tv);
        TextView dialogTitle = dView.findViewById(R.id.two_button_dialog_title_tv);
        TextView confirm_tv = dView.findViewById(R.id.confirm_dialog_btn_tv);
        LinearLayout confirm = dView.findViewById(R.id.confirm_dialog_btn);
        LinearLayout cancel = dView.findViewById(R.id.cancel_dialog_btn);

        dialogTitle.setText(R.string.no_internet_connection);
        dialogBody.setText(message);
        // The confirm button is relabelled to the dismiss string, so it acts as the single button.
        confirm_tv.setText(R.string.dismiss);
        // Cancel is hidden. Its handler below only dismisses and never calls listener.onCancel.
        cancel.setVisibility(View.GONE);

        b.setView(dView);
        b.setCancelable(false);
        alertDialog = b.create();
        final AlertDialog finalAlertDialog = alertDialog;
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {


                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        if (finalAlertDialog != null) {
                            finalAlertDialog.dismiss();
                        }
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (finalAlertDialog != null) {
                            finalAlertDialog.dismiss();
                        }
                    }
                });
            }
        });
        if (AppUtils.isContextAlive(context, null)) {
            alertDialog.show();
        }
    }

    public interface DialogChoiceListener {
        void onConfirm();

        void onCancel();
    }
}
