/*
 * Feeds a RecyclerView with numbered referral rules. onCreateViewHolder inflates one row layout,
 * ContactHolder caches its title, number, subtitle and dot views, and onBindViewHolder fills them
 * from the ReferRuleModel at that position.
 */
package com.cydator.aviator.refer.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydator.aviator.R;

import java.util.List;

public class ReferRulesAdapter extends RecyclerView.Adapter<ReferRulesAdapter.ContactHolder> {
    /**
     * Kept by reference as passed in. A null list is allowed and shows no rows, per getItemCount.
     */
    List<ReferRuleModel> ruleList;
    private Context mContext;

    public ReferRulesAdapter(List<ReferRuleModel> ruleList, Context context) {
        this.ruleList = ruleList;
        this.mContext = context;
    }


    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_refer_rule_layout, parent, false);

        return new ContactHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        ReferRuleModel model = ruleList.get(position);

        holder.title.setText(model.getTitle());
        holder.subTitle.setText(model.getSubTitle());
        // Positions are zero-based, so position 0 shows "1". Concatenating with an empty string
        // makes text; an int alone would be taken by setText as a resource id.
        holder.position.setText(""+(position+1));

        // The last rule has no connecting dots below it
        if(position==getItemCount()-1){
            holder.dotLayout.setVisibility(View.GONE);
        }else {
            // Restoring VISIBLE is needed because a recycled holder may still carry GONE from when
            // it showed the last row.
            holder.dotLayout.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        if (ruleList == null)
            return 0;
        else
            return ruleList.size();
    }

    public class ContactHolder extends RecyclerView.ViewHolder {

        private TextView title,position;
        private TextView subTitle;
        private LinearLayout dotLayout;

        public ContactHolder(View v) {
            super(v);

            title = v.findViewById(R.id.title);
            position = v.findViewById(R.id.position);
            subTitle = v.findViewById(R.id.sub_title);
            dotLayout = v.findViewById(R.id.dot_layout);
        }
    }
}
