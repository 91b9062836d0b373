/*
 * Lists lixi records as rows showing the user's name, the amount and the open time. Each holder
 * reads resources once from the application controller. On bind it formats the amount with
 * NumberFormatter through format_amount, and the open time with
 * DateFormatter.formatFullDateTimeFromSeconds. setUsers swaps the list and leaves notifying the
 * adapter to the caller.
 */
package com.peltelix.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.holder.ListItemHolder;
import com.peltelix.screen.lixi.LixiRecord;

import java.util.ArrayList;

public class LixiUserAdapter extends
        RecyclerView.Adapter<ListItemHolder> {
    /**
     * The constructor overwrites this empty list with its argument, which may be null.
     */
    private ArrayList<LixiRecord> users = new ArrayList<>();
    private ApplicationController controller;

    public LixiUserAdapter(ApplicationController context,
                           ArrayList<LixiRecord> users) {
        this.controller = context;
        this.users = users;
    }

    public void setUsers(ArrayList<LixiRecord> users) {
        this.users = users;
    }

    public ListItemHolder createHolder(ViewGroup parent, int viewType) {
        return new LixiUserHolder(LayoutInflater.from(controller)
                .inflate(R.layout.holder_lixi_user,
                        parent, false), controller);
    }

    public void bindHolder(ListItemHolder holder, int position) {
        holder.bindData(users.get(position));
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, whether it came from the constructor or from setUsers.
        if (users == null) {
            return 0;
        }
        return users.size();
    }

    private class LixiUserHolder extends ListItemHolder {
        private ApplicationController controller;
        private Resources resources;

        private TextView nameText;
        private TextView amountText;
        private TextView timeText;

        private LixiRecord user;

        private LixiUserHolder(View v,
                               ApplicationController context) {
            super(v);
            controller = context;
            // Resources are fetched once per holder and reused on every bind.
            resources = controller.getResources();
            nameText = v.findViewById(R.id.holder_lixi_user_name);
            amountText = v.findViewById(R.id.holder_lixi_user_amount);
            timeText = v.findViewById(R.id.holder_lixi_user_time);

        }

        @Override
        public void bindData(Object data) {
            user = (LixiRecord) data;
            bindDetails();
        }

        private void bindDetails() {
            nameText.setText(user.getUser());

            // The number is formatted first and then placed into the format_amount string, with no
            // sign or colour change, unlike LixiAdapter.
            amountText.setText(String.format(resources.getString(R.string.format_amount),
                    NumberFormatter.getInstance().formatLong(user.getAmount())));
            // The open time goes through the seconds-based formatter, the same one LixiAdapter
            // uses for its timestamps.
            timeText.setText(DateFormatter.formatFullDateTimeFromSeconds(user.getOpenTime()));
        }
    }
}
