/*
 * Shows the stored message history in a list and, when the screen opens, marks the leading run of
 * unread messages as read, resets the launcher badge count to zero and cancels the app's posted
 * notifications. onCreateView inflates the layout and wires the adapter, then calls loadMessages,
 * which reads records through BadgeCounter, updates their read state, hands the list to the
 * adapter and broadcasts a change. Tapping a row marks that message read and opens a screen in
 * SingleFragmentActivity chosen by the message type.
 */
package com.peltelix.card;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.BadgeCounter;
import com.peltelix.database.MessageRecord;
import com.peltelix.helper.DeepLinkRouter;
import com.peltelix.promotion.PromotionFragment;
import com.peltelix.screen.bill.BillServiceFragment;
import com.peltelix.screen.bill.BillSubServiceFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MessageHistoryFragment extends BaseFragment {

    private ListView listView;
    private MessageAdapter adapter;
    private List<MessageRecord> messages;

    /**
     * Host activity, cast in onAttach; it is the context for the badge, notifications, broadcast
     * and navigation intents, so a host that is not a BaseActivity throws ClassCastException.
     */
    private BaseActivity activity;

    /**
     * Shared by every adapter row; uses the default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        this.activity = (BaseActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.message_history, container, false);

        listView = (ListView) view.findViewById(R.id.listView);

        adapter = new MessageAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The adapter must already be set on the list, because loadMessages fills it.
        loadMessages(view);

        // activity is set in onAttach, which runs before onCreateView.
        ShortcutBadger.applyCount(activity, 0);

        // cancelAll removes every notification this app has posted.
        clearNotifications(activity);


        return view;
    }

    public void clearNotifications(Context context) {
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }

    /**
     * Opens the BadgeCounter, works with it, and closes it only after the adapter and broadcast
     * are done.
     */
    private void loadMessages(View view) {

        BadgeCounter badgeCounter = new BadgeCounter(getActivity());
        badgeCounter.open();

        messages = badgeCounter.getMessages();

        // collect the leading unread messages to mark them as read
        ArrayList<Integer> mIdRegister = new ArrayList<>();
        for (MessageRecord msg : messages) {
            // The scan stops at the first message with a nonzero read state, so for read states
            // 0,0,1,0 only the first two ids are collected and the fourth stays unread.
            if(msg.getReadState()!=0) break;

            mIdRegister.add(msg.getId());
        }

        // An empty result gets one placeholder row stamped with the current time in seconds; it is
        // added after the scan, so its id is never collected, and its type "non" matches no click
        // route.
        if(messages.isEmpty()){
            MessageRecord m = new MessageRecord();
            m.setMessage("Bạn chưa có thông báo nào!");
            m.setTime(System.currentTimeMillis()/1000L);
            m.setType("non");
            messages.add(m);
        }

        // Called even when no ids were collected.
        badgeCounter.markAsRead(mIdRegister);

        adapter.setMessages(messages);
        adapter.notifyDataSetChanged();

        //intent notify changed list
        Intent mIntent = new Intent();
        mIntent.setAction("com.peltelix.message");
        // Sent after markAsRead so receivers that recount see the updated read state.
        activity.sendBroadcast(mIntent);

        badgeCounter.close();
    }

    @Override
    public String getPageName() {

        return getCachedResources().getString(R.string.title_notify);
    }

    private class MessageAdapter extends BaseAdapter {

        private Context context;
        private class ViewHolder{
            public TextView timeView;
            public TextView messageView;
            private TextView titleView;
        }

        /**
         * Starts empty so getCount returns 0 before setMessages; setMessages stores the given
         * reference, so afterwards the adapter shares the fragment's list.
         */
        List<MessageRecord> messages =  new ArrayList<>();

        public MessageAdapter(Context context) {
            this.context = context;
        }

        public void setMessages(List<MessageRecord> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {

            return messages.size();
        }

        @Override
        public Object getItem(int position) {

            return getMessage(position);
        }

        public MessageRecord getMessage(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // A recycled row carries its ViewHolder in its tag, which avoids repeating the
            // findViewById lookups.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.message_history_item, null);
                viewHolder = new ViewHolder();

                viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
                viewHolder.messageView = (TextView) convertView.findViewById(R.id.message);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.message_title);
                convertView.setTag(viewHolder);

            } else
                viewHolder = (ViewHolder) convertView.getTag();

            final MessageRecord message = getMessage(position);

            // Both branches set visibility because a recycled row may still have its title hidden
            // from an earlier message.
            if(TextUtils.isEmpty(message.getTitle()))
                viewHolder.titleView.setVisibility(View.GONE);
            else {
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText(message.getTitle());
            }

            // Stored times are seconds and the formatter takes milliseconds, so 1500000000 becomes
            // 1500000000000.
            viewHolder.timeView.setText(dateFormat.format(message.getTime() * 1000L));
            viewHolder.messageView.setText(message.getMessage());
            // Unread messages show green and all others grey; both branches run so recycled rows
            // never keep an old color.
            if(message.getReadState()==0)
                viewHolder.messageView.setTextColor(getResources().getColor(R.color.material_green_500));
            else
                viewHolder.messageView.setTextColor(getResources().getColor(R.color.material_grey_500));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only an unread message touches the database, and only its own id is marked.
                    if(message.getReadState()==0) {

                        BadgeCounter badgeCounter = new BadgeCounter(getActivity());
                        badgeCounter.open();

                        ArrayList<Integer> mIdMessage = new ArrayList<>();
                        mIdMessage.add(message.getId());
                        badgeCounter.markAsRead(mIdMessage);

                        badgeCounter.close();
                    }

                    Intent intent = null;
                    // The type picks the screen to open; any type not matched below leaves intent
                    // null.
                    if(message.getType().equals("promotion")){
                        intent = new Intent(activity, SingleFragmentActivity.class);
                        intent.putExtra("fragment", PromotionFragment.class.getName());
                    }
                    else if(message.getType().equals("TOPUP_CARD")){
                        intent = new Intent(activity, SingleFragmentActivity.class);
                        intent.putExtra("fragment", CardRequestHistoryFragment.class.getName());
                    }
                    else if(message.getType().equals("PAYBILL")){
                        // With telco and service type both present, the bill sub-service screen
                        // opens prefilled with service type, customer code and telco; otherwise
                        // the general bill service screen opens.
                        if(message.getTelco()!=null && message.getServiceType()!=null){
                            intent = new Intent(activity, SingleFragmentActivity.class);
                            intent.putExtra("fragment", BillSubServiceFragment.class.getName());
                            intent.putExtra("type", message.getServiceType());
                            intent.putExtra("number", message.getCustomerCode());
                            intent.putExtra("telco", message.getTelco());
                        }
                        else {
                            intent = new Intent(activity, SingleFragmentActivity.class);
                            intent.putExtra("fragment", BillServiceFragment.class.getName());
                        }
                    }
                    else if ("REMIND_PAYMENT".equals(message.getType())) {
                        // The service type is passed to DeepLinkRouter, which builds the target
                        // intent.
                        intent = DeepLinkRouter.getInstance().buildIntent(getApp(), message.getServiceType(), false);
                    }

                    // A null intent means the tap only marks the message read.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }
    }
}
