/*
 * Serializable value object for a call screen holding duration, speaker status and video status;
 * video starts true, while the others start false or zero.
 */
package com.obbefen.m54.support;

import java.io.Serializable;

public class ODPCallInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int durationTime;

    public int getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    private boolean speakerStatus;

    public boolean getSpeakerStatus() {
        return speakerStatus;
    }

    public void setSpeakerStatus(boolean speakerStatus) {
        this.speakerStatus = speakerStatus;
    }

    private boolean videoStatus = true;

    public boolean getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(boolean videoStatus) {
        this.videoStatus = videoStatus;
    }

    @Override
    public String toString() {

        // Fields are joined without separators; for example, duration 5 with the defaults gives
        // durationTime:5speakerStatus:falsevideoStatustrue.
        return "durationTime:" + durationTime + "speakerStatus:" + speakerStatus + "videoStatus" + videoStatus;
    }

}
