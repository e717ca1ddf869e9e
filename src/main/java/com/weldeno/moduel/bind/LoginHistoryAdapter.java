/*
 * Feeds LoginHistoryItem entries to a ListView, inflating the row layout only for new views and
 * reusing the holder tagged on recycled ones. Each row shows email, game name and last login time
 * after coloured labels. The row's button reports that row's email to the listener.
 */
package com.weldeno.moduel.bind;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.weldeno.util.ResourceUtils;

import java.util.List;

public class LoginHistoryAdapter extends BaseAdapter {
    private Activity context;
    private List<LoginHistoryItem> items;
    OnEmailSelectedListener listener;
    private LayoutInflater inflater;
    
    @Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public LoginHistoryAdapter(Activity context, List<LoginHistoryItem> items, OnEmailSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView and getItemAt are not asked for any position.
		return items == null ? 0 : items.size();
	}
	
	public LoginHistoryItem getItemAt(int position) {
		return items == null ?  null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	private int resolveResourceId(String varName) {
		return ResourceUtils.getViewId(context, varName);
	}	

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HistoryViewHolder holder;
		// New rows are inflated and their views looked up once, with the holder stored as the tag;
		// recycled rows read it back.
		if (view == null) {
			holder = new HistoryViewHolder(this);
		    view = inflater.inflate(ResourceUtils.getLayoutId(context,  "ch_item_login_history_info"), null);
		    holder.selectButton = view.findViewById(resolveResourceId( "ch_account_btn"));
		    holder.emailView = view.findViewById(resolveResourceId("ch_account_email"));
		    holder.gameView = view.findViewById(resolveResourceId("ch_account_game"));
		    holder.timeView = view.findViewById(resolveResourceId("ch_account_time"));
		    view.setTag(holder);
		} else {
			holder = (HistoryViewHolder)view.getTag();
		}
		
		final LoginHistoryItem item = getItemAt(position);
		// Html.fromHtml renders only the label in the given colour; the field value follows it as
		// plain text.
		holder.emailView.setText(Html.fromHtml("<font color=\"#2c7c97\"> email: </font>" + item.email));
		holder.gameView.setText(Html.fromHtml("<font color=\"#2c7c97\"> Game Name: </font>" + item.gameName));
		holder.timeView.setText(Html.fromHtml("<font color=\"#2c7c97\"> Last time logged in: </font>" + item.lastLoginTime));
		
	    // The listener is set again on every bind so a recycled row reports its current item, not
	    // the one it showed before.
	    holder.selectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onEmailSelected(item.email);
			}
		});
		
		return view;
	}

}
