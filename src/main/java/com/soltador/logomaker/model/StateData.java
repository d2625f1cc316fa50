package com.soltador.logomaker.model;

/**
 * One category in masterJsonState.json: its name and whether its pack is on the device
 * (status 1) or still to be downloaded (status 0).
 */
public class StateData {

    private String categoryName;
    private int status;

    public String getCategoryName() {
        return categoryName;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
