/*
 * Bus message carrying whether an incoming reply reported the status as on or off.
 */
package com.galrenia.tracker.models.events;

public class StatusEvent {

    private boolean mIsStatusOn = false;

    public StatusEvent(boolean statusOn){
        super();
        this.mIsStatusOn = statusOn;
    }

    public boolean isStatusOn(){
        return this.mIsStatusOn;
    }
}
