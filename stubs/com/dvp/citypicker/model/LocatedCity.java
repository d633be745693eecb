// Stand-in for the city picker library's LocatedCity (kept under its obfuscated name): the city the
// device is in.
package com.dvp.citypicker.b;

public class c extends a_2 {
    public c(String name, String province, String code) {
        super(name, province, code);
    }
}
