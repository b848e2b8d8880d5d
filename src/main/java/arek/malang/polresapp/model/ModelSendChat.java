/*
 * Mutable holder for one outgoing chat: sender device, text, target, send time as a long and
 * position as doubles. toId can be set but has no getter.
 */
package arek.malang.polresapp.model;

public class ModelSendChat {
    private String deviceId;
    private String msg;
    private String toId;
    private long time;
    /**
     * These are doubles here, while ChatMessage keeps lat and lng as strings.
     */
    private double lat;
    private double lng;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
