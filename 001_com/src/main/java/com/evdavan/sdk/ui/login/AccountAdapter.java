/*
 * Backs a list of saved accounts, showing each account's nickname and a platform icon, with a
 * delete button on every row. getView binds rows through a cached ViewHolder and wires the delete
 * button to a confirmation dialog. On confirm, the account is removed from storage, then from the
 * shared accounts list, and is finally passed to the registered AccountRemovedListener. The list
 * given to the constructor is used directly and changed on delete, so the caller sees removals
 * too. setListener needs to be called before any delete is confirmed, because the confirm handler
 * invokes the listener directly.
 */
package com.evdavan.sdk.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.LocalDataManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.db.DatabaseManager;

import java.util.List;

public final class AccountAdapter extends BaseAdapter {

    /**
     * Told about each account after it has been deleted; assigned through setListener.
     */
    AccountRemovedListener listener;
    /**
     * Shared with the caller rather than copied, so a confirmed deletion removes the entry from
     * this same list.
     */
    List<Account> accounts;
    Context context;
    private LayoutInflater inflater;

    public AccountAdapter(Context context, List<Account> accounts) {
        this.context = context;
        this.accounts = accounts;
        inflater = LayoutInflater.from(this.context);
    }

    public final void setListener(AccountRemovedListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps in a new list and calls notifyDataSetChanged, so the ListView asks getCount again and
     * rebinds the visible rows.
     */
    public final void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // A null list and an empty list both give a count of 0, so the ListView shows no rows
        // instead of failing on null.
        if (accounts != null && accounts.size() != 0) {
            return accounts.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids shift after a deletion: once row 0 is removed,
        // the former row 1 reports id 0.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // 优化
        final ViewHolder holder;
        // Inflation and the four findViewById lookups run only for a new row; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceHelper.getResourceId(context, "lib_item_myaccount", "layout"), null);
            holder = new ViewHolder();
            holder.itemLayout = (RelativeLayout) convertView.findViewById(ResourceHelper.getResourceId(context, "lib_account_item", "id"));
            holder.nameView = (TextView) convertView.findViewById(ResourceHelper.getResourceId(context, "lib_name", "id"));
            holder.deleteButton = (ImageView) convertView.findViewById(ResourceHelper.getResourceId(context, "lib_delete", "id"));
            holder.platformIcon = (ImageView) convertView.findViewById(ResourceHelper.getResourceId(context, "lib_platform_tip", "id"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = accounts.get(position).getNick();
        holder.nameView.setText(name);

        // Codes -1 and 0 share one icon, and 1, 2 and 3 each get their own; any other code leaves
        // the icon the recycled row last showed, or the layout's default on a new row.
        switch (accounts.get(position).getPlatform()) {
            case -1:
            case 0:
                holder.platformIcon.setImageResource(ResourceHelper.getResourceId(context, "lib_platform_tip_173", "drawable"));
                break;
            case 1:
                holder.platformIcon.setImageResource(ResourceHelper.getResourceId(context, "lib_platform_tip_qq", "drawable"));
                break;
            case 2:
                holder.platformIcon.setImageResource(ResourceHelper.getResourceId(context, "lib_platform_tip_sina", "drawable"));
                break;
            case 3:
                holder.platformIcon.setImageResource(ResourceHelper.getResourceId(context, "lib_platform_tip_pwrd", "drawable"));
                break;
            default:
                break;
        }

        // The click listener is set again on every bind, so a recycled row deletes the account at
        // its current position, not the one it showed earlier.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(ResourceHelper.getString(context, "AccountAdapter_dialog_tips"))
                        .setMessage(ResourceHelper.getString(context, "AccountAdapter_dialog_alert1")
                                + accounts.get(position).getNick()
                                + ResourceHelper.getString(context, "AccountAdapter_dialog_alert2"))
                        .setPositiveButton(ResourceHelper.getString(context, "AccountAdapter_dialog_confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                Account account = accounts.get(position);
                                // Code -1 is the temporary account, which is not deleted from the
                                // database: only the is_temp_account_show flag is saved as false.
                                // Every other account is deleted from the database by its user id.
                                if (account.getPlatform() == -1) {
                                    // 删除临时账号
                                    LocalDataManager.getInstance();
                                    LocalDataManager.saveBoolean(context, "is_temp_account_show", false);
                                } else {
                                    DatabaseManager.getInstance(context).deleteAccount(account.getUserId());
                                }
                                // The list shrinks after storage is updated and before
                                // notifyDataSetChanged, so the redraw already shows the shorter
                                // list; the listener then receives the removed Account.
                                accounts.remove(position);
                                notifyDataSetChanged();
                                listener.onAccountRemoved(account);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(ResourceHelper.getString(context, "AccountAdapter_dialog_cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.create().show();
            }
        });
        return convertView;
    }

    public interface AccountRemovedListener {
        public void onAccountRemoved(Account account);
    }

    /**
     * Keeps one row's child views so that rebinding a recycled row skips the findViewById lookups.
     */
    final static class ViewHolder {
        RelativeLayout itemLayout;
        TextView nameView;
        ImageView deleteButton;
        ImageView platformIcon;
    }
}
