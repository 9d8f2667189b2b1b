/*
 * Starts a WeakReferenceTask owned by a Context, but only while that Context is still reachable
 * and the network is available.
 */
package com.valrizo.weatherinfo2.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

public abstract class ContextBoundTask extends WeakReferenceTask {
    public ContextBoundTask(Context owner) {
        super(owner);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final AsyncTask executeIfContextAlive(Object... params) {
    	Context owner = (Context)ownerRef.get();
    	// Returns null without starting the task, so callers must handle a null result.
    	if (owner == null || !NetworkUtils.isNetworkAvailable(owner))
    		return null;
    	
    	// From Honeycomb on, the task goes to the thread-pool executor instead of the default
    	// serial one.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		return super.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		} else {
			return super.execute(params);
		}
    }
}
