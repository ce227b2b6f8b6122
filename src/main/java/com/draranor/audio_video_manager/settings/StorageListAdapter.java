/*
 * Shows the available storage locations as rows with a radio button, so the user can pick where
 * files are saved. Each row shows a friendly root label ("Internal Storage" or "Sd Card") plus the
 * rest of the path. The current choice is found lazily while rows are drawn. A click checks
 * writability for every row except the first. Below Android R it asks for confirmation in a
 * dialog. It then updates the selection and passes the raw path to the Listener.
 */
package com.draranor.audio_video_manager.settings;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.utilities.Utilities;

import app.util.DialogCallback;

import java.io.File;
import java.util.List;

public class StorageListAdapter extends BaseAdapter {

    /**
     * -1 means no row is selected yet. getView sets it to the first row whose path contains
     * currentSelected, and clicks update it afterwards.
     */
    int selectedPosition = -1;
    Context context;
    private int layout;
    List<String> storageLocations;
    private String currentSelected;
    /**
     * Root path of primary external storage. A row whose path starts with it is shown as internal
     * storage.
     */
    private String internalStorage;
    Listener mListener;

    public StorageListAdapter(@NonNull Context context, int layout, String currentPath,
                              List<String> storage, Listener listener) {
        this.context = context;
        this.layout = layout;
        this.currentSelected = currentPath;
        this.storageLocations = storage;
        this.internalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return storageLocations.size();
    }

    @Override
    public Object getItem(int i) {
        return storageLocations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable View view, @NonNull ViewGroup viewGroup) {
        // A recycled row view is reused, so every widget state below must be set on each call.
        if (view == null)
            view = LayoutInflater.from(context).inflate(layout, viewGroup,
                    false);

        TextView storageName = view.findViewById(R.id.storage_name);
        TextView storagePath = view.findViewById(R.id.storage_path);
        final RadioButton storageSelector = view.findViewById(R.id.radioButton);
        String data = storageLocations.get(position);

        // The match is tested only while nothing is selected yet. This keeps a selection made by
        // the user once this row is drawn again.
        if (selectedPosition == -1 && data.contains(currentSelected)) {
            selectedPosition = position;
        }

        String path;
        // Example: with the root "/storage/emulated/0", the path "/storage/emulated/0/Music" is
        // shown as "/Internal Storage/Music".
        if (data.indexOf(internalStorage) == 0) {
            path = "Internal Storage";
            storageName.setText(path);
            data = "/" + path + data.substring(internalStorage.length());
        } else {
            path = "Sd Card";
            storageName.setText(path);
            try {
                // On R and later, the shown path starts at the "/AudioCutter" segment, and on
                // older versions at "/Android/". If the segment is missing, indexOf gives -1 and
                // substring throws. The catch then leaves the full raw path on display.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    data = "/" + path + data.substring(data.indexOf("/AudioCutter"));
                } else {
                    data = "/" + path + data.substring(data.indexOf("/Android/"));
                }
                data.replace(internalStorage, path);
            } catch (Exception ignore) {

            }
        }

        storagePath.setText(data);

        // The radio button is set explicitly on both branches because the view may be recycled
        // from a row that was checked.
        if (position != selectedPosition) {
            storageSelector.setChecked(false);
        } else {
            storageSelector.setChecked(true);
        }

        // A new listener is attached on each bind, so it captures this row's position.
        storageSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row 0 skips the writability check. Any other row is unchecked with a toast when
                // its directory cannot be created or written.
                if (position > 0) {
                    if (!isExternalStorageWritable(storageLocations.get(position))) {
                        storageSelector.setChecked(false);
                        Utilities.showToast(context, "External Storage Is Not Writable", 0);
                        return;
                    }
                }

                // Below R, a non-first location needs confirmation through a warning dialog.
                // Cancelling only refreshes the list, which resets the radio button the click had
                // checked.
                if (position > 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    Utilities.showGeneralDialog(context, context.getString(R.string.warning_txt),
                            context.getString(R.string.app_uninstalling_warning),
                            new DialogCallback() {
                                @Override
                                public void onPositive() {
                                    selectedPosition = position;
                                    notifyDataSetChanged();
                                    if (mListener != null)
                                        mListener.onStorageLocationSelected(storageLocations.get(selectedPosition));

                                }

                                @Override
                                public void onNegative() {
                                    notifyDataSetChanged();
                                }
                            });
                } else {
                    if (position > 0) {
                        selectedPosition = position;
                        notifyDataSetChanged();
                        if (mListener != null)
                            mListener.onStorageLocationSelected(storageLocations.get(selectedPosition));

                    } else {
                        selectedPosition = position;
                        notifyDataSetChanged();
                        if (mListener != null)
                            mListener.onStorageLocationSelected(storageLocations.get(selectedPosition));

                    }
                }


            }
        });

        return view;
    }

    /**
     * Returns true only if primary external storage is mounted and the path, after mkdirs, is
     * writable. Any exception counts as not writable.
     */
    public boolean isExternalStorageWritable(String path) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                File file = new File(path);
                file.mkdirs();

                return file.canWrite();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Receives the raw stored path of the chosen row, not the display text built in getView.
     */
    public interface Listener {
        void onStorageLocationSelected(String path);
    }


}
