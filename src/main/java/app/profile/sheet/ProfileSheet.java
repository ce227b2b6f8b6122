/*
 * Bottom sheet that lists output profiles, marks whether one is selected, and relays selection,
 * edit, delete and create requests to a Callback set by the host. newInstance puts the list and
 * the current selection into fragment arguments. onViewCreated then binds views and creates the
 * adapter before readArguments reads those arguments back, hands the list to the adapter and
 * refreshes the empty state. The sheet and the adapter share one list object, so a confirmed
 * delete removes the element once here and only notifies the adapter. Select, edit and create
 * requests close the sheet, while delete first asks for confirmation.
 */
package app.profile.sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.ScreenNavigationStats;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.batch_processing.usecase.ConfirmCallback;
import com.draranor.audio_video_manager.model.OutputFormat;

import java.util.ArrayList;

public class ProfileSheet extends BottomSheetDialogFragment implements ProfileAdapter.Listener {
    private static final String KEY_PROFILES = "KEY_PROFILES";
    private static final String KEY_SELECTED_PROFILE = "KEY_SELECTED_PROFILE";
    private static final String VID_CONV_PRFLE_SLCT_FRGMNT = "VidConvPrflSlctFrgmnt";

    private TextView titleText;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private ConstraintLayout createButton;
    private ImageButton selectedIcon;
    private ProfileAdapter adapter;

    public interface Callback {
        void onSelect(OutputFormat profile);

        void onEdit(OutputFormat profile);

        void onDelete(OutputFormat profile);

        void onCreateNew();
        void onCreate();
    }

    private OutputFormat selected;
    private Callback listener;
    private ArrayList<OutputFormat> items;

    /**
     * Produces the quoted profile name, or the bare word null, for the delete confirmation
     * message; a profile named HD gives "HD" with the quotes included.
     */
    private String profileName(OutputFormat item) {
        if(item == null)
            return "null";
        return "\""+item.getName()+"\"";
    }

    /**
     * Relies on bindViews having run, since it uses the adapter, recyclerView and view fields set
     * there. With no arguments the list stays unset and no adapter is attached.
     */
    private void readArguments(Bundle arguments) {
        if(arguments == null)
            return;
        items = (ArrayList<OutputFormat>) arguments.getSerializable(KEY_PROFILES);
        selected = (OutputFormat) arguments.getSerializable(KEY_SELECTED_PROFILE);
        adapter.setItems(items);
        updateViews();
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(View v) {
        titleText = v.findViewById(R.id.title_text);
        emptyText = v.findViewById(R.id.empty_text);
        recyclerView = v.findViewById(R.id.profile_list);
        selectedIcon = v.findViewById(R.id.selected_icon);
        createButton = v.findViewById(R.id.new_format_btn);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        adapter = new ProfileAdapter(getContext());
        adapter.setListener(this);
        // Stays hidden until updateViews decides, which happens only once arguments are read.
        emptyText.setVisibility(View.GONE);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onCreate();
                // The sheet closes whether or not a callback is set.
                dismiss();
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onCreateNew();
                // As above, the sheet is dismissed even when no callback is set.
                dismiss();
            }
        });

    }

    /**
     * Values go into the fragment arguments and are read back in readArguments once the view
     * exists.
     */
    public static ProfileSheet newInstance(ArrayList<OutputFormat> arrayList, OutputFormat selected) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_PROFILES, arrayList);
        args.putSerializable(KEY_SELECTED_PROFILE, selected);

        ProfileSheet sheet = new ProfileSheet();
        sheet.setArguments(args);
        return sheet;
    }

    private void updateViews() {
        // An absent or empty list shows the message and hides the create button; a non-empty list
        // does the opposite.
        if(items == null || items.isEmpty()) {
            emptyText.setText(R.string.empty_profile_msg);
            emptyText.setVisibility(View.VISIBLE);
            createButton.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            createButton.setVisibility(View.VISIBLE);
        }

        if(selected == null)
            selectedIcon.setImageResource(R.drawable.ic_success);
        else selectedIcon.setImageResource(R.drawable.ic_not_success);

    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onSelect(OutputFormat item) {
        // Without a callback the tap is ignored and the sheet stays open; with one, the sheet is
        // dismissed before the host is told.
        if(listener != null) {
            dismiss();
            listener.onSelect(item);
        }
    }

    @Override
    public void onEdit(OutputFormat item) {
        if(listener != null) {
            dismiss();
            listener.onEdit(item);
        }
    }

    @Override
    public void onDelete(OutputFormat profile) {
        AppUtils.showActionDialog(getContext(), this, getString(R.string.conf_delete_profile_title),
                getString(R.string.conf_delete_profile_msg_format, profileName(profile)), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The same index drives both the removal and the adapter notification, so
                        // the two stay in step; deleting the second of three profiles removes
                        // index 1 and notifies position 1.
                        int index = items.indexOf(profile);
                        items.remove(index);
                        adapter.onItemRemoved(index);
                        // Reference comparison: the selection is cleared only when the deleted
                        // object is the very instance stored as selected.
                        if(profile == selected)
                            selected = null;
                        // Refreshes the empty message and the selected icon after removal;
                        // deleting the last profile, for example, shows the empty message.
                        updateViews();
                        if(listener != null) {
                            // The host hears of the deletion only after confirmation and after
                            // local state is updated, and the sheet stays open.
                            listener.onDelete(profile);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(getContext(), VID_CONV_PRFLE_SLCT_FRGMNT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_output_format_sheet, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged again on each resume, in addition to the log made in onCreate.
        ScreenNavigationStats.logScreenNavigation(getContext(), VID_CONV_PRFLE_SLCT_FRGMNT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: bindViews creates the adapter and finds the views that readArguments then
        // fills.
        bindViews(view);
        readArguments(getArguments());
    }
}
