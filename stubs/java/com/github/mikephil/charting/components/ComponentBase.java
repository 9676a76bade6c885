/* Stand-in for MPAndroidChart's ComponentBase: the enabled flag of a chart part. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
