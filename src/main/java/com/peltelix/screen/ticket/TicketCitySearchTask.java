/*
 * Filters a city list off the main thread by a free-text query and delivers the result to a
 * listener on the main thread. The query loses its diacritics, is lower-cased and split on
 * whitespace; a city is kept only if its search name contains every non-blank word.
 */
package com.peltelix.screen.ticket;

import android.os.AsyncTask;
import android.util.Log;

import com.peltelix.database.model.TicketCity;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

public class TicketCitySearchTask extends
		AsyncTask<Void, Void, ArrayList<TicketCity>> {

	private SearchResultListener callback;
	private ArrayList<TicketCity> cities;
	private String query;

	public TicketCitySearchTask(ArrayList<TicketCity> cities, String query,
			SearchResultListener callback) {
		super();
		this.cities = cities;
		this.query = query;
		this.callback = callback;
	}

	@Override
	protected ArrayList<TicketCity> doInBackground(Void... params) {
		return searchCities(params);
	}

	protected ArrayList<TicketCity> searchCities(Void... params) {
		// A null or empty list is returned as is, so the callback may receive null.
		if (cities == null || cities.isEmpty()) {
			return cities;
		}

		// Search names are compared as they are, so they must already be lower-case and
		// diacritic-free to match.
		query = AppUtils.getInstance().removeDiacritics(query).toLowerCase();
		String[] queryArray = query.split("\\s+");

		return filterCities(cities, queryArray);
	}

	@Override
	protected void onPostExecute(ArrayList<TicketCity> result) {
		deliverResult(result);
	}

	protected void deliverResult(ArrayList<TicketCity> result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onResult(result);
		}
	}

	private ArrayList<TicketCity> filterCities(ArrayList<TicketCity> cities,
			String[] query) {
		// Works on a copy, leaving the caller's list unchanged. Example: "ha noi" keeps names
		// containing both "ha" and "noi", in any order.
		ArrayList<TicketCity> filtered = new ArrayList<TicketCity>(cities);
		ArrayList<TicketCity> filteredTmp;

		for (String item : query) {
			// A leading space makes split yield an empty first word; blank words are skipped, so
			// an all-blank query keeps every city.
			if (item.trim().length() > 0) {
				filteredTmp = new ArrayList<TicketCity>();

				for (TicketCity city : filtered) {
					Log.d("searchCities", city.getSearchName());
					if (city.getSearchName().contains(item)) {
						filteredTmp.add(city);
					}
				}

				filtered = filteredTmp;
			}
		}

		return filtered;
	}

	public interface SearchResultListener {
		void onResult(ArrayList<TicketCity> cities);
	}
}
