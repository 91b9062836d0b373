/*
 * Holds one mobile data package as loaded from the database and renders it as a single display
 * line. describe() joins the name and network with an optional data size, a price with its period,
 * and a block price with its block size, formatting numbers through NumberFormatter and AppUtils.
 */
package com.peltelix.database;

import com.peltelix.helper.NumberFormatter;
import com.peltelix.utils.AppUtils;

public class Package3g {
	private int id;
	private String network;
	private String name;
	private String serviceNumber;
	private String regSms;
	private String unregSms;
	private String volumeText;
	private float price;
	private float blockPrice;
	/**
	 * Data allowance in megabytes; describe() multiplies it by 1024 twice to get bytes.
	 */
	private int dataMb;
	private String unregServiceNumber;
	/**
	 * Block size in kilobytes, shown after the block price, for example /50kB.
	 */
	private int blockKb;
	private int periodDays;
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setServiceNumber(String serviceNumber) {
		this.serviceNumber = serviceNumber;
	}

	public void setRegSms(String regSms) {
		this.regSms = regSms;
	}

	public void setUnregSms(String unregSms) {
		this.unregSms = unregSms;
	}

	public String getVolumeText() {
		return volumeText;
	}

	public void setVolumeText(String volumeText) {
		this.volumeText = volumeText;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getBlockPrice() {
		return blockPrice;
	}

	public void setBlockPrice(float blockPrice) {
		this.blockPrice = blockPrice;
	}

	public int getDataMb() {
		return dataMb;
	}

	public void setDataMb(int dataMb) {
		this.dataMb = dataMb;
	}

	public void setUnregServiceNumber(String unregServiceNumber) {
		this.unregServiceNumber = unregServiceNumber;
	}

	public int getBlockKb() {
		return blockKb;
	}

	public void setBlockKb(int blockKb) {
		this.blockKb = blockKb;
	}

	public int getPeriodDays() {
		return periodDays;
	}

	public void setPeriodDays(int periodDays) {
		this.periodDays = periodDays;
	}

	/**
	 * Each optional part is added only when its field is above zero, so a zero price, data amount,
	 * day count or block price leaves that part out.
	 */
	public String describe() {
		// The name and network part is always written; a null field appears as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("Gói ");
		sb.append(name);
		sb.append(" (");
		sb.append(network);
		sb.append(")");
		if(dataMb > 0) {
			sb.append(", Dung lượng: ");
			// The long literals keep the product in long: 4096 MB is 4,294,967,296 bytes, which
			// would overflow int.
			sb.append(AppUtils.formatFileSizeWhole(dataMb*1024L*1024L, false));
		}
		if(price > 0) {
			sb.append(", Giá: ");
			sb.append(NumberFormatter.getInstance().formatDecimal(price));
			sb.append("đ");
		}
		// The period is appended even when no price was written, so it then follows the name or
		// data part directly, as in "(VINA)/30ngày".
		if(periodDays > 0) {
			sb.append("/");
			sb.append(periodDays);
			sb.append("ngày");
		}
		if(blockPrice > 0) {
			// When a regular price exists, blockPrice is labelled as the overage rate. Otherwise
			// it is shown as the price itself.
			if(price > 0)
				sb.append(", Vượt mức: ");
			else
				sb.append(", Giá: ");
			
			sb.append(NumberFormatter.getInstance().formatDecimal(blockPrice));
			sb.append("đ");
				
			sb.append("/");
			sb.append(blockKb);
			sb.append("kB");
		}
		return sb.toString();
	}
}
