/*
 * Wraps a list of Markers records, each describing one marker by its length, colour, start
 * position, text order and text type. The list stays null until setMarkers is called.
 */
package com.ralrorel.app.data;

import java.util.List;

public class MakerObject {

    private List<Markers> markers;

    public void setMarkers(List<Markers> markers) {
        this.markers = markers;
    }

    public List<Markers> getMarkers() {
        return markers;
    }

    /**
     * Every property is kept as a String, including length and start_position, so callers must
     * parse any numbers themselves.
     */
    public static class Markers {
        private String length;
        private String marker_color;
        private String start_position;
        private String text_order;
        private String text_type;

        public void setLength(String length) {
            this.length = length;
        }

        public void setMarker_color(String marker_color) {
            this.marker_color = marker_color;
        }

        public void setStart_position(String start_position) {
            this.start_position = start_position;
        }

        public void setText_order(String text_order) {
            this.text_order = text_order;
        }

        public void setText_type(String text_type) {
            this.text_type = text_type;
        }

        public String getLength() {
            return length;
        }

        public String getMarker_color() {
            return marker_color;
        }

        public String getStart_position() {
            return start_position;
        }

        public String getText_order() {
            return text_order;
        }

        public String getText_type() {
            return text_type;
        }
    }
}
