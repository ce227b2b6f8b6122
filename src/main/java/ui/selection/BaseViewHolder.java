package ui.selection;

import android.content.Context;
import android.view.View;

public abstract class BaseViewHolder implements HasView {
    private View view;

    @Override
    public View getView() {
        return view;
    }

    /**
     * findView and getContext throw NullPointerException until setView has supplied a view.
     */
    protected <T extends View> T findView(int id) {
        return getView().findViewById(id);
    }

    protected Context getContext() {
        return getView().getContext();
    }

    protected void setView(View view) {
        this.view = view;
    }
}
