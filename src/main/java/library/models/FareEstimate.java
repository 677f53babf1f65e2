/*
 * Mutable holder that is filled through its setters after a route reply is read; no JSON parsing
 * happens here.
 */
package library.models;

/** Distance (metres) and duration (seconds) of a route, with their texts. */
public class FareEstimate {

    private double distance;
    private int duration;
    /**
     * The texts start empty and the numbers at zero, so an estimate that was never filled reads as
     * 0 and "" instead of null.
     */
    private String distanceText = "", durationText = "";

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }
}
