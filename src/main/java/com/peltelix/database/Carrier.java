package com.peltelix.database;

import android.content.Context;

import com.peltelix.AppState;

import java.util.ArrayList;
import java.util.List;

/**
 * A carrier service the user starts from the app: an SMS (smsContent sent to shortCode) or a
 * code to dial (dialCode), offered on one network to one kind of subscriber. Built with chained
 * setters; the SMS text and dial code may hold {1}, {2}, ... filled from the parameters.
 */
public class Carrier {
	public static final int ACTION_SMS = 1;
	public static final int ACTION_CALL = 2;

	public static final int SUBSCRIBER_ANY = -1;
	public static final int SUBSCRIBER_POSTPAID = 0;
	public static final int SUBSCRIBER_PREPAID = 1;

	private String network;
	private int subscriberType = SUBSCRIBER_ANY;
	private int actionType = ACTION_CALL;
	private String shortCode;
	private String smsContent;
	private String dialCode;
	private String fee;
	private String guide;
	private ArrayList<String> parameters;

	public String getNetwork() {
		return network;
	}

	public Carrier setNetwork(String network) {
		this.network = network;
		return this;
	}

	public int getSubscriberType() {
		return subscriberType;
	}

	/**
	 * SUBSCRIBER_PREPAID, SUBSCRIBER_POSTPAID or SUBSCRIBER_ANY.
	 */
	public Carrier setSubscriberType(int subscriberType) {
		this.subscriberType = subscriberType;
		return this;
	}

	public int getActionType() {
		return actionType;
	}

	/**
	 * ACTION_SMS or ACTION_CALL.
	 */
	public Carrier setActionType(int actionType) {
		this.actionType = actionType;
		return this;
	}

	public String getShortCode() {
		return shortCode;
	}

	public Carrier setShortCode(String shortCode) {
		this.shortCode = shortCode;
		return this;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public Carrier setSmsContent(String smsContent) {
		this.smsContent = smsContent;
		return this;
	}

	public String getDialCode() {
		return dialCode;
	}

	public Carrier setDialCode(String dialCode) {
		this.dialCode = dialCode;
		return this;
	}

	public String getFee() {
		return fee;
	}

	public Carrier setFee(String fee) {
		this.fee = fee;
		return this;
	}

	/**
	 * The guide set for this service, or one made from the SMS or dial code and the fee.
	 */
	public String getGuide() {
		if (guide != null) {
			return guide;
		}
		String text = actionType == ACTION_SMS
				? "Soạn tin " + smsContent + " gửi " + shortCode
				: "Bấm gọi " + dialCode;
		return fee != null ? text + " (" + fee + ")" : text;
	}

	public Carrier setGuide(String guide) {
		this.guide = guide;
		return this;
	}

	public ArrayList<String> getParameters() {
		return parameters;
	}

	public Carrier setParameters(ArrayList<String> parameters) {
		this.parameters = parameters;
		return this;
	}

	/**
	 * The first service of the list offered on the state's network to its kind of subscriber
	 * (prepaid or postpaid); null when none is. A service without a network fits any network.
	 */
	public static Carrier findMatching(List<Carrier> carriers, AppState state, Context context) {
		if (carriers == null || state == null) {
			return null;
		}
		for (Carrier carrier : carriers) {
			if ((carrier.network == null || carrier.network.equals(state.getNetwork()))
					&& (carrier.subscriberType == SUBSCRIBER_ANY || carrier.subscriberType == state.getPrepaidFlag())) {
				return carrier;
			}
		}
		return null;
	}
}
