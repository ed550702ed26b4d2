/*
 * Keeps event observers grouped by an integer stage and passes each V3 event only to the observers
 * of the stage it is raised for. A stage counts as present once addEventObserver is called for it,
 * and removal never drops a stage.
 */
package com.bytedance.applog.holder;

import com.bytedance.applog.IEventObserverV2;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class EventObserverV2Holder {
    /**
     * Each stage maps to a copy-on-write set, so observers can be added or removed while an event
     * is being delivered.
     */
    private final Map<Integer, CopyOnWriteArraySet<IEventObserverV2>> mEventObserverMap = new ConcurrentHashMap<>();
    public void addEventObserver(int stage, IEventObserverV2 l){
        // The stage is registered even when l is null, so noStage then returns false for it.
        if(noStage(stage)){
            mEventObserverMap.putIfAbsent(stage, new CopyOnWriteArraySet<IEventObserverV2>());
        }
        if(l!=null){
            CopyOnWriteArraySet<IEventObserverV2> observers = mEventObserverMap.get(stage);
            if(observers!=null){
                observers.add(l);
            }
        }
    }

    public boolean noStage(int stage){
        return !mEventObserverMap.containsKey(stage);
    }

    public void onEventV3(int stage, final String event, final String label, final JSONObject optionJsonObject){
        if(noStage(stage))return;

        CopyOnWriteArraySet<IEventObserverV2> set = mEventObserverMap.get(stage);
        if(set!=null){
            // The loop walks a snapshot of the set, so an observer added during delivery is first
            // called on the next event.
            for(IEventObserverV2 it : set){
                it.onEventV3(event, label, optionJsonObject);
            }
        }
    }


    public void removeEventObserver(IEventObserverV2 l) {
        if(l!=null){
            Set<Map.Entry<Integer, CopyOnWriteArraySet<IEventObserverV2>>> entries = mEventObserverMap.entrySet();
            for(Map.Entry<Integer, CopyOnWriteArraySet<IEventObserverV2>> et : entries){
                CopyOnWriteArraySet<IEventObserverV2> sets = et.getValue();
                if(sets!=null){
                    // This removes l from every stage, but empty sets stay, so their stages still
                    // count as present.
                    sets.remove(l);
                }
            }

        }
    }

}
