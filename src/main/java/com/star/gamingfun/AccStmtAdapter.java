/*
 * Shows an account statement as a list whose first row is a column header and whose other rows
 * each show one entry's date, particulars, debit and credit. The lists come from the caller and
 * are read by index when a row is bound, so they must stay in step with each other. The row count
 * follows the particulars list.
 */
package com.star.gamingfun;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AccStmtAdapter extends RecyclerView.Adapter<AccStmtAdapter.MyViewHolder> {

    private ArrayList<String> arrPart, arrBalnc;
    private ArrayList<String> arrDte;

    private ArrayList<String> arrCredit;
    private ArrayList<String> arrDebit;

    Context activity;
    View v;

    String stMob, usrNm, userId, apiURL, stMarketNm, stRole;

    /**
     * Keeps the given lists themselves, so clearing or filling them in the caller changes what
     * later binds show. The mobile, name, id, URL, role and market strings are only stored here.
     */
    public AccStmtAdapter(Context a, ArrayList<String> dte, ArrayList<String> Particular, ArrayList<String> debit, ArrayList<String> credit, ArrayList<String> balance, String mob, String userName, String id, String url, String role, String marketNm) {
        activity = a;
        arrDte = dte;
        arrPart = Particular;
        arrDebit = debit;
        arrCredit = credit;
        arrBalnc = balance;
        apiURL = url;
        usrNm = userName;
        userId = id;
        stRole = role;
        stMarketNm = marketNm;
        stMob = mob;
    }

    @Override
    public AccStmtAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.accstmtlist, parent, false);
        AccStmtAdapter.MyViewHolder vh = new AccStmtAdapter.MyViewHolder(v); // pass the view to View Holder
        return vh;
    }

    @Override
    public void onBindViewHolder(final AccStmtAdapter.MyViewHolder holder, int position) {
        // Row 0 is the header and data rows are shifted down by one, so row 3 shows list index 2.
        // The header test uses the adapter position, while the lookups below use the bound
        // position.
        final int rowPostition = holder.getAdapterPosition();
        if (rowPostition == 0) {
            holder.llHead.setVisibility(View.VISIBLE);
            holder.llItem.setVisibility(View.GONE);
        } else {
            if (rowPostition != 0) {
                holder.llHead.setVisibility(View.GONE);
                holder.llItem.setVisibility(View.VISIBLE);
                // Each list must hold at least as many entries as arrPart, or the lookup for the
                // last rows throws.
                holder.tvDate.setText(arrDte.get(position - 1).toString());
                holder.tvParticulars.setText(arrPart.get(position - 1).toString());
                holder.tvDebit.setText(arrDebit.get(position - 1).toString());
                holder.tvCredit.setText(arrCredit.get(position - 1).toString());
                holder.tvBalance.setText(arrBalnc.get(position - 1).toString());
                // The balance text is filled and then hidden, so a row shows only date,
                // particulars, debit and credit.
                holder.tvBalance.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty statement still shows it: 0 particulars gives
        // 1 row, and 20 gives 21.
        return arrPart.size() + 1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate, tvParticulars, tvDebit, tvCredit, tvBalance;
        LinearLayout llHead, llItem;

        public MyViewHolder(View itemView) {
            super(itemView);
            llHead = (LinearLayout) itemView.findViewById(R.id.llHead);
            llItem = (LinearLayout) itemView.findViewById(R.id.llItem);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvCredit = (TextView) itemView.findViewById(R.id.tvCredit);
            tvDebit = (TextView) itemView.findViewById(R.id.tvDebit);
            tvParticulars = (TextView) itemView.findViewById(R.id.tvParticulars);
            tvBalance = (TextView) itemView.findViewById(R.id.tvBalance);
        }
    }
}
