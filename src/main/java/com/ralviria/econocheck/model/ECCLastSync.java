package com.ralviria.econocheck.model;

import com.orm.SugarRecord;

import java.util.Date;

/**
 *
 * ECCLastSync
 *
 * This object tracks when a particular view was last refreshed, so that we know whether
 * we have to sync that data with the servers.
 *
 */

public class ECCLastSync extends SugarRecord {

    public String viewId;

    /**
     * Time this view was last refreshed; it stays null until a sync time is recorded.
     */
    public Date lastSync;

    public ECCLastSync() {

    }

    public ECCLastSync(String viewIdIn, Date lastSyncIn) {
        viewId = viewIdIn;
        lastSync = lastSyncIn;
    }

}
