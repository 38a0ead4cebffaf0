// Stand-in for the com.cjj MaterialRefreshLayout library, which can't be had from any registry
// here. Only what the app's callers use is written.
package com.cjj;

/**
 * Told when a MaterialRefreshLayout starts refreshing, by a pull or by autoRefresh().
 */
public abstract class MaterialRefreshListener {

    /** The layout has entered the refreshing state; call finishRefresh() on it when done. */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);
}
