package com.dalritra.yzx_probot.widget;

/**
 * Callback of the device switch popup (StartMorePopWindow).
 */
public interface IStartMore {

    /**
     * @param position index of the tapped row in the list the popup shows
     */
    void checkedIndex(int position);
}
