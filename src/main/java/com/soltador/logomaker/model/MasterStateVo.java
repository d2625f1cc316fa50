package com.soltador.logomaker.model;

import java.util.List;

/**
 * The download state of the shape categories, as kept in masterJsonState.json:
 * {"data":[{"categoryName":...,"status":0|1}]}, read and written with Gson.
 */
public class MasterStateVo {

    private List<StateData> data;

    public List<StateData> getData() {
        return data;
    }
}
