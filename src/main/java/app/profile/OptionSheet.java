/*
 * A bottom-sheet fragment that lists the options passed in its arguments Bundle, reports taps to
 * an OptionSheetPresenter and listeners, and can let the user add a custom resolution or
 * frame-rate entry. Arguments are read in onCreate, views are bound and the list is built in
 * onCreateView, and taps then come back from the MediaListAdapter through the OptionSheetListener
 * callbacks. Adding a custom entry is gated: a non-subscriber who has not earned a reward first
 * sees a prompt panel, and a reward from the ad opens the input dialog. The dialog's nested
 * listener classes share state through the sheet's fields (linkCheck, widthInput, heightInput,
 * widthFocused, keepAspect), and one TextWatcher is moved between the two size fields so typing in
 * one rewrites the other.
 */
package app.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;

import java.util.ArrayList;

import adapters.MediaListAdapter;
import app.analytics.Analytics;
import app.callback.AdActionCallback;
import listeners.OptionSheetListener;
import options.OptionSheetPresenter;
import app.util.AppPaths;
import app.util.AppUtils;

public class OptionSheet extends BottomSheetDialogFragment implements OptionSheetListener {

    Button continueButton;
    OptionSheetPresenter.CancelListener dismissListener;
    RecyclerView optionList;
    TextView titleView;
    Context appContext;
    TextView emptyText;
    TextView warningText, messageText, addCustomText, adPromptView;
    CheckBox deleteCheckBox;
    String type;
    OptionSheetPresenter presenter;
    OptionSheetPresenter.AddListener addListener;
    boolean showDelete = false;
    boolean showEndLine = false;
    boolean radioMode = false;
    private boolean showOriginalName = true;
    private boolean showTitleLanguage = false;
    private boolean showWarning = false;
    private boolean canAddCustom = false;
    boolean showDivider = true;
    private boolean requestResolution = false;
    private boolean isBatch = false;
    TextView checkLabel;
    Group inputGroup;
    String title;
    /**
     * Comes from the "multiple" argument. When true, onItemClick and notifySelection pass the
     * presenter one item's selection type instead of the whole item list.
     */
    boolean allowMultiple = false;
    /**
     * Stays -1 when the "default" argument is absent, and is handed to the adapter's
     * setSelectedIndex in setupList.
     */
    int defaultIndex = -1;
    boolean deleteEnabled = false;
    /**
     * Defaults to true when the Bundle lacks "ismultiple". When true, the continue button is
     * hidden, the first checked row is scrolled into view on show, and dismissIfSingle closes the
     * sheet after each change.
     */
    boolean isMultiple = false;
    /**
     * Replaced in readArguments only when "emptymessage" is present, so this text is the fallback.
     */
    String emptyMessage = "No Option is available";
    private String deleteText;
    String warningMessage = "";
    OptionSheetPresenter.SelectListener selectListener;
    /**
     * Raw list from the "data" argument. Every reader casts its elements to StreamInfo, and
     * containsOption and containsPair treat any exception, including a null list, as "not found".
     */
    ArrayList options;
    MediaListAdapter optionAdapter;
    private boolean customEvent = false;
    String customEventTitle = "Add";
    TextView customEventText, customEventBadge;
    View customDivider;
    /**
     * Set when the input dialog is opened and reset by startClickLock after 1000 ms, so a second
     * tap within that second opens nothing.
     */
    private Boolean clickLocked = false;
    private int customIcon;
    private com.draranor.audio_video_manager.adController.RewardedAdManager adManager;
    /**
     * Set from the argument or by RewardRunnable after an ad reward. Once true, the add-custom tap
     * skips the prompt and the badge and prompt text are hidden.
     */
    private boolean rewardedForCustom = false;
    private ConstraintLayout promptLayout;
    private ConstraintLayout watchAdLayout;
    private ConstraintLayout purchaseLayout;
    private ImageButton closeButton;
    private TextView purchaseTitle;
    private TextView purchaseSubtitle;
    private TextView promptText;
    /**
     * Remote-config variant read in bindViews. A value of 3 selects the alternate prompt layout,
     * and the value is logged with each prompt event.
     */
    private int layoutVariant;
    com.draranor.audio_video_manager._enum.Resolution2 originalResolution;
    /**
     * The open custom-input dialog. It is cleared by its dismiss listener and dismissed in
     * onDetach.
     */
    private AlertDialog activeDialog;
    /**
     * Set by the focus listeners to whichever size field has focus and carries dimensionWatcher,
     * despite the name. widthInput holds the other field, the one that gets rewritten.
     */
    private EditText heightInput;
    private EditText widthInput;
    /**
     * A single shared watcher. The focus listeners attach it only to the focused size field and
     * remove it from the other, so each edit rewrites exactly one field.
     */
    private TextWatcher dimensionWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String convertedValue;
            // Values of five or more characters only get the error and are not converted. For
            // example, "12345" leaves the other field unchanged.
            if (s.length() >= 5) {
                heightInput.setError("Too Long");
            } else {
                // Linked scaling runs only outside batch mode. widthFocused picks the direction:
                // with the height field focused and an original of 1920x1080, typing "720" gives
                // scaleValue("720", true), which is 720*1920/1080 = 1280, written into the width
                // field.
                if (!isBatch && linkCheck != null && linkCheck.isChecked()) {
                    convertedValue = scaleValue(String.valueOf(s), widthFocused);
                    widthInput.setText(convertedValue);
                }
            }
        }
    };
    /**
     * Re-assigned from the dialog each time it is shown, so it is null until the first dialog
     * appears.
     */
    private CheckBox linkCheck;
    /**
     * Mirrors the link checkbox and is stored in the Resolution2 of a newly added entry.
     */
    private boolean keepAspect = true;
    /**
     * True while the height field has focus. It is passed to scaleValue as isHeight, so the height
     * field's value is converted into a width.
     */
    private boolean widthFocused = false;
    private Handler messageHandler;
    /**
     * Created once and reposted by showMessage.
     */
    private Runnable messageHideTask;

    /**
     * Closes the sheet only when isMultiple is true. It is called from onItemsChanged after the
     * presenter has been notified.
     */
    private void dismissIfSingle() {
        if (isMultiple) {
            dismiss();
        }
    }

    /**
     * Does nothing until both the presenter and the adapter exist. Without allowMultiple the
     * presenter gets the whole item list; with it, the presenter gets only the first checked
     * item's selection type, and nothing when no item is checked.
     */
    private void notifySelection() {
        if (presenter == null || optionAdapter == null) {
            return;
        }
        if (!allowMultiple) {
            presenter.onSelectionsChanged(optionAdapter.getItems());
            return;
        }
        // Only the first checked item is reported
        for (Object element : optionAdapter.getItems()) {
            com.draranor.audio_video_manager.model.StreamInfo item = (com.draranor.audio_video_manager.model.StreamInfo) element;
            if (item.isChecked()) {
                presenter.onItemSelected(item.getSelectionType());
                return;
            }
        }
    }

    private View.OnClickListener dismissClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
    }

    /**
     * Builds the message for a rejected entry, and later checks override earlier ones. It starts
     * with the width or height message, switches to "currently selected" when the value equals an
     * existing option name, then for 1 to 4 digit values in width mode uses the maximum message
     * above 8000 or the even message for odd values. So "8001" gets the maximum message, because
     * that test comes first.
     */
    private String buildInputError(boolean isWidth, String value) {
        String txt = getResources().getString(isWidth ? R.string.resolution_error : R.string.height_error);
        if (containsOption(value)) {
            txt = getResources().getString(R.string.currently_selected);
        }

        if (value.matches("^\\d{1,4}$")) {
            int resVal = Integer.parseInt(value);
            if (isWidth && resVal > 8000) {
                txt = getResources().getString(R.string.maximum_resolution_error);
            } else if (isWidth && resVal % 2 != 0) {
                txt = getResources().getString(R.string.even_error);
            }
        }
        return txt;
    }

    /**
     * Returns the smaller of two numeric strings, so "1080" and "1920" give "1080". An empty or
     * non-numeric input makes parseInt throw and yields "".
     */
    private String computeMin(String w, String h) {
        try {
            int widthVal = Integer.parseInt(w);
            int heightVal = Integer.parseInt(h);
            return String.valueOf(Math.min(widthVal, heightVal));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Copies every option from the Bundle into fields before any view exists. "ismultiple",
     * "originalname" and "divider" default to true; customEventTitle keeps "Add" when its key is
     * absent; original_resolution may be null, which scaleValue absorbs but the dialog's prefill
     * in non-batch resolution mode does not.
     */
    private void readArguments(Bundle args) {
        isMultiple = args.getBoolean("ismultiple", true);
        showDelete = args.getBoolean("deletebutton", false);
        deleteEnabled = args.getBoolean("deletestatus", false);
        showEndLine = args.getBoolean("endline", false);
        showOriginalName = args.getBoolean("originalname", true);
        showTitleLanguage = args.getBoolean("showTitleAndLanguage", false);
        showDivider = args.getBoolean("divider", true);
        radioMode = args.getBoolean("radiobutton", false);
        type = args.getString("type", "");
        deleteText = args.getString("deletetext");
        title = args.getString("title");
        defaultIndex = args.getInt("default", -1);
        allowMultiple = args.getBoolean("multiple", false);
        options = (ArrayList) args.getSerializable("data");
        showWarning = args.getBoolean("showWarningMessage", false);
        warningMessage = args.getString("warningMessage", "");
        canAddCustom = args.getBoolean("canAddCustomValue", false);
        requestResolution = args.getBoolean("requestForResolution", false);
        if (args.getString("emptymessage") != null) {
            emptyMessage = args.getString("emptymessage");
        }
        customEvent = args.getBoolean("custom_event", false);
        customEventTitle = args.getString("custom_event_title", customEventTitle);
        customIcon = args.getInt("custom_event_icon", 0);
        originalResolution = (com.draranor.audio_video_manager._enum.Resolution2) args.getSerializable("original_resolution");
        isBatch = args.getBoolean("is_batch_process");
        rewardedForCustom = args.getBoolean("is_rewarded_for_custom_option", false);
    }

    /**
     * Each user-type update recomputes the ad prompt visibility through updateAdVisibility.
     */
    private void loadUserState() {
        User.INSTANCE.observeType(this, userState -> updateAdVisibility(userState));
    }

    /**
     * Needs appContext, which onCreateView sets first, because the prompt variant lookup uses it.
     * A customIcon of 0 puts no drawable on the custom-event text.
     */
    private void bindViews(View rootView) {
        optionList = rootView.findViewById(R.id.optionList);
        titleView = rootView.findViewById(R.id.topTitle);
        continueButton = rootView.findViewById(R.id.ContinueButton);
        emptyText = rootView.findViewById(R.id.emptyListTitle);
        checkLabel = rootView.findViewById(R.id.checkTitle);
        inputGroup = rootView.findViewById(R.id.inputGroup);
        deleteCheckBox = rootView.findViewById(R.id.deleteCheck);
        warningText = rootView.findViewById(R.id.warningText);
        messageText = rootView.findViewById(R.id.messageText);
        addCustomText = rootView.findViewById(R.id.addCustomOptions);
        adPromptView = rootView.findViewById(R.id.adPromptText);
        customEventText = rootView.findViewById(R.id.customEventTitle);
        customEventBadge = rootView.findViewById(R.id.customEventBadge);
        customDivider = rootView.findViewById(R.id.customDivider);
        customEventText.setCompoundDrawablesWithIntrinsicBounds(customIcon, 0, 0, 0);
        layoutVariant = RemoteConfigManager.getInstance().getPrePurchasePromptVariant(appContext);
        // Variant 3 uses its own prompt container. bindAdViews then looks up the prompt's children
        // inside whichever container was chosen.
        if (layoutVariant == 3) {
            promptLayout = rootView.findViewById(R.id.new_prompt_layout_variant_3);
        } else {
            promptLayout = rootView.findViewById(R.id.new_prompt_layout);
        }
        bindAdViews(promptLayout);
    }

    /**
     * Matches option names case-insensitively. A null list or a non-StreamInfo element throws
     * inside the try, and the method returns false.
     */
    private boolean containsOption(String optionValue) {
        try {
            for (int index = 0; index < options.size(); index++) {
                com.draranor.audio_video_manager.model.StreamInfo current = (com.draranor.audio_video_manager.model.StreamInfo) options.get(index);
                if (optionValue.equalsIgnoreCase(current.getName())) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Called as (height, width) from the submit checks. An option with no resolution is skipped
     * and the search continues with the next option.
     */
    private boolean containsPair(String height, String width) {
        // A match needs both width and height to be equal ignoring case. Any exception, such as a
        // null list, ends the search with false.
        try {
            for (int index = 0; index < options.size(); index++) {
                com.draranor.audio_video_manager.model.StreamInfo current = (com.draranor.audio_video_manager.model.StreamInfo) options.get(index);
                com.draranor.audio_video_manager._enum.Resolution2 resolution = current.getResolution();
                if (resolution != null && resolution.getWidth().equalsIgnoreCase(width) && resolution.getHeight().equalsIgnoreCase(height)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private boolean isSubscribed() {
        return User.INSTANCE.getType() == User.Type.SUBSCRIBED;
    }

    /**
     * Validates frame-rate entries. Existing names are rejected, then 1 to 3 digits with an
     * optional fraction of 1 to 3 digits is accepted, so "30" and "29.97" pass while "1000" and
     * "30." fail.
     */
    private boolean isValidDimension(String value) {
        if (containsOption(value)) {
            return false;
        }
        return value.matches("^\\d{1,3}$") || value.matches("^\\d{1,3}\\.\\d{1,3}$");
    }

    /**
     * An empty value counts as valid, so with linking on one size field may be left blank.
     * Otherwise it needs 1 to 4 digits, even and at most 8000: "1080" passes, "1081" and "9000"
     * fail, and "12a" fails the pattern.
     */
    private boolean isValidHeight(String value) {
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        if (value.matches("^\\d{1,4}$")) {
            int height = Integer.parseInt(value);
            return height % 2 == 0 && height <= 8000;
        }
        return false;
    }

    /**
     * The userType argument is ignored and the subscription is re-read. The view check covers
     * updates that arrive before onCreateView has bound the prompt text.
     */
    private void updateAdVisibility(User.Type userType) {
        if (canAddCustom && adPromptView != null) {
            adPromptView.setVisibility((isSubscribed() || rewardedForCustom) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Hides the prompt, then opens the purchase page with plan code 1 when isAnnual and 2
     * otherwise. The cast needs the host context to be an AppCompatActivity.
     */
    private void startPurchase(String screenTag, boolean isAnnual, String lastAdScreen, View view) {
        Analytics.getInstance().logEvent(getContext(), "purchase_button_clicked");
        promptLayout.setVisibility(View.GONE);
        AppUtils.showPurchasePage((AppCompatActivity) getContext(), screenTag, isAnnual ? 1 : 2);
        AppUtils.trackDialogEvent(getContext(), lastAdScreen, true);
    }

    /**
     * Arguments are read here, before onCreateView, so bindContent sees the flags. The ad manager
     * attached here is detached in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            readArguments(bundle);
        }
        adManager = new com.draranor.audio_video_manager.adController.RewardedAdManager();
        adManager.attach(requireContext(), this, this);
        loadUserState();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    /**
     * The order matters: appContext must be set before bindViews, and the views must be bound
     * before bindContent fills them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.option_sheet_layout, container, false);
        appContext = getContext();
        bindViews(rootView);
        bindContent();
        if (showEndLine) {
            rootView.findViewById(R.id.estimation_line).setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the dialog is on screen, so the list can scroll to the first checked option.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (getDialog() != null && isMultiple) {
                    autoSelect();
                }
            }
        });
    }

    /**
     * Re-evaluates the ad prompt on every resume, for example after returning from the purchase
     * page.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (canAddCustom) {
            adPromptView.setVisibility(!isSubscribed() && !rewardedForCustom ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Dismisses an open input dialog so it does not outlive the fragment's attachment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adManager.detach(this);
    }

    /**
     * The presenter decides the result: checkSelections on the whole list without allowMultiple,
     * checkItem on the tapped item's type with it, and 0 when there is no presenter. Because &&
     * binds first, the adapter narrows to the tapped row when the result is -1, or when it is 1
     * and isMultiple is set. Any non-zero result returns true.
     */
    @Override
    public boolean onItemClick(ArrayList list, int position) {
        int result;
        if (presenter != null) {
            if (!allowMultiple) {
                result = presenter.checkSelections(optionAdapter.getItems());
            } else {
                result = presenter.checkItem(((com.draranor.audio_video_manager.model.StreamInfo) optionAdapter.getItems().get(position)).getSelectionType());
            }
        } else {
            result = 0;
        }
        if (result == 1 && isMultiple || result == -1) {
            optionAdapter.selectOnly(position);
        }
        return result != 0;
    }

    /**
     * The order is: sync the delete checkbox, notify the presenter, possibly dismiss, then redraw
     * the list.
     */
    @Override
    public void onItemsChanged() {
        syncSelection();
        notifySelection();
        dismissIfSingle();
        optionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemAction(com.draranor.audio_video_manager.model.StreamInfo item) {
        if (selectListener != null) {
            selectListener.onSelect(item);
        }
    }

    /**
     * Fills the bound views from the argument fields. With an empty or missing list, setupList is
     * skipped and optionAdapter stays null until insertOption builds it.
     */
    private void bindContent() {
        continueButton.setOnClickListener(dismissClickListener());
        if (title != null) {
            titleView.setText(title);
        }
        if (showWarning) {
            warningText.setText(warningMessage);
            warningText.setVisibility(View.VISIBLE);
        }
        if (options == null || options.size() == 0) {
            emptyText.setText(emptyMessage);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            setupList();
        }
        if (isMultiple) {
            continueButton.setVisibility(View.GONE);
        }
        if (showDelete) {
            if (deleteEnabled) {
                deleteCheckBox.setChecked(true);
            }
            if (deleteText != null) {
                checkLabel.setText(deleteText);
            }
            if (allowMultiple) {
                deleteCheckBox.setButtonDrawable(R.drawable.check_selector);
            }
        }
        if (canAddCustom) {
            addCustomText.setVisibility(View.VISIBLE);
            customDivider.setVisibility(View.VISIBLE);
            adPromptView.setVisibility(isSubscribed() && !rewardedForCustom ? View.GONE : View.VISIBLE);
            bindCustomAdd(requestResolution);
        }
        if (customEvent) {
            customEventText.setVisibility(View.VISIBLE);
            // The badge is hidden for subscribers and once the reward is earned.
            int badgeVisibility = isSubscribed() || rewardedForCustom ? View.GONE : View.VISIBLE;
            customEventBadge.setVisibility(badgeVisibility);
            customEventText.setText(customEventTitle);
            customEventText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addListener != null) {
                        addListener.onAdd();
                    }
                }
            });
        }
    }

    /**
     * The label depends on the mode. CustomClickListener decides whether a tap opens the prompt or
     * the input dialog.
     */
    private void bindCustomAdd(boolean forResolution) {
        addCustomText.setText(getContext().getText(forResolution ? R.string.add_custom_option_for_resolution : R.string.add_custom_option_for_fps));
        addCustomText.setOnClickListener(new CustomClickListener(this, forResolution));
    }

    /**
     * Returns without effect once the fragment is detaching. The positive button gets no listener
     * here because DialogShowListener installs its own after show, and that replaces the default
     * close-on-click so invalid input keeps the dialog open.
     */
    private void showInputDialog(boolean forResolution) {
        if (!isAdded() || isRemoving() || isDetached()) return;
        View dialogView = getLayoutInflater().inflate(R.layout.dual_input_view, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogTheme);
        dialogBuilder.setView(dialogView);
        // Back and outside taps are ignored, so only Cancel or a valid submit closes the dialog.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.add_text), null);
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        activeDialog = dialogBuilder.create();
        try {
            // getWindow can return null, and the resulting exception is only logged.
            activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
        activeDialog.setOnShowListener(new DialogShowListener(this, forResolution));
        activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activeDialog = null;
            }
        });
        activeDialog.show();
    }

    /**
     * Shows the delete row and wires the checkbox and its label. Checking the box here happens
     * before its change listener is attached, so applyDeleteState does not run for this initial
     * state.
     */
    private void bindDeleteListeners() {
        inputGroup.setVisibility(View.VISIBLE);
        deleteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteEnabled) {
                    optionAdapter.setAllSelected(true);
                }
            }
        });
        if (deleteEnabled) {
            deleteCheckBox.setChecked(true);
        }
        // Every real change of the checkbox, including programmatic ones from syncSelection, goes
        // through applyDeleteState.
        deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyDeleteState(isChecked);
            }
        });
        checkLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling with setChecked also fires the change listener when the state changes,
                // and applyDeleteState is then called again directly.
                deleteCheckBox.setChecked(!deleteCheckBox.isChecked());
                applyDeleteState(deleteCheckBox.isChecked());
                if (deleteEnabled) {
                    optionAdapter.setAllSelected(true);
                }
            }
        });
    }

    /**
     * While delete is on, the checkbox and label are disabled, so a tap cannot turn it off.
     * syncSelection unchecking the box later re-enables both through the change listener.
     */
    private void applyDeleteState(boolean enabled) {
        if (presenter != null) {
            presenter.setDeleteState(enabled);
        }
        deleteEnabled = enabled;
        deleteCheckBox.setEnabled(!enabled);
        checkLabel.setEnabled(!enabled);
    }

    /**
     * In batch resolution mode with linking on, a blank dimension is stored as "-1", with height
     * tested before width. For example, height "720" and width "" becomes width "-1". The list is
     * built on demand when it was empty, then the entry goes to the top and is clicked so the
     * adapter's callbacks select it.
     */
    private void insertOption(com.draranor.audio_video_manager.model.StreamInfo newOption) {
        if (requestResolution && isBatch && linkCheck.isChecked()) {
            if (TextUtils.isEmpty(newOption.getResolution().getHeight())) {
                newOption.getResolution().setHeight("-1");
            } else if (TextUtils.isEmpty(newOption.getResolution().getWidth())) {
                newOption.getResolution().setWidth("-1");
            }
        }
        if (optionAdapter == null) {
            emptyText.setVisibility(View.GONE);
            setupList();
        }
        optionAdapter.getItems().add(0, newOption);
        optionAdapter.notifyDataSetChanged();
        optionAdapter.onItemClicked(0);
    }

    // Keeps the original aspect ratio; the result is rounded down to an even number
    private String scaleValue(String baseValue, boolean isHeight) {
        // Converts one dimension using the original ratio. With isHeight true it is
        // base*width/height, otherwise base*height/width; for 1920x1080, "720" gives 1280 and
        // "1280" gives 720. A parse failure, a null originalResolution or a zero divisor is caught
        // and yields "".
        try {
            int heightBase = Integer.parseInt(baseValue);
            int converted;
            if (!isHeight) {
                converted = heightBase * Integer.parseInt(originalResolution.getHeight()) / Integer.parseInt(originalResolution.getWidth());
            } else {
                converted = heightBase * Integer.parseInt(originalResolution.getWidth()) / Integer.parseInt(originalResolution.getHeight());
            }
            // Integer division truncates first, then the lowest bit is cleared: base "1001" with
            // isHeight false gives 1001*1080/1920 = 563, which becomes 562.
            converted = converted & ~1;
            String result = String.valueOf(converted);
            return result;
        } catch (Exception parseError) {
            return "";
        }
    }

    /**
     * The adapter is fully configured, including this sheet as its listener, before items are
     * added. Delete listeners are bound only when there is data to select.
     */
    private void setupList() {
        optionList.setLayoutManager(new LinearLayoutManager(requireContext()));
        optionAdapter = new MediaListAdapter(requireContext(), type, radioMode);
        optionAdapter.setShowTitles(showOriginalName);
        optionAdapter.setShowAlternateTitles(showTitleLanguage);
        optionAdapter.setShowDetails(showDivider);
        optionAdapter.setListener(this);
        optionAdapter.setSelectedIndex(defaultIndex);
        optionList.setHasFixedSize(true);
        optionList.setAdapter(optionAdapter);
        optionAdapter.notifyDataSetChanged();
        if (options != null) {
            optionAdapter.addItems(options);
            if (showDelete) {
                bindDeleteListeners();
            }
        }
        optionAdapter.notifyDataSetChanged();
    }

    public void setPresenter(OptionSheetPresenter sheetPresenter) {
        presenter = sheetPresenter;
    }

    public void setSelectListener(OptionSheetPresenter.SelectListener listener) {
        selectListener = listener;
    }

    public void setDismissListener(OptionSheetPresenter.CancelListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setAddListener(OptionSheetPresenter.AddListener addListener) {
        this.addListener = addListener;
    }

    /**
     * Applies only with the delete row shown. With nothing selected, the checkbox is checked and
     * selectOnly(-1) clears the adapter's selection; otherwise it is unchecked.
     */
    private void syncSelection() {
        if (!showDelete) {
            return;
        }
        if (optionAdapter.countSelected() == 0) {
            deleteCheckBox.setChecked(true);
            optionAdapter.selectOnly(-1);
        } else {
            deleteCheckBox.setChecked(false);
        }
    }

    /**
     * Scrolls to the first checked entry of the argument list and stops. It does nothing when the
     * list or the view is missing.
     */
    private void autoSelect() {
        if (options == null || optionList == null) {
            return;
        }
        for (int index = 0; index < options.size(); index++) {
            com.draranor.audio_video_manager.model.StreamInfo item = (com.draranor.audio_video_manager.model.StreamInfo) options.get(index);
            if (item.isChecked()) {
                optionList.smoothScrollToPosition(index);
                return;
            }
        }
    }

    /**
     * The Handler posts on the calling thread's looper and frees clickLocked after 1000 ms.
     */
    private void startClickLock() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 1000);
    }

    /**
     * Looks up children inside the chosen prompt container. An id missing from that layout leaves
     * the field null, and showPurchasePrompt checks for that.
     */
    void bindAdViews(View promptView) {
        watchAdLayout = promptView.findViewById(R.id.watch_ad_layout);
        purchaseLayout = promptView.findViewById(R.id.yearly_subs_option);
        purchaseTitle = promptView.findViewById(R.id.purchase_title);
        closeButton = promptView.findViewById(R.id.close_button);
        purchaseSubtitle = promptView.findViewById(R.id.purchase_sub_title);
        promptText = promptView.findViewById(R.id.new_prompt_text_view);
    }

    /**
     * Hides the prompt before handing control to the callback's onWatchAd.
     */
    private void watchAd(AdActionCallback callback, View view) {
        Analytics.getInstance().logEvent(getContext(), "watch_ad_clicked");
        promptLayout.setVisibility(View.GONE);
        if (callback != null) {
            callback.onWatchAd();
        }
    }

    /**
     * Logs the cancel, hides the prompt, then forwards to the callback.
     */
    private void cancelDialog(AdActionCallback cancelCallback, View view) {
        Analytics.getInstance().logEvent(getContext(), "cancel_button_clicked");
        promptLayout.setVisibility(View.GONE);
        if (cancelCallback != null) {
            cancelCallback.onCancel();
        }
    }

    private void cancelDialogAlt(AdActionCallback cancelCallback, View view) {
        Analytics.getInstance().logEvent(getContext(), "cancel_button_clicked");
        promptLayout.setVisibility(View.GONE);
        if (cancelCallback != null) {
            cancelCallback.onCancel();
        }
    }

    /**
     * Logs the prompt event with layoutVariant, then fills and slides up the prompt panel.
     */
    private void showPurchasePrompt(boolean includePurchase, boolean includeWatchAd, boolean promptEnabled, String entryTag, String lastAdKey, String firebaseEvent, AdActionCallback callback) {
        Analytics.getInstance().logEventWithValue(getContext(), firebaseEvent, layoutVariant);
        RemoteConfigManager.getInstance().getAppShareRewardPoint(getContext());
        System.currentTimeMillis();
        String text = AppPaths.MUSIC_DIR;
        if (promptEnabled && RemoteConfigManager.getInstance().canRewardOnAppShare(getContext())) {
            text = AppPaths.MUSIC_DIR;
        }

        boolean showRating = AppUtils.isRatingEnabled(getContext());
        // Returns before touching any view when a required prompt view is missing, so the event
        // above is still logged.
        if (promptLayout == null || promptText == null || purchaseLayout == null || watchAdLayout == null) {
            return;
        }
        if (purchaseTitle != null) {
            purchaseTitle.setVisibility(View.GONE);
        }

        // The prompt text depends on whether rating is enabled, and the same flag is passed to
        // startPurchase as isAnnual.
        promptText.setText(getString(showRating ? R.string.app_share_title : R.string.new_pre_purchase_prompt));
        if (purchaseSubtitle != null) {
            purchaseSubtitle.setVisibility(View.GONE);
        }

        // The purchase option row is shown only when includePurchase is true. CustomClickListener
        // passes the remote rewarded-feature flag here.
        if (includePurchase) {
            purchaseLayout.setVisibility(View.VISIBLE);
        } else {
            purchaseLayout.setVisibility(View.GONE);
        }

        watchAdLayout.setOnClickListener(view -> startPurchase(firebaseEvent, showRating, lastAdKey, view));

        purchaseLayout.setOnClickListener(view -> watchAd(callback, view));

        if (closeButton != null) {
            closeButton.setOnClickListener(view -> cancelDialog(callback, view));
        }

        // A tap on the panel background also cancels the prompt.
        promptLayout.setOnClickListener(view -> cancelDialogAlt(callback, view));
        Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        promptLayout.setVisibility(View.VISIBLE);
        promptLayout.startAnimation(slideUp);

        // Records that the dialog was shown, with false as opposed to the true that startPurchase
        // passes.
        AppUtils.trackDialogEvent(getContext(), lastAdKey, false);
    }

    /**
     * Ignored until the list exists.
     */
    public void updateOption(com.draranor.audio_video_manager.model.StreamInfo updatedOption) {
        if (optionAdapter != null) {
            optionAdapter.selectItem(updatedOption);
        }
    }

    /**
     * Shows the text for 10 seconds. Each call cancels the pending hide and reposts it, so the
     * newest message gets the full 10 seconds. The Handler and task are created once and reused.
     */
    public void showMessage(String text) {
        messageText.setText(text);
        if (messageText.getVisibility() != View.VISIBLE) {
            messageText.setVisibility(View.VISIBLE);
        }

        if (messageHandler == null) {
            messageHandler = new Handler();
        }

        if (messageHideTask == null) {
            messageHideTask = new Runnable() {
                @Override
                public void run() {
                    messageText.setVisibility(View.GONE);
                }
            };
        }

        messageHandler.removeCallbacks(messageHideTask);
        messageHandler.postDelayed(messageHideTask, 10000);
    }

    /**
     * Runs when the ad reward arrives. It marks the reward so later taps skip the prompt, then,
     * unless the lock is held, hides the prompt text, opens the dialog in the mode stored on the
     * CustomClickListener reached through AdCallback, and calls dismissListener.onCancel.
     */
    private class RewardRunnable implements Runnable {
        @Override
        public void run() {
            rewardedForCustom = true;
            if (!clickLocked) {
                clickLocked = true;
                if (adPromptView != null)
                    adPromptView.setVisibility(View.GONE);
                startClickLock();
                showInputDialog(parent.parent.resolutionMode);
                if (dismissListener != null) {
                    dismissListener.onCancel();
                }
            }
        }

        AdCallback parent;

        private RewardRunnable(AdCallback parent) {
            this.parent = parent;
        }
    }

    /**
     * Views inside an AlertDialog can be looked up only after it is shown, so all wiring happens
     * here. In resolution mode the primary field is height, otherwise it is the fps field, and the
     * secondary field is always width.
     */
    static class DialogShowListener implements DialogInterface.OnShowListener {

        OptionSheet sheet;
        boolean resolutionMode;

        DialogShowListener(OptionSheet sheet, boolean resolutionMode) {
            this.sheet = sheet;
            this.resolutionMode = resolutionMode;
        }

        @Override
        public void onShow(final DialogInterface dialogInterface) {
            AlertDialog dialog = (AlertDialog) dialogInterface;
            Group resGroup = dialog.findViewById(R.id.resolutionGroup);
            Group fpsGroup = dialog.findViewById(R.id.fpsGrop);
            if (resolutionMode) {
                resGroup.setVisibility(View.VISIBLE);
                fpsGroup.setVisibility(View.GONE);
            } else {
                fpsGroup.setVisibility(View.VISIBLE);
                resGroup.setVisibility(View.GONE);
            }

            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            final EditText primaryInput = dialog.findViewById(resolutionMode ? R.id.heightText : R.id.fpsText);
            final EditText secondaryInput = dialog.findViewById(R.id.widthText);
            final TextView dialogTitle = dialog.findViewById(R.id.dialog_title_text);
            final TextView hintText = dialog.findViewById(R.id.text_hint);
            ConstraintLayout linkContainer = dialog.findViewById(R.id.check_view);
            sheet.linkCheck = dialog.findViewById(R.id.check_box);
            // Checked before the change listener is attached, so this initial state triggers no
            // scaling.
            sheet.linkCheck.setChecked(true);
            linkContainer.setOnClickListener(new CheckToggleListener(this));
            sheet.linkCheck.setOnCheckedChangeListener(new CheckedChangeListener(this, primaryInput, secondaryInput));

            // Batch and fps modes start blank. Non-batch resolution mode is prefilled with the
            // original size, which needs originalResolution to be set.
            secondaryInput.setText(sheet.isBatch || !resolutionMode ? "" : sheet.originalResolution.getWidth());
            primaryInput.setText(sheet.isBatch || !resolutionMode ? "" : sheet.originalResolution.getHeight());
            // The constructors take the fields in different orders, (primary, secondary) and
            // (secondary, primary). Both listeners end up with the height field as primary.
            secondaryInput.setOnFocusChangeListener(new WidthFocusListener(this, primaryInput, secondaryInput));
            primaryInput.setOnFocusChangeListener(new HeightFocusListener(this, secondaryInput, primaryInput));
            dialogTitle.setText(sheet.getContext().getText(resolutionMode ? 2131951662 : 2131951660));
            try {
                primaryInput.requestFocus();
            } catch (SecurityException ignored) {
            }
            // Replaces the button's default handling, so SubmitClickListener alone decides when
            // the dialog closes.
            okButton.setOnClickListener(new SubmitClickListener(this, primaryInput, secondaryInput, dialogInterface));
        }
    }

    /**
     * A tap anywhere on the row flips the checkbox, which then runs CheckedChangeListener.
     */
    static class CheckToggleListener implements View.OnClickListener {

        DialogShowListener parent;

        CheckToggleListener(DialogShowListener parent) {
            this.parent = parent;
        }

        @Override
        public void onClick(View view) {
            parent.sheet.linkCheck.setChecked(!parent.sheet.linkCheck.isChecked());

        }
    }

    /**
     * Keeps keepAspect in step with the checkbox, resets the hints, and when linking is turned on
     * with a value present, fills the other field.
     */
    static class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        DialogShowListener parent;
        EditText primaryInput;
        EditText secondaryInput;

        public CheckedChangeListener(DialogShowListener parent, EditText primaryInput, EditText secondaryInput) {

            this.parent = parent;
            this.primaryInput = primaryInput;
            this.secondaryInput = secondaryInput;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            parent.sheet.keepAspect = isChecked;
            String entry = primaryInput.getText().toString().trim();
            String primaryWidth = secondaryInput.getText().toString().trim();

            // In batch mode with linking on, only the focused field shows its original-size hint,
            // and the unfocused one gets the alternative hint.
            if (isChecked && parent.sheet.isBatch) {
                secondaryInput.setHint(secondaryInput.isFocused() ? parent.sheet.getContext().getResources().getString(R.string.original_width_text_hint) : parent.sheet.getContext().getResources().getString(2131951746));
                primaryInput.setHint(primaryInput.isFocused() ? parent.sheet.getContext().getResources().getString(R.string.original_height_text_hint) : parent.sheet.getContext().getResources().getString(2131951746));
            } else {
                secondaryInput.setHint(parent.sheet.getContext().getResources().getString(R.string.original_width_text_hint));
                primaryInput.setHint(parent.sheet.getContext().getResources().getString(R.string.original_height_text_hint));
            }

            // Unchecking, or checking with both fields empty, changes only the hints.
            if (!isChecked || (TextUtils.isEmpty(entry) && TextUtils.isEmpty(primaryWidth))) {
                return;
            }
            // Height wins: if it has text, or width is empty, width is derived from height, for
            // example "720" to "1280" for 1920x1080. Removing the watcher from the field about to
            // be set stops that write from scaling back into the first field.
            if (!TextUtils.isEmpty(entry) || TextUtils.isEmpty(primaryWidth)) {
                secondaryInput.removeTextChangedListener(parent.sheet.dimensionWatcher);
                secondaryInput.clearFocus();
                secondaryInput.setText(parent.sheet.scaleValue(entry, true));
            } else {
                primaryInput.removeTextChangedListener(parent.sheet.dimensionWatcher);
                primaryInput.clearFocus();
                primaryInput.setText(parent.sheet.scaleValue(primaryWidth, false));

            }

        }
    }

    /**
     * When the width field gains focus, it becomes the watched field and widthFocused is false, so
     * its value is scaled into a height. In batch mode with linking on, the height field is
     * cleared so it can take the alternative hint.
     */
    static class WidthFocusListener implements View.OnFocusChangeListener {

        DialogShowListener parent;
        EditText primaryInput;
        EditText secondaryInput;

        WidthFocusListener(DialogShowListener parent, EditText primaryInput, EditText secondaryInput) {
            this.parent = parent;
            this.primaryInput = primaryInput;
            this.secondaryInput = secondaryInput;
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                parent.sheet.widthInput = primaryInput;
                parent.sheet.heightInput = secondaryInput;
                parent.sheet.widthFocused = false;
                primaryInput.removeTextChangedListener(parent.sheet.dimensionWatcher);
                secondaryInput.addTextChangedListener(parent.sheet.dimensionWatcher);
                secondaryInput.setHint(parent.sheet.getContext().getResources().getString(R.string.original_width_text_hint));
                if (parent.sheet.isBatch && parent.sheet.linkCheck != null && parent.sheet.linkCheck.isChecked()) {
                    primaryInput.setText("");
                    primaryInput.setHint(parent.sheet.getContext().getResources().getString(2131951746));
                }
            }
        }
    }

    /**
     * Acts only in resolution mode, because in fps mode the primary field is the fps field. The
     * height field becomes the watched field, and widthFocused is true so heights are scaled into
     * widths.
     */
    static class HeightFocusListener implements View.OnFocusChangeListener {

        DialogShowListener parent;
        EditText secondaryInput;
        EditText primaryInput;

        HeightFocusListener(DialogShowListener parent, EditText secondaryInput, EditText primaryInput) {
            this.parent = parent;
            this.secondaryInput = secondaryInput;
            this.primaryInput = primaryInput;
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            if (b && parent.resolutionMode) {
                parent.sheet.widthInput = secondaryInput;
                parent.sheet.heightInput = primaryInput;
                parent.sheet.widthFocused = true;
                secondaryInput.removeTextChangedListener(parent.sheet.dimensionWatcher);
                primaryInput.addTextChangedListener(parent.sheet.dimensionWatcher);
                primaryInput.setHint(parent.sheet.getContext().getResources().getString(R.string.original_height_text_hint));
                if (parent.sheet.isBatch && parent.sheet.linkCheck != null && parent.sheet.linkCheck.isChecked()) {
                    secondaryInput.setText("");
                    secondaryInput.setHint(parent.sheet.getContext().getResources().getString(2131951746));
                }

            }
        }
    }

    /**
     * Checks run in order, and the first failure sets an error on its field, focuses it and leaves
     * the dialog open. The order is: both empty; one field empty with linking off; fps empty; an
     * existing height and width pair; invalid height; invalid width. Then a valid entry is added
     * and the dialog closed, or the fps error is shown.
     */
    static class SubmitClickListener implements View.OnClickListener {

        DialogShowListener parent;
        EditText primaryInput;
        EditText secondaryInput;
        DialogInterface dialogInterface;

        SubmitClickListener(DialogShowListener parent, final EditText primaryInput, final EditText secondaryInput, DialogInterface dialogInterface) {
            this.parent = parent;
            this.primaryInput = primaryInput;
            this.secondaryInput = secondaryInput;
            this.dialogInterface = dialogInterface;
        }

        @Override
        public void onClick(View view) {
            String primaryEntry = primaryInput.getText().toString().trim();
            String secondaryEntry = secondaryInput.getText().toString().trim();
            if (parent.resolutionMode && TextUtils.isEmpty(primaryEntry) && TextUtils.isEmpty(secondaryEntry)) {
                try {
                    primaryInput.setError(parent.sheet.getResources().getString(R.string.resolution_empty_error));
                    primaryInput.requestFocus();
                } catch (SecurityException e) {
                }
            } else if (parent.resolutionMode && !parent.sheet.linkCheck.isChecked() && TextUtils.isEmpty(primaryEntry)) {
                try {
                    primaryInput.setError(parent.sheet.getResources().getString(R.string.resolution_empty_error));
                    primaryInput.requestFocus();
                } catch (SecurityException e) {
                }
            } else if (parent.resolutionMode && !parent.sheet.linkCheck.isChecked() && TextUtils.isEmpty(secondaryEntry)) {
                try {
                    secondaryInput.setError(parent.sheet.getResources().getString(R.string.resolution_empty_error));
                    secondaryInput.requestFocus();
                } catch (SecurityException e) {
                }
            } else if (!parent.resolutionMode && TextUtils.isEmpty(primaryEntry)) {
                try {
                    primaryInput.setError(parent.sheet.getResources().getString(R.string.resolution_empty_error));
                    primaryInput.requestFocus();
                } catch (SecurityException e) {
                }
            } else if (parent.resolutionMode && parent.sheet.containsPair(primaryEntry, secondaryEntry)) {
                try {
                    primaryInput.setError(parent.sheet.getContext().getResources().getString(R.string.custom_entry_exists));
                    primaryInput.requestFocus();
                } catch (SecurityException e) {
                }
            } else if (parent.resolutionMode && !parent.sheet.isValidHeight(primaryEntry)) {
                try {
                    primaryInput.setError(parent.sheet.buildInputError(parent.resolutionMode, primaryEntry));
                    primaryInput.requestFocus();
                } catch (SecurityException e) {
                }
            } else if (parent.resolutionMode && !parent.sheet.isValidHeight(secondaryEntry)) {
                try {
                    secondaryInput.setError(parent.sheet.buildInputError(parent.resolutionMode, secondaryEntry));
                    secondaryInput.requestFocus();
                } catch (SecurityException e) {
                }
            } else if (parent.resolutionMode || parent.sheet.isValidDimension(primaryEntry)) {
                if (parent.resolutionMode) {
                    // With linking on one side may be empty, and computeMin then stores "" as the
                    // smaller side. For "720" and "1280" it stores "720".
                    parent.sheet.insertOption(new com.draranor.audio_video_manager.model.StreamInfo(
                            new com.draranor.audio_video_manager._enum.Resolution2(primaryEntry, secondaryEntry,
                                    parent.sheet.computeMin(primaryEntry, secondaryEntry),
                                    parent.sheet.keepAspect),
                            "", false));
                } else {
                    parent.sheet.insertOption(new com.draranor.audio_video_manager.model.StreamInfo(primaryEntry, "", false));
                }
                // Only a successful add closes the dialog.
                dialogInterface.dismiss();
            } else {
                try {
                    primaryInput.setError(parent.sheet.buildInputError(parent.resolutionMode, primaryEntry));
                    primaryInput.requestFocus();
                } catch (SecurityException e) {
                }
            }
        }
    }

    /**
     * Connects the prompt buttons to the rewarded ad. It keeps the CustomClickListener so
     * RewardRunnable knows which mode to open, and cancelling does nothing further.
     */
    class AdCallback implements AdActionCallback {

        CustomClickListener parent;

        AdCallback(CustomClickListener parent) {
            this.parent = parent;
        }

        @Override
        public void onCancel() {
        }

        /**
         * The reward handler is set before the ad is requested. The ad is shown only while the
         * fragment is attached and its state is not yet saved.
         */
        @Override
        public void onWatchAd() {
            adManager.setOnRewardEarned(new RewardRunnable(this));
            if (OptionSheet.this.isAdded() && !OptionSheet.this.isStateSaved() && !OptionSheet.this.isRemoving() && !OptionSheet.this.isDetached()) {
                adManager.showAd(requireContext());
            }
        }
    }

    /**
     * A tap from a non-subscriber without a reward opens the purchase prompt. Otherwise it opens
     * the input dialog, unless a tap in the last second already did.
     */
    static class CustomClickListener implements View.OnClickListener {

        OptionSheet sheet;
        boolean resolutionMode;

        CustomClickListener(OptionSheet sheet, boolean resolutionMode) {
            this.sheet = sheet;
            this.resolutionMode = resolutionMode;
        }

        @Override
        public void onClick(View view) {
            if (!sheet.isSubscribed() &&
                    !sheet.rewardedForCustom) {
                boolean canRewarded = RemoteConfigManager.getInstance().canRewardedFeature(sheet.getContext());
                // The event name records the mode, resolution or fps, and the purchase row's
                // visibility follows the remote rewarded-feature flag.
                sheet.showPurchasePrompt(canRewarded, false,
                        true, sheet.getResources().getString(R.string.trim), "",
                        resolutionMode ? "custom_resolution" : "custom_fps",
                        sheet.new AdCallback(this));
            } else if (!sheet.clickLocked) {
                sheet.clickLocked = true;
                sheet.startClickLock();
                sheet.showInputDialog(resolutionMode);
            }
        }
    }
}
