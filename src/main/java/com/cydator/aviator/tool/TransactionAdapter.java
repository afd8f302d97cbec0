/*
 * Lists transaction records in a RecyclerView, one inflated row per TransactionModel.
 * onBindViewHolder signs and colours the amount by type, loads a method icon through Picasso from
 * a URL built by Common.getTransActionUrl, and formats the timestamp. It also wires the details
 * area to open BattleTransactionDetails for that row's id. The stored Context is used only to
 * start that activity.
 */
package com.cydator.aviator.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydator.aviator.R;
import com.cydator.aviator.common.Common;
import com.cydator.aviator.model.TransactionModel;
import com.cydator.aviator.profile.Transaction.BattleTransactionDetails;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ContactHolder> {
    /**
     * Kept by reference as passed in; null shows zero rows.
     */
    List<TransactionModel> transactionList;
    private Context mContext;

    public TransactionAdapter(List<TransactionModel> transactionList, Context context) {
        this.transactionList = transactionList;
        this.mContext = context;
    }


    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_transaction_layout, parent, false);

        return new ContactHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        final TransactionModel model = transactionList.get(position);
        // Only the exact, case-sensitive type "in" gets the incoming colour and a plus sign. Every
        // other type is shown as outgoing with a minus. getType() must not return null here.
        if(model.getType().equals("in")){
            holder.amount.setTextColor(Color.parseColor("#009633"));
            holder.amount.setText("+ ৳"+model.getAmount());
        }else {
            holder.amount.setTextColor(Color.parseColor("#ffffff"));
            holder.amount.setText("- ৳"+model.getAmount());
        }
        // Picasso loads asynchronously. A new request into the same ImageView replaces the pending
        // one from the row's earlier binding.
        Picasso.get().load(Common.getTransActionUrl(model.getMethod())).into(holder.image);

        // getDate() goes straight into Date(long), so it is read as milliseconds since the epoch.
        Date date = new Date(model.getDate());
        // A new formatter is built per bind with the default locale and time zone. "hh" with "aa"
        // gives a 12-hour clock with an AM/PM marker, and "yy" keeps two year digits.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss aa dd/MM/yy");

        holder.date.setText(sdf.format(date));
        holder.message.setText(model.getMessage());
        holder.charge.setText("Charge: "+model.getCharge());
        holder.trnxId.setText("Trans ID: "+model.getTransactionId());

        // model is final so the listener captures this row's model, whose id travels under the
        // "transactionID" extra.
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's listener is set anew on every bind, so a recycled holder opens the
                // details for its current row only.
                Intent intent = new Intent(mContext, BattleTransactionDetails.class);
                intent.putExtra("transactionID",model.getId());
                mContext.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        if (transactionList == null)
            return 0;
        else
            return transactionList.size();
    }

    public class ContactHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per inflated row and reused on every bind.
         */
        private ImageView image;
        private TextView message;
        private TextView date;
        private TextView amount;
        private TextView trnxId;
        private LinearLayout details;
        private TextView charge;

        public ContactHolder(View v) {
            super(v);

            image = v.findViewById(R.id.cash_icon);
            message = v.findViewById(R.id.message);
            date = v.findViewById(R.id.date);
            amount = v.findViewById(R.id.amount);

            trnxId = v.findViewById(R.id.trnx_id);
            details = v.findViewById(R.id.details);
            charge = v.findViewById(R.id.charge);
        }
    }
}
