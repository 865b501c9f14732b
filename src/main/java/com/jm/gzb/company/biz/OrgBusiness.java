package com.jm.gzb.company.biz;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.organization.entity.Tenement;

import java.util.List;

/**
 * The companies (tenements) the user belongs to.
 */
public class OrgBusiness {

    private static final OrgBusiness INSTANCE = new OrgBusiness();

    public interface GetTenementsInterface {
        void onSuccess(List<Tenement> tenements);

        void onFail(JMResult error);
    }

    public static OrgBusiness getInstance() {
        return INSTANCE;
    }

    public void getTenements(final GetTenementsInterface callback) {
        JMToolkit.instance().getOrgManager().getTenements(new IJMCallback<List<Tenement>, JMResult>() {
            @Override
            public void onSuccess(List<Tenement> tenements) {
                callback.onSuccess(tenements);
            }

            @Override
            public void onError(JMResult error) {
                callback.onFail(error);
            }
        });
    }
}
