// Stand-in for the city picker library's OnPickListener.
package com.dvp.citypicker.adapter;

import com.dvp.citypicker.model.City;

public interface OnPickListener {
    /** A city was picked. */
    void onPick(int position, City city);

    /** The user asked to locate again (no located city was given). */
    void onLocate();
}
