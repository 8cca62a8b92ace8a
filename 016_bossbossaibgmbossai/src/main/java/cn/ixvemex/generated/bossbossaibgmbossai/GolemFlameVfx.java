/*
 * Draws two Colossus attack effects as translucent quads in the lightning render type: a two-shell
 * flame column that fades out with age, and a raised ring marking a ground quake. Both sweep
 * angles around the origin of the given pose and build each segment from four corner points passed
 * to LightRender.quad. The detailed flag raises segment counts and adds ribbon accents.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

/** Client quads for ornate, animated Colossus attack effects. */
final class GolemFlameVfx {
    private GolemFlameVfx() { }

    static void flame(PoseStack p, MultiBufferSource b, double radius, double height, double age, boolean detailed) {
        // Fully opaque until age 14, then a linear fade reaching 0 at age 18; age 16 gives (18 −
        // 16) / 4 = 0.5.
        double alpha = age < 14 ? 1.0 : Math.max(0.0, Math.min(1.0, (18.0 - age) / 4.0));
        VertexConsumer out = b.getBuffer(RenderType.lightning());
        // Detailed mode uses 12 segments around by 12 rings up; otherwise it uses 8 by 6.
        int r = detailed ? 12 : 8, l = detailed ? 12 : 6;
        // Shell 0 is the wide outer wall and shell 1 the narrower inner core, drawn at higher
        // alpha (185 versus 130).
        for (int shell = 0; shell < 2; shell++) for (int y = 0; y < l; y++) for (int i = 0; i < r; i++) {
            double l0 = y / (double) l, l1 = (y + 1) / (double) l;
            double a0 = Math.PI * 2.0 * i / r, a1 = Math.PI * 2.0 * (i + 1) / r;
            double p0 = profile(radius, l0, a0, age, shell), p1 = profile(radius, l1, a0, age, shell);
            double p2 = profile(radius, l1, a1, age, shell), p3 = profile(radius, l0, a1, age, shell);
            // Outer shell colour bands by ring height: below 0.2, from 0.2 up to 0.6, and above;
            // the inner shell uses one pale tone.
            int color = shell == 1 ? 0xFFF0BA : low(l0) ? 0xC84216 : mid(l0) ? 0xF47B25 : 0xFFD36D;
            LightRender.quad(out, p, new double[] {Math.cos(a0) * p0, l0 * height, Math.sin(a0) * p0},
                    new double[] {Math.cos(a1) * p3, l0 * height, Math.sin(a1) * p3},
                    new double[] {Math.cos(a1) * p2, l1 * height, Math.sin(a1) * p2},
                    new double[] {Math.cos(a0) * p1, l1 * height, Math.sin(a0) * p1}, color,
                    (int) ((shell == 0 ? 130 : 185) * alpha));
        }
        if (detailed) for (int i = 0; i < 9; i++) {
            // Adding 1.0 and taking % 1.0 again keeps f in [0, 1) even for negative age, since
            // Java's % keeps the sign of the dividend.
            double f = ((age * 0.065 + i * 0.137) % 1.0 + 1.0) % 1.0;
            double a = i * 2.4 + age * 0.07, dist = radius * (0.35 + 0.45 * f);
            Vec3 u = new Vec3(Math.cos(a) * dist, f * height, Math.sin(a) * dist);
            // Each spark rises with f, and its length is capped by the height left above it, so it
            // never passes the flame top; its alpha drops toward 0 as f nears 1.
            LightRender.ribbon(p, b, u, u.add(0, Math.min(0.38, height * (1 - f)), 0), 0.025, 0xFFE7A2,
                    (int) (170 * alpha * (1 - f)));
        }
    }

    private static double profile(double radius, double h, double a, double age, int shell) {
        double noise = 0.05 * Math.sin(a * 3.0 - h * 11.0 + age * 0.65)
                + 0.035 * Math.sin(h * 23.0 - age * 0.9 + a * 2.0);
        // The outer shell never shrinks below 0.72 of radius. The inner one is scaled by 1 −
        // 0.85h, which is 0.15 at the top, and floored at 0.06 of radius.
        return radius * (shell == 0 ? Math.max(0.72, 1.0 - h * 0.08 + noise)
                : Math.max(0.06, (0.5 + noise) * (1.0 - h * 0.85)));
    }

    static void quake(PoseStack p, MultiBufferSource b, double radius, double age, boolean detailed) {
        VertexConsumer out = b.getBuffer(RenderType.lightning());
        int n = detailed ? 80 : 40;
        for (int i = 0; i < n; i++) {
            double a0 = Math.PI * 2 * i / n, a1 = Math.PI * 2 * (i + 1) / n;
            // Ridge height wobbles between 0.17 and 0.43 along the ring and over time.
            double bump = 0.3 + 0.13 * Math.sin(i * 2.4 + age * 0.38);
            // The inner edge is clamped at 0, so a radius below 0.55 does not flip it through the
            // centre.
            double in = Math.max(0, radius - 0.55), outer = radius + 0.55;
            LightRender.quad(out, p, new double[] {Math.cos(a0) * in, 0.05, Math.sin(a0) * in},
                    new double[] {Math.cos(a1) * in, 0.05, Math.sin(a1) * in},
                    new double[] {Math.cos(a1) * radius, bump, Math.sin(a1) * radius},
                    new double[] {Math.cos(a0) * radius, bump, Math.sin(a0) * radius}, 0x805A36, 155);
            LightRender.quad(out, p, new double[] {Math.cos(a0) * radius, bump, Math.sin(a0) * radius},
                    new double[] {Math.cos(a1) * radius, bump, Math.sin(a1) * radius},
                    new double[] {Math.cos(a1) * outer, 0.03, Math.sin(a1) * outer},
                    new double[] {Math.cos(a0) * outer, 0.03, Math.sin(a0) * outer}, 0xE8AF60, 170);
            // Every fourth segment gets a spoke across the ring, giving 20 of them at 80 segments.
            if (detailed && i % 4 == 0) LightRender.ribbon(p, b,
                    new Vec3(Math.cos(a0) * in, 0.06, Math.sin(a0) * in),
                    new Vec3(Math.cos(a0) * outer, 0.09, Math.sin(a0) * outer), 0.035, 0xFFE6B0, 195);
        }
    }

    private static boolean low(double h) { return h < 0.2; }
    private static boolean mid(double h) { return h < 0.6; }
}
