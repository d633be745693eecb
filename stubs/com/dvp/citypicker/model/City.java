// Stand-in for the city picker library's City (kept under its obfuscated name): a city's name,
// province and code.
package com.dvp.citypicker.b;

public class a_2 {
    private final String name;
    private final String province;
    private final String code;

    public a_2(String name, String province, String code) {
        this.name = name;
        this.province = province;
        this.code = code;
    }

    /** The city's name. */
    public String b() {
        return name;
    }
}
