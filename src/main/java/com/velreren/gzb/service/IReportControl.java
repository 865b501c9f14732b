/*
 * Declares a single operation, removing a job by its id, which GzbBaiduLocationService implements
 * as a no-op.
 */
package com.velreren.gzb.service;

public interface IReportControl {

    void removeJobByAppId(String jobId);
}
