/*
 * Feeds typed text to CHAutoCompleteListView and reads back the rows of its adapter. A bare name,
 * or a name ending in @, gets all five domains in a fixed order, and a partly typed domain keeps
 * only the domains starting with it. A complete or unlisted domain, or a missing name, gives no
 * rows. Clicking a row passes its address to the ItemClickCallback.
 */
package com.weldeno.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CHAutoCompleteListViewTest {

    @Test
    public void suggestsTheTypedNameAtEachDomainThatStillFitsTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null attribute set is enough to build the view in code.
        CHAutoCompleteListView list = new CHAutoCompleteListView(activity, null);
        final List<String> picked = new ArrayList<String>();
        list.setOnItemClickListener(new ItemClickCallback() {
            @Override
            public void onItemClick(String item) {
                picked.add(item);
            }
        });

        list.setData("rider");
        assertEquals("[rider@hotmail.com, rider@gmail.com, rider@yahoo.com, rider@icloud.com, rider@outlook.com]", rows(list));
        list.setData("rider@");
        // A trailing @ with nothing after it gives the same five rows, in the same order, as the
        // bare name.
        assertEquals("[rider@hotmail.com, rider@gmail.com, rider@yahoo.com, rider@icloud.com, rider@outlook.com]", rows(list));
        list.setData("rider@o");
        // Only outlook.com starts with "o", so one row is left.
        assertEquals("[rider@outlook.com]", rows(list));
        list.setData("rider@gm");
        assertEquals("[rider@gmail.com]", rows(list));

        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("[rider@gmail.com]", picked.toString());

        list.setData("rider@gmail.com");
        // An address that is already complete gets no suggestion, not even itself.
        assertEquals("[]", rows(list));
        list.setData("rider@mail.ru");
        assertEquals("[]", rows(list));
        list.setData("@");
        // Without a name before @, nothing is suggested, whatever follows.
        assertEquals("[]", rows(list));
        list.setData("@gmail.com");
        assertEquals("[]", rows(list));
        list.setData("ace");
        assertEquals("[ace@hotmail.com, ace@gmail.com, ace@yahoo.com, ace@icloud.com, ace@outlook.com]", rows(list));
    }

    /**
     * Collects getItem for every index the adapter counts into a list, whose toString gives the
     * bracketed text the assertions compare.
     */
    private String rows(CHAutoCompleteListView list) {
        ListAdapter adapter = list.getAdapter();
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows.toString();
    }
}
