/*
 * Feeds a list of strings to a list view as single-line text rows, padding each row by its place
 * in the list and highlighting the row that equals the owning view's current text. The owning
 * CHAutoCompleteListView supplies the context, the background drawable, that text and the click
 * listener. The adapter keeps the caller's list object itself, and clear and setItems change that
 * list in place before asking the view to redraw.
 */
package com.weldeno.ui.widget;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldeno.util.ResourceUtils;

import java.util.List;

class AutoCompleteAdapter extends BaseAdapter {
    final CHAutoCompleteListView listView;
    /**
     * When null, getCount returns 0 and clear and setItems do nothing.
     */
    List<String> items;

    public AutoCompleteAdapter(CHAutoCompleteListView chAutoCompleteListView, List list) {
        super();
        listView = chAutoCompleteListView;
        items = list;
    }

    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void setItems(List<String> list) {
        if (items != null) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row is reused, so every style below is set again on each call.
        View childView = view == null ? new TextView(listView.context) : view;

        final String entry = items.get(position);

        TextView textView = (TextView) childView;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Rows get 10dp on each side. Vertically, the first row gets 8dp top and 5dp bottom (8dp
        // bottom if it is the only row), the last row 5dp top and 10dp bottom, and the others 5dp
        // each, so three rows give 8/5, 5/5 and 5/10.
        if (position == 0) {
            if (items.size() == 1)
                textView.setPadding(ResourceUtils.dpToPx(listView.context, 10), ResourceUtils.dpToPx(listView.context, 8), ResourceUtils.dpToPx(listView.context, 10),
                        ResourceUtils.dpToPx(listView.context, 8));
            else
                textView.setPadding(ResourceUtils.dpToPx(listView.context, 10), ResourceUtils.dpToPx(listView.context, 8), ResourceUtils.dpToPx(listView.context, 10),
                        ResourceUtils.dpToPx(listView.context, 5));
        } else if (position == items.size() - 1) {
            textView.setPadding(ResourceUtils.dpToPx(listView.context, 10), ResourceUtils.dpToPx(listView.context, 5), ResourceUtils.dpToPx(listView.context, 10),
                    ResourceUtils.dpToPx(listView.context, 10));
        } else {
            textView.setPadding(ResourceUtils.dpToPx(listView.context, 10), ResourceUtils.dpToPx(listView.context, 5), ResourceUtils.dpToPx(listView.context, 10),
                    ResourceUtils.dpToPx(listView.context, 5));
        }
        textView.setBackgroundResource(listView.getResourceId("ch_dialog_pop_user_list_bg", "drawable"));
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // Only the row equal to the owning view's current text is white; empty entries and the
        // rest are grey.
        if (TextUtils.isEmpty(entry) || !entry.equals(listView.text)) {
            textView.setTextColor(Color.parseColor("#969799"));
        } else {
            textView.setTextColor(Color.parseColor("#ffffff"));
        }
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view1) {
                // Reads the item at click time, so the callback gets what the list holds at this
                // position then.
                String selectedItem = items.get(position);
                if (listView.itemClickListener != null) {
                    listView.itemClickListener.onItemClick(selectedItem);
                }
            }
        });
        textView.setText(entry);
        return childView;
    }
}
