/*
 * Shared string constants used as tags, type codes, action names and message texts. The fields are
 * public static but not final, so an assignment anywhere changes the value every reader sees.
 */
package com.peltelix.utils;

public class AppConstants {
	/**
	 * Tag values; the strings are passed on as written, so changing one changes what any code
	 * comparing against it will match.
	 */
	public static String TAG_REMIND_TRANSFER = "TT_NHO_CHUYEN_KHOAN";
	public static String TAG_ATM_VIEW_HELP = "TT_ATM_VIEW_HELP";
	public static String TAG_ATM_NOTICE = "TT_ATM_THONG_BAO";
	public static String TAG_TRANSFER = "TT_CHUYEN_KHOAN";
	public static String TAG_SMARTLINK = "TT_SMARTLINK";
	
	/**
	 * Type codes mix lowercase and uppercase forms; comparisons with equals are case-sensitive, so
	 * keep the exact spelling.
	 */
	public static String TYPE_APP = "app";
	public static String TYPE_CARD = "card";
	public static String TYPE_SMS_TOPUP = "SMS_TOPUP";
	public static String TYPE_USSD_TOPUP = "USSD_TOPUP";
	public static String TYPE_CARD_TOPUP = "CARD_TOPUP";
	public static String TYPE_PROMO_PACKAGE = "GOI_KHUYEN_MAI";
	public static String TYPE_FIND_PRICE_TOPUP = "TIM_GIA_TOPUP";
	public static String TYPE_FIND_PRICE_CARD = "TIM_GIA_THE";
	public static String TYPE_FIND_PRICE_POSTPAID_TOPUP = "TIM_GIA_TOPUP_TRA_SAU";
	
	public static String TYPE_INTERNET_TOPUP = "INTERNET_TOPUP";
	public static String TYPE_DEBT_ADVANCE = "UNG_TIEN";
	public static String TYPE_TOPUP_FOR_OTHERS = "NAP_TIEN_CHO_TOI";
	public static String TYPE_SCHEDULE_TOPUP = "DAT_LICH_TOPUP";
	public static String TYPE_SCHEDULE_POSTPAID_TOPUP = "DAT_LICH_TOPUP_TRASAU";
	public static String TYPE_CALL_ME_BACK = "CALL_ME_BACK";
	public static String TYPE_SHARE = "SHARE";
	public static String TYPE_CONTACT = "contact";
	public static String TYPE_ADS = "ads";
	public static String TYPE_BUY_CARD = "DAT_MUA_THE";
	/**
	 * Action names for a click and a call.
	 */
	public static String ACTION_CLICK = "CLICK";
	public static String ACTION_CALL = "CALL";

	/**
	 * Message texts stored in uppercase without diacritics.
	 */
	public static String MSG_LOGIN_FAILED = "DANG NHAP THAT BAI";
	public static String MSG_LOGIN_VIETTEL_PORTAL = "DANG NHAP VIETTEL PORTAL";
	public static String MSG_CHECK_CALL_BALANCE = "KIEM TRA CHENH LENH CUOC";
}
