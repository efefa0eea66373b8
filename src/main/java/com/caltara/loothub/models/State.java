package com.caltara.loothub.models;

/**
 * A state or province of a country in the shipping form.
 */
public class State {

    private String stateName, stateCode;

    public State(String stateName, String stateCode) {
        this.stateName = stateName;
        this.stateCode = stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public String getStateCode() {
        return stateCode;
    }
}
