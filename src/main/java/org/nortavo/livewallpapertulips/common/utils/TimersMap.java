/*
 * Keeps one fractional timer per enum key and advances all of them from the wall clock; iterate
 * adds elapsed milliseconds over each period, wrapping rotating timers and capping others at 1.
 */
package org.nortavo.livewallpapertulips.common.utils;

import java.util.EnumMap;

public class TimersMap <E extends Enum<E>> {

    private EnumMap<E, TimerParams> map;
    private long lastTime = 0;

    public TimersMap(Class<E> c) {
        map = new EnumMap<E, TimerParams>(c);
    }

    public void add(E key, float period){
        map.put(key, new TimerParams(0, period, true));
    }

    public void add(E key, float period, boolean rotating){
        map.put(key, new TimerParams(0, period, rotating));
    }

    /**
     * A key never added gives a NullPointerException.
     */
    public float get(E key) {
        return map.get(key).timer;
    }

    public void set(E key, float timer) {
        map.get(key).timer = timer;
    }

    public void iterate(){
        long systemTime = getSystemTime();
        // The first call sets the reference time, so elapsed is zero and no timer jumps.
        if (lastTime == 0) lastTime = systemTime;

        for (TimerParams params : map.values()){
            // Example: 250 ms elapsed with period 1000 adds 0.25; a rotating timer at 0.9 reaches
            // 1.15, then wraps to about 0.15.
            double diff = (systemTime - lastTime)/(double)params.period;
            params.timer += (float)diff;

            if(params.rotating){
                params.timer = params.timer % 1;
            }
            else {
                if (params.timer > 1) params.timer = 1;
            }
        }

        lastTime = systemTime;
    }


    protected long getSystemTime() {
        return System.currentTimeMillis();
    }
}
