package com.jm.gzb.call.ui;

/**
 * The in-call screen, as CallPresenter holds it.
 */
public interface ICallView {
}
