package com.evviro.atschool.Models.MapDirections;

import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One Google Directions answer (the parts the app reads) and the line to draw for it:
 * {status, routes: [{legs: [{distance: {text, value}, duration: {text, value}}], overview_polyline: {points}}]}.
 */
public class PolylineModel {
    @SerializedName("status")
    private String status;
    @SerializedName("routes")
    private List<Route> routes;
    /** Decoded from the first route's overview_polyline by DrawMapRoutes. */
    private transient PolylineOptions polylineOptions;

    public String getStatus() {
        return status;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    public PolylineOptions getPolylineOptions() {
        return polylineOptions;
    }

    public void setPolylineOptions(PolylineOptions polylineOptions) {
        this.polylineOptions = polylineOptions;
    }

    public static class Route {
        @SerializedName("legs")
        private List<Leg> legs;
        @SerializedName("overview_polyline")
        private OverviewPolyline overviewPolyline;

        public List<Leg> getLegs() {
            return legs;
        }

        public OverviewPolyline getOverviewPolyline() {
            return overviewPolyline;
        }
    }

    public static class Leg {
        @SerializedName("distance")
        private TextValue distance;
        @SerializedName("duration")
        private TextValue duration;

        public TextValue getDistance() {
            return distance;
        }

        public TextValue getDuration() {
            return duration;
        }
    }

    /** A distance (value in metres) or a duration (value in seconds) with its display text. */
    public static class TextValue {
        @SerializedName("text")
        private String text;
        @SerializedName("value")
        private long value;

        public String getText() {
            return text;
        }

        public long getValue() {
            return value;
        }
    }

    public static class OverviewPolyline {
        @SerializedName("points")
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
