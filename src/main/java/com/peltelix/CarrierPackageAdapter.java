/*
 * Backs a ListView that lists a carrier's packages under two guide rows, each with a button that
 * dials or opens an SMS so the user can learn which package they have. setPackages builds the
 * rows: a prepaid guide at index 0, then the packages, with a postpaid guide inserted before the
 * first postpaid package. It records both guide positions, which getItemViewType and getView use
 * to pick among three layouts. The caller sets selectedCarrier and selectedId before the list
 * binds. The carrier string picks the guide text and the call target, and the id picks which
 * package row is shown checked.
 */
package com.peltelix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peltelix.database.Carrier;
import com.peltelix.database.PackageInfo2;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CarrierPackageAdapter extends BaseAdapter{


    private Context context;

    /**
     * Mixed list: String entries are heading rows and PackageInfo2 entries are package rows; the
     * two guide rows are Strings too but are told apart by prepaidIndex and postpaidIndex.
     */
    List<Object> rows = new ArrayList<Object>();

    /**
     * Support-line table read by the postpaid guide row; a network missing here gets the
     * not-supported text instead of a number.
     */
    List<Carrier> carriers;
    /**
     * Package id shown as checked; compared with PackageInfo2.getId in getView.
     */
    int selectedId;
    /**
     * Row positions of the two guide rows, or -1 while absent; set only by setPackages.
     */
    int prepaidIndex = -1;
    int postpaidIndex = -1;
    /**
     * Network name of the current SIM. A null value makes getCount report no rows, while the empty
     * default matches no carrier, so the prepaid guide falls back to dialing *101#.
     */
    String selectedCarrier = "";

    /**
     * Builds the fixed carrier table; rows stay empty until setPackages runs.
     */
    public CarrierPackageAdapter(Context context){
        this.context = context;
        carriers = new ArrayList<Carrier>();
        // The names here must equal the selectedCarrier strings. The postpaid guide row and
        // Carrier.findMatching match on them to get the support number and fee.
        carriers.add(
                new Carrier()
                        .setNetwork("VIETTEL")
                        .setSubscriberType(Carrier.SUBSCRIBER_ANY)
                        .setActionType(Carrier.ACTION_CALL)
                        .setDialCode("198")
                        .setFee("100 đ/phút")
        );
        carriers.add(
                new Carrier()
                        .setNetwork("MOBI")
                        .setSubscriberType(Carrier.SUBSCRIBER_POSTPAID)
                        .setActionType(Carrier.ACTION_CALL)
                        .setDialCode("9090")
                        .setFee("200 đ/phút")
        );
        carriers.add(
                new Carrier()
                        .setNetwork("VINA")
                        .setSubscriberType(Carrier.SUBSCRIBER_ANY)
                        .setActionType(Carrier.ACTION_CALL)
                        .setDialCode("9191")
                        .setFee("200d/phút")
        );
        carriers.add(
                new Carrier()
                        .setNetwork("VIETNAM_MOBILE")
                        .setSubscriberType(Carrier.SUBSCRIBER_ANY)
                        .setActionType(Carrier.ACTION_CALL)
                        .setDialCode("789")
                        .setFee("Trả trước 300d/phút, Trả sau 200d/phút")
        );

    }

    public void setSelectedId(int selectedId){
        this.selectedId = selectedId;
    }

    public void setSelectedCarrier(String carrier){
        selectedCarrier = carrier;
    }

    @Override
    public int getItemViewType(int position){

        // Guide rows are Strings in rows too, so their positions must be tested before the
        // instanceof check, or they would get the heading layout (type 0) instead of
        // check_package.
        if(position == postpaidIndex || position == prepaidIndex)
            return 2;

        Object item = rows.get(position);
        if(item instanceof  String)
            return 0;
        else
            return 1;
    }

    @Override
    public int getCount(){
        if(selectedCarrier == null){
            return 0;
        }
        return rows.size();
    }

    // Inserts the prepaid guide row first and the postpaid guide row before the first postpaid package
    public void setPackages(List<PackageInfo2> packages){


        // Appends rather than replaces, so rows must be empty before the call for prepaidIndex 0
        // to point at this row.
        rows.add("Hướng dẫn trả trước");
        prepaidIndex = 0;
        rows.addAll(packages);
        // count tracks how many leading packages are prepaid, and the postpaid guide goes at count
        // + 1 because index 0 holds the prepaid guide. Example: A(prepaid), B(prepaid),
        // C(postpaid) give [guide, A, B, C]; the loop stops at C with count 2 and inserts at 3,
        // giving [prepaid guide, A, B, postpaid guide, C].
        int count = 0;
        for(PackageInfo2 p : packages){
            if(p.getPrepaidFlag() == 0){
                rows.add(count + 1, "Hướng dẫn trả sau");
                postpaidIndex = count + 1;
                // Only the first postpaid package gets a guide before it; if no package has flag
                // 0, no postpaid row is added and postpaidIndex keeps its previous value.
                break;
            }
            count++;
        }

    }
    @Override
    public Object getItem(int position){
        if(position < rows.size()) {
            return rows.get(position);
        }
        return 1;
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0, 1, 2) so ListView recycles each
        // layout only into rows of the same type.
        return 3;
    }

    private class CheckRowHolder{
        public TextView labelView, guideView;
        public Button callButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Same test as getItemViewType, so a recycled convertView here always carries a
        // CheckRowHolder tag.
        if(position == postpaidIndex || position == prepaidIndex){

            CheckRowHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.check_package, null);
                holder = new CheckRowHolder();
                holder.callButton = (Button) convertView.findViewById(R.id.check);
                holder.guideView = (TextView) convertView.findViewById(R.id.guide);
                holder.labelView = (TextView) convertView.findViewById(R.id.label);

                convertView.setTag(holder);

            } else {
                holder = (CheckRowHolder) convertView.getTag();
            }

            // The listener is replaced on every bind because a recycled view keeps its old
            // listener, which captured another position.
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Prepaid lookup: VIETTEL subscribers get an SMS draft with GC to 195, and
                    // every other network dials *101#.
                    if(position == prepaidIndex){
                        if(selectedCarrier.equals("VIETTEL")){
                            AppUtils.openSmsOrDial(new Carrier()
                                            .setActionType(Carrier.ACTION_SMS)
                                            .setSmsContent("GC")
                                            .setShortCode("195"),
                                    context

                            );

                        }
                        else {
                            AppUtils.openSmsOrDial(new Carrier()
                                            .setActionType(Carrier.ACTION_CALL)
                                            .setDialCode("*101#"),
                                    context

                            );
                        }
                    }
                    else{
                        // Postpaid lookup goes through Carrier.findMatching with the network and a
                        // prepaid flag; if it returns null the tap does nothing.
                        Carrier carrier = null;

                        // AppState serves only as a query object here, carrying the network and
                        // prepaid flag into findMatching.
                        AppState status = new AppState();
                        status.setNetwork(selectedCarrier);
                        if(position == prepaidIndex){
                            status.setPrepaidFlag(1);
                        }
                        else{
                            status.setPrepaidFlag(0);
                        }

                        carrier = Carrier.findMatching(carriers, status, context);

                        if(carrier!=null){
                            AppUtils.openSmsOrDial(carrier, context);
                        }
                    }
                }
            });

            // Texts must agree with the click handler above: the button reads as SMS only for
            // VIETTEL, matching the SMS branch there.
            if(position == prepaidIndex){

                holder.labelView.setText("Để biết gói trả trước bạn đang dùng:");
                if(selectedCarrier.equals("VIETTEL")){
                    holder.guideView.setText("Gọi 198 (miễn phí) hoặc gửi sms GC tới 195 (Miễn phí) bấm ");
                    holder.callButton.setText("Gửi SMS");
                }
                else{
                    holder.guideView.setText("Gọi *101# (Miễn phí) hoặc bấm ");
                    holder.callButton.setText("Gọi");
                }

            }
            else{

                holder.labelView.setText("Để biết gói trả sau bạn đang dùng:");

                Carrier carrier = null;
                // The first carrier whose network equals selectedCarrier supplies the dial code
                // and fee shown; for example, VINA gives Gọi CSKH 9191 (200d/phút).
                for(Carrier c: carriers){
                    if(c.getNetwork().equals(selectedCarrier)){
                        carrier = c;
                        break;
                    }
                }

                if(carrier !=null){

                    holder.guideView.setText("Gọi CSKH " + carrier.getDialCode() + " (" + carrier.getFee() + ")");
                    holder.callButton.setText("Gọi");
                }
                else{
                    holder.guideView.setText("Chưa hỗ trợ mạng " + selectedCarrier);
                }
            }

            return convertView;

        }
        else {
            // Strings not at a guide position are headings; anything else is cast to PackageInfo2.
            Object item = rows.get(position);
            if(item instanceof  String){

                PackageRowHolder holder;

                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.package_item_header, null);



                    holder = new PackageRowHolder();

                    holder.nameView = (TextView) convertView.findViewById(R.id.name);

                    convertView.setTag(holder);

                } else {
                    holder = (PackageRowHolder) convertView.getTag();
                }

                holder.nameView.setText(item.toString());
            }
            else {

                PackageRowHolder holder;

                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.package_item, null);



                    holder = new PackageRowHolder();

                    holder.nameView = (TextView) convertView.findViewById(R.id.name);
                    holder.checkBox = (RadioButton) convertView.findViewById(R.id.checkbox);
                    convertView.setTag(holder);

                } else {
                    holder = (PackageRowHolder) convertView.getTag();
                }


                PackageInfo2 packageInfo = (PackageInfo2) item;
                holder.nameView.setText(packageInfo.getName());

                // Both branches set the colour and the checked state, since a recycled row may
                // still show the previous package's selection.
                if (packageInfo.getId() == selectedId) {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    holder.checkBox.setChecked(true);
                } else {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.material_grey_600));
                    holder.checkBox.setChecked(false);
                }
            }

            return convertView;
        }
    }

    private class PackageRowHolder{
        public TextView nameView;
        public RadioButton checkBox;
    }
}
