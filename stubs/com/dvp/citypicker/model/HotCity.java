// Stand-in for the city picker library's HotCity: a city offered in the hot list.
package com.dvp.citypicker.model;

public class HotCity extends City {
    public HotCity(String name, String province, String code) {
        super(name, province, code);
    }
}
