/*
 * Hosts the trim screen. onCreateView takes the presenter and view holder from the fragment's
 * component, and onViewCreated binds the view, passes the arguments and hands over the stored
 * listener. Each lifecycle callback calls the superclass first and then forwards to the presenter.
 */
package app.trim.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.BaseFragment;

public class MediaFragment extends BaseFragment {

    /**
     * This listener only reaches the presenter in onViewCreated, so setListener must be called
     * before the view is created.
     */
    private TrimRangeDialog.TrimRangeListener listener;
    TrimRangeDialog presenter;
    TrimViewHolder viewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The presenter and view holder are fetched here, before onViewCreated and the later
        // lifecycle forwards use them.
        presenter = getComponent().getPresenter();
        viewHolder = getComponent().getViewFactory().createView(container);
        return viewHolder.getView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.bindView(viewHolder);
        presenter.handleArguments(getArguments());
        presenter.setListener(listener);
    }

    public void setListener(TrimRangeDialog.TrimRangeListener listener) {
        this.listener = listener;
    }
}
