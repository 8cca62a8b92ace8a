// Stand-in for Minecraft's ConstantFloat: a float provider that always gives one value.
package net.minecraft.util.valueproviders;

public final class ConstantFloat {
    private final float value;

    private ConstantFloat(float value) {
        this.value = value;
    }

    public static ConstantFloat of(float value) {
        return new ConstantFloat(value);
    }

    public float getValue() {
        return value;
    }
}
