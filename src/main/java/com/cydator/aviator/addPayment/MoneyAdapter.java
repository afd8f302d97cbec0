/*
 * Binds preset amounts to grid rows and turns a tap into a local broadcast with action "money" and
 * the row's amount text under "amount". The adapter keeps no selection. Whatever registered for
 * that action on the same LocalBroadcastManager decides what a tap does, and a page that no longer
 * listens gets nothing.
 */
package com.cydator.aviator.addPayment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydator.aviator.R;

import java.util.ArrayList;

/**
 * The grid of preset amounts. A tap sends the local broadcast "money" with the amount, which
 * SelectAmount copies into its amount field.
 */
public class MoneyAdapter extends RecyclerView.Adapter<MoneyAdapter.ContactHolder> {
    ArrayList<MoneyModel> moneyList;
    private Context mContext;

    public MoneyAdapter(ArrayList<MoneyModel> moneyList, Context context) {
        this.moneyList = moneyList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_money_layout, parent, false);
        return new ContactHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        final MoneyModel model = moneyList.get(position);
        // Both values are shown as the model's text, unchanged; a null field prints as "null".
        holder.money.setText("৳" + model.getMoney());
        holder.bonus.setText("+৳" + model.getBonusAmount() + " bonus");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every bind, replacing the one from the row's
                // previous position, so a recycled row sends its current amount.
                Intent intent = new Intent("money");
                intent.putExtra("amount", model.getMoney());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of throwing.
        return moneyList == null ? 0 : moneyList.size();
    }

    public class ContactHolder extends RecyclerView.ViewHolder {
        private TextView money;
        private TextView bonus;

        public ContactHolder(View v) {
            super(v);
            money = v.findViewById(R.id.money);
            bonus = v.findViewById(R.id.bonus);
        }
    }
}
