/*
 * Holds one offline map region: a name, a base layer number, a tile count and a bounding box given
 * as x and y minimum and maximum values. The no-argument constructor and the getter and setter
 * pairs let it be created empty and filled field by field.
 */
package com.lorbelia.troutroutes.annotations;

public class OfflineMapItem {

    int baseLayer;
    int tileCount;
    String name;
    double xmax;
    double xmin;
    double ymax;
    double ymin;

    public OfflineMapItem() {}

    /**
     * Argument order differs from field order: name comes first, and each axis takes its maximum
     * before its minimum, so xmax, xmin, ymax, ymin.
     */
    public OfflineMapItem(String name, int baseLayer, int tileCount, double xmax, double xmin, double ymax, double ymin) {
        this.name = name;
        this.baseLayer = baseLayer;
        this.tileCount = tileCount;
        this.xmax = xmax;
        this.xmin = xmin;
        this.ymax = ymax;
        this.ymin = ymin;
    }

    public String getName() {
        return name;
    }
    public void setName(String Name) {
        name = Name;
    }

    public int getbaseLayer() {
        return baseLayer;
    }
    public void setbaseLayer(int basemapLayer) {
        baseLayer = basemapLayer;
    }

    public int gettileCount() {
        return tileCount;
    }
    public void settileCount(int count) {
        tileCount = count;
    }

    public double getxmax() {
        return xmax;
    }
    public void setxmax(double Xmax) {
        xmax = Xmax;
    }
    public double getxmin() {
        return xmin;
    }
    public void setxmin(double Xmin) {
        xmin = Xmin;
    }
    public double getymax() {
        return ymax;
    }
    public void setymax(double Ymax) {
        ymax = Ymax;
    }
    public double getymin() {
        return ymin;
    }
    public void setymin(double Ymin) {
        ymin = Ymin;
    }
}
