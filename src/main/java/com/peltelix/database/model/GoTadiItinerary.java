package com.peltelix.database.model;

import org.json.JSONObject;

/**
 * One flight of a flight booking (an item of the order's "Itineraries"). Times are epoch
 * milliseconds.
 */
public class GoTadiItinerary {
    private String airline;
    private String flightNumber;
    private String departure;
    private String arrival;
    private long departureTime;
    private long arrivalTime;

    public GoTadiItinerary(JSONObject json) {
        airline = json.optString("airline");
        flightNumber = json.optString("flightNumber");
        departure = json.optString("departure");
        arrival = json.optString("arrival");
        departureTime = json.optLong("departureTime");
        arrivalTime = json.optLong("arrivalTime");
    }

    public String getAirline() {
        return airline;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    /**
     * Where the flight leaves from.
     */
    public String getDeparture() {
        return departure;
    }

    /**
     * Where the flight lands.
     */
    public String getArrival() {
        return arrival;
    }

    public long getDepartureTime() {
        return departureTime;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }
}
