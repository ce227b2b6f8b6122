/*
 * Shows a bottom sheet where the user picks a start or end time as hours, minutes, seconds and
 * milliseconds, filled in from the argument bundle. On accept, the typed or scrolled parts are
 * summed to milliseconds and checked against the media length and the opposite bound. If the
 * checks pass, the total goes to TimePickerListener.onSelected and the sheet closes; if not, a
 * toast is shown. The listener comes from the host context in onAttach or from setListener, and
 * onDestroyView reports the stored playback flag to it through onRangeSliderReleased whether the
 * sheet closed by accept or cancel.
 */
package app.trim.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.draranor.audio_video_manager.R;

import java.util.concurrent.TimeUnit;

public class DurationPickerDialog extends BottomSheetDialogFragment {

    /**
     * Receives the accepted time and the close notification; set by setListener or replaced in
     * onAttach when the host context implements TimePickerListener.
     */
    private TimePickerListener listener;
    /**
     * Read from the videoPlaybackState argument, true when absent, and handed back unchanged in
     * onDestroyView.
     */
    boolean videoPlaybackEnabled;

    /**
     * this interface defiene method to communicate with calling context on
     * time duration selection using dialog
     *
     */
    public interface TimePickerListener {
        /**
         * Receives the accepted time in milliseconds, already checked against the media length and
         * the opposite bound.
         */
        void onSelected(long durationMillis);
        /**
         * Called from onDestroyView with the playback flag from the arguments, after accept,
         * cancel or any other dismissal.
         */
        void onRangeSliderReleased(boolean isPlaying);
    }

    /**
     * get time duration in millisecond from user and send to calling context on accept this dialog
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.dialog_duration_picker_layout, container,
                false);


        // The arguments bundle must be set before the sheet is shown. startDur and endDur are the
        // current bounds in milliseconds, time selects start mode when true, and mediaFile is the
        // upper limit the total is compared with on accept.
        final long startDur = getArguments().getLong("startDur");
        final long endDur = getArguments().getLong("endDur");
        final boolean timeMode = getArguments().getBoolean("time");
        final long mediaFile = getArguments().getLong("mediaFile");
        videoPlaybackEnabled = getArguments().getBoolean("videoPlaybackState", true);

        // Both come from startDur in start mode and from endDur otherwise; finalTimeDur fills the
        // wheels, and defaultDuration supplies any part left empty on accept.
        long finalTimeDur;
        final long defaultDuration;
        if (timeMode) {
            defaultDuration = startDur;
            finalTimeDur = startDur;
        } else {
            defaultDuration = endDur;
            finalTimeDur = endDur;
        }

        /**
         * set title according to time duration mode (start or end)
         */
        final TextView timer = rootView.findViewById(R.id.durTextView);
        if (timeMode) {
            timer.setText(R.string.txt_choose_start);
        } else {
            timer.setText(R.string.txt_choose_end);
        }

        /**
         * update time duration fields
         */

        //get fields ref
        final NumberPicker hour = rootView.findViewById(R.id.hourPicker);
        final NumberPicker minute = rootView.findViewById(R.id.minPicker);
        final NumberPicker second = rootView.findViewById(R.id.secPicker);
        final NumberPicker milliSec = rootView.findViewById(R.id.milliSecPicker);

        //number picker input fields
        EditText hfield = hour.findViewById(Resources.getSystem().getIdentifier(
                "numberpicker_input", "id", "android"));
        // Each picker's inner EditText is found by the platform id numberpicker_input, so the
        // accept handler can read text the user typed even if the wheel has not moved.
        EditText mfield = minute.findViewById(Resources.getSystem().getIdentifier(
                "numberpicker_input", "id", "android"));
        EditText sfield = second.findViewById(Resources.getSystem().getIdentifier(
                "numberpicker_input", "id", "android"));
        EditText milfield = milliSec.findViewById(Resources.getSystem().getIdentifier(
                "numberpicker_input", "id", "android"));


