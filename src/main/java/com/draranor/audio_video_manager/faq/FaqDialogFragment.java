/*
 * Shows the FAQ as a full-screen dialog. onCreate sets the style. onCreateView then inflates the
 * layout, routes the close button's clicks to this fragment's onClick and fills the list through
 * setupList. setupList loads questions from the asset named by the app_faq_source string and hands
 * them to a new FaqAdapter.
 */
package com.draranor.audio_video_manager.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.audio_video_manager.R;

import java.util.ArrayList;

public class FaqDialogFragment extends DialogFragment implements View.OnClickListener {

    private View contentView;
    private RecyclerView recyclerView;
    private FaqAdapter adapter;

    /**
     * Runs during onCreateView, when the fragment is attached and getActivity is available. An
     * unreadable asset just shows an empty list.
     */
    private void setupList(View view) {
        contentView = view.findViewById(android.R.id.content);
        recyclerView = view.findViewById(R.id.faq_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        ArrayList questionArrayList = AssetUtils.loadFaqs(getActivity(),
                getActivity().getResources().getString(R.string.app_faq_source));

        adapter = new FaqAdapter(getActivity());
        adapter.setItems(questionArrayList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Only the close button dismisses the dialog; clicks from any other view id are ignored.
        if (view.getId() != R.id.faq_close_button) {
            return;
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The style must be set in onCreate, before the dialog is built. 0 is STYLE_NORMAL.
        setStyle(0, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_faq_layout, viewGroup, false);
        ((ImageButton) inflate.findViewById(R.id.faq_close_button)).setOnClickListener(this);
        setupList(inflate);
        return inflate;
    }

}
