package com.jm.gzb.ui.view;

/**
 * The action bar under a dial pad.
 */
public class DialerCallBarNew {

    /**
     * A screen using the bar's actions.
     */
    public interface OnDialActionListener {
    }
}
