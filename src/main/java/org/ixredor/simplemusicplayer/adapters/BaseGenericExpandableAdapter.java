/*
 * Maps a list of group items, plus a map from each group to its child list, onto an expandable
 * list view. getGroupView and getChildView inflate the layout when no view is given, create a
 * holder from the class the subclass returns and keep it in the view tag, or take the tag from a
 * reused view, then call the subclass setter. A subclass may add one footer row per group through
 * hasChildFooter and setFooterView; the child count then grows by one and the last child position
 * goes to setFooterView. Any exception during a bind is printed and the row becomes an empty
 * FrameLayout.
 */
package org.ixredor.simplemusicplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;

/**
 * Class for expandable list adapters that have fixed header main data
 * with expandable data for each header item.
 */
public abstract class BaseGenericExpandableAdapter<C, G, VCH extends BaseGenericExpandableAdapter.BaseViewChildHolder,
        VGH extends BaseGenericExpandableAdapter.BaseViewGroupHolder> extends BaseExpandableListAdapter {
    private Context context;
    private int groupResId;
    private int childResId;
    /**
     * Held by reference, not copied; every header must have an entry in data, since the count and
     * bind methods call size and get on the looked-up list directly.
     */
    private List<G> headers;
    private Map<G, List<C>> data;

    public BaseGenericExpandableAdapter(Context context, int groupResId, int childResId, List<G> headers, Map<G, List<C>> data) {
        this.context = context;
        this.groupResId = groupResId;
        this.childResId = childResId;
        this.headers = headers;
        this.data = data;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: a group with 3 children and a footer reports 4, and the footer then sits at
        // child position 3.
        int childrenSize = data.get(headers.get(groupPosition)).size();
        if (hasChildFooter(groupPosition)) {
            childrenSize++;
        }
        return childrenSize;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads the child list directly, so it covers only real children and not the footer
        // position.
        return data.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and child ids repeat across groups; hasStableIds returns false,
        // so the list does not rely on them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try {
            // A holder is created even for a reused view, where the tag replaces it; a failing
            // newInstance lands in the catch below.
            VGH holder = getGroupClass().newInstance();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(groupResId, parent, false);
                holder.initViews(convertView);
                convertView.setTag(holder);
            } else {
                // A tag of another holder type makes cast throw ClassCastException, which the
                // catch turns into an empty FrameLayout.
                holder = getGroupClass().cast(convertView.getTag());
            }
            setGroupViews(headers.get(groupPosition), holder, isExpanded);
        } catch (Exception e) {
            e.printStackTrace();
            convertView = new FrameLayout(context);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            VCH holder = getChildClass().newInstance();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(childResId, parent, false);
                holder.initViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = getChildClass().cast(convertView.getTag());
            }
            // With a footer the last position has no entry in the child list, so it must go to
            // setFooterView before the list is read.
            if (isLastChild && hasChildFooter(groupPosition)) {
                setFooterView(headers.get(groupPosition), holder);
            } else {
                setChildViews(headers.get(groupPosition), data.get(headers.get(groupPosition)).get(childPosition), holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            convertView = new FrameLayout(context);
        }
        return convertView;
    }

    protected abstract Class<VGH> getGroupClass();

    protected abstract Class<VCH> getChildClass();

    protected abstract void setGroupViews(G headerItem, VGH holder, boolean isExpanded);

    protected abstract void setChildViews(G headerItem, C dataItem, VCH holder);

    /**
     * Linear search using equals on the given item, so headerItem must not be null; returns -1
     * when no header matches.
     */
    protected int getGroupIndex(G headerItem) {
        for (int i = 0; i < headers.size(); i++) {
            if (headerItem.equals(headers.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search over the children of the group at groupPosition; -1 when absent.
     */
    protected int getChildIndex(C dataItem, int groupPosition) {
        for (int i = 0; i < data.get(headers.get(groupPosition)).size(); i++) {
            if (dataItem.equals(data.get(headers.get(groupPosition)).get(i))) {
                return i;
            }
        }
        return -1;
    }

    protected List<C> getChildren(G headerItem) {
        return data.get(headerItem);
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Default is no footer, so counts equal the child list sizes.
     */
    protected boolean hasChildFooter(int groupPosition) {
        return false;
    }

    protected void setFooterView(G headerItem, VCH holder) {
        return;
    }

    public interface BaseViewChildHolder {
        public void initViews(View root);
    }

    public interface BaseViewGroupHolder {
        public void initViews(View root);
    }
}
