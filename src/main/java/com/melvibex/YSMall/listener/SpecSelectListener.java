package com.melvibex.YSMall.listener;

public interface SpecSelectListener {
    /**
     * A spec option was chosen: its group's id and name, with the option's own id and name.
     */
    void specClicked(int typeId, String valueId, String typeName, String valueName);
}
