/*
 * An ExpandableListView that keeps at most one group open and turns long clicks on child rows into
 * a callback carrying the adapter's child object. Each constructor registers the view as its own
 * expand, collapse and long-click listener, so replacing those listeners from outside stops both
 * behaviours. The expanded field links them: the expand and collapse handlers keep it current, and
 * the long-click handler uses it to map a flat position to a child.
 */
package org.ixredor.simplemusicplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class SingleExpandableListView extends ExpandableListView implements ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupCollapseListener, AdapterView.OnItemLongClickListener {

    /**
     * Position of the open group, or -1 when none is open.
     */
    private int expanded;
    private OnChildItemLongClickListener onChildItemLongClickListener;

    public SingleExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        expanded = -1;

        setOnGroupExpandListener(this);
        setOnGroupCollapseListener(this);
        setOnItemLongClickListener(this);
    }
    public SingleExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        expanded = -1;

        setOnGroupExpandListener(this);
        setOnGroupCollapseListener(this);
        setOnItemLongClickListener(this);

    }

    public SingleExpandableListView(Context context) {
        super(context);
        expanded = -1;

        setOnGroupExpandListener(this);
        setOnGroupCollapseListener(this);
        setOnItemLongClickListener(this);

    }

    // Only one group may be expanded at a time
    @Override
    public void onGroupExpand(int groupPosition) {
        if (expanded > -1) {
            // collapseGroup fires onGroupCollapse, which resets expanded to -1 before the next
            // line stores the newly opened group.
            this.collapseGroup(expanded);
        }
        expanded = groupPosition;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        expanded = -1;
    }



    public interface OnChildItemLongClickListener {
        void onChildItemLongClick(Object object);
    }

    public void setOnChildItemLongClickListener(OnChildItemLongClickListener onChildItemLongClickListener) {
        this.onChildItemLongClickListener = onChildItemLongClickListener;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // Stays false for group rows and when no listener is set, so the default long-click
        // handling goes on.
        boolean result = false;

        final ExpandableListAdapter adapter = this.getExpandableListAdapter();
        int childCount = 0;
        if (expanded > -1) {
            childCount = adapter.getChildrenCount(expanded);
        }
        // Children of the expanded group follow directly after its header row
        if (position > expanded && position < expanded + childCount + 1) {
            if (onChildItemLongClickListener != null) {
                // With group 2 open and 3 children, flat positions 3, 4 and 5 are its children,
                // and position 4 maps to child 4-2-1=1. Treating the group index as its header's
                // flat position works because every group above it is collapsed.
                onChildItemLongClickListener.onChildItemLongClick(adapter.getChild(expanded, position - expanded - 1));
                result = true;
            }
        }
        return result;
    }
}
