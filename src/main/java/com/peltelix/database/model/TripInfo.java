/*
 * Parses one trip's details: the fare and seat counts, the stops where a passenger can board and
 * leave, and the coach seat layouts. Boarding stops are the pickup points followed by the transfer
 * points. Alighting stops are the drop-off points followed by the arrival transfer points, so
 * order within each list follows JSON order source by source. Every stop receives the same
 * departTime, so all absolute times share one base. A missing array adds nothing, and an entry
 * that fails to parse is printed and skipped.
 */
package com.peltelix.database.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripInfo implements Serializable {

    private long fare;
    private int totalSeats;
    private int totalAvailableSeats;
    private int numCoaches;
    private ArrayList<StopPoint> boardingPoints = new ArrayList<>();
    private ArrayList<StopPoint> alightingPoints = new ArrayList<>();
    private ArrayList<Coach> coaches = new ArrayList<>();

    /**
     * Keeps the empty lists from the field initializers, so the getters do not return null for an
     * object built this way.
     */
    public TripInfo() {

    }

    public TripInfo(JSONObject jsonObject, long departTime) {

        fare = jsonObject.optLong("fare");
        totalSeats = jsonObject.optInt("total_seats");
        totalAvailableSeats = jsonObject.optInt("total_available_seats");
        numCoaches = jsonObject.optInt("num_coaches");

        // Re-created here so that the list starts empty before the two boarding sources are
        // appended.
        boardingPoints = new ArrayList<>();

        JSONArray pickupPoints1 = jsonObject.optJSONArray("pickup_points");
        if (pickupPoints1 != null) {
            for (int i = 0, len = pickupPoints1.length(); i < len; i++) {
                try {
                    StopPoint stopPoint = new StopPoint(pickupPoints1.getJSONObject(i), departTime);
                    boardingPoints.add(stopPoint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Appended after the pickup points, so with 2 pickup entries and 1 transfer entry the
        // transfer stop sits at index 2.
        JSONArray pickupPoints2 = jsonObject.optJSONArray("transfer_points");
        if (pickupPoints2 != null) {
            for (int i = 0, len = pickupPoints2.length(); i < len; i++) {
                try {
                    StopPoint stopPoint = new StopPoint(pickupPoints2.getJSONObject(i), departTime);
                    boardingPoints.add(stopPoint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        alightingPoints = new ArrayList<>();

        JSONArray dropOffPoints = jsonObject.optJSONArray("drop_off_points_at_arrive");
        if (dropOffPoints != null) {
            for (int i = 0, len = dropOffPoints.length(); i < len; i++) {
                try {
                    StopPoint stopPoint = new StopPoint(dropOffPoints.getJSONObject(i), departTime);
                    alightingPoints.add(stopPoint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // As with boarding, the arrival transfer stops follow the drop-off stops in the same list.
        JSONArray dropTransferPoints = jsonObject.optJSONArray("transfer_points_at_arrive");
        if (dropTransferPoints != null) {
            for (int i = 0, len = dropTransferPoints.length(); i < len; i++) {
                try {
                    StopPoint stopPoint = new StopPoint(dropTransferPoints.getJSONObject(i), departTime);
                    alightingPoints.add(stopPoint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        coaches = new ArrayList<>();

        // Coach does not take departTime; its seats carry their own coach number instead.
        JSONArray coachTemplate = jsonObject.optJSONArray("coach_seat_template");
        if (coachTemplate != null) {
            for (int i = 0, len = coachTemplate.length(); i < len; i++) {
                try {
                    Coach coach = new Coach(coachTemplate.getJSONObject(i));
                    coaches.add(coach);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Read from JSON as given; it is not counted from the seats' availability.
     */
    public int getTotalAvailableSeats() {
        return totalAvailableSeats;
    }

    public ArrayList<StopPoint> getBoardingPoints() {
        return boardingPoints;
    }

    public ArrayList<StopPoint> getAlightingPoints() {
        return alightingPoints;
    }

    public ArrayList<Coach> getCoaches() {
        return coaches;
    }
}
