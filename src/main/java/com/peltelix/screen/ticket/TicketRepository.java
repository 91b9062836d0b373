/*
 * Holds the client side of the bus-ticket features: it calls PeltelixApi for cities, trip search,
 * seat maps, cancel policy, coupons, reservations, booked tickets, history and refunds. It turns
 * each JSON reply into model objects and passes them to a ResponseCallback. Every response handler
 * first passes the reply to handleLoginError and reports 401 when that returns false. Otherwise
 * status 1 means success, and any other status forwards the server's message with code -1. Every
 * onFinish override reports -1 with the no-internet text. The single instance keeps the last
 * searched route and the city and district lists from loadCities. It also lays out a coach's seats
 * as a grid and shares a booking through a chooser.
 */
package com.peltelix.screen.ticket;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.jiongbull.jlog.JLog;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.database.model.Booking;
import com.peltelix.database.model.Coach;
import com.peltelix.database.model.Coupon;
import com.peltelix.database.model.Seat;
import com.peltelix.database.model.TicketCity;
import com.peltelix.database.model.TicketTrip;
import com.peltelix.database.model.TripInfo;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.listener.ResponseCallback;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketRepository {
	/**
	 * Tag used by both the JLog and the android Log calls in this class.
	 */
	private static final String LOG_TAG = "d";

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static TicketRepository instance;
	/**
	 * Set by searchTrips before its request goes out, so these stay null until the first search.
	 */
	private TicketCity from, to;

	/**
	 * Each successful loadCities replaces these lists with new objects. A caller that holds an
	 * older list keeps seeing the older contents.
	 */
	private ArrayList<TicketCity> cities = new ArrayList<>();
	private ArrayList<TicketCity> districts = new ArrayList<>();

	private ApplicationController controller;
	/**
	 * Cached from the controller and used for every error message and format string below.
	 */
	private Resources resources;

	private TicketRepository(ApplicationController controller) {
		this.controller = controller;
		this.resources = this.controller.getResources();
	}

	/**
	 * Synchronized so that two first calls racing each other still build only one instance. Only
	 * the controller from the very first call is kept; later arguments are ignored.
	 */
	public static synchronized TicketRepository getInstance(ApplicationController controller) {
		if (instance == null) {
			instance = new TicketRepository(controller);
		}
		return instance;
	}

	public TicketCity getFrom() {
		return from;
	}

	public TicketCity getTo() {
		return to;
	}

	/**
	 * Returns the live field and not a copy, so changes made by the caller show up here too.
	 */
	public ArrayList<TicketCity> getCities() {
		return cities;
	}

	/**
	 * After loadCities this can be the very same list object as cities, when the reply had no
	 * districts.
	 */
	public ArrayList<TicketCity> getDistricts() {
		return districts;
	}

	/**
	 * Returns numRows × numCols seats in row-major order, with rows and columns counted from 1, so
	 * a cell's index is (row-1)*numCols + (col-1). For example, with 2 rows and 3 columns the seat
	 * at row 2, column 1 lands at index 3. Seats outside that range are left out. If getSeats is
	 * null the list is empty whatever the dimensions.
	 */
	public ArrayList<Seat> buildSeatMap(Coach coach) {
		int row, col;

		int numCols = coach.getNumCols();
		int numRows = coach.getNumRows();

		ArrayList<Seat> results = new ArrayList<>();

		if (coach.getSeats() != null) {
			// Group seats by row number
			HashMap<Integer, ArrayList<Seat>> rows = new HashMap<>();
			ArrayList<Seat> seats;

			for (Seat seat : coach.getSeats()) {
				seats = rows.get(seat.getRowNum());
				if (seats == null) {
					seats = new ArrayList<>();
					rows.put(seat.getRowNum(), seats);
				}
				seats.add(seat);
			}

			// Generate seat map
			for (row = 1; row <= numRows; row++) {
				for (col = 1; col <= numCols; col++) {
					// rows.get(row) is null for a row that has no seats; findSeat accepts that and
					// returns null.
					Seat seat = findSeat(rows.get(row), col);
					if (seat == null) {
						// An empty Seat fills a gap so that every later seat keeps its grid index.
						seat = new Seat();
					}
					results.add(seat);
				}
			}
		}

		return results;
	}

	/**
	 * Find a seat at specific column
	 *
	 * @param seats  seats
	 * @param colNum column number
	 * @return a seat
	 */
	private Seat findSeat(ArrayList<Seat> seats, int colNum) {
		if (seats == null || seats.isEmpty()) {
			return null;
		} else {
			// Linear scan, and the first match wins, so if two seats share a row and column the
			// one listed first in the coach is used.
			for (Seat item : seats) {
				if (item.getColNum() == colNum) {
					return item;
				}
			}
			return null;
		}
	}

	/**
	 * Load all transports station
	 */
	public void loadCities(final ResponseCallback<ArrayList<TicketCity>> callback) {
		// No parameters are sent here; the trailing true is passed through to getApiWithParamsFlag
		// as given.
		PeltelixApi.getApiWithParamsFlag("vexere/get-cities", null, new ResponseHandler() {
			@Override
			public void onFinish() {
				callback.onError(-1, resources.getString(R.string.msg_e_02_no_internet));
			}

			@Override
			public boolean onResult(JSONObject response) {
				// Parsing happens only when handleLoginError returns true; a false result is
				// always reported as 401 with the login-failure text.
				if (!PeltelixApi.handleLoginError(controller, response)) {
					callback.onError(401, resources.getString(R.string.msg_e_401_login_fail));
				} else {
					JLog.d(LOG_TAG, "getCities:" + response.toString());

					int status = response.optInt("status");
					String message = response.optString("message");
					JSONObject data = response.optJSONObject("data");

					// Success needs both status 1 and a JSON object under data. Otherwise the
					// message goes out as is, which is an empty string when the key is missing.
					if (status == 1 && data != null) {
						JSONArray arr = data.optJSONArray("cities");

						// The field is replaced before it is filled. Any entry that fails to parse
						// is logged and skipped, so the list can be shorter than the array.
						cities = new ArrayList<>();
						if (arr != null) {
							int length = arr.length();
							for (int index = 0; index < length; index++) {
								try {
									cities.add(new TicketCity(arr.getJSONObject(index)));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						arr = data.optJSONArray("districts");
						districts = new ArrayList<>();
						if (arr != null) {
							int length = arr.length();
							for (int index = 0; index < length; index++) {
								try {
									districts.add(new TicketCity(arr.getJSONObject(index)));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// Falls back to the city list when no district was parsed; both fields
						// then refer to one list object.
						if (districts.isEmpty()) {
							districts = cities;
						}

						Log.d(LOG_TAG, "cities: " + cities.size() + " -- allCities: " + districts.size());
						// Only cities is handed to the callback; districts must be read through
						// getDistricts.
						callback.onSuccess(cities);
					} else {
						callback.onError(-1, message);
					}
				}

				return false;
			}
		}, true);
	}

	/**
	 * Search trips at specific from-to and date
	 *
	 * @param fromCity from
	 * @param toCity   to
	 * @param date     date
	 * @param callback callback
	 */
	public void searchTrips(final TicketCity fromCity, final TicketCity toCity, final String date, final ResponseCallback<ArrayList<TicketTrip>> callback) {
		// Stored before the request, so getFrom and getTo show the latest search even if that
		// request fails.
		this.from = fromCity;
		this.to = toCity;

		HashMap<String, String> parameters = new HashMap<>();
		// The city ids are sent as decimal strings, and date is passed on unchanged.
		parameters.put("from", String.valueOf(fromCity.getId()));
		parameters.put("to", String.valueOf(toCity.getId()));
		parameters.put("date", date);

		PeltelixApi.getApiWithParams("vexere/search-route", parameters, new ResponseHandler() {
			@Override
			public void onFinish() {
				callback.onError(-1, resources.getString(R.string.msg_e_02_no_internet));
			}

			@Override
			public boolean onResult(JSONObject response) {
				JLog.d(LOG_TAG, "getTrips: " + response.toString());

				if (!PeltelixApi.handleLoginError(controller, response)) {
					callback.onError(401, resources.getString(R.string.msg_e_401_login_fail));
				} else {
					int status = response.optInt("status");
					String message = response.optString("message");
					JSONArray data = response.optJSONArray("data");

					// Here data must be a JSON array, unlike the object that loadCities expects.
					if (status == 1 && data != null) {
						int length = data.length();
						ArrayList<TicketTrip> trips = new ArrayList<>();
						for (int index = 0; index < length; index++) {
							try {
								trips.add(new TicketTrip(data.getJSONObject(index)));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						callback.onSuccess(trips);
					} else {
						callback.onError(-1, message);
					}
				}
				return false;
			}
		});
	}

	/**
	 * Load seat map at specific trip
	 *
	 * @param tripCode trip code
	 * @param departTime the trip's departure time
	 * @param callback callback
	 */
	public void loadSeatMap(String tripCode, final long departTime, final ResponseCallback<TripInfo> callback) {
		HashMap<String, String> parameters = new HashMap<>();
		parameters.put("trip_code", tripCode);

		PeltelixApi.getApiWithParams("vexere/get-seat-map", parameters, new ResponseHandler() {
			@Override
			public void onFinish() {
				callback.onError(-1, resources.getString(R.string.msg_e_02_no_internet));
			}

			@Override
			public boolean onResult(JSONObject response) {
				JLog.d(LOG_TAG, "getSeats: " + response.toString());

				if (!PeltelixApi.handleLoginError(controller, response)) {
					callback.onError(401, resources.getString(R.string.msg_e_401_login_fail));
				} else {
					int status = response.optInt("status");
					String message = response.optString("message");
					JSONObject data = response.optJSONObject("data");

					if (status == 1 && data != null) {
						// TripInfo is built from the data object together with the departure time
						// the caller supplied.
						TripInfo info = new TripInfo(data, departTime);
						callback.onSuccess(info);
					} else {
						callback.onError(-1, message);
					}
				}

				return false;
			}
		});
	}

	/**
	 * Load cancel policy at specific trip
	 *
	 * @param tripCode trip code
	 * @param callback callback
	 */
	public void loadCancelPolicy(String tripCode, final ResponseCallback<String> callback) {
		HashMap<String, String> parameters = new HashMap<>();
		parameters.put("trip_code", tripCode);

		PeltelixApi.getApiWithParams("vexere/canceling-policy", parameters, new ResponseHandler() {
			@Override
			public void onFinish() {
				callback.onError(-1, resources.getString(R.string.msg_e_02_no_internet));
			}

			@Override
			public boolean onResult(JSONObject response) {
				JLog.d(LOG_TAG, "cancelPolicy: " + response.toString());

				if (!PeltelixApi.handleLoginError(controller, response)) {
					callback.onError(401, resources.getString(R.string.msg_e_401_login_fail));
				} else {
					int status = response.optInt("status");
					// The fallback text is used only when the message key is absent, so that case
					// reads as a network error.
					String message = response.optString("message", resources.getString(R.string.msg_e_02_no_internet));
					String data = response.optString("data");

					// A missing or empty data string counts as failure even when status is 1.
					if (status == 1 && !TextUtils.isEmpty(data)) {
						callback.onSuccess(data);
					} else {
						callback.onError(-1, message);
					}
				}

				return false;
			}
		});
	}

	/**
	 * Check coupon at specific trip
	 *
	 * @param tripCode   trip code
	 * @param couponCode code
	 * @param seats      seat number
	 * @param callback   callback
	 */
	public void checkCoupon(String tripCode, String couponCode, String seats, final ResponseCallback<Coupon> callback) {
		HashMap<String, String> parameters = new HashMap<>();
		parameters.put("trip_code", tripCode);
		parameters.put("code", couponCode);
		// seats is forwarded exactly as the caller built it.
		parameters.put("seats", seats);

		PeltelixApi.getApiWithParams("vexere/check-coupon", parameters, new ResponseHandler() {
			@Override
			public void onFinish() {
				callback.onError(-1, resources.getString(R.string.msg_e_02_no_internet));
			}

			@Override
			public boolean onResult(JSONObject response) {
				JLog.d(LOG_TAG, "checkCoupon: " + response.toString());

				if (!PeltelixApi.handleLoginError(controller, response)) {
					callback.onError(401, resources.getString(R.string.msg_e_401_login_fail));
				} else {
					int status = response.optInt("status");
					String message = response.optString("message", resources.getString(R.string.msg_e_02_no_internet));
					JSONObject data = response.optJSONObject("data");

					if (status == 1 && data != null) {
						Coupon coupon = new Coupon(data);
						callback.onSuccess(coupon);
					} else {
						callback.onError(-1, message);
					}
				}
				return false;
			}
		});
	}

	/**
	 * Reserve & payment ticket
	 *
	 * @param parameters parameters
	 * @param callback   callback
	 */
	public void reserveTicket(HashMap<String, String> parameters, final ResponseCallback<JSONObject> callback) {
		// The caller builds the whole parameter map, and it is sent unchanged.
		PeltelixApi.getApiWithParams("vexere/reserve", parameters, new ResponseHandler() {
			@Override
			public void onFinish() {
				callback.onError(-1, resources.getString(R.string.msg_e_02_no_internet));
			}

			@Override
			public boolean onResult(JSONObject response) {
				JLog.d(LOG_TAG, "reserveAndPayment: " + response.toString());

				if (!PeltelixApi.handleLoginError(controller, response)) {
					callback.onError(401, resources.getString(R.string.msg_e_401_login_fail));
				} else {
					int status = response.optInt("status");
					String message = response.optString("message", resources.getString(R.string.msg_e_02_no_internet));

					// Only status is checked, so onSuccess can receive null when the reply has no
					// data object.
					if (status == 1) {
						JSONObject data = response.optJSONObject("data");
						callback.onSuccess(data);
					} else {
						callback.onError(-1, message);
					}
				}
				return false;
			}
		});
	}

	/**
	 * Load bought tickets
	 *
	 * @param callback callback
	 */
	public void loadBoughtTickets(final ResponseCallback<ArrayList<Booking>> callback) {
		// Casting null to HashMap chooses the getApiWithParams overload whose second parameter is
		// a HashMap.
		PeltelixApi.getApiWithParams("vexere/list", (HashMap<String, String>) null, new ResponseHandler() {
			@Override
			public void onFinish() {
				callback.onError(-1, resources.getString(R.string.msg_e_02_no_internet));
			}

			@Override
			public boolean onResult(JSONObject response) {
				JLog.d(LOG_TAG, "getTicketsBought: " + response.toString());

				if (!PeltelixApi.handleLoginError(controller, response)) {
					callback.onError(401, resources.getString(R.string.msg_e_401_login_fail));
				} else {
					int status = response.optInt("status");
					String message = response.optString("message");
					JSONObject data = response.optJSONObject("data");

					if (status == 1 && data != null) {
						ArrayList<Booking> tickets = new ArrayList<>();

						// Result order is the summary (when there are new bookings), then each new
						// booking, then each processed booking.
						JSONArray processed = data.optJSONArray("processed");
						JSONArray news = data.optJSONArray("new");

						// The summary is computed from the raw new array, before its entries are
						// parsed one by one.
						Booking summary = summarizeTickets(news);
						if (summary != null) {
							tickets.add(summary);
						}

						// Entries that fail to parse are logged and skipped in both loops, so the
						// list can be shorter than the two arrays together.
						if (news != null) {
							int length = news.length();
							for (int index = 0; index < length; index++) {
								try {
									tickets.add(new Booking(news.getJSONObject(index)));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						if (processed != null) {
							int length = processed.length();
							for (int index = 0; index < length; index++) {
								try {
									tickets.add(new Booking(processed.getJSONObject(index)));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						callback.onSuccess(tickets);
					} else {
						callback.onError(-1, message);
					}
				}
				return false;
			}
		});
	}

	/**
	 * Load ticket history
	 *
	 * @param callback callback
	 */
	public void loadTicketHistory(final ResponseCallback<ArrayList<Booking>> callback) {
		PeltelixApi.getApiWithParams("vexere/history", (HashMap<String, String>) null, new ResponseHandler() {
			@Override
			public void onFinish() {
				callback.onError(-1, resources.getString(R.string.msg_e_02_no_internet));
			}

			@Override
			public boolean onResult(JSONObject response) {
				JLog.d(LOG_TAG, "getTicketsHistory: " + response.toString());

				if (!PeltelixApi.handleLoginError(controller, response)) {
					callback.onError(401, resources.getString(R.string.msg_e_401_login_fail));
				} else {
					int status = response.optInt("status");
					String message = response.optString("message");
					JSONArray data = response.optJSONArray("data");

					// History arrives as one flat array, with no split into new and processed.
					if (status == 1 && data != null) {
						int length = data.length();
						ArrayList<Booking> results = new ArrayList<>();
						for (int index = 0; index < length; index++) {
							try {
								results.add(new Booking(data.getJSONObject(index)));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						callback.onSuccess(results);
					} else {
						callback.onError(-1, message);
					}
				}

				return false;
			}
		});
	}

	/**
	 * Load cancel policy at specific ticket
	 *
	 * @param code     ticket code
	 * @param callback callback
	 */
	public void loadRefundFee(final String code, final ResponseCallback<String> callback) {
		HashMap<String, String> parameters = new HashMap<>();
		parameters.put("code", code);

		PeltelixApi.getApiWithParams("vexere/get-refund", parameters, new ResponseHandler() {
			@Override
			public void onFinish() {
				callback.onError(-1, resources.getString(R.string.msg_e_02_no_internet));
			}

			@Override
			public boolean onResult(JSONObject response) {
				JLog.d(LOG_TAG, "cancelPolicyConfirm: " + response.toString());

				if (!PeltelixApi.handleLoginError(controller, response)) {
					callback.onError(401, resources.getString(R.string.msg_e_401_login_fail));
				} else {
					int status = response.optInt("status");
					String message = response.optString("message", resources.getString(R.string.msg_e_02_no_internet));
					JSONObject data = response.optJSONObject("data");

					if (status == 1 && data != null) {
						// A missing fee or refund field reads as 0.
						long sFee = data.optLong("cancel_fee");
						long sRefund = data.optLong("refund");

						// The format string receives three values in order: the ticket code, the
						// formatted cancel fee and the formatted refund amount.
						String content = String.format(resources.getString(R.string.ticket_confirm_refund),
								code,
								NumberFormatter.getInstance().formatLong(sFee),
								NumberFormatter.getInstance().formatLong(sRefund));

						callback.onSuccess(content);
					} else {
						callback.onError(-1, message);
					}
				}

				return false;
			}
		});
	}

	/**
	 * Make a refund
	 *
	 * @param code     code
	 * @param password password
	 * @param reason   reason
	 * @param callback callback
	 */
	public void refundTicket(String code, String password, String reason, final ResponseCallback<JSONObject> callback) {
		HashMap<String, String> parameters = new HashMap<>();
		// The password is passed through AppUtils.md5 before it goes into the map, so the raw text
		// is never added to the parameters.
		parameters.put("password", AppUtils.md5(password));
		parameters.put("code", code);
		parameters.put("canceled_reason", reason);

		PeltelixApi.getApiWithParams("vexere/refund", parameters, new ResponseHandler() {
			@Override
			public void onFinish() {
				callback.onError(-1, resources.getString(R.string.msg_e_02_no_internet));
			}

			@Override
			public boolean onResult(JSONObject response) {
				JLog.d(LOG_TAG, "cancelTicket: " + response.toString());

				if (!PeltelixApi.handleLoginError(controller, response)) {
					callback.onError(401, resources.getString(R.string.msg_e_401_login_fail));
				} else {
					int status = response.optInt("status");
					String message = response.optString("message", resources.getString(R.string.msg_e_02_no_internet));
					JSONObject data = response.optJSONObject("data");

					// As in reserveTicket, success depends on status alone, and data may be null.
					if (status == 1) {
						callback.onSuccess(data);
					} else {
						callback.onError(-1, message);
					}
				}

				return false;
			}
		});
	}

	/**
	 * Returns null for a null or empty array. Otherwise it returns a Booking with quantity equal
	 * to the array length, confirmed seats set to 1, and price equal to the sum of each entry's
	 * price field, where a missing field counts as 0. For example, prices 100000 and 150000 plus
	 * one entry with no price give quantity 3 and price 250000. An entry that is not an object
	 * adds nothing to the price but still counts toward the quantity.
	 */
	private Booking summarizeTickets(JSONArray tickets) {
		if (tickets == null || tickets.length() <= 0) {
			return null;
		} else {
			int length = tickets.length();
			Booking summary = new Booking();
			summary.setConfirmedSeats(1);
			summary.setQuantity(length);

			long sPrice = 0;
			for (int index = 0; index < length; index++) {
				JSONObject obj;

				try {
					obj = tickets.getJSONObject(index);
					sPrice += obj.optLong("price", 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			summary.setPrice(sPrice);
			return summary;
		}
	}

	/**
	 * Share a ticket
	 *
	 * @param activity activity
	 * @param ticket   ticket
	 */
	public void shareTicket(BaseActivity activity, Booking ticket) {
		// The same title serves as the chooser title and as the email subject.
		String title = resources.getString(R.string.ticket_share_title);

		// Code
		String content = AppUtils.fromHtml(String.format(resources.getString(R.string.ticket_code), ticket.getCode())) + "\n";

		// Company
		if (!TextUtils.isEmpty(ticket.getCompany())) {
			content += AppUtils.fromHtml(String.format(resources.getString(R.string.ticket_company), ticket.getCompany()));
		}

		// Pickup point
		if (ticket.getPickupPoint() != null) {
			// The pickup's absolute time is cast to int and formatted as a duration in minutes.
			// The line then gets a fixed literal prefix followed by format_trip_point filled with
			// that time and the point name.
			String time = DateFormatter.formatDurationMinutes(controller, (int) ticket.getPickupPoint().getAbsoluteTime());
			content += "\n" + "Đón " + String.format(resources.getString(R.string.format_trip_point),
					time,
					ticket.getPickupPoint().getName());
		}

		Log.d(LOG_TAG, "onShareTicket: " + content);

		// Base send intent with the mail type; createChooser wraps it at the next step.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.setType("message/rfc822");

		PackageManager pm = controller.getPackageManager();
		// Used only to ask the package manager which activities handle a text/plain send; it is
		// never started.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		Intent openInChooser = Intent.createChooser(intent, title);
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<>();
		for (int i = 0; i < resInfo.size(); i++) {
			// Extract the label, append it, and repackage it in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			// A package whose name contains this fragment has its name set on the base intent that
			// the chooser wraps. If several match, the last one found wins.
			if (packageName.contains("android.email")) {
				intent.setPackage(packageName);
			} else if (packageName.contains("twitter")
					|| packageName.contains("facebook")
					|| packageName.contains("mms")
					|| packageName.contains("android.gm")
					|| packageName.contains("zalo")
					|| packageName.contains("skype")
					|| packageName.contains("mocha")
					|| packageName.contains("skype")
					|| packageName.contains("viber")
					|| packageName.contains("line")) {
				// Every package whose name contains one of the listed fragments gets its own
				// explicit intent aimed at that exact activity. Matching is by substring, so a
				// fragment can also match an unrelated package name.
				Intent intent2 = new Intent();
				intent2.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent2.setAction(Intent.ACTION_SEND);
				intent2.setType("text/plain");
				intent2.putExtra(Intent.EXTRA_TEXT, content);
				// A package matched by this fragment also gets the subject and the mail type, like
				// the base intent.
				if (packageName.contains("android.gm")) {
					intent2.putExtra(Intent.EXTRA_SUBJECT, title);
					intent2.setType("message/rfc822");
				}
				// Each entry uses the app's own label and icon, so these extra targets look like
				// ordinary rows in the chooser.
				intentList.add(new LabeledIntent(intent2, packageName, ri.loadLabel(pm), ri.icon));
			}
		}
		// The extra targets go in as EXTRA_INITIAL_INTENTS, which lists them alongside the
		// chooser's own matches; the chooser is started from the given activity.
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
		activity.startActivity(openInChooser);
	}

}
