/*
 * Shows each metadata entry as a labelled text field in a RecyclerView list. The host sets a
 * Metadata2 object and an editable flag, and each setter triggers a full rebind. Each holder's
 * bind colours the label, input and compound drawables according to that flag. Typing in a field
 * reports the key and the new text through the registered OnFieldChangeListener, which the
 * holder's text watcher reads at the moment of each change.
 */
package app.metadata.editor;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.R;

public class MetadataAdapter
        extends RecyclerView.Adapter<MetadataAdapter.FieldViewHolder> {

    private final Context context;
    private com.draranor.audio_video_manager.model.Metadata2 metadata;
    /**
     * Starts true, so fields stay editable until the host calls setEditable(false).
     */
    private boolean editable = true;
    private OnFieldChangeListener listener;

    MetadataAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public FieldViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        View view =
                LayoutInflater
                        .from(context)
                        .inflate(
                                R.layout.metadata_item,
                                parent,
                                false
                        );

        return new FieldViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            @NonNull FieldViewHolder holder,
            int position
    ) {
        bindItem(holder, position);
    }

    public void bindItem(
            @NonNull FieldViewHolder holder,
            int position
    ) {
        // The key is looked up by list position and the value by that key, so every position below
        // getItemCount must map to a key in the metadata.
        String key =
                metadata.getKey(position);

        String value =
                metadata.getValue(key);

        holder.bind(key, value);
    }

    public void setEditable(
            boolean editable
    ) {
        this.editable = editable;

        // A full rebind is needed because every visible holder bakes the flag into its colours and
        // enabled state during bind.
        notifyDataSetChanged();
    }

    public void setListener(
            OnFieldChangeListener listener
    ) {
        this.listener = listener;
    }

    public void setMetadata(
            com.draranor.audio_video_manager.model.Metadata2 metadata
    ) {
        this.metadata = metadata;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // Before setMetadata is called the list is empty, so bindItem is never reached with a null
        // metadata.
        if (metadata == null) {
            return 0;
        }

        // The row count comes from the value collection while rows are resolved through getKey, so
        // the two must stay the same size.
        return metadata.getValues().size();
    }

    public interface OnFieldChangeListener {

        void onFieldChanged(
                String key,
                String value
        );
    }

    public class FieldViewHolder
            extends RecyclerView.ViewHolder {

        TextView label;
        EditText input;
        // Watcher bound to the current key; replaced when the holder is rebound
        TextWatcher textWatcher;

        public FieldViewHolder(
                @NonNull View itemView
        ) {
            super(itemView);

            label =
                    itemView.findViewById(
                            R.id.labelTextView
                    );

            input =
                    itemView.findViewById(
                            R.id.inputEditText
                    );
        }

        public void bind(
                String key,
                String value
        ) {

            // The old watcher is detached before setText, otherwise the new value would be
            // reported as an edit under the previously bound key.
            if (textWatcher != null) {
                input.removeTextChangedListener(textWatcher);
            }

            label.setText(key);

            // Labels use the selection colour while editable and grey when locked.
            label.setTextColor(
                    context.getResources().getColor(
                            editable
                                    ? R.color.selected_bg_color
                                    : R.color.dark_gray_text_color
                    )
            );

            input.setText(value);

            input.setHint(
                    context.getString(
                            R.string.metadata_dynamic_hint_text,
                            key
                    )
            );

            input.setEnabled(editable);

            input.setTextColor(
                    context.getResources().getColor(
                            editable
                                    ? R.color.black
                                    : R.color.dark_gray_text_color
                    )
            );

            // Any failure while tinting the drawables is swallowed, so binding always goes on to
            // attach the watcher.
            try {

                Drawable[] drawables =
                        input.getCompoundDrawables();

                for (
                        Drawable drawable : drawables
                ) {

                    if (drawable != null) {

                        // SRC_IN repaints each drawable in a single colour: grey while editable,
                        // accent when locked.
                        drawable.setColorFilter(
                                new PorterDuffColorFilter(
                                        context.getResources().getColor(
                                                editable
                                                        ? R.color.dark_gray_text_color
                                                        : R.color.colorAccent
                                        ),
                                        PorterDuff.Mode.SRC_IN
                                )
                        );
                    }
                }

            } catch (Exception ignored) {
            }

            // The watcher captures this bind's key and reports the full current text on every
            // change, not just the inserted part.
            textWatcher =
                    new TextWatcher() {

                        @Override
                        public void beforeTextChanged(
                                CharSequence s,
                                int start,
                                int count,
                                int after
                        ) {
                        }

                        @Override
                        public void onTextChanged(
                                CharSequence s,
                                int start,
                                int before,
                                int count
                        ) {

                            if (listener != null) {
                                listener.onFieldChanged(
                                        key,
                                        s.toString()
                                );
                            }
                        }

                        @Override
                        public void afterTextChanged(
                                Editable s
                        ) {
                        }
                    };

            // Attached only after setText, so the initial value is never reported as a user edit.
            input.addTextChangedListener(textWatcher);
        }
    }
}
