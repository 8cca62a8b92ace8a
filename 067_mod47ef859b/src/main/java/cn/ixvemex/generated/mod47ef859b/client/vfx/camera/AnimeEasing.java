/*
 * Maps progress t to an eased 0..1 value; evaluate clamps t and hands it to the chosen constant's
 * curve.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.camera;

/** Easing curves of the camera's FOV shifts and pulses: t in 0..1 to 0..1. */
public enum AnimeEasing {
    CUBIC_IN_OUT {
        @Override
        float curve(float t) {
            return t < 0.5F ? 4.0F * t * t * t : 1.0F - (float) Math.pow(-2.0F * t + 2.0F, 3.0) / 2.0F;
        }
    },
    CUBIC_OUT {
        @Override
        float curve(float t) {
            float u = 1.0F - t;
            return 1.0F - u * u * u;
        }
    },
    EXPO_OUT {
        @Override
        float curve(float t) {
            // Without this guard t = 1 would give 1 - 1/1024, not exactly 1.
            return t >= 1.0F ? 1.0F : 1.0F - (float) Math.pow(2.0, -10.0 * t);
        }
    },
    SMOOTHSTEP {
        @Override
        float curve(float t) {
            return t * t * (3.0F - 2.0F * t);
        }
    };

    abstract float curve(float t);

    public float evaluate(float t) {
        // Catches NaN as well as t <= 0, so each curve only sees t in (0, 1].
        if (!(t > 0.0F)) {
            return 0.0F;
        }
        return curve(Math.min(1.0F, t));
    }
}
