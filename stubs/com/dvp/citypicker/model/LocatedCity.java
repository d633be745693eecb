// Stand-in for the city picker library's LocatedCity: the city the device is in.
package com.dvp.citypicker.model;

public class LocatedCity extends City {
    public LocatedCity(String name, String province, String code) {
        super(name, province, code);
    }
}
