package com.jm.gzb.ui.browser;

public interface IResult<S, E> {

    void onSuccess(S result);

    void onError(E error);
}