        //tint number picker item value
        tintPicker(hour);
        tintPicker(minute);
        tintPicker(second);
        tintPicker(milliSec);

        // One-element arrays let the anonymous listeners below store the latest part values while
        // the locals stay final.
        final String[] hours = new String[1];
        final String[] minutes = new String[1];
        final String[] seconds = new String[1];
        final String[] milliSeconds = new String[1];

        //set value listener
        hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Records the wheel value as text; the accept handler overwrites it from the text
                // field unless reading the fields throws.
                hours[0] = ""+newVal;

            }
        });
        minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minutes[0] = ""+newVal;

            }
        });
        second.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                seconds[0] = ""+newVal;

            }
        });
        milliSec.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                milliSeconds[0] = ""+newVal;

            }
        });

        final LinearLayout accept = rootView.findViewById(R.id.accept);

        LinearLayout cancel = rootView.findViewById(R.id.cancel);

        accept.setSelected(true);

        // Splits the default into clock parts by subtracting the larger units already counted:
        // 3,725,042 ms gives 1 hour, 62 - 60 = 2 minutes, 3,725 - 3,720 = 5 seconds and 3,725,042
        // - 3,725,000 = 42 ms.
        final long defHour = TimeUnit.MILLISECONDS.toHours(defaultDuration);
        final long defMin = TimeUnit.MILLISECONDS.toMinutes(defaultDuration) - TimeUnit.HOURS.toMinutes(defHour);
        final long defSec = TimeUnit.MILLISECONDS.toSeconds(defaultDuration) - (TimeUnit.HOURS.toSeconds(defHour) + TimeUnit.MINUTES.toSeconds(defMin));
        final long defMillis = TimeUnit.MILLISECONDS.toMillis(defaultDuration) - (TimeUnit.HOURS.toMillis(defHour) + TimeUnit.MINUTES.toMillis(defMin) + TimeUnit.SECONDS.toMillis(defSec));

        final long initHour = TimeUnit.MILLISECONDS.toHours(finalTimeDur);
        final long initMin = TimeUnit.MILLISECONDS.toMinutes(finalTimeDur) - TimeUnit.HOURS.toMinutes(initHour);
        final long initSec = TimeUnit.MILLISECONDS.toSeconds(finalTimeDur) - (TimeUnit.HOURS.toSeconds(initHour) + TimeUnit.MINUTES.toSeconds(initMin));
        final long initMillis = TimeUnit.MILLISECONDS.toMillis(finalTimeDur) - (TimeUnit.HOURS.toMillis(initHour) + TimeUnit.MINUTES.toMillis(initMin) + TimeUnit.SECONDS.toMillis(initSec));

        // The wheels span 0 to 23 hours, 0 to 59 minutes and seconds, and 0 to 999 milliseconds;
        // the parts computed above are cast to int for setValue.
        hour.setMaxValue(23);
        hour.setMinValue(0);
        hour.setValue((int) initHour);

        minute.setMaxValue(59);
        minute.setMinValue(0);
        minute.setValue((int) initMin);

        second.setMaxValue(59);
        second.setMinValue(0);
        second.setValue((int) initSec);

        milliSec.setMaxValue(999);
        milliSec.setMinValue(0);
        milliSec.setValue((int) initMillis);

        tintPicker(minute);

        /**
         * validate user entered duration and send duration value to callback
         *  if user entered duration is invalid {@link Toast} the problem
         */
        accept.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // If a read throws, the empty catch leaves that part and the ones after it with
                // what the wheel listeners stored, which is null for a part never scrolled.
                try {
                    hours[0] = String.valueOf(hfield.getText());
                    minutes[0] = String.valueOf(mfield.getText());
                    seconds[0] = String.valueOf(sfield.getText());
                    milliSeconds[0] = String.valueOf(milfield.getText());

                } catch (Exception e) {

                }

                //avoid null values in hr,m,s,ms
                if (hours[0] == null || hours[0] == "") {
                    hours[0] = "";
                }
                if (minutes[0] == null || minutes[0] == "") {
                    minutes[0] = "";
                }
                if (seconds[0] == null || seconds[0] == "") {
                    seconds[0] = "";
                }
                if (milliSeconds[0] == null || milliSeconds[0] == "") {
                    milliSeconds[0] = "";
                }

                // Null parts were turned into empty text above, and parseOrDefault maps empty text
                // to the matching default part. Text that is not a whole number makes
                // Long.parseLong throw NumberFormatException, which nothing here catches.
                final long h = parseOrDefault(hours[0], defHour);
                final long m = parseOrDefault(minutes[0], defMin);
                final long s = parseOrDefault(seconds[0], defSec);
                final long ms = parseOrDefault(milliSeconds[0], defMillis);

                // Example: 0 h, 1 min, 30 s and 250 ms give 60,000 + 30,000 + 250 = 90,250 ms.
                final long totalDur = TimeUnit.HOURS.toMillis(h) + TimeUnit.MINUTES.toMillis(m) + TimeUnit.SECONDS.toMillis(s) + ms;
                // A total beyond mediaFile is rejected with a toast and the sheet stays open; an
                // equal value passes.
                if (totalDur > mediaFile) {
                    Toast.makeText(
                            getContext(),
                            resolveString(getContext(), R.string.txt_time_gt_total_video_duration),
                            Toast.LENGTH_SHORT
                    ).show();
                } else {
                    // In start mode the total may not exceed endDur, and in end mode it may not
                    // fall below startDur. With endDur 10,000, a start of 12,000 is refused while
                    // 10,000 is accepted.
                    if (timeMode && totalDur > endDur) {
                        Toast.makeText(
                                getContext(),
                                resolveString(getActivity(), R.string.txt_time_gt_end_time),
                                Toast.LENGTH_SHORT
                        ).show();
                    } else if (!timeMode && totalDur < startDur) {
                        Toast.makeText(
                                getContext(),
                                resolveString(getActivity(), R.string.start_time_ls_end_time),
                                Toast.LENGTH_SHORT
                        ).show();
                    } else {
                        // dismiss destroys the view, so onRangeSliderReleased follows this
                        // onSelected call.
                        listener.onSelected(totalDur);
                        dismiss();
                    }
                }

            }
        });

        // Cancel closes without onSelected, but onDestroyView still sends onRangeSliderReleased.
        cancel.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return rootView;

    }

    /**
     * Empty text yields the default; the callers pass no null, since a null value would fail at
     * length().
     */
    private long parseOrDefault(String value, long defaultValue){
        if(value.length()>0){
            return Long.parseLong(value);
        }
        return defaultValue;
    }

    /**
     * Looks the string up in the given context's resources; the accept handler passes getContext
     * or getActivity.
     */
    String resolveString(Context context, int id){
        return context.getResources().getString(id);
    }

    /**
     * A listener set before attach is replaced in onAttach when the host context implements
     * TimePickerListener; one set after attach stays.
     */
    public void setListener(TimePickerListener picker) {
        listener = picker;
    }

    /**
     * Sets the text colour of each EditText child of the picker to the parsed hex colour, then
     * invalidates the picker so it redraws.
     */
    public void tintPicker(NumberPicker picker) {
        int color = Color.parseColor("#e37514");
        int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {

            View child = picker.getChildAt(i);
            if (child instanceof EditText) {

                ((EditText) child).setTextColor(color);

                picker.invalidate();

            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // A host that does not implement TimePickerListener raises ClassCastException, a
            // RuntimeException that the empty catch swallows, leaving any listener set earlier.
            listener = (TimePickerListener) context;
        }catch (RuntimeException r){}
    }

    @Override
    public void onDestroyView() {
        // Notifies the listener before the superclass tears the view down, so this runs on every
        // dismissal path.
        listener.onRangeSliderReleased(videoPlaybackEnabled);
        super.onDestroyView();
    }
}
