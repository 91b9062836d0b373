/*
 * Saves promotion messages as rows of the promotions table.
 */
package com.peltelix.database;

import android.content.ContentValues;
import android.content.Context;

import com.peltelix.promotion.PromotionItem;

public class PromotionDao extends DbHelper {
	public PromotionDao(Context context) {
		super(context);
	}
	
	public void savePromotion(PromotionItem item) {
		// Any exception is printed and swallowed, so callers get no sign that the row was not
		// stored.
		try {
			ContentValues data = new ContentValues();
			data.put("network", item.getNetwork());
			data.put("start_time", item.getStartTime());
			data.put("end_time", item.getEndTime());
			data.put("message", item.getContent());
			db.insert("promotions", null, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
