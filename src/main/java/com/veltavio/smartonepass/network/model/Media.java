/*
 * Holds one media entry as a priority number plus a code and display name, reachable both through
 * public fields and through the getters and setters.
 */
package com.veltavio.smartonepass.network.model;

public class Media {

    public int priority;
    public String mediaCode;
    public String mediaName;

    /**
     * Leaves priority at 0 and both strings null until they are set.
     */
    public Media() {

    }

    public String getMediaCode() {
        return mediaCode;
    }

    public String getMediaName() {
        return mediaName;
    }

    public int getPriority() {
        return priority;
    }

    public void setMediaCode(String mediaCode) {
        this.mediaCode = mediaCode;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Media(int priority, String mediaCode, String mediaName) {
        this.priority = priority;
        this.mediaCode = mediaCode;
        this.mediaName = mediaName;
    }
}
