/*
 * Supplies an expandable list of four fixed contact groups, built entirely in the constructor from
 * hard-coded data. The group position links everything: groupTitles, normalIcons and selectedIcons
 * are parallel lists, and getChildrenCount and getChild map positions 0 to 3 to the emergency,
 * current taxi, bank and health lists in that same order. Only the Taxi group changes at run time.
 * selectCity or showCity swap currentContacts for a city's list and call notifyDataSetChanged so
 * the list redraws, and until one of them runs the Taxi group has no children. Row views are
 * recycled through holder objects stored in each view's tag.
 */
package com.peltelix.screen.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelix.ApplicationController;
import com.peltelix.AppPreferences;
import com.peltelix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Group titles in display order; index i here must match index i in both icon lists and case i
     * in getChildrenCount and getChild.
     */
    private ArrayList<String> groupTitles = new ArrayList<String>();
    /**
     * Icon resource shown for a collapsed group, indexed by group position.
     */
    private ArrayList<Integer> normalIcons = new ArrayList<Integer>();
    /**
     * Icon resource shown for an expanded group, indexed by group position.
     */
    private ArrayList<Integer> selectedIcons = new ArrayList<Integer>();
    /**
     * Each city name is both a key in contactsByCity and the value stored as the province.
     * selectCity indexes this array, so its order defines the city positions.
     */
    public static final String[] CITIES = {"Hà Nội", "TP. Hồ Chí Minh", "Đà Nẵng"};
    /**
     * Taxi lists keyed by city name; filled once in the constructor and only read afterwards.
     */
    private Map<String, ArrayList<ContactInfo>> contactsByCity = new HashMap<>();

    /**
     * Children of the Taxi group (position 1); starts empty and is replaced as a whole, never
     * edited, by selectCity and showCity.
     */
    private ArrayList<ContactInfo> currentContacts = new ArrayList<ContactInfo>();
    private ArrayList<ContactInfo> emergencyContacts = new ArrayList<ContactInfo>();
    private ArrayList<ContactInfo> healthContacts = new ArrayList<ContactInfo>();
    private ArrayList<ContactInfo> bankContacts = new ArrayList<ContactInfo>();

    public ContactListAdapter(Context context) {
        this.context = context;
        // The order of these four adds fixes the group positions that every other method relies
        // on.
        groupTitles.add("Cứu hộ");
        groupTitles.add("Taxi");
        groupTitles.add( " Ngân hàng");
        groupTitles.add("Tư vấn");

        normalIcons.add(R.mipmap.ic_add_alert_grey);
        normalIcons.add(R.mipmap.ic_local_taxi_grey);
        normalIcons.add(R.mipmap.icon_bank);
        normalIcons.add(R.mipmap.ic_live_help_grey);

        selectedIcons.add(R.mipmap.ic_add_alert_blue);
        selectedIcons.add(R.mipmap.ic_local_taxi_blue);
        selectedIcons.add(R.mipmap.icon_bank_blue);
        selectedIcons.add(R.mipmap.ic_live_help_blue);

        emergencyContacts.add(new ContactInfo("Cứu hỏa", "114"));
        emergencyContacts.add(new ContactInfo("Công An", "113"));
        emergencyContacts.add(new ContactInfo("Cứu thương (y tế)", "115"));

        healthContacts.add(new ContactInfo("eDocter - tư vấn sứ khỏe (2000d/p)", "19006115"));
        healthContacts.add(new ContactInfo("MEDLATEC - tư vấn sức khỏe (miễn phí))", "1800585865"));
        healthContacts.add(new ContactInfo("Tư vấn sức khỏe, sinh sản,.. (5000d/p)", "19008909"));
        healthContacts.add(new ContactInfo("Tư vấn luật (5000d/p)", "19006162"));
        healthContacts.add(new ContactInfo("Tư vấn tổng hợp (5000d/p)", "1080"));
        healthContacts.add(new ContactInfo("Tư vấn tiêu dùng (0/p)", "18006838"));
        healthContacts.add(new ContactInfo("Tư vấn hôn nhân, gia đình (10000/p)", "19006590"));
        healthContacts.add(new ContactInfo("Tư vấn giáo dục (10000/p)", "19006869"));

        bankContacts.add(new ContactInfo("Tổng đài chung", "1900 8099"));
        bankContacts.add(new ContactInfo("ABBank", "1900571581"));
        bankContacts.add(new ContactInfo("Agribank", "0462980980"));
        bankContacts.add(new ContactInfo("BIDV", "19009247"));
        bankContacts.add(new ContactInfo("HDBank", "18006868"));
        bankContacts.add(new ContactInfo("Liên Việt", "1800577758"));
        bankContacts.add(new ContactInfo("MBBank", "1900545426"));
        bankContacts.add(new ContactInfo("MSB", "1800599999"));
        bankContacts.add(new ContactInfo("Nam Á Bank", "19006679"));
        bankContacts.add(new ContactInfo("VIB", "18008180"));
        bankContacts.add(new ContactInfo("Vietcombank", "1900545413"));
        bankContacts.add(new ContactInfo("Vietinbank", "1900558868"));
        bankContacts.add(new ContactInfo("VPBank", "1900545415"));

        ArrayList<ContactInfo> hanoiTaxis = new ArrayList<>();
        hanoiTaxis.add(new ContactInfo("Taxi Mai linh", "02438333333"));
        hanoiTaxis.add(new ContactInfo("Taxi Mỹ Đình", "02438333888"));
        hanoiTaxis.add(new ContactInfo("Taxi Nội Bài", "02438868888"));
        hanoiTaxis.add(new ContactInfo("Taxi Thanh Nga", "02438215215"));
        hanoiTaxis.add(new ContactInfo("Taxi Sao Việt", "02432626262"));
        hanoiTaxis.add(new ContactInfo("Taxi Thăng Long", "02439717171"));
        hanoiTaxis.add(new ContactInfo("Taxi Ba Sao", "02432202020"));
        hanoiTaxis.add(new ContactInfo("Taxi Group", "02438262626"));
        hanoiTaxis.add(new ContactInfo("Taxi Vạn Xuân", "02438222888"));

        // Each city list is stored under its CITIES entry, so selectCity's index lookup finds a
        // list for every position from 0 to 2.
        contactsByCity.put(CITIES[0], hanoiTaxis);


        ArrayList<ContactInfo> hcmTaxis = new ArrayList<>();
        hcmTaxis.add(new ContactInfo("Taxi Mai linh", "02838383838"));
        hcmTaxis.add(new ContactInfo("Taxi Sài Gòn", "02838232323"));
        hcmTaxis.add(new ContactInfo("Taxi Petrolimex", "02835121212"));
        hcmTaxis.add(new ContactInfo("Taxi Gia Định", "02838989898"));
        hcmTaxis.add(new ContactInfo("Taxi Bến Thànht", "02838422422"));
        hcmTaxis.add(new ContactInfo("Taxi Miền Đông", "02835111111"));

        contactsByCity.put(CITIES[1], hcmTaxis);

        ArrayList<ContactInfo> danangTaxis = new ArrayList<>();
        danangTaxis.add(new ContactInfo("Taxi Mai linh", "02363565656"));
        danangTaxis.add(new ContactInfo("Taxi Hương Lúa", "02363828282"));
        danangTaxis.add(new ContactInfo("Taxi Sông Hàn", "02363727272"));
        danangTaxis.add(new ContactInfo("Taxi Tiên Sa", "02363797979"));
        danangTaxis.add(new ContactInfo("Taxi Hàng Không", "02363797979"));

        contactsByCity.put(CITIES[2], danangTaxis);

    }

    /**
     * Stores the chosen city as the province and persists it, then switches the Taxi group. An
     * out-of-range position does nothing: no save and no refresh.
     */
    public void selectCity(int position) {
        // The application context is cast to ApplicationController to reach the shared app state;
        // the cast throws if the app runs under a different Application class.
        ApplicationController mCtx = (ApplicationController) context.getApplicationContext();
        if (position < CITIES.length && position >= 0) {
            mCtx.getAppState().setProvince(CITIES[position]);
            AppPreferences.saveProvince(context, mCtx.getAppState());
            currentContacts = contactsByCity.get(CITIES[position]);
            // Falls back to an empty list so getChildrenCount and getChild never see null for the
            // Taxi group.
            if (currentContacts == null) {
                currentContacts = new ArrayList<>();
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Works like selectCity but takes the city name directly and neither stores nor persists the
     * province; a name with no entry in contactsByCity, or null, leaves the Taxi group empty.
     */
    public void showCity(String city) {
        currentContacts = contactsByCity.get(city);
        if (currentContacts == null) {
            currentContacts = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any position other than 0 to 3 falls through and reports no children.
        switch (groupPosition) {
            case 0:
                return emergencyContacts.size();
            case 1:
                return currentContacts.size();
            case 2:
                return bankContacts.size();
            case 3:
                return healthContacts.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return emergencyContacts.get(childPosition);
        } else if (groupPosition == 1) {
            return currentContacts.get(childPosition);
        } else if (groupPosition == 2) {
            return bankContacts.get(childPosition);
        } else if (groupPosition == 3) {
            return healthContacts.get(childPosition);
        }
        // An unknown group yields an empty placeholder instead of throwing, so getChildView still
        // has something to bind; an out-of-range child inside a known group still throws from
        // ArrayList.get.
        return new ContactInfo("", "");
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs group and child into one id, e.g. group 2, child 5 gives 2 * 100 + 5 = 205; ids
        // stay distinct only while each group has fewer than 100 children.
        return (groupPosition * 100 + childPosition);
    }


    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions rather than from the contacts, so they change when the
        // Taxi list is swapped and are declared unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String title = null;
        GroupViewHolder holder = null;
        // Inflates the row and looks up its three views only for a fresh row; a recycled row
        // reuses the holder kept in its tag.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.contact_group, null);
            holder = new GroupViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        title = groupTitles.get(groupPosition);

        holder.titleView.setText(title);

        // Both branches set icon, arrow, title colour and background, so a recycled view never
        // keeps the look of the other state.
        if (isExpanded) {
            holder.iconView.setImageResource(selectedIcons.get(groupPosition));
            holder.indicatorView.setImageResource(R.mipmap.ic_arrow_up_blue);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.material_grey_200));
        } else {
            holder.iconView.setImageResource(normalIcons.get(groupPosition));
            holder.indicatorView.setImageResource(R.mipmap.ic_arrow_down);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.material_grey_500));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;

        // The contact comes through getChild, so counting and binding share the same group-to-list
        // mapping.
        ContactInfo info = (ContactInfo) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.contact_item, null);
            holder = new ChildViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.numberView = (TextView) convertView.findViewById(R.id.number);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.nameView.setText(info.getName());
        holder.numberView.setText(info.getNumber());

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, including rows of any group.
        return true;
    }

    /**
     * Caches the two text views of a child row so binding skips repeated findViewById calls.
     */
    private class ChildViewHolder {
        public TextView nameView;
        public TextView numberView;
    }

    /**
     * Caches the title, icon and arrow views of a group row.
     */
    private class GroupViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public ImageView indicatorView;
    }

    @Override
    public int getChildTypeCount() {
        // All children share one layout, so there is a single view type and any recycled child
        // view fits any row.
        return 1;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Must stay below getChildTypeCount; 0 is the only type.
        return 0;
    }
}
