/*
 * Bottom-sheet dialog for editing a metadata object field by field, with an optional "keep
 * metadata" check box that locks the fields. newInstance packs the data and two flags into
 * arguments. onViewCreated reads them, builds the adapter whose callback writes each edit back
 * into the held metadata, and then binds the views. Toggling the check box, directly or through
 * its label, makes the adapter read-only while checked and hides the soft keyboard. Save hands the
 * edited metadata and the current check state to the registered listener; cancel only notifies it.
 */
package app.metadata.editor;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.draranor.audio_video_manager.R;

import app.util.ScreenNavigationStats;

public class MetadataEditFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * The object read from the arguments; field edits are written into it in place, and it is what
     * onSaveClicked receives.
     */
    com.draranor.audio_video_manager.model.Metadata2 metadata;
    boolean keepMetadata;
    boolean showKeepMetadata;

    MetadataAdapter adapter;

    Group group;
    TextView keepLabel;
    CheckBox keepCheckBox;
    RecyclerView recyclerView;
    ImageButton saveButton;
    ImageButton cancelButton;
    MetadataEditListener listener;

    /**
     * Static entry point used by CheckedChangeListener to reach the private updateKeyboard.
     */
    public static void handleCheckedChanged(
            MetadataEditFragment fragment,
            View view,
            CompoundButton compoundButton,
            boolean isChecked
    ) {
        fragment.updateKeyboard(view, compoundButton, isChecked);
    }

    /**
     * Missing boolean keys default to false, so the option row stays hidden and unchecked unless
     * newInstance set them.
     */
    private void readArguments(Bundle bundle) {
        metadata =
                (com.draranor.audio_video_manager.model.Metadata2)
                        bundle.getSerializable(
                                "key_metadata"
                        );

        keepMetadata =
                bundle.getBoolean(
                        "key_keep_metadata",
                        false
                );

        showKeepMetadata =
                bundle.getBoolean(
                        "key_show_keep_metadata",
                        false
                );
    }

    private void setupAdapter() {

        adapter = new MetadataAdapter(getContext());

        adapter.setListener(
                new MetadataAdapter.OnFieldChangeListener() {
                    @Override
                    public void onFieldChanged(String key, String value) {
                        // Each keystroke immediately updates the held metadata, so no separate
                        // collection step is needed before save.
                        metadata.setValue(key, value);
                    }
                }
        );
    }

    private void bindViews(View view) {
        group = view.findViewById(R.id.keepMetaDataGroup);
        keepLabel = view
                .findViewById(R.id.keepMetadataLabel);
        keepCheckBox =
                view.findViewById(R.id.keepMetadataCheckBox);
        recyclerView =
                view.findViewById(R.id.metadataRecyclerView);
        saveButton =
                view.findViewById(R.id.saveMetadataButton);
        cancelButton =
                view.findViewById(R.id.cancelMetadataButton);

        keepLabel.setOnClickListener(this);
        // Clicks on the box itself match no case in onClick; state changes are handled by the
        // CheckedChangeListener attached next.
        keepCheckBox.setOnClickListener(this);
        keepCheckBox.setOnCheckedChangeListener(
                new CheckedChangeListener(this, view)
        );
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        group.setVisibility(
                showKeepMetadata
                        ? View.VISIBLE
                        : View.GONE
        );

        // The adapter must be attached before setMetadata so the list shows the rows as soon as
        // the data arrives.
        recyclerView.setAdapter(adapter);

        adapter.setMetadata(metadata);

        // Done last, after the listener is attached. If keepMetadata is true, the change fires and
        // locks the fields. If it is false, the box is already unchecked, no change fires, and the
        // fields keep the adapter's default editable state.
        keepCheckBox.setChecked(keepMetadata);
    }

    private void updateKeyboard(
            @NonNull View view,
            @NonNull CompoundButton compoundButton,
            boolean isChecked
    ) {

        // Checked means keep the existing metadata, so the fields become read-only; unchecking
        // re-enables them but leaves the keyboard alone.
        adapter.setEditable(!isChecked);

        if (isChecked) {

            try {

                InputMethodManager imm =
                        (InputMethodManager) getActivity()
                                .getSystemService(
                                        Context.INPUT_METHOD_SERVICE
                                );

                // Uses the root view's window token. Any exception, such as one caused by no
                // attached activity, is ignored and only the keyboard step is skipped.
                imm.hideSoftInputFromWindow(
                        view.getWindowToken(),
                        0
                );

            } catch (Exception ignored) {
            }
        }
    }

    public static MetadataEditFragment newInstance(
            @NonNull com.draranor.audio_video_manager.model.Metadata2 metadata,
            boolean keepMetaData,
            boolean showKeepMetadata
    ) {

        MetadataEditFragment fragment =
                new MetadataEditFragment();

        Bundle args = new Bundle();

        // The Bundle holds the result of metadata.copy(), and that object is what the fragment
        // edits and later passes to onSaveClicked.
        args.putSerializable(
                "key_metadata",
                metadata.copy()
        );

        args.putBoolean(
                "key_keep_metadata",
                keepMetaData
        );

        args.putBoolean(
                "key_show_keep_metadata",
                showKeepMetadata
        );

        fragment.setArguments(args);

        return fragment;
    }

    public void setListener(MetadataEditListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.saveMetadataButton:

                if (listener != null) {
                    // Sends the check box's current state rather than the initial keepMetadata
                    // argument.
                    listener.onSaveClicked(
                            metadata,
                            keepCheckBox.isChecked()
                    );
                }

                break;

            case R.id.cancelMetadataButton:

                if (listener != null) {
                    listener.onCancelClicked();
                }

                break;

            case R.id.keepMetadataLabel:

                Log.d(
                        "MetadataEditFragment",
                        "onClick: "
                );

                // Toggling from the label goes through setChecked, so the same change listener
                // locks or unlocks the fields.
                keepCheckBox.setChecked(
                        !keepCheckBox.isChecked()
                );

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate because the style must be in place before the dialog is built.
        setStyle(
                STYLE_NORMAL,
                R.style.AudioVideoManagerTheme_FullScreenDialogTheme
        );

        // Together with onResume, a first display logs this screen twice, and each later resume
        // logs it once more.
        ScreenNavigationStats.logScreenNavigation(
                getContext(),
                "MetadataEditFragment"
        );
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, Bundle savedInstanceState
    ) {

        return inflater.inflate(
                R.layout.fragment_metadata,
                container,
                false
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        ScreenNavigationStats.logScreenNavigation(
                getContext(),
                "MetadataEditFragment"
        );
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState
    ) {

        super.onViewCreated(
                view,
                savedInstanceState
        );

        // The order matters: arguments supply the metadata, setupAdapter creates the adapter, and
        // bindViews attaches and fills it.
        readArguments(getArguments());

        setupAdapter();

        bindViews(view);
    }

    public interface MetadataEditListener {

        void onCancelClicked();

        void onSaveClicked(
                com.draranor.audio_video_manager.model.Metadata2 metadata,
                boolean keepMetadata
        );
    }
}
