/*
 * Runs an AsyncTask on behalf of an owner held only through a weak reference, so the task does not
 * keep the owner alive. Each hook receives a strong reference to the owner. Once the owner is
 * collected, the hooks are skipped and the background step returns null.
 */
package com.valrizo.weatherinfo2.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceTask extends AsyncTask {
	final WeakReference ownerRef;

    public WeakReferenceTask(Object owner) {
    	ownerRef = new WeakReference(owner);
    }
    
    /**
     * Called on the background thread with a strong owner reference that lasts only for the call.
     * Its return value is passed on to onOwnerPostExecute.
     */
    protected abstract Object runInBackground(Object owner, Object... params);
    
    protected void onOwnerPreExecute(Object owner) {}
    
    protected void onOwnerPostExecute(Object owner, Object result) {}

    /**
     * The AsyncTask callbacks are final, so every subclass goes through this owner check.
     */
    @Override
    protected final Object doInBackground(Object... params) {
    	Object owner = ownerRef.get();
    	if (owner != null) {
    		return runInBackground(owner, params);
    	}
    	return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
    	Object owner = ownerRef.get();
    	if (owner != null) {
    		onOwnerPostExecute(owner, result);
    	}
    }

    @Override
    protected final void onPreExecute() {
    	Object owner = ownerRef.get();
    	if (owner != null) {
    		onOwnerPreExecute(owner);
    	}
    }	
}
