/*
 * Runs an IStrategy match and returns its result only when the match succeeds, else null, logging
 * the start time and then the elapsed milliseconds.
 */
package com.obbefen.m54.strategy;

import android.util.Log;

public class ContextMatch {
    private static final String TAG = "ContextMatch";
    
    private IStrategy strategy;
    
    public ContextMatch(IStrategy strategy) {
        this.strategy = strategy;
    }
    
    public String execute() {
        long start = System.currentTimeMillis();
        Log.i(TAG,"start = " + start);
        String result = null;
        if (strategy.doMatcherNumber()) {
            result = strategy.getResult();
        }
        Log.i(TAG,"start = " + (System.currentTimeMillis() -start));
        return result;
    }
}
