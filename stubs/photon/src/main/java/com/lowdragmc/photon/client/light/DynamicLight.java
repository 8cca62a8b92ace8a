// Stand-in for Photon 2's DynamicLight (com.lowdragmc.photon.client.light.DynamicLight): one light's settings,
// set fluently.
package com.lowdragmc.photon.client.light;

public class DynamicLight {
    public boolean enabled = true;
    public boolean point;
    public double x, y, z;
    public float r = 1, g = 1, b = 1;
    public float intensity = 1, range = 8, sourceRadius, volumetric;
    public boolean shadows;

    public DynamicLight reset() {
        enabled = true;
        point = false;
        x = y = z = 0;
        r = g = b = 1;
        intensity = 1;
        range = 8;
        sourceRadius = 0;
        volumetric = 0;
        shadows = false;
        return this;
    }

    public DynamicLight point() {
        point = true;
        return this;
    }

    public DynamicLight at(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public DynamicLight color(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
        return this;
    }

    public DynamicLight intensity(float intensity) {
        this.intensity = intensity;
        return this;
    }

    public DynamicLight range(float range) {
        this.range = range;
        return this;
    }

    public DynamicLight sourceRadius(float sourceRadius) {
        this.sourceRadius = sourceRadius;
        return this;
    }

    public DynamicLight shadows(boolean shadows) {
        this.shadows = shadows;
        return this;
    }

    public DynamicLight volumetric(float volumetric) {
        this.volumetric = volumetric;
        return this;
    }
}
