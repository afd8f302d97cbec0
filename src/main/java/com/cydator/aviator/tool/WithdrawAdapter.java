/*
 * Shows withdrawal records in a RecyclerView, binding each WithdrawModel to a row with date,
 * status, transaction id, amount, charge, phone number and a method logo. onCreateViewHolder
 * inflates rows and onBindViewHolder fills them. The divider, status colour and logo are set in
 * every branch, so a recycled holder never keeps the previous row's value.
 */
package com.cydator.aviator.tool;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydator.aviator.R;
import com.cydator.aviator.model.WithdrawModel;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WithdrawAdapter extends RecyclerView.Adapter<WithdrawAdapter.ContactHolder> {
    /**
     * Kept by reference as passed in; null shows zero rows.
     */
    List<WithdrawModel> withdrawList;
    private Context mContext;

    public WithdrawAdapter(List<WithdrawModel> withdrawList, Context context) {
        this.withdrawList = withdrawList;
        this.mContext = context;
    }


    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_withdraw_layout, parent, false);

        return new ContactHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        final WithdrawModel model = withdrawList.get(position);

        // Hides the divider under the final row only. For example, with 3 withdrawals only
        // position 2 loses it.
        if(position==withdrawList.size()-1){
            holder.divider.setVisibility(View.GONE);
        }else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Only whole seconds are used, scaled to milliseconds. For example, 1,700,000,000 s
        // becomes 1,700,000,000,000 ms. The L suffix keeps the product in long arithmetic.
        Date date = new Date(model.getDate().getSeconds()*1000L);
        // Uses a 12-hour clock with minute precision, in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy hh:mm aa");
        holder.date.setText(sdf.format(date));

        // "complete" and "failed" pick a color. Any other status gets the layout's gold, so a
        // recycled row drops the previous row's color.
        if(model.getStatus().equals("complete")){
            holder.status.setTextColor(Color.parseColor("#ffffff"));
        } else if(model.getStatus().equals("failed")){
            holder.status.setTextColor(Color.parseColor("#FA3859"));
        } else {
            holder.status.setTextColor(Color.parseColor("#FFC107"));
        }
        // Status text is shown exactly as stored, so its casing must match the checks above to
        // pick a colour.
        holder.status.setText(model.getStatus());
        holder.transactionId.setText(model.getTransactionId());
        // Amount and charge come straight from the model after the taka sign, with no rounding or
        // formatting.
        holder.amount.setText("৳"+model.getAmount());
        holder.charge.setText("Charge: ৳"+model.getCharge());
        holder.phone.setText(model.getNumber());
        // "nagad" and "bkash" load their logo. Other methods get the layout's default image.
        if(model.getMethod().equals("nagad")){
            // Matching is case-sensitive, so "bKash" falls through to the default image.
            // getMethod() must not be null.
            Picasso.get().load(R.drawable.nagad_only_logo).into(holder.image);
        }else if(model.getMethod().equals("bkash")){
            Picasso.get().load(R.drawable.bkash_logo).into(holder.image);
        }else {
            Picasso.get().load(R.drawable.default_avater).into(holder.image);
        }

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (withdrawList == null)
            return 0;
        else
            return withdrawList.size();
    }

    public class ContactHolder extends RecyclerView.ViewHolder {

        private TextView status;
        private TextView date;
        private TextView phone;
        private TextView transactionId;
        private TextView amount;
        private ImageView image;
        private TextView charge;

        /**
         * Only its visibility changes, so a plain View is enough.
         */
        private View divider;

        public ContactHolder(View v) {
            super(v);

            status = v.findViewById(R.id.status);
            date = v.findViewById(R.id.date);
            transactionId = v.findViewById(R.id.trnx_id);
            phone = v.findViewById(R.id.phone_number);
            amount = v.findViewById(R.id.amount);
            charge = v.findViewById(R.id.charge);

            image = v.findViewById(R.id.cash_icon);
            divider = v.findViewById(R.id.divider);
        }
    }
}
