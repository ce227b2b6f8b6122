/*
 * Shows FAQ questions as expandable RecyclerView rows. onCreateViewHolder inflates a row, and
 * onBindViewHolder passes through bindHolder to ItemViewHolder.bind. bind numbers the question,
 * rebuilds its answer step views and shows them only when the question's expanded flag is set.
 * Tapping a row flips that flag in the shared items list and calls notifyItemChanged, so the row
 * is bound again. The expanded state lives in the FaqQuestion objects rather than in the holders,
 * so it survives view recycling.
 */
package com.draranor.audio_video_manager.faq;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so getItemCount is 0 until setItems runs.
     */
    private List items = new ArrayList();
    private Context context;

    /**
     * Holds one question row. The click listener is attached once in the constructor, not on every
     * bind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView expandIcon;
        public TextView questionText;
        public View root;
        private FaqQuestion question;
        private LinearLayout answerContainer;

        public ItemViewHolder(View view) {
            super(view);
            questionText = view.findViewById(R.id.question_text);
            expandIcon = view.findViewById(R.id.expand_icon);
            answerContainer = view.findViewById(R.id.item_content);
            root = view;
            initClickListener();
        }

        private void initClickListener() {
            // The position is read when the click happens, not when the listener is made, because
            // the same holder is rebound to other positions as rows recycle.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle the expanded state of the clicked question and refresh its row
                    ((FaqQuestion) items.get(getAdapterPosition())).expanded =
                            !((FaqQuestion) items.get(getAdapterPosition())).expanded;
                    FaqAdapter.this.notifyItemChanged(getAdapterPosition());
                }
            });
        }

        /**
         * Builds one answer step. The text is parsed as HTML. The image is loaded from assets only
         * when the step names one, and a failed load yields a null drawable.
         */
        private View createAnswerView(FaqStep faqStep) {
            View inflate = LayoutInflater.from(root.getContext()).inflate(R.layout.faq_answer_layout,
                    null);

            TextView answerStepText = inflate.findViewById(R.id.answer_step_text);
            ImageView answerImage = inflate.findViewById(R.id.answer_step_image);

            answerStepText.setText(Html.fromHtml(faqStep.step));

            if (faqStep.image != null)
                answerImage.setImageDrawable(AssetUtils.loadDrawable(this.root.getContext(), faqStep.image));

            return inflate;
        }

        /**
         * Rotation is absolute, so rebinding an expanded row leaves the icon at 180 degrees
         * instead of turning it further. Each change animates over 200 ms.
         */
        private void animateIcon(boolean z) {
            if (z) {
                expandIcon.animate().setDuration(200).rotation(180.0f);
            } else {
                expandIcon.animate().setDuration(200).rotation(0.0f);
            }
        }

        public void bind(FaqQuestion faqQuestion, int position) {
            question = faqQuestion;
            // Numbering is 1-based: position 0 shows "1." and a tab before the question HTML.
            questionText.setText(Html.fromHtml(position + 1 + ".\t" + faqQuestion.question));

            // A recycled holder still holds the previous question's steps, so they are removed
            // before this question's steps are added. answers must not be null here.
            answerContainer.removeAllViews();

            Iterator it = faqQuestion.answers.iterator();
            while (it.hasNext()) {
                answerContainer.addView(createAnswerView((FaqStep) it.next()));
            }
            // Visibility follows the stored flag that the click listener flips.
            answerContainer.setVisibility(faqQuestion.expanded ? View.VISIBLE : View.GONE);
            animateIcon(question.expanded);
        }
    }

    public FaqAdapter(Context context) {
        this.context = context;
    }

    public void bindHolder(ItemViewHolder itemViewHolder, int position) {
        itemViewHolder.bind((FaqQuestion) items.get(position), position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_faq_layout,
                viewGroup, false);
        return new ItemViewHolder(inflate);
    }

    /**
     * Keeps the given list itself, not a copy, and redraws every row.
     */
    public void setItems(ArrayList list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The cast holds because onCreateViewHolder only creates ItemViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((ItemViewHolder) viewHolder, position);
    }
}
