/*
 * A timed on/off change for a TraceKey, with a separate out-of-sight flag that starts false. The
 * behavior, modifier and modified state are read through the key rather than stored here.
 */
package mq.psy.jwatch.core.analysis;

import mq.psy.jwatch.core.code.Code;

public class   Transition  {
    
    private TraceKey key;
   private  boolean on;
    private boolean outOfSight = false;
    private  long  time;
    
    
    public Transition(TraceKey aKey, long t  , boolean ison){
        key = aKey;
        time = t;
        on = ison;
    }
    
    public long  getTime(){
        return time;
    }

    
    public boolean isModified(){
        return key.isModified();
    }

        
    public  boolean isOn(){
        return on;
    }

    public boolean isOutOfSight() {
        return outOfSight;
    }


    public void setOutOfSight(boolean aBoolean) {
        outOfSight = aBoolean;
    }
    /**
     * on and outOfSight are the only fields that can change after construction.
     */
    public void setOn(boolean aBoolean) {
        on = aBoolean;
    }
    
    public Code getBehavior(){
        return key.getBehavior();
    }
    
    public Code getModifier(){
        return key.getModifier();
    }
}
