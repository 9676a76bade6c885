/* Stand-in for the Mapbox Maps SDK: builds the named layer properties the app sets. */
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.Locale;

public final class PropertyFactory {

    private PropertyFactory() {
    }

    /** A colour int as the style spec's "rgba(r, g, b, a)" string. */
    private static String rgba(int color) {
        return String.format(Locale.US, "rgba(%d, %d, %d, %s)", (color >> 16) & 0xff, (color >> 8) & 0xff,
                color & 0xff, String.valueOf(((color >>> 24) & 0xff) / 255f));
    }

    public static PropertyValue<String> visibility(String value) {
        return new PropertyValue<>("visibility", value);
    }

    public static PropertyValue<String> lineColor(int value) {
        return new PropertyValue<>("line-color", rgba(value));
    }

    public static PropertyValue<Expression> lineColor(Expression expression) {
        return new PropertyValue<>("line-color", expression);
    }

    public static PropertyValue<Float> lineWidth(Float value) {
        return new PropertyValue<>("line-width", value);
    }

    public static PropertyValue<Expression> lineWidth(Expression expression) {
        return new PropertyValue<>("line-width", expression);
    }

    public static PropertyValue<Float> lineOpacity(Float value) {
        return new PropertyValue<>("line-opacity", value);
    }

    public static PropertyValue<Expression> lineOpacity(Expression expression) {
        return new PropertyValue<>("line-opacity", expression);
    }

    public static PropertyValue<Float[]> lineDasharray(Float[] value) {
        return new PropertyValue<>("line-dasharray", value);
    }

    public static PropertyValue<Expression> lineDasharray(Expression expression) {
        return new PropertyValue<>("line-dasharray", expression);
    }

    public static PropertyValue<String> lineCap(String value) {
        return new PropertyValue<>("line-cap", value);
    }

    public static PropertyValue<String> lineJoin(String value) {
        return new PropertyValue<>("line-join", value);
    }

    public static PropertyValue<String> fillColor(int value) {
        return new PropertyValue<>("fill-color", rgba(value));
    }

    public static PropertyValue<Expression> fillColor(Expression expression) {
        return new PropertyValue<>("fill-color", expression);
    }

    public static PropertyValue<Float> fillOpacity(Float value) {
        return new PropertyValue<>("fill-opacity", value);
    }

    public static PropertyValue<Expression> fillOpacity(Expression expression) {
        return new PropertyValue<>("fill-opacity", expression);
    }

    public static PropertyValue<String> iconImage(String value) {
        return new PropertyValue<>("icon-image", value);
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) {
        return new PropertyValue<>("icon-allow-overlap", value);
    }

    public static PropertyValue<Expression> iconSize(Expression expression) {
        return new PropertyValue<>("icon-size", expression);
    }

    public static PropertyValue<Expression> iconOpacity(Expression expression) {
        return new PropertyValue<>("icon-opacity", expression);
    }

    public static PropertyValue<Expression> circleRadius(Expression expression) {
        return new PropertyValue<>("circle-radius", expression);
    }

    public static PropertyValue<Expression> circleColor(Expression expression) {
        return new PropertyValue<>("circle-color", expression);
    }

    public static PropertyValue<Expression> circleStrokeWidth(Expression expression) {
        return new PropertyValue<>("circle-stroke-width", expression);
    }

    public static PropertyValue<Expression> circleStrokeColor(Expression expression) {
        return new PropertyValue<>("circle-stroke-color", expression);
    }
}
