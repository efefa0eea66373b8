/*
 * Holds one country's name, code and list of states for the shipping form; getStates returns the
 * stored list itself, so changes made to it show through this object.
 */
package com.caltara.loothub.models;

import java.util.ArrayList;

/**
 * A country of the shipping form with its states.
 */
public class Countries {

    private String countryName, countryCode;
    private ArrayList<State> states;

    public Countries(String countryName, String countryCode, ArrayList<State> states) {
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.states = states;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public ArrayList<State> getStates() {
        return states;
    }
}
