/*
 * Holds the one receive session being timed. setData fills every field and restarts the timestamp,
 * isReadyFor checks that the stored data belongs to a given key and has the fields needed for a
 * report, and clear empties it.
 */
package app.tracker

import android.text.TextUtils
import screencast.report.PlayType
import screencast.report.ScreenCastType

data class ReceiveCastData(
    var sessionKey: String? = null,
    var isPico: Boolean? = null,
    var screenCastType: ScreenCastType? = null,
    var playType: PlayType? = null,
    var videoLength: Int? = null,
    var timestamp: Long = System.currentTimeMillis()
) 
{
    companion object

    fun setData(sessionKey: String,isPico:Boolean,screenCastType:ScreenCastType?,playType:PlayType,videoLength:Int?) {
        this.sessionKey = sessionKey
        this.isPico = isPico
        this.screenCastType = screenCastType
        this.playType = playType
        this.videoLength = videoLength
        // The timestamp restarts here, so elapsed time is measured from the last setData and not
        // from construction.
        timestamp = System.currentTimeMillis()
    }
    
    // True only when the stored data belongs to the given session and is complete
    fun isReadyFor(sessionKey: String):Boolean {
        // The caller's key is non-null, so this fails while the stored key is null, as it is after
        // clear.
        if(!TextUtils.equals(sessionKey,this.sessionKey)) {
            return false
        }
        if(this.sessionKey.isNullOrEmpty()){
            return false
        }
        if(isPico == null){
            return false
        }
        if(screenCastType == null){
            return false
        }
        if(playType == null){
            return false
        }
        // videoLength may stay null and is not checked.
        return true
    }
    
    fun clear(){
        sessionKey = null
        isPico = null
        screenCastType = null
        playType = null
        videoLength = null
    }
    
    
    
}
