/*
 * Holds one promotion's optional criteria and uses them to turn a call or SMS into a discounted
 * charge. parsePromotions reads a JSON "promotion" array into a list sorted with enabled
 * promotions first, and toJson writes the same key layout back out. A null criterion field means
 * that rule is not configured: toTagItems and toJson skip it, and a null time or contact criterion
 * puts no limit on charging. Each charge method first checks isActiveAt and acceptsContact, then
 * applies the item's type. For free allowances it asks HistoryDatabase for usage between
 * PeriodCriteria.nextResetTime and the event time on the event's network.
 */
package com.peltelix.charge.promotion;

import android.content.Context;

import com.jiongbull.jlog.JLog;
import com.ns.developer.tagview.a.a_2;
import com.peltelix.database.CallRecord;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.helper.NumberFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotion implements Comparable {
    public static Promotion current;

    String name;
    String description = "";


    /**
     * Every criterion starts as null and is set only when the matching JSON key is present.
     */
    TagCollection contactCriteria = null;
    PromotionItem intraCallCriteria = null;
    PromotionItem extraCallCriteria = null;
    SmsCriteria intraSmsCriteria = null;
    SmsCriteria extraSmsCriteria = null;

    TimeCriteria timeCriteria = null;
    PeriodCriteria periodCriteria = null;


    /**
     * Defaults to true for new objects, but parsePromotions overwrites it with optBoolean, which
     * gives false when "enable" is missing.
     */
    boolean enabled = true;

    public Promotion() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public TagCollection getContactCriteria() {
        return contactCriteria;
    }

    public void setContactCriteria(TagCollection contactCriteria) {
        this.contactCriteria = contactCriteria;
    }

    public PromotionItem getIntraCallCriteria() {
        return intraCallCriteria;
    }

    public void setIntraCallCriteria(PromotionItem intraCallCriteria) {
        this.intraCallCriteria = intraCallCriteria;
    }

    public SmsCriteria getIntraSmsCriteria() {
        return intraSmsCriteria;
    }

    public void setIntraSmsCriteria(SmsCriteria intraSmsCriteria) {
        this.intraSmsCriteria = intraSmsCriteria;
    }

    public TimeCriteria getTimeCriteria() {
        return timeCriteria;
    }

    public void setTimeCriteria(TimeCriteria timeCriteria) {
        this.timeCriteria = timeCriteria;
    }

    public PeriodCriteria getPeriodCriteria() {
        return periodCriteria;
    }

    public void setPeriodCriteria(PeriodCriteria periodCriteria) {
        this.periodCriteria = periodCriteria;
    }

    public PromotionItem getExtraCallCriteria() {
        return extraCallCriteria;
    }

    public void setExtraCallCriteria(PromotionItem extraCallCriteria) {
        this.extraCallCriteria = extraCallCriteria;
    }

    public SmsCriteria getExtraSmsCriteria() {
        return extraSmsCriteria;
    }

    public void setExtraSmsCriteria(SmsCriteria extraSmsCriteria) {
        this.extraSmsCriteria = extraSmsCriteria;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Makes one a_2 per configured criterion with a fixed index: 0 intra call, 1 extra call, 2
     * intra SMS, 3 extra SMS, 4 contacts, 5 time, 6 period. A promotion with only a period yields
     * one item with index 6.
     */
    public ArrayList<a_2> toTagItems() {
        ArrayList<a_2> tags = new ArrayList<>();

        if (intraCallCriteria != null) {
            tags.add(new a_2(0, intraCallCriteria.describe()));
        }
        if (extraCallCriteria != null) {
            tags.add(new a_2(1, extraCallCriteria.describe()));
        }
        if (intraSmsCriteria != null) {
            tags.add(new a_2(2, intraSmsCriteria.describe()));
        }
        if (extraSmsCriteria != null) {
            tags.add(new a_2(3, extraSmsCriteria.describe()));
        }
        if (contactCriteria != null) {
            tags.add(new a_2(4, contactCriteria.getSummary()));
        }
        if (timeCriteria != null) {
            tags.add(new a_2(5, timeCriteria.describe()));
        }
        if (periodCriteria != null) {
            tags.add(new a_2(6, periodCriteria.describe()));
        }


        return tags;
    }

    /**
     * Logs the raw text, then catches every exception, including malformed JSON, and returns an
     * empty list instead of throwing.
     */
    public static ArrayList<Promotion> fromJson(String response) {

        JLog.i("xxx", "JSON: " + response);
        try {
            JSONObject json = new JSONObject(response);
            return parsePromotions(json);

        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * A JSONException, from a missing "promotion" key or a bad element, ends the loop. The
     * promotions parsed before the error are still sorted and returned.
     */
    public static ArrayList<Promotion> parsePromotions(JSONObject json) {
        ArrayList<Promotion> promotions = new ArrayList<>();
        try {
            JSONArray array = json.getJSONArray("promotion");

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                Promotion promotion = new Promotion();

                promotion.setEnabled(object.optBoolean("enable"));
                promotion.setName(object.optString("name"));

                // Without the key, description stays "", so toJson never writes null for it.
                if (object.has("description")) {
                    promotion.setDescription(object.optString("description"));
                }

                if (object.has("contact_criteria")) {
                    JSONArray criteria = object.getJSONArray("contact_criteria");
                    // An empty array leaves contactCriteria null, so the promotion then accepts
                    // every number.
                    if (criteria.length() > 0) {
                        TagCollection tagCollection = new TagCollection();
                        for (int j = 0; j < criteria.length(); j++) {
                            tagCollection.addTag(criteria.getString(j));
                        }

                        promotion.setContactCriteria(tagCollection);
                    }
                }

                if (object.has("intra_call_criteria")) {

                    JSONObject criteria = object.getJSONObject("intra_call_criteria");

                    PromotionItem ic = new PromotionItem();

                    // Intra is set to 1 here and to 0 for the extra criteria, which sets the
                    // network side of the item.
                    ic.setIntra(1);
                    ic.setType(criteria.optInt("type"));
                    ic.setBlockSeconds(criteria.optInt("block"));
                    // Only the field that belongs to the type is read. The other amount fields
                    // keep their defaults, and toJson writes back only that same field.
                    if (ic.getType() == PromotionItem.TYPE_FREE_CALL) {
                        ic.setMinutes(criteria.optInt("free_amount"));
                    } else if (ic.getType() == PromotionItem.TYPE_FREE_TIME) {
                        ic.setFromMinute(criteria.optInt("start_free"));
                        ic.setToMinute(criteria.optInt("end_free"));
                    } else if (ic.getType() == PromotionItem.TYPE_DISCOUNT_PERCENT || ic.getType() == PromotionItem.TYPE_DISCOUNT_AMOUNT) {
                        ic.setDiscount(criteria.optInt("discount"));
                    }

                    promotion.setIntraCallCriteria(ic);
                }

                if (object.has("extra_call_criteria")) {

                    JSONObject criteria = object.getJSONObject("extra_call_criteria");

                    PromotionItem ec = new PromotionItem();

                    ec.setIntra(0);
                    ec.setType(criteria.optInt("type"));
                    ec.setBlockSeconds(criteria.optInt("block"));
                    if (ec.getType() == PromotionItem.TYPE_FREE_CALL) {
                        ec.setMinutes(criteria.optInt("free_amount"));
                    } else if (ec.getType() == PromotionItem.TYPE_FREE_TIME) {
                        ec.setFromMinute(criteria.optInt("start_free"));
                        ec.setToMinute(criteria.optInt("end_free"));
                    } else if (ec.getType() == PromotionItem.TYPE_DISCOUNT_PERCENT || ec.getType() == PromotionItem.TYPE_DISCOUNT_AMOUNT) {
                        ec.setDiscount(criteria.optInt("discount"));
                    }

                    promotion.setExtraCallCriteria(ec);
                }

                if (object.has("time_criteria")) {

                    JSONArray criteria = object.getJSONArray("time_criteria");

                    TimeCriteria tc = new TimeCriteria();

                    // An empty array still creates a TimeCriteria with no ranges, and its
                    // isActiveAt then returns false for every time.
                    for (int j = 0; j < criteria.length(); j++) {
                        JSONObject range = criteria.getJSONObject(j);
                        tc.addRange(range.optInt("start"), range.optInt("end"));
                    }

                    promotion.setTimeCriteria(tc);
                }

                if (object.has("intra_sms_criteria")) {

                    SmsCriteria sc = new SmsCriteria();
                    sc.setInternal(1);
                    // The same object is fetched twice, once for amount and once for type. optInt
                    // gives 0 for a missing key, and 0 is SmsCriteria.TYPE_FREE.
                    sc.setAmount(object.getJSONObject("intra_sms_criteria").optInt("amount"));
                    sc.setType(object.getJSONObject("intra_sms_criteria").optInt("type"));

                    promotion.setIntraSmsCriteria(sc);
                }

                if (object.has("extra_sms_criteria")) {

                    SmsCriteria sc = new SmsCriteria();
                    sc.setInternal(0);
                    sc.setAmount(object.getJSONObject("extra_sms_criteria").optInt("amount"));
                    sc.setType(object.getJSONObject("extra_sms_criteria").optInt("type"));

                    promotion.setExtraSmsCriteria(sc);
                }

                if (object.has("period_criteria")) {

                    PeriodCriteria pc = new PeriodCriteria();

                    JSONObject period = object.getJSONObject("period_criteria");

                    pc.setType(period.optInt("type"));
                    // getBoolean throws when "auto_extend" is missing or not a boolean, and the
                    // whole parse then stops in the catch below.
                    pc.setAutoExtend(period.getBoolean("auto_extend"));
                    if (period.has("price")) {
                        pc.setPrice(period.optInt("price"));
                    }
                    // startTime is read only for types 1 and 2, and the day count "n" only for
                    // type 2. These are the same fields toJson writes.
                    if (pc.getType() == 2) {
                        if (period.has("start_time")) {
                            pc.setStartTime(period.optInt("start_time"));
                        }
                        if (period.has("n")) {
                            pc.setDayCount(period.optInt("n"));
                        }
                    } else if (pc.getType() == 1) {
                        if (period.has("start_time")) {
                            pc.setStartTime(period.optInt("start_time"));
                        }
                    }

                    promotion.setPeriodCriteria(pc);
                }


                promotions.add(promotion);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Collections.sort is stable, so enabled promotions come first and keep their JSON order
        // within each group.
        Collections.sort(promotions);

        return promotions;

    }


    /**
     * Keys are written without quotes, which org.json's lenient parser accepts, so fromJson can
     * read this output. Every section ends with a comma, and a deleteCharAt after each group
     * removes the last one.
     */
    public static String toJson(List<Promotion> promotions) {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{promotion:[");

        for (Promotion promotion : promotions) {
            jsonBuilder.append("{ enable : ");
            jsonBuilder.append(promotion.isEnabled());
            jsonBuilder.append(", name : \"");
            jsonBuilder.append(promotion.getName());
            jsonBuilder.append("\", description : \"");
            jsonBuilder.append(promotion.getDescription());
            jsonBuilder.append("\",");

            if (promotion.getIntraCallCriteria() != null) {
                PromotionItem ic = promotion.getIntraCallCriteria();
                jsonBuilder.append("intra_call_criteria : { type:");
                jsonBuilder.append(ic.getType());
                jsonBuilder.append(", block :");
                jsonBuilder.append(ic.getBlockSeconds());
                if (ic.getType() == PromotionItem.TYPE_FREE_CALL) {
                    jsonBuilder.append(", free_amount :");
                    jsonBuilder.append(ic.getMinutes());
                } else if (ic.getType() == PromotionItem.TYPE_FREE_TIME) {
                    jsonBuilder.append(", start_free :");
                    jsonBuilder.append(ic.getFromMinute());
                    jsonBuilder.append(", end_free :");
                    jsonBuilder.append(ic.getToMinute());

                } else if (ic.getType() == PromotionItem.TYPE_DISCOUNT_PERCENT || ic.getType() == PromotionItem.TYPE_DISCOUNT_AMOUNT) {
                    jsonBuilder.append(", discount :");
                    jsonBuilder.append(ic.getDiscount());
                }


                jsonBuilder.append("},");
            }

            if (promotion.getExtraCallCriteria() != null) {
                PromotionItem ec = promotion.getExtraCallCriteria();
                jsonBuilder.append("extra_call_criteria : { type:");
                jsonBuilder.append(ec.getType());
                jsonBuilder.append(", block :");
                jsonBuilder.append(ec.getBlockSeconds());
                if (ec.getType() == PromotionItem.TYPE_FREE_CALL) {
                    jsonBuilder.append(", free_amount :");
                    jsonBuilder.append(ec.getMinutes());
                } else if (ec.getType() == PromotionItem.TYPE_FREE_TIME) {
                    jsonBuilder.append(", start_free :");
                    jsonBuilder.append(ec.getFromMinute());
                    jsonBuilder.append(", end_free :");
                    jsonBuilder.append(ec.getToMinute());

                } else if (ec.getType() == PromotionItem.TYPE_DISCOUNT_PERCENT || ec.getType() == PromotionItem.TYPE_DISCOUNT_AMOUNT) {
                    jsonBuilder.append(", discount :");
                    jsonBuilder.append(ec.getDiscount());
                }


                jsonBuilder.append("},");
            }


            if (promotion.getContactCriteria() != null) {
                TagCollection contacts = promotion.getContactCriteria();
                jsonBuilder.append("contact_criteria : [ ");
                for (String contact : contacts.getTags()) {
                    jsonBuilder.append("\"");
                    jsonBuilder.append(contact);
                    jsonBuilder.append("\",");
                }

                // Removes the trailing comma after the last contact before closing the array.
                jsonBuilder.deleteCharAt(jsonBuilder.length() - 1);
                jsonBuilder.append("],");
            }


            if (promotion.getIntraSmsCriteria() != null) {
                jsonBuilder.append("intra_sms_criteria : { amount : ");
                jsonBuilder.append(promotion.getIntraSmsCriteria().getAmount());
                jsonBuilder.append(", type : ");
                jsonBuilder.append(promotion.getIntraSmsCriteria().getType());
                jsonBuilder.append("},");
            }

            if (promotion.getExtraSmsCriteria() != null) {
                jsonBuilder.append("extra_sms_criteria : { amount : ");
                jsonBuilder.append(promotion.getExtraSmsCriteria().getAmount());
                jsonBuilder.append(", type : ");
                jsonBuilder.append(promotion.getExtraSmsCriteria().getType());
                jsonBuilder.append("},");
            }


            if (promotion.getTimeCriteria() != null) {
                TimeCriteria timeCriteria = promotion.getTimeCriteria();
                jsonBuilder.append("time_criteria : [  ");
                for (TimeRange range : timeCriteria.getRanges()) {
                    jsonBuilder.append("{ start : ");
                    jsonBuilder.append(range.getStart());
                    jsonBuilder.append(" , end : ");
                    jsonBuilder.append(range.getEnd());
                    jsonBuilder.append("},");

                }
                // Removes the trailing comma after the last range object.
                jsonBuilder.deleteCharAt(jsonBuilder.length() - 1);
                jsonBuilder.append("],");

            }

            if (promotion.getPeriodCriteria() != null) {
                PeriodCriteria pc = promotion.getPeriodCriteria();

                jsonBuilder.append("period_criteria : { type : ");
                jsonBuilder.append(pc.getType());
                jsonBuilder.append(", auto_extend : ");
                jsonBuilder.append(pc.isAutoExtend());
                jsonBuilder.append(", price : ");
                jsonBuilder.append(pc.getPrice());

                if (pc.getType() == 2) {
                    jsonBuilder.append(" , start_time : ");
                    jsonBuilder.append(pc.getStartTime());
                    jsonBuilder.append(" , n : ");
                    jsonBuilder.append(pc.getDayCount());

                } else if (pc.getType() == 1) {
                    jsonBuilder.append(" , start_time : ");
                    jsonBuilder.append(pc.getStartTime());
                }

                jsonBuilder.append(" },");
            }

            // The description section always ends with ",", so this removal always targets a
            // section separator before the object is closed.
            jsonBuilder.deleteCharAt(jsonBuilder.length() - 1);
            jsonBuilder.append("},");
        }
        // Removes the comma after the last promotion object before closing the array and the outer
        // object.
        jsonBuilder.deleteCharAt(jsonBuilder.length() - 1);
        jsonBuilder.append("]}");


        JLog.i("xxx", jsonBuilder.toString());
        return jsonBuilder.toString();
    }


    /**
     * A null timeCriteria makes the promotion active at any time.
     */
    public boolean isActiveAt(long time) {
        return (timeCriteria == null || timeCriteria.isActiveAt(time));
    }

    /**
     * A null contactCriteria accepts any number. Otherwise the number must exactly match a stored
     * tag.
     */
    public boolean acceptsContact(String number) {
        return (contactCriteria == null || contactCriteria.containsTag(number));
    }

    /**
     * Ordering puts enabled first: with this enabled and other disabled,
     * Boolean.FALSE.compareTo(TRUE) is negative, so this sorts earlier.
     */
    public int compareByEnabled(Promotion other) {
        return Boolean.valueOf(other.enabled).compareTo(Boolean.valueOf(enabled));
    }

    @Override
    public int compareTo(Object another) {
        return compareByEnabled((Promotion) another);
    }

    /**
     * Returns the total charge for count messages. When the time or contact check fails, the
     * result is the undiscounted originCharge times count.
     */
    public float calculateSmsCharge(final CallRecord call, final SmsCriteria sc, int count, float originCharge, Context context, boolean updateDatabase) {

        if (!isActiveAt(call.getTime()) || !acceptsContact(call.getNumber())) {
            return originCharge * count;
        }

        if (sc.getType() == SmsCriteria.TYPE_DISCOUNT) {
            // Percent discount: originCharge 200, count 2 and amount 25 give 400 * 75 / 100 = 300.
            return originCharge * count * (100 - sc.getAmount()) / 100.0f;

        } else if (sc.getType() == SmsCriteria.TYPE_DISCOUNT_AMOUNT) {
            // Fixed price: amount replaces the per-message charge, so originCharge is ignored.
            // Count 3 at amount 100 gives 300.
            return count * sc.getAmount();
        }


        // Every other type, including TYPE_FREE, counts messages sent on the same network since
        // the period start. This needs periodCriteria to be set.
        long selectFrom = periodCriteria.nextResetTime(call.getTime());

        HistoryDatabase db = new HistoryDatabase(context);
        db.open();

        int callNumbers = db.countSms(selectFrom, call.getTime(), call.getNetwork());

        // Free while fewer than amount messages were counted. With amount 10, 3 counted gives 0
        // and 10 counted gives full price.
        if (sc.getAmount() - callNumbers > 0) {
            return 0;
        }

        return originCharge * count;
    }

    /**
     * Returns the charge for one call, or -1 when the promotion does not apply: wrong time or
     * contact, unknown type, free call without a period, or an allowance already used up. charge
     * is a per-minute price. updateDatabase controls only the notes of the first three types.
     */
    public float calculateCallCharge(CallRecord call, PromotionItem criteria, float charge, Context context, boolean updateDatabase) {
        if (!isActiveAt(call.getTime()) || !acceptsContact(call.getNumber())) {
            return -1;
        }

        // The call is billed for at least one block. With a 60-second block, a 20-second call
        // bills 60 and a 90-second call bills 90.
        int billDuration = criteria.getBlockSeconds();
        int callDuration = call.getDuration();

        if (callDuration > billDuration) {
            billDuration = callDuration;
        }

        if (criteria.getType() == PromotionItem.TYPE_DISCOUNT_PERCENT) {

            if (updateDatabase) {
                call.setNote("Giảm " + criteria.getDiscount() + "% cước cuộc gọi");
            }
            // Seconds / 60 * charge * (100 - discount) / 100, folded into one divide by 6000. 90 s
            // at 1000 per minute with 20% off gives 90 * 1000 * 80 / 6000 = 1200.
            return (billDuration * charge) * (100 - criteria.getDiscount()) / 6000.0f;

        } else if (criteria.getType() == PromotionItem.TYPE_DISCOUNT_AMOUNT) {

            if (updateDatabase) {
                call.setNote("Giảm còn" + NumberFormatter.getInstance().formatInt(criteria.getDiscount()) + "đ/phút gọi");
            }

            // Integer arithmetic: seconds times the per-minute price, divided by 60 with
            // truncation. 100 s at 700 gives 70000 / 60 = 1166.
            return (billDuration * criteria.getDiscount()) / 60;

        } else if (criteria.getType() == PromotionItem.TYPE_FREE_TIME) {
            if (updateDatabase) {
                call.setNote("Miễn phí từ phút thứ " + criteria.getFromMinute() + " đến phút thứ " + criteria.getToMinute());
            }

            // Minutes are counted from 1, so the free window in seconds is (fromMinute-1)*60 to
            // toMinute*60. Minutes 2 to 5 give 60 to 300.
            int from = (criteria.getFromMinute() - 1) * 60;
            int to = criteria.getToMinute() * 60;

            // With the 60–300 window, a 200 s call bills 60 and a 400 s call bills 400 - 240 =
            // 160. A call up to 60 s is unchanged.
            if (billDuration > from && billDuration <= to) {
                billDuration = from;
            } else if (billDuration > to) {
                billDuration -= (to - from);
            }

            charge = charge * billDuration / 60.0F;

        } else if (criteria.getType() == PromotionItem.TYPE_FREE_CALL && periodCriteria != null) {


            long selectFrom = periodCriteria.nextResetTime(call.getTime());

            HistoryDatabase db = new HistoryDatabase(context);
            db.open();

            // Sums call seconds on the call's network from the period start up to this call's
            // time.
            int callDurations = db.sumCallDuration(selectFrom, call.getTime(), call.getNetwork());

            // For example, 10 free minutes with 500 s already used leaves remain = 100.
            int remain = criteria.getMinutes() * 60 - callDurations;

            if (remain > 0) {
                // With remain 100, an 80 s call is free and the note shows (100 - 80) / 60 = 0
                // minutes left. A 160 s call pays for the 60 s beyond the allowance.
                if (billDuration <= remain) {
                    call.setNote("Bạn còn " + ((remain - billDuration) / 60) + " phút gọi miễn phí");
                    charge = 0;
                } else {
                    call.setNote("Bạn đã sử dụng hết thời gian gọi miễn phí");
                    charge = (billDuration - remain) * charge / 60;
                }

            } else {
                call.setNote("Bạn đã sử dụng hết thời gian gọi miễn phí");
                // An exhausted allowance returns -1, the same value as a promotion that does not
                // apply, after setting the note.
                charge = -1.0f;
            }

        } else {
            charge = -1;
        }
        return charge;
    }


}
