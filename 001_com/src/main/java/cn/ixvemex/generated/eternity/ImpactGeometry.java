/*
 * Turns an impact kind, seed and age into glowing line strokes, passing each to a Stroke callback
 * and keeping no state. draw derives shared fade, opening and intensity curves, dispatches to one
 * of three kind-specific shapes, then adds a shrinking flash cross and, at nonzero detail, outward
 * particles. Every shape reduces to beam, which emits three layered passes per line, with arc, ray
 * and diamond built on it. From age lifetime(kind) on, every alpha is zero and nothing is emitted.
 */
package cn.ixvemex.generated.eternity;

/** Pure lifecycles for impact signals. Output is a set of glowing line strokes on the unit XY plane,
 *  handed to a {@link Stroke} callback for rendering. */
public final class ImpactGeometry {
    @FunctionalInterface
    public interface Stroke { void line(float ax, float ay, float bx, float by, float width, int rgb, float alpha); }
    private ImpactGeometry() {}
    /**
     * Kind 2 lasts 22, kind 3 lasts 28 and every other kind 24, in the same units as draw's age.
     */
    public static int lifetime(int kind) { return kind == 2 ? 22 : kind == 3 ? 28 : 24; }
    public static void draw(Stroke out, int kind, int seed, float age, int detail) {
        // fade stays 1 until ten units before the end, then falls linearly to 0, e.g. kind 2 at
        // age 15 gives 0.7. open eases out cubically: at age 1 it is 1-0.68^3, about 0.69, and it
        // reaches 1 by age 4.4.
        float life = lifetime(kind), fade = clamp((life - age) / 10f), open = 1f - (float) Math.pow(1f - clamp((age + 0.6f) / 5f), 3.0);
        // intensity starts at half at age 0 and is full from age 1; only the seed's low byte sets
        // the base angle a, in 256 steps around the circle.
        float intensity = fade * Math.min(1f, (age + 1f) / 2f); double a = (seed & 255) * Math.PI * 2.0 / 256.0;
        if (kind == 2) dawn(out, age, detail, fade, open, intensity, a);
        else if (kind == 3) afterglow(out, age, detail, fade, open, intensity, a);
        else if (kind == 4) riftstring(out, age, detail, fade, open, intensity, a);
        else return;
        int rgb = kind == 2 ? 0xFFF3C4 : kind == 3 ? 0x43FFE3 : 0xC6FAFF;
        // The flash cross shrinks and dims together and is gone from age 5.
        float flash = clamp(1f - age / 5f); beam(out, -1.2f * flash, 0f, 1.2f * flash, 0f, 0.012f, rgb, flash); beam(out, 0f, -0.65f * flash, 0f, 0.65f * flash, 0.009f, rgb, flash);
        if (detail == 0) return;
        int particles = detail == 2 ? 22 : 10;
        // Stepping by about 2.4 radians spreads particles around the ring without lining up; speed
        // varies with i%5, and only kind 2 particles rise, quadratically with age.
        for (int i = 0; i < particles; i++) { double q = a + i * 2.399963; float d = 0.22f + age * (0.029f + (i % 5) * 0.009f); float x = (float) Math.cos(q) * d, y = (float) Math.sin(q) * d, rise = kind == 2 ? age * age * 0.0008f : 0f; float len = (0.035f + (i % 3) * 0.022f) * fade; beam(out, x, y + rise, x + (float) Math.cos(q) * len, y + rise + (float) Math.sin(q) * len, 0.009f * fade, rgb, intensity * 0.7f); }
    }
    private static void dawn(Stroke out, float age, int detail, float fade, float open, float intensity, double a) {
        arc(out, 0.55f * open, 0.55f * open, 0, Math.PI * 2, age * 0.025, 0.012f, 0xFFBE42, intensity, false); arc(out, 0.39f * open, 0.39f * open, 0, Math.PI * 2, -age * 0.03, 0.005f, 0xFFF3C4, intensity * 0.7f, true);
        // Every third ray is long; each ray is drawn wide and then again as a narrow core.
        int rays = detail == 0 ? 8 : 12; for (int i = 0; i < rays; i++) { double q = i * Math.PI * 2 / rays + a * 0.12; float r0 = 0.62f * open, r1 = r0 + (i % 3 == 0 ? 0.55f : 0.29f) * fade; ray(out, q, r0, r1, 0.018f * fade, 0xFFBE42, intensity); ray(out, q, r0, r1, 0.005f * fade, 0xFFF3C4, intensity); }
        beam(out, -0.65f * open, -0.86f * open, 0.65f * open, 0.86f * open, 0.018f * fade, 0xFFF3C4, intensity * clamp(1f - age / 17f));
        if (detail > 0) arc(out, 0.4f + age * 0.075f, (0.4f + age * 0.075f) * 0.64f, 0, Math.PI * 2, 0, 0.008f, 0xFFBE42, intensity * clamp(1f - age / 17f), false);
    }
    private static void afterglow(Stroke out, float age, int detail, float fade, float open, float intensity, double a) {
        for (int eye = 0; eye < 2; eye++) { double tilt = (eye == 0 ? 0.62 : -0.62) + age * 0.012 * (eye == 0 ? 1 : -1); arc(out, 1.05f * open, 0.48f * open, a * 0.25 + age * 0.09 * (eye == 0 ? 1 : -1) + eye * Math.PI, 5.183627878423159, tilt, 0.025f * fade, eye == 0 ? 0x43FFE3 : 0xAE65FF, intensity, false); if (detail > 0) arc(out, 1.16f * open, 0.55f * open, a * 0.25 + age * 0.09 * (eye == 0 ? 1 : -1) + eye * Math.PI - 0.18, 4.241150082346221, tilt, 0.006f * fade, eye == 0 ? 0x43FFE3 : 0xAE65FF, intensity * 0.45f, false); }
        float s = 0.18f * open; diamond(out, 0, 0, s, s * 1.6f, 0x43FFE3, intensity);
        if (detail > 0) for (int i = 0; i < 6; i++) { double q = i * Math.PI * 2 / 6 - age * 0.045; float r = 0.65f + age * 0.018f; diamond(out, (float) Math.cos(q) * r, (float) Math.sin(q) * r, 0.028f * fade, 0.08f * fade, i % 2 == 0 ? 0x43FFE3 : 0xAE65FF, intensity * 0.8f); }
    }
    private static void riftstring(Stroke out, float age, int detail, float fade, float open, float intensity, double a) {
        float len = (1.35f - age * 0.025f) * open; beam(out, -0.23f * len, -len, 0.23f * len, len, 0.028f * fade, 0x658CFF, intensity); beam(out, -0.23f * len, -len, 0.23f * len, len, 0.008f * fade, 0xC6FAFF, intensity);
        diamond(out, 0, 0, 0.24f * open * fade, 0.72f * open, 0xC6FAFF, intensity);
        // Each ring starts 2.5 later than the one before and fades over 23 units of its own age;
        // detail 0 draws only the first ring.
        for (int ring = 0; ring < (detail == 0 ? 1 : 3); ring++) { float local = Math.max(0f, age - ring * 2.5f), radius = 0.22f + local * 0.058f; arc(out, radius, radius * (0.5f + ring * 0.12f), 0, Math.PI * 2, 0.22 + ring * 0.7, 0.012f * fade, ring == 1 ? 0xAE65FF : 0x658CFF, intensity * clamp(1f - local / 23f), true); }
        if (detail > 0) for (int i = 0; i < 8; i++) { double q = i * Math.PI * 2 / 8 + a; float r = 0.34f + age * 0.025f, x = (float) Math.cos(q) * r, y = (float) Math.sin(q) * r; float bend = 0.08f, x2 = x * 1.32f + (float) Math.sin(q) * bend, y2 = y * 1.32f - (float) Math.cos(q) * bend; beam(out, x, y, x2, y2, 0.009f * fade, 0xC6FAFF, intensity * 0.75f); beam(out, x2, y2, x * 1.7f, y * 1.7f, 0.005f * fade, 0x658CFF, intensity * 0.6f); }
    }
    private static void diamond(Stroke o,float x,float y,float w,float h,int c,float a){beam(o,x,y+h,x+w,y,.008f,c,a);beam(o,x+w,y,x,y-h,.008f,c,a);beam(o,x,y-h,x-w,y,.008f,c,a);beam(o,x-w,y,x,y+h,.008f,c,a);}
    private static void ray(Stroke o,double q,float r0,float r1,float w,int c,float a){float ca=(float)Math.cos(q),sa=(float)Math.sin(q);beam(o,ca*r0,sa*r0,ca*r1,sa*r1,w,c,a);}
    /**
     * The ellipse is cut into 64 segments and rotated by spin; dotted skips segments 12 to 15 of
     * every 16, leaving 48. Arcs shorter than a full turn taper width and alpha toward both ends
     * through g, while full circles keep g at 1.
     */
    private static void arc(Stroke o,float rx,float ry,double from,double span,double spin,float w,int c,float a,boolean dotted){float sx=(float)Math.cos(spin),sy=(float)Math.sin(spin);for(int i=0;i<64;i++){if(dotted&&(i%16)>11)continue;double t0=from+span*i/64,t1=from+span*(i+1)/64;float x0=(float)Math.cos(t0)*rx,y0=(float)Math.sin(t0)*ry,x1=(float)Math.cos(t1)*rx,y1=(float)Math.sin(t1)*ry,g=span<Math.PI*2-0.01?(float)Math.sin(Math.PI*(i+0.5)/64):1;beam(o,x0*sx-y0*sy,x0*sy+y0*sx,x1*sx-y1*sy,x1*sy+y1*sx,w*(0.15f+0.85f*g),c,a*(0.3f+0.7f*g));}}
    /**
     * Strokes with nonpositive alpha or width are dropped; otherwise a wide faint pass, a middle
     * pass and a narrow bright core build the glow.
     */
    private static void beam(Stroke o,float ax,float ay,float bx,float by,float w,int c,float a){if(a<=0||w<=0)return;o.line(ax,ay,bx,by,w*4,c,a*0.09f);o.line(ax,ay,bx,by,w*2,c,a*0.24f);o.line(ax,ay,bx,by,w,c,a*0.85f);}
    private static float clamp(float v){return Math.max(0,Math.min(1,v));}
}
