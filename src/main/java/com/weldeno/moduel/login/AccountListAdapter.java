package com.weldeno.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.weldeno.core.UserStore;
import com.weldeno.util.ResourceUtils;

import java.util.List;

/**
 * Saved accounts of LoginDialog's drop-down: a row per account with its name and a delete icon.
 * The list is the dialog's own, so a delete shows there too.
 */
public class AccountListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<AccountInfo> accounts;
    private final AccountSelectListener listener;
    private String currentAccount;

    public AccountListAdapter(Activity activity, List<AccountInfo> accounts, AccountSelectListener listener) {
        this.activity = activity;
        this.accounts = accounts;
        this.listener = listener;
    }

    public void setCurrentAccount(String account) {
        currentAccount = account;
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "ch_item_login_user"), parent, false);
            holder = new ItemHolder(this);
            holder.accountText = view.findViewById(ResourceUtils.getViewId(activity, "ch_item_user_name"));
            holder.deleteIcon = view.findViewById(ResourceUtils.getViewId(activity, "ch_item_user_delete"));
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        final AccountInfo info = accounts.get(position);
        holder.accountText.setText(info.account);
        // The typed account is marked
        holder.accountText.setTextColor(info.account != null && info.account.equals(currentAccount)
                ? Color.parseColor("#2C7C97") : Color.parseColor("#333333"));
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccount(info);
            }
        });
        return view;
    }

    /**
     * Removes the account from the list and the local store, then reports it with whether the
     * list is now empty.
     */
    void deleteAccount(AccountInfo info) {
        accounts.remove(info);
        UserStore.deleteUser(activity, info.account);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onAccountDeleted(info.account, accounts.isEmpty());
        }
    }
}
