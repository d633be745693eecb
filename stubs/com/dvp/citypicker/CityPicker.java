// Stand-in for the city picker library's CityPicker (kept under its obfuscated names): a dialog
// listing the located city it is given and the hot cities, calling back with the one picked.
package com.dvp.citypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.dvp.citypicker.adapter.b_2;
import com.dvp.citypicker.b.c;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private FragmentManager fragmentManager;
    private final PickerDialog dialog = new PickerDialog();

    /** A new picker. */
    public static a_2 a() {
        return new a_2();
    }

    public a_2 a(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    /** Animate the dialog with the style set by a(int). */
    public a_2 a(boolean enable) {
        dialog.animate = enable;
        return this;
    }

    /** The dialog's window animation style. */
    public a_2 a(int style) {
        dialog.animStyle = style;
        return this;
    }

    /** The located city; null when locating failed. */
    public a_2 a(c located) {
        dialog.located = located;
        return this;
    }

    public a_2 a(List<com.dvp.citypicker.b.b_2> hotCities) {
        dialog.hotCities = hotCities;
        return this;
    }

    public a_2 a(b_2 listener) {
        dialog.listener = listener;
        return this;
    }

    /** Shows the dialog. */
    public void b() {
        dialog.show(fragmentManager, "CityPicker");
    }

    public static class PickerDialog extends DialogFragment {
        boolean animate;
        int animStyle;
        c located;
        List<com.dvp.citypicker.b.b_2> hotCities = new ArrayList<>();
        b_2 listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String[] names = new String[hotCities.size() + 1];
            names[0] = located != null ? "当前定位：" + located.b() : "定位失败，点击重新定位";
            for (int i = 0; i < hotCities.size(); i++) {
                names[i + 1] = hotCities.get(i).b();
            }
            return new AlertDialog.Builder(getActivity()).setTitle("选择城市")
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (listener == null) {
                                return;
                            }
                            if (which > 0) {
                                listener.a(which, hotCities.get(which - 1));
                            } else if (located != null) {
                                listener.a(0, located);
                            } else {
                                listener.a();
                            }
                        }
                    }).create();
        }

        @Override
        public void onStart() {
            super.onStart();
            if (animate && animStyle != 0) {
                getDialog().getWindow().setWindowAnimations(animStyle);
            }
        }
    }
}
