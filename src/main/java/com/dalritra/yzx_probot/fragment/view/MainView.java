/*
 * Contract for a view that redraws itself for an integer connection state.
 */
package com.dalritra.yzx_probot.fragment.view;

public interface MainView {
    void updateConnectStateView(int connectState);
}
