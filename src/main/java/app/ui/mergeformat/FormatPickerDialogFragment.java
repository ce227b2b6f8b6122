/*
 * Shows a dialog listing merge output formats and reports the user's pick over the default
 * EventBus. newInstance packs title, subtitle, current selection, an optional item list and a
 * rewarded flag into the arguments; onCreate then sets up the EventBus and DialogManager, and
 * onCreateDialog reads the selection before bindViews fills the list. A click from
 * FormatListAdapter lands in onFormatSelected, which records the choice, dismisses the dialog and
 * posts a FormatSelectionEvent tagged with the dialog's id.
 */
package app.ui.mergeformat;

import app.ui.base.BaseDialogFragment;
import org.greenrobot.eventbus.EventBus;
import com.draranor.audio_video_manager.dialog.DialogManager;
import adapter.FormatListAdapter;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormatPickerDialogFragment extends BaseDialogFragment
        implements FormatListAdapter.OnFormatClickListener {

    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView subtitleView;
    private FormatListAdapter adapter;
    private String selectedItem;
    private List items;
    /**
     * Compared against lowercased extension strings, so only lowercase entries in this list ever
     * match.
     */
    ArrayList<String> freeExtensions = new ArrayList<>(Arrays.asList(FileFormat.getFreeMerginExtension()));
    private MergeSource selectedFormat;
    protected EventBus eventBus;
    protected DialogManager storageHelper;

    /**
     * Both selection fields must be set first, since the event copies them; the id comes from
     * storageHelper so receivers can tell this dialog apart.
     */
    private void finishWithResult(boolean isRewarded) {
        dismiss();
        eventBus.post(new FormatSelectionEvent(storageHelper.getDialogTag(this),
                selectedItem, selectedFormat, isRewarded));
    }

    /**
     * Builds entries only when no list was passed in; each name is uppercased and marked selected
     * on a case-insensitive match with selectedItem, so "x" selects "X". Formats outside the free
     * list are set enabled when no subscription is stored.
     */
    private List buildFormatList() {
        final List list = new ArrayList<>();
        for (String currentFormatString : FileFormat.getSupportedMergingExtension()) {
            MergeSource currentFormat = new MergeSource(currentFormatString.toUpperCase(), null);
            if (currentFormatString.equalsIgnoreCase(selectedItem)) currentFormat.setSelected(true);
            if (!freeExtensions.contains(currentFormatString.toLowerCase()) && !AppUtils.isSubscriptionStored(getActivity())) {
                currentFormat.setEnabled(true);
            }
            list.add(currentFormat);
        }
        return list;
    }

    private void bindViews(final Dialog d) {
        recyclerView = d.findViewById(2131362639);

        titleView = d.findViewById(2131363369);
        subtitleView = d.findViewById(2131363367);


        adapter = new FormatListAdapter(requireContext(), this);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);

        // Arguments are known non-null here because onCreateDialog checks them first.
        items = (List)
                getArguments()
                        .getSerializable("ARG_ITEMS");
        if (items == null) {
            items = buildFormatList();
        }
        adapter.setItems(items, getArguments().getBoolean("ARG_REWARDED_FOR_FORMAT"));

        if (getArguments().getString("ARG_TITLE") != null)
            titleView.setText(getArguments().getString("ARG_TITLE"));
        if (getArguments().getString("ARG_SUBTITLE") != null)
            subtitleView.setText(getArguments().getString("ARG_SUBTITLE"));
    }

    public static FormatPickerDialogFragment newInstance(
            String title, String subTitle, String selectedItem, List items,
            boolean isRewardedAcquired) {

        final FormatPickerDialogFragment f = new FormatPickerDialogFragment();

        final Bundle args = new Bundle(4);
        args.putString("ARG_SELECTED_ITEM", selectedItem);
        args.putString("ARG_TITLE", title);
        args.putString("ARG_SUBTITLE", subTitle);
        // The list must be Serializable or this cast throws; a null list is stored as null and
        // later replaced by buildFormatList.
        args.putSerializable("ARG_ITEMS", (Serializable) items);
        args.putBoolean("ARG_REWARDED_FOR_FORMAT", isRewardedAcquired);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onFormatSelected(MergeSource mergeSource) {
        selectedItem = mergeSource.getPath();
        selectedFormat = mergeSource;
        // The entry's enabled flag is forwarded as the event's rewarded value.
        finishWithResult(mergeSource.isEnabled());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        storageHelper = new DialogManager(requireActivity().getSupportFragmentManager());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() == null) throw new IllegalStateException("arguments mustn't be null");

        // Read before bindViews, because buildFormatList marks the selected entry from this field.
        selectedItem = getArguments().getString("ARG_SELECTED_ITEM");
        final Dialog d = new Dialog(requireContext());
        d.setContentView(2131558542);

        if (d.getWindow() != null) {
            // Transparent window background so only the layout's own drawing shows, stretched to
            // full width and content height.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.getWindow()
                    .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        bindViews(d);
        return d;
    }
}
