/*
 * Parses one coach layout: its number, name, grid size and seat list. Each seat is built with this
 * coach's number, so seats from different coaches get distinct keys.
 */
package com.peltelix.database.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Coach implements Serializable {

    private int coachNum;
    private String coachName;
    private int numRows;
    private int numCols;
    private ArrayList<Seat> seats = new ArrayList<>();

    public Coach() {

    }

    public Coach(JSONObject jsonObject) {
        coachNum = jsonObject.optInt("coach_num");
        coachName = jsonObject.optString("coach_name");
        numRows = jsonObject.optInt("num_rows");
        numCols = jsonObject.optInt("num_cols");
        // The list is replaced, not appended to, so it holds only seats from this JSON; a missing
        // seats array leaves it empty.
        seats = new ArrayList<>();

        JSONArray seatsArray = jsonObject.optJSONArray("seats");
        if (seatsArray != null) {
            for (int i = 0, len = seatsArray.length(); i < len; i++) {
                try {
                    Seat seat = new Seat(seatsArray.getJSONObject(i), coachNum);
                    seats.add(seat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getCoachName() {
        return coachName;
    }

    public int getNumRows() {
        return numRows;
    }

    public int getNumCols() {
        return numCols;
    }

    public ArrayList<Seat> getSeats() {
        return seats;
    }
}
