/*
 * Builds the page from select_option_fragment and turns a tap on open_default_picker_btn into one
 * call on the listener set through setMpickerListener; the fragment itself opens nothing.
 */
package com.draranor.audio_video_manager.FolderListWithSearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draranor.audio_video_manager.R;

/**
 * The browse page of the picker: one button that hands over to the system file picker.
 */
public class SelectOptionFragment extends Fragment {

    public interface openDefaultPicker {
        void onOpenbDefaultPicker();
    }

    /**
     * Set from outside after the fragment is made, so it can still be null when the page is shown.
     */
    private openDefaultPicker mpickerListener;

    public void setMpickerListener(openDefaultPicker mpickerListener) {
        this.mpickerListener = mpickerListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_option_fragment, container, false);
        view.findViewById(R.id.open_default_picker_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is simply ignored instead of failing.
                if (mpickerListener != null) {
                    mpickerListener.onOpenbDefaultPicker();
                }
            }
        });
        return view;
    }
}
