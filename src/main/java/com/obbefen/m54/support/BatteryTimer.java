/*
 * A Timer that lets through only the first schedule call: count becomes 1 and later schedule calls
 * are dropped without error until cancel or setCount sets it back to 0.
 */
package com.obbefen.m54.support;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class BatteryTimer extends Timer{
	private int count = 0;
	
	public void setCount(int mCount)
	{
		this.count = mCount;
	}
	
	public int getCount()
	{
		return count;
	}

	@Override
	public void cancel() {
		// Once super.cancel runs, this Timer cannot schedule again; a later schedule passes the
		// count check and then throws IllegalStateException.
		count = 0;
		super.cancel();
	}
		
	@Override
	public void schedule(TimerTask task, long delay, long period) {
		Log.i("BatteryTimer", "count:" + this.count);
		if (count == 0)
		{
			count ++;
			Log.i("BatteryTimer", "count:" + count + "schedule." + delay + "  " + period);
			super.schedule(task, delay, period);
		}
	}

	@Override
	public void schedule(TimerTask task, long delay) {
		Log.i("BatteryTimer", "count:" + this.count);
		if (count==0)
		{
			count ++;
			Log.i("BatteryTimer", "count:" + count + "schedule. " + delay);
			super.schedule(task, delay);
		}
	}
}
