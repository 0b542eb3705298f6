/*
 * Binds a mixed list of redeem entries to a RecyclerView, using one layout for header entries and
 * another for option entries. getItemViewType sorts each position by whether its entry is a
 * RedeemOptionHeader. onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it from the same entry, so all three must agree on which class means which type. The adapter
 * keeps the given list itself rather than a copy, so the caller has to notify the adapter when
 * that list changes.
 */
package com.synotor.myfreecash.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synotor.myfreecash.R;
import com.synotor.myfreecash.models.RedeemOption;

import java.util.List;

/**
 * Shows header rows with their title and option rows with their value and required balance; a
 * tap on an option row goes to the listener.
 */
public class RedeemOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_OPTION = 1;

    private final List<RedeemOption> options;
    private final RedeemListener listener;

    public RedeemOptionAdapter(List<RedeemOption> options, RedeemListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers get TYPE_HEADER; every other entry, including a plain RedeemOption, gets
        // TYPE_OPTION.
        return options.get(position) instanceof RedeemOption.RedeemOptionHeader ? TYPE_HEADER : TYPE_OPTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_redeem_header : R.layout.item_redeem_option;
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough; the child
        // views are looked up by id at bind time.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RedeemOption option = options.get(position);
        if (option instanceof RedeemOption.RedeemOptionHeader) {
            ((TextView) holder.itemView.findViewById(R.id.header_title)).setText(((RedeemOption.RedeemOptionHeader) option).getTitle());
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.option_value)).setText(String.valueOf(option.getValue()));
        ((TextView) holder.itemView.findViewById(R.id.option_required_balance)).setText(option.getRequiredBalance() + " coins");
        // The listener is set again on every bind, replacing the one from the row's last use, so a
        // recycled row reports the option it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected(option);
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public interface RedeemListener {
        void onOptionSelected(RedeemOption option);
    }
}
