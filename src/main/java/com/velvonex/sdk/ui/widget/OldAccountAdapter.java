/*
 * Binds a list of saved accounts to RecyclerView rows and passes both taps of a row to one
 * listener. The list can be swapped through updateData, and a null list becomes an empty one. The
 * listener can be set or replaced at any time, because each click reads the field only when it
 * fires.
 */
package com.velvonex.sdk.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.iapi.RecyclerViewItemUIClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down rows of the saved accounts on the login view: the user name (account_text) picks the
 * account, the cross (delete_img) asks to delete it. Both clicks reach the listener with the view
 * and the row's Account.
 */
public class OldAccountAdapter extends RecyclerView.Adapter<OldAccountAdapter.ViewHolder> {

    /**
     * Never null: the constructor and updateData both turn null into an empty list, so
     * getItemCount returns 0 instead of failing.
     */
    private List<Account> mAccounts;
    private RecyclerViewItemUIClickListener mOnItemUIClickListener;

    public OldAccountAdapter(List<Account> accounts) {
        mAccounts = accounts == null ? new ArrayList<Account>() : accounts;
    }

    public void setOnItemUIClickListener(RecyclerViewItemUIClickListener onItemUIClickListener) {
        mOnItemUIClickListener = onItemUIClickListener;
    }

    /**
     * Keeps the given list (not a copy) and redraws every row.
     */
    public void updateData(List<Account> accounts) {
        mAccounts = accounts == null ? new ArrayList<Account>() : accounts;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.velvonex_old_account_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final, so the click listener made below captures this binding's account. A recycled
        // holder gets a new listener on its next bind, so a tap never reports the row's earlier
        // account.
        final Account account = mAccounts.get(position);
        holder.mAccountText.setText(account.getUserName());
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing; a listener set after binding still hears
                // them.
                if (mOnItemUIClickListener != null) {
                    mOnItemUIClickListener.recyclerViewUIOnClick(v, account);
                }
            }
        };
        // Both views share one listener, so only the view passed on tells a pick from a delete
        // request.
        holder.mAccountText.setOnClickListener(clickListener);
        holder.mDeleteImg.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return mAccounts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mAccountText;
        ImageView mDeleteImg;

        ViewHolder(View itemView) {
            super(itemView);
            mAccountText = (TextView) itemView.findViewById(R.id.account_text);
            mDeleteImg = (ImageView) itemView.findViewById(R.id.delete_img);
        }
    }
}
