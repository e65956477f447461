/*
 * Hooks a screen supplies: its layout id, then its setup steps.
 */
package com.landedex.group.callback;

public interface LayoutInitializer {

    int getLayoutId();
    void initViews();
    void initData();
    void initListeners();
}
