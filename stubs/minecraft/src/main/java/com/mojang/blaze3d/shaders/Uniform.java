// Stand-in for Blaze3D's Uniform: one named value of a shader program; keeps the last values set.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class Uniform {
    private final String name;
    private float[] values = new float[0];

    public Uniform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The last values set (matrices as 16 floats, column-major). */
    public float[] getValues() {
        return values.clone();
    }

    public void set(float... values) {
        this.values = values.clone();
    }

    /**
     * Kept as a float; Minecraft's integer uniforms hold ints.
     */
    public void set(int x) {
        set((float) x);
    }

    public void set(int x, int y) {
        set((float) x, (float) y);
    }

    public void set(int x, int y, int z) {
        set((float) x, (float) y, (float) z);
    }

    public void set(Vector3f v) {
        set(v.x, v.y, v.z);
    }

    public void set(Vector4f v) {
        set(v.x, v.y, v.z, v.w);
    }

    public void set(Matrix4f m) {
        set(m.get(new float[16]));
    }

    public void setSafe(float x, float y, float z, float w) {
        set(x, y, z, w);
    }
}
