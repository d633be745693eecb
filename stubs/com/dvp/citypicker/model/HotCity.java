// Stand-in for the city picker library's HotCity (kept under its obfuscated name): a city offered
// in the hot list.
package com.dvp.citypicker.b;

public class b_2 extends a_2 {
    public b_2(String name, String province, String code) {
        super(name, province, code);
    }
}
