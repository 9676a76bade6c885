/*
 * Stand-in for the Mapbox Maps SDK: a style layer drawing one source. It keeps what is set on it
 * (properties by name, filter, minimum zoom); the stand-in renders nothing, but
 * MapboxMap.queryRenderedFeatures reads the visibility and minimum zoom.
 */
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {

    private final String id;
    private final String sourceId;
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private Expression filter;
    private float minZoom;

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    /** A later value of a property replaces the earlier one. */
    public void setProperties(PropertyValue<?>... properties) {
        for (PropertyValue<?> property : properties)
            this.properties.put(property.name, property.value);
    }

    PropertyValue<Object> getProperty(String name) {
        return new PropertyValue<>(name, properties.get(name));
    }

    public PropertyValue<String> getVisibility() {
        Object value = properties.get("visibility");
        return new PropertyValue<>("visibility", value == null ? Property.VISIBLE : (String) value);
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public Expression getFilter() {
        return filter;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public float getMinZoom() {
        return minZoom;
    }
}
