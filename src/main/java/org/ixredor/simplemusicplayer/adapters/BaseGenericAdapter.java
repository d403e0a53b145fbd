/*
 * Implements getView with the view-holder pattern. A new row is inflated from the constructor's
 * layout resource, gets a fresh holder whose initViews finds its child views, and keeps that
 * holder in its tag. Subclasses supply the holder class and fill a row from an item through
 * setViews.
 */
package org.ixredor.simplemusicplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Class for list adapters whose rows keep a holder of type VH, made through getViewHolderClass.
 */
public abstract class BaseGenericAdapter<T, VH extends BaseGenericAdapter.ViewBaseHolder> extends ArrayAdapter<T> {

    private int resource;

    public BaseGenericAdapter(Context context, int resource, List<T> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            VH holder;
            if (convertView == null) {
                // newInstance needs VH to have an accessible no-argument constructor. Without one
                // it throws, and the row falls back to an empty FrameLayout.
                holder = getViewHolderClass().newInstance();
                convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
                holder.initViews(convertView);
                convertView.setTag(holder);
            } else {
                // A recycled view brings its own holder in its tag.
                holder = getViewHolderClass().cast(convertView.getTag());
            }
            setViews(getItem(position), holder);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or filling the row leaves an empty FrameLayout in its
            // place instead of ending the list's drawing. This includes a recycled tag that is not
            // a VH, or an exception from setViews.
            convertView = new FrameLayout(getContext());
        }
        return convertView;
    }

    protected abstract Class<VH> getViewHolderClass();

    protected abstract void setViews(T item, VH holder);

    public interface ViewBaseHolder {
        public void initViews(View root);
    }
}
