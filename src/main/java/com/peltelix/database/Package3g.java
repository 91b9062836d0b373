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

	public String getNetwork() {
		return name;
	}

	public void setNetwork(String name) {
		this.name = name;
	}

	public String getName() {
		return title;
	}

	public void setName(String title) {
		this.title = title;
	}

	public void setServiceNumber(String code) {
		this.code = code;
	}

	public void setRegSms(String description) {
		this.description = description;
	}

	public void setUnregSms(String extra) {
		this.extra = extra;
	}

	public String getVolumeText() {
		return note;
	}

	public void setVolumeText(String note) {
		this.note = note;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getBlockPrice() {
		return limitPrice;
	}

	public void setBlockPrice(float limitPrice) {
		this.limitPrice = limitPrice;
	}

	public int getDataMb() {
		return dataMb;
	}

	public void setDataMb(int dataMb) {
		this.dataMb = dataMb;
	}

	public void setUnregServiceNumber(String tag) {
		this.tag = tag;
	}

	public int getBlockKb() {
		return kb;
	}

	public void setBlockKb(int kb) {
		this.kb = kb;
	}

	public int getPeriodDays() {
		return days;
	}

	public void setPeriodDays(int days) {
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
