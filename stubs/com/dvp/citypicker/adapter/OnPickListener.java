// Stand-in for the city picker library's OnPickListener (kept under its obfuscated names).
package com.dvp.citypicker.adapter;

import com.dvp.citypicker.b.a_2;

public interface b_2 {
    /** A city was picked. */
    void a(int position, a_2 city);

    /** The user asked to locate again (no located city was given). */
    void a();
}
