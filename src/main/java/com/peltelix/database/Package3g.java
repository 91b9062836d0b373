package com.peltelix.database;

import com.peltelix.helper.NumberFormatter;
import com.peltelix.utils.AppUtils;

/**
 * Row of the package3g table, plus a Vietnamese one-line summary built by describe().
 */
public class Package3g {
	private int id;
	private String name;
	private String title;
	private String code;
	private String description;
	private String extra;
	private String note;
	private float price;
	private float limitPrice;
	private int dataMb;
	private String tag;
	private int kb;
	private int days;
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getLimitPrice() {
		return limitPrice;
	}

	public void setLimitPrice(float limitPrice) {
		this.limitPrice = limitPrice;
	}

	public int getDataMb() {
		return dataMb;
	}

	public void setDataMb(int dataMb) {
		this.dataMb = dataMb;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getKb() {
		return kb;
	}

	public void setKb(int kb) {
		this.kb = kb;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	/**
	 * Each optional part is added only when its field is above zero, so a zero price, data amount,
	 * day count or limit price leaves that part out.
	 */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append("Gói ");
		sb.append(title);
		sb.append(" (");
		sb.append(name);
		sb.append(")");
		if(dataMb > 0) {
			sb.append(", Dung lượng: ");
			// The multiplication is done in long so large plans do not overflow int: 2048 MB gives
			// 2147483648 bytes, one past the int maximum.
			sb.append(AppUtils.formatFileSizeWhole(dataMb*1024L*1024L, false));
		}
		if(price > 0) {
			sb.append(", Giá: ");
			sb.append(NumberFormatter.getInstance().formatDecimal(price));
			sb.append("đ");
		}
		// The day count is appended straight after whatever came before it. With no price it
		// follows the data part or the name.
		if(days > 0) {
			sb.append("/");
			sb.append(days);
			sb.append("ngày");
		}
		if(limitPrice > 0) {
			// When a regular price exists, limitPrice is labelled as the overage rate. Otherwise
			// it is shown as the price itself.
			if(price > 0)
				sb.append(", Vượt mức: ");
			else
				sb.append(", Giá: ");
			
			sb.append(NumberFormatter.getInstance().formatDecimal(limitPrice));
			sb.append("đ");
				
			sb.append("/");
			sb.append(kb);
			sb.append("kB");
		}
		return sb.toString();
	}
}
