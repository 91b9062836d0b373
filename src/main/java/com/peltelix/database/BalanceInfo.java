package com.peltelix.database;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One balance reading (a row of the balance table), parsed from the carrier's USSD reply. A
 * balance of -1 means the reply could not be read.
 */
public class BalanceInfo {
	private static final Pattern MAIN_ACCOUNT = Pattern.compile(
			"(?i)(?:TKC|TK\\s*chinh|tai\\s*khoan\\s*chinh|TK\\s*goc|tai\\s*khoan\\s*goc)\\s*(?:la|[:=])?\\s*([0-9][0-9.,]*)");
	private static final Pattern AMOUNT = Pattern.compile("(?i)([0-9][0-9.,]*)\\s*(?:d\\b|đ|vnd|dong)");
	private static final Pattern PROMOTION_ACCOUNT = Pattern.compile(
			"(?i)(?:TK\\s*KM\\d*|KM\\d*|khuyen\\s*mai\\d*)\\s*(?:la|[:=])?\\s*([0-9][0-9.,]*)");

	private int id;
	private long time;
	private int mainBalance = -1;
	private int promotionBalance = -1;
	private String mainBalanceText;
	private String promotionBalanceText;
	private int delta;
	private int usage;
	private int milestone;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Time of the reading in epoch milliseconds.
	 */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getMainBalance() {
		return mainBalance;
	}

	public void setMainBalance(int mainBalance) {
		this.mainBalance = mainBalance;
	}

	public int getPromotionBalance() {
		return promotionBalance;
	}

	public void setPromotionBalance(int promotionBalance) {
		this.promotionBalance = promotionBalance;
	}

	public String getMainBalanceText() {
		return mainBalanceText;
	}

	public void setMainBalanceText(String mainBalanceText) {
		this.mainBalanceText = mainBalanceText;
	}

	public String getPromotionBalanceText() {
		return promotionBalanceText;
	}

	public void setPromotionBalanceText(String promotionBalanceText) {
		this.promotionBalanceText = promotionBalanceText;
	}

	/**
	 * Balance drop since the previous reading.
	 */
	public int getDelta() {
		return delta;
	}

	public void setDelta(int delta) {
		this.delta = delta;
	}

	/**
	 * Cost of the calls and SMS recorded since the previous reading.
	 */
	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}

	/**
	 * 1 for the milestone: the first reading saved after the balance table was empty.
	 */
	public int getMilestone() {
		return milestone;
	}

	public void setMilestone(int milestone) {
		this.milestone = milestone;
	}

	/**
	 * The total of both accounts, used as the scale of the spending bars; at least 1, so it can
	 * divide.
	 */
	public int getTotalForScale() {
		return Math.max(1, Math.max(0, mainBalance) + Math.max(0, promotionBalance));
	}

	/**
	 * How much the total balance dropped from this reading to the later one.
	 */
	public long computeDelta(BalanceInfo later) {
		return ((long) mainBalance + promotionBalance) - ((long) later.getMainBalance() + later.getPromotionBalance());
	}

	private static int parseAmount(String digits) {
		try {
			return Integer.parseInt(digits.replace(".", "").replace(",", ""));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Reads the main account from the reply, by its label or else the first amount in dong; -1
	 * when there is none.
	 */
	public void parseMainAccount(String network, String text) {
		mainBalanceText = text;
		mainBalance = -1;
		if (text == null) {
			return;
		}
		Matcher matcher = MAIN_ACCOUNT.matcher(text);
		if (matcher.find()) {
			mainBalance = parseAmount(matcher.group(1));
			return;
		}
		matcher = AMOUNT.matcher(text);
		if (matcher.find()) {
			mainBalance = parseAmount(matcher.group(1));
		}
	}

	/**
	 * Adds up the promotion accounts (KM, KM1, KM2, ...) in the reply; 0 when it lists none, -1
	 * when there is no reply.
	 */
	public void parsePromotionAccount(String network, String text) {
		promotionBalanceText = text;
		promotionBalance = -1;
		if (text == null) {
			return;
		}
		int sum = 0;
		Matcher matcher = PROMOTION_ACCOUNT.matcher(text);
		while (matcher.find()) {
			int amount = parseAmount(matcher.group(1));
			if (amount < 0) {
				return;
			}
			sum += amount;
		}
		promotionBalance = sum;
	}

	@Override
	public String toString() {
		return "BalanceInfo{time=" + time + ", main=" + mainBalance + ", promotion=" + promotionBalance
				+ ", delta=" + delta + ", usage=" + usage + ", milestone=" + milestone + "}";
	}
}
