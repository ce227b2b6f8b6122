/*
 * Shows a rename dialog that asks for an output file name and whether to keep metadata, then hands
 * the result to a NameInputListener. showNameDialog builds the dialog with placeholder button
 * listeners. Once the dialog is shown, NameDialogShowListener replaces the Submit and Cancel click
 * handlers so they call handleDialogResult. That method validates the name and dismisses the
 * dialog only when the name passes. Each call to showNameDialog replaces the dialog and view kept
 * in the fields.
 */
package com.draranor.audio_video_manager.batch_processing.usecase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.draranor.audio_video_manager.R;

import java.util.Locale;

import app.util.AppUtils;

public class BatchUseCase {
    /**
     * Used to inflate the layout, read resources and build the dialog; handleDialogResult casts it
     * to Activity on the confirm path, so confirming needs an Activity here.
     */
    private Context context;
    private AlertDialog dialog;
    private View dialogView;

    public BatchUseCase(Context context) {
        this.context = context;
    }
    /**
     * Builds and shows the dialog, then pre-fills the name field. The listener is reached only
     * through NameDialogShowListener and the click listeners it installs.
     */
    public void showNameDialog(final String appName, final NameInputListener nameInputListener) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.external_rename_dialog, null);

        CheckBox keepMetadataCheckBox = dialogView.findViewById(R.id.keep_metadata);
        keepMetadataCheckBox.setChecked(true);

        final EditText editText = dialogView
                .findViewById(R.id.filename_edit_text);
        // The first touch while the box is checked unchecks it, which fires the change listener
        // registered below: that dims the text and clears focus, so requestFocus runs afterwards
        // to give focus back. Returning false lets the EditText still handle the touch itself.
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (keepMetadataCheckBox.isChecked()) {
                    keepMetadataCheckBox.setChecked(false);
                    editText.setTextColor(context
                            .getResources().getColor(R.color.colorPrimaryDisabled));
                    try
                    {
                        editText.requestFocus();
                    }
                    catch (SecurityException se){

                    }
                }
                return false;
            }

        });
        // The check ignores case, so an appName such as "Audio_Merger_v2" hides the checkbox and
        // dims the text. The checkbox stays checked, so the keep-metadata flag reported later is
        // true.
        if (appName.toLowerCase(Locale.US).contains("audio_merger")) {
            keepMetadataCheckBox.setVisibility(View.GONE);
            editText.setTextColor(context.getResources()
                    .getColor(R.color.colorPrimaryDisabled));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setView(dialogView);
        builder.setTitle(getString(R.string.enter_new_name));
        // Back and outside taps do not close the dialog, so it closes only through the buttons.
        builder.setCancelable(false);
        // The no-op listeners only make AlertDialog create the Cancel and Submit buttons; their
        // real handlers are installed in onShow.
        builder.setNegativeButton(getString(R.string.btn_cancel), createNoOpListener());
        builder.setPositiveButton(getString(R.string.submit), createNoOpListener());
        // With a null listener, the neutral button only gets AlertDialog's default dismiss on
        // click.
        builder.setNeutralButton(getString(R.string.taskDetails), null);
        dialog = builder.create();
        try
        {
            // getWindow can return null, and the resulting exception is caught and logged so the
            // dialog is still shown.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }catch (NullPointerException e){
            e.printStackTrace();
        }


        keepMetadataCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                            boolean arg1) {
                        // Checked shows the normal text colour and unchecked shows the dimmed
                        // colour. Either change also drops focus from the name field.
                        editText.setTextColor((!arg1) ? context.getResources()
                                .getColor(R.color.colorPrimaryDisabled) : context.getResources()
                                .getColor(R.color.colorPrimary_text_primary_color));
                        editText.clearFocus();

                    }
                }

        );

        // Registered before show() so the button handlers are swapped as soon as the buttons
        // exist.
        dialog.setOnShowListener(new NameDialogShowListener(this, keepMetadataCheckBox, nameInputListener));

        dialog.show();
        // The field is looked up through the shown dialog and filled after show(). For example,
        // appName "clip" pre-fills "clip_".
        EditText arr = dialog.findViewById(R.id.filename_edit_text);
        if (arr != null) {
            arr.setText(appName+"_");
        }
    }

    private String getString(int id) {
        return context.getString(id);
    }


    /**
     * Validation runs before the button is looked at, so an empty or invalid name keeps the dialog
     * open for Cancel as well as for Submit. A rejected name gets an error shown on the field and
     * the method returns early.
     */
    void handleDialogResult(DialogInterface dialog, int which, boolean shouldKeepMetaData, NameInputListener nameInputListener){
        AlertDialog alertDialog = (AlertDialog) dialog;
        EditText editText = (EditText) alertDialog
                .findViewById(R.id.filename_edit_text);
        CheckBox keepMetadataCheckBox = (CheckBox) alertDialog
                .findViewById(2131362805);
        String filename = editText.getText().toString();
        if (filename == null || filename.length() == 0) {
            try
            {
                editText.requestFocus();
                editText.setError(getString(R.string.please_enter_a_file_name));
            }
            catch (SecurityException se) {

            }
            return;
        } else {
            // Any of / \ ? * " : rejects the name. For example, "mix:01" shows the invalid-name
            // error and leaves the dialog open.
            if (filename.contains("/") || filename.contains("\\")
                    || filename.contains("?") || filename.contains("*")
                    || filename.contains("\"")
                    || filename.contains(":")) {
                try
                {
                    editText.requestFocus();
                    editText.setError(getString(R.string.please_enter_a_valid_file_name));
                }
                catch (SecurityException se) {

                }
                return;
            } else {
                // Names that pass the character check are still passed through
                // AppUtils.sanitizeFileName before being reported.
                filename=AppUtils.sanitizeFileName(filename);
            }

        }


            // Submit hides the keyboard and calls onConfirm; Cancel calls onCancel with the same
            // validated name and flag. Any other button value only dismisses.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                AppUtils.hideKeyboard((Activity) context, editText.getWindowToken());
                nameInputListener.onConfirm(filename, shouldKeepMetaData);

            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                nameInputListener.onCancel(filename, shouldKeepMetaData);
            }
            dialog.dismiss();

        }

    /**
     * Receives the sanitized name and the checkbox state for the button that closed the dialog.
     */
    public interface NameInputListener {
        void onConfirm(String filename, boolean keepMetadata);
        void onCancel(String filename, boolean keepMetadata);
    }

    /**
     * Returns a listener whose onClick does nothing, used only so AlertDialog creates the button.
     */
    private DialogInterface.OnClickListener createNoOpListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
    }
}
