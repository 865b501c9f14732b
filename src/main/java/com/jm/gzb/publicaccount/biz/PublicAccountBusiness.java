package com.jm.gzb.publicaccount.biz;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.publicaccount.entity.PublicAccount;

import java.util.List;

/**
 * The public accounts the user follows.
 */
public class PublicAccountBusiness {

    private static final PublicAccountBusiness INSTANCE = new PublicAccountBusiness();

    public interface GetPublicAccountsInterface {
        void onSuccess(List<PublicAccount> publicAccounts);

        void onFail(JMResult error);
    }

    public static PublicAccountBusiness getInstance() {
        return INSTANCE;
    }

    public void getMyPublicAccounts(final GetPublicAccountsInterface callback) {
        JMToolkit.instance().getPublicAccountManager().getMyPublicAccounts(new IJMCallback<List<PublicAccount>, JMResult>() {
            @Override
            public void onSuccess(List<PublicAccount> publicAccounts) {
                callback.onSuccess(publicAccounts);
            }

            @Override
            public void onError(JMResult error) {
                callback.onFail(error);
            }
        });
    }
}
