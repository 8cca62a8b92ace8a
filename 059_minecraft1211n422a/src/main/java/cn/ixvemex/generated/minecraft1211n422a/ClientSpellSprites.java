/*
 * Draws spell visuals as textured quads, either facing the camera or lying in set world planes,
 * into the given render buffers. The package-level entry points (charge, release, shatter, flame,
 * fireParticle, the sigil methods and skyRift) work out position, spin and alpha from an age
 * clock. They pass through animated, particle and sigilPlane to plane, which cuts a tile rectangle
 * out of an atlas and emits four vertices. The constructor captures the camera position and axes
 * and the particle setting. Call lighting before drawing non-emissive quads, because vertex reads
 * the stored light value.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class ClientSpellSprites {
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);
    private static final Vec3 X = new Vec3(1.0, 0.0, 0.0);
    private static final Vec3 Z = new Vec3(0.0, 0.0, 1.0);
    /**
     * Golden angle in radians; stepping each index by it scatters points around a circle without
     * them lining up in spokes.
     */
    private static final double GOLDEN_ANGLE = 2.399963229728653;

    private final MultiBufferSource source;
    private final Matrix4f matrix;
    private final Vec3 camera;
    private final Vec3 cameraRight;
    private final Vec3 cameraUp;
    /**
     * 1, 2 or 3. Particle loops advance their index by this, so reduced settings draw only every
     * second or third particle.
     */
    private final int particleStep;
    /**
     * Packed light used for non-emissive vertices; it stays 0 until lighting has been called.
     */
    private int light;

    ClientSpellSprites(MultiBufferSource source, Matrix4f matrix, Camera camera) {
        this.source = source;
        this.matrix = matrix;
        this.camera = camera.getPosition();
        Vector3f left = camera.getLeftVector();
        Vector3f up = camera.getUpVector();
        // Negating the camera's left vector gives its right, so camera-facing quads are not drawn
        // mirrored.
        this.cameraRight = new Vec3(-left.x(), -left.y(), -left.z());
        this.cameraUp = new Vec3(up.x(), up.y(), up.z());
        ParticleStatus setting = Minecraft.getInstance().options.particles().get();
        // MINIMAL maps to 3, DECREASED to 2, and any other setting to 1.
        particleStep = setting == ParticleStatus.MINIMAL ? 3 : setting == ParticleStatus.DECREASED ? 2 : 1;
    }

    void lighting(ClientLevel level, Vec3 at) {
        light = LevelRenderer.getLightColor(level, BlockPos.containing(at));
    }

    /**
     * Media in rows 8 and above draw a floor sigil, a camera-facing halo, optional extra rings and
     * a small animated frame. Other media draw one upright animated frame. Both paths then add
     * particles that spiral in around the hand.
     */
    void charge(SpellDefinition spell, Vec3 hand, Vec3 feet, Vec3 direction,
                double age, double duration, double alpha) {
        int row = mediumRow(spell.medium());
        boolean energy = row >= 8;
        // Frame speed grows for short casts but never drops below 0.8 per age unit. For example,
        // duration 4 gives 8/4 = 2, and duration 20 gives 0.4, raised to 0.8. A duration below 1
        // is treated as 1, giving 8.
        double frameClock = age * Math.max(0.8, 8.0 / Math.max(1.0, duration));
        Vec3 right = uprightRight(hand, direction);
        if (energy) {
            // Energy rows start at 8, so arcane uses sigil tile 0 and sound uses tile 3.
            int sigil = row - 8;
            plane(SpellRenderTypes.SpriteAtlas.SIGILS, sigil, feet.add(0.0, 0.015, 0.0),
                    X, Z, 0.83, 0.83, age * 0.01, alpha * 0.48, true);
            Vec3 normal = camera.subtract(hand).normalize();
            // When the camera is at the hand the difference has no direction, so Z is used to keep
            // the halo offset defined.
            if (normal.lengthSqr() < 0.01) {
                normal = Z;
            }
            // Moves the halo slightly away from the camera so it sits behind the animated frame
            // drawn at the hand.
            Vec3 halo = hand.subtract(normal.scale(0.025));
            plane(SpellRenderTypes.SpriteAtlas.SIGILS, sigil, halo, cameraRight, cameraUp,
                    0.39, 0.39, -age * 0.014, alpha * 0.80, true);
            if (spell.isIntermediate()) {
                plane(SpellRenderTypes.SpriteAtlas.SIGILS, sigil, feet.add(0.0, 0.035, 0.0),
                        X, Z, 1.20, 1.20, -age * 0.008, alpha * 0.55, true);
                plane(SpellRenderTypes.SpriteAtlas.SIGILS, sigil, halo, cameraRight, cameraUp,
                        0.55, 0.55, age * 0.018, alpha * 0.50, true);
                // Six small sigils at 60° steps on a ring of radius 1.25 orbit with age; each one
                // counter-spins by its own angle.
                for (int i = 0; i < 6; i++) {
                    double angle = i * Math.PI / 3.0 + age * 0.012;
                    plane(SpellRenderTypes.SpriteAtlas.SIGILS, sigil,
                            feet.add(Math.cos(angle) * 1.25, 0.05, Math.sin(angle) * 1.25),
                            X, Z, 0.20, 0.20, -angle, alpha * 0.65, true);
                }
            } else if (spell == SpellDefinition.MULTI_BARRIER_RAY) {
                advancedCharge(feet, halo, age, alpha);
            }
            animated(row, hand, cameraRight, cameraUp, 0.20, 0.20, frameClock, alpha, true);
        } else {
            // Wind gets a wider frame. Fire gets a taller frame raised 0.14 above the hand.
            double width = spell.medium().equals("wind") ? 0.36 : 0.27;
            double height = spell.medium().equals("fire") ? 0.34 : 0.27;
            Vec3 center = spell.medium().equals("fire") ? hand.add(0.0, 0.14, 0.0) : hand;
            animated(row, center, right, UP, width, height, frameClock, alpha, emissive(row));
        }
        for (int i = 0; i < 9; i += particleStep) {
            // Each particle loops through a life of 18 age units, offset by 2.35 per index. For
            // example, at age 0, i = 3 gives 7.05/18 ≈ 0.39.
            double life = ((age + i * 2.35) % 18.0) / 18.0;
            double angle = i * GOLDEN_ANGLE + spell.ordinal() * 0.37;
            // The radius shrinks from 0.495 at life 0 to 0.055 at life 1, so particles spiral
            // inward. Fire (row 0) particles also rise by up to 0.30.
            double radius = 0.44 * (1.0 - life) + 0.055;
            Vec3 pos = hand
                    .add(right.scale(Math.cos(angle) * radius))
                    .add(UP.scale(Math.sin(angle) * radius * 0.7 + (row == 0 ? life * 0.30 : 0.0)));
            // The variant comes from the drawn particle's sequence number, not from i, so variants
            // still cycle. With step 2, i = 0,2,4,6,8 gives variants 0,1,2,0,1.
            particle(spell, (i / particleStep) % 3, pos, 0.043,
                    alpha * envelope(life) * 0.80);
        }
    }

    /**
     * Two counter-rotating ground sigils are stacked at different heights, with six smaller sigils
     * orbiting at radius 1.62. Two layered halo tiles face the camera.
     */
    private void advancedCharge(Vec3 feet, Vec3 halo, double age, double alpha) {
        plane(SpellRenderTypes.SpriteAtlas.SIGIL_ADVANCED, 0, feet.add(0.0, 0.035, 0.0),
                X, Z, 1.34, 1.34, age * 0.006, alpha * 0.50, true);
        plane(SpellRenderTypes.SpriteAtlas.SIGIL_ADVANCED, 1, feet.add(0.0, 0.055, 0.0),
                X, Z, 1.02, 1.02, -age * 0.011, alpha * 0.60, true);
        for (int i = 0; i < 6; i++) {
            double angle = i * Math.PI / 3.0 + age * 0.014;
            plane(SpellRenderTypes.SpriteAtlas.SIGIL_ADVANCED, 1,
                    feet.add(Math.cos(angle) * 1.62, 0.075, Math.sin(angle) * 1.62),
                    X, Z, 0.30, 0.30, -angle * 1.7, alpha * 0.72, true);
        }
        plane(SpellRenderTypes.SpriteAtlas.SIGIL_ADVANCED, 0, halo, cameraRight, cameraUp,
                0.42, 0.42, age * 0.020, alpha * 0.88, true);
        plane(SpellRenderTypes.SpriteAtlas.SIGIL_ADVANCED, 1, halo, cameraRight, cameraUp,
                0.30, 0.30, -age * 0.028, alpha * 0.92, true);
    }

    /**
     * advancedSigil, frostSigil and energySigil differ only in the atlas they hand to sigilPlane.
     */
    void advancedSigil(int tile, Vec3 center, Vec3 normal, double radius, double spin, double alpha) {
        sigilPlane(SpellRenderTypes.SpriteAtlas.SIGIL_ADVANCED, tile, center, normal, radius, spin, alpha);
    }

    void skyRift(Vec3 center, Vec3 dir, Vec3 side,
                 double halfLength, double halfWidth, double clock, double alpha) {
        // The frame advances once every 4 clock units and loops through 8 frames; floorMod keeps
        // negative clocks in 0..7.
        int frame = Math.floorMod((int) Math.floor(clock * 0.25), 8);
        plane(SpellRenderTypes.SpriteAtlas.SKY_RIFT, frame, center, dir, side,
                halfLength, halfWidth, 0.0, alpha, true);
        // A second quad crosses the first in the dir/UP plane, narrower and fainter, so the rift
        // still shows when seen edge-on.
        plane(SpellRenderTypes.SpriteAtlas.SKY_RIFT, frame, center, dir, UP,
                halfLength, halfWidth * 0.62, 0.0, alpha * 0.55, true);
    }

    void frostSigil(int tile, Vec3 center, Vec3 normal, double radius, double spin, double alpha) {
        sigilPlane(SpellRenderTypes.SpriteAtlas.SIGIL_FROST, tile, center, normal, radius, spin, alpha);
    }

    void energySigil(int tile, Vec3 center, Vec3 normal, double radius, double spin, double alpha) {
        sigilPlane(SpellRenderTypes.SpriteAtlas.SIGILS, tile, center, normal, radius, spin, alpha);
    }

    private void sigilPlane(SpellRenderTypes.SpriteAtlas atlas, int tile, Vec3 center, Vec3 normal,
                            double radius, double spin, double alpha) {
        // Normals that are almost zero fall back to Z.
        Vec3 n = normal.lengthSqr() < 0.0001 ? Z : normal.normalize();
        Vec3 right = UP.cross(n);
        // A normal parallel to UP makes the cross product vanish, so a flat sigil facing straight
        // up uses X as its right axis.
        if (right.lengthSqr() < 0.0001) {
            right = X;
        }
        right = right.normalize();
        // n × right completes an orthonormal basis, so the square quad lies exactly perpendicular
        // to the normal.
        Vec3 up = n.cross(right).normalize();
        plane(atlas, tile, center, right, up, radius, radius, spin, alpha, true);
    }

    void release(SpellDefinition spell, Vec3 start, Vec3 end, Vec3 anchor, Vec3 floor,
                 double age, double duration, double alpha, boolean attached, double bodyAlpha) {
        boolean projectile = switch (spell) {
            case FIREBALL, WATER_BOLT, ICE_SPIKE, WIND_BLADE, SHARP_EDGE, LIGHT_BOLT, POISON_BOLT -> true;
            default -> false;
        };
        // The impact burst starts 7 age units late for ROCKFALL, 4 for projectiles and at once for
        // everything else.
        double delay = spell == SpellDefinition.ROCKFALL ? 7.0 : projectile ? 4.0 : 0.0;
        // ROCKFALL bursts 0.18 above the end point. Attached effects burst at the anchor and the
        // rest at the end point.
        Vec3 hit = spell == SpellDefinition.ROCKFALL ? end.add(0.0, 0.18, 0.0) : attached ? anchor : end;
        double hitAge = age - delay;
        if (hitAge >= 0.0 && hitAge < 20.0) {
            // The burst lasts 20 age units, and its alpha is scaled by bodyAlpha only when
            // attached.
            burst(spell, hit, hitAge, 20.0, 18, alpha * (attached ? bodyAlpha : 1.0));
        }
        if (projectile && age < 8.0) {
            Vec3 direction = end.subtract(start);
            for (int i = 0; i < 9; i += particleStep) {
                // Trail particles start 0.38 apart. Each is shown for local 0..4.4, reaches the
                // end at local 4 and holds there while it fades.
                double local = age - i * 0.38;
                if (local < 0.0 || local > 4.4) {
                    continue;
                }
                double along = Math.min(1.0, local / 4.0);
                // Each later trail particle sags 0.012 lower, so the trail droops behind the head.
                Vec3 pos = start.add(direction.scale(along)).add(0.0, -i * 0.012, 0.0);
                particle(spell, (i / particleStep) % 3, pos, 0.048, alpha * (1.0 - local / 4.4) * 0.65);
            }
        }
        if (attached && age > 10.0) {
            for (int i = 0; i < 9; i += particleStep) {
                // After age 10 an aura loops over 28 age units on a ring of radius 0.62.
                // Curse-school particles sink from the top; others rise up to 1.45 above floor +
                // 0.15.
                double life = ((age - 10.0 + i * 2.4) % 28.0) / 28.0;
                double angle = i * GOLDEN_ANGLE + spell.ordinal() * 0.2;
                double rise = spell.school().equals("curse") ? 1.0 - life : life;
                Vec3 pos = floor.add(Math.cos(angle) * 0.62, 0.15 + rise * 1.45, Math.sin(angle) * 0.62);
                particle(spell, (i / particleStep) % 3, pos, 0.052, alpha * bodyAlpha * envelope(life) * 0.70);
            }
        }
        if (spell == SpellDefinition.SONIC_WAVE || spell == SpellDefinition.GALE_DASH) {
            for (int i = 0; i < 12; i += particleStep) {
                // Life reaches 1 at the smaller of duration and 24. For example, duration 40 and
                // age 12 give 0.5, so the SONIC_WAVE ring has radius 1.9.
                double life = Math.min(1.0, age / Math.min(duration, 24.0));
                double angle = i * Math.PI / 6.0;
                Vec3 pos = spell == SpellDefinition.GALE_DASH
                        ? start.lerp(end, i / 12.0)
                        : start.add(Math.cos(angle) * life * 3.8, -0.35, Math.sin(angle) * life * 3.8);
                particle(spell, (i / particleStep) % 3, pos, 0.065, alpha * (1.0 - life));
            }
        }
    }

    void shatter(SpellDefinition spell, Vec3 at, double age, double duration, double alpha) {
        // 15 particles at 80% alpha, running over the caller's duration.
        burst(spell, at, age, duration, 15, alpha * 0.80);
    }

    private void burst(SpellDefinition spell, Vec3 at, double age, double duration,
                       int count, double alpha) {
        int row = mediumRow(spell.medium());
        double life = age / duration;
        // Draws nothing outside life [0, 1), which also covers negative ages.
        if (life < 0.0 || life >= 1.0) {
            return;
        }
        // Distance that slows exponentially and approaches 1/0.065 ≈ 15.4. For example, age 10
        // gives (1 − e^−0.65)/0.065 ≈ 7.35.
        double drift = (1.0 - Math.exp(-age * 0.065)) / 0.065;
        // Water, ice, earth and metal fall with a −0.003·age² term; other media drift up 0.012 per
        // age unit.
        boolean falling = row == 1 || row == 2 || row == 3 || row == 6;
        for (int i = 0; i < count; i += particleStep) {
            double angle = i * GOLDEN_ANGLE + spell.ordinal() * 0.31;
            double speed = 0.045 + (i % 4) * 0.018;
            double lift = (0.035 + (i % 5) * 0.018) * drift;
            double y = falling ? lift - 0.003 * age * age : lift + age * 0.012;
            Vec3 pos = at.add(Math.cos(angle) * speed * drift, y, Math.sin(angle) * speed * drift);
            particle(spell, (i / particleStep) % 3, pos, 0.045 + (i % 3) * 0.015,
                    alpha * Math.min(1.0, age / 1.5 + 0.2) * (1.0 - life) * (1.0 - life));
        }
    }

    void flame(Vec3 base, double size, double age, double alpha) {
        // Uses the fire row's frames on a camera-facing upright quad whose centre sits a quarter
        // size above base; the frame clock runs at 0.8 per age unit.
        animated(0, base.add(0.0, size * 0.25, 0.0), uprightRight(base, Z), UP,
                size * 0.85, size * 1.15, age * 0.8, alpha, true);
    }

    void fireParticle(Vec3 position, int variant, double size, double alpha) {
        // Borrows FIREBALL's particle tiles; floorMod maps any variant, negative ones included,
        // into 0..2.
        particle(SpellDefinition.FIREBALL, Math.floorMod(variant, 3), position, size, alpha);
    }

    private void particle(SpellDefinition spell, int variant, Vec3 position,
                          double size, double alpha) {
        // Each visual base owns three consecutive particle tiles. For example, ordinal 4 with
        // variant 2 gives tile 14.
        int tile = spell.visualBase().ordinal() * 3 + variant;
        plane(SpellRenderTypes.SpriteAtlas.PARTICLES, tile, position, cameraRight, cameraUp,
                size, size, 0.0, alpha, emissive(mediumRow(spell.medium())));
    }

    private void animated(int row, Vec3 p, Vec3 right, Vec3 up,
                          double width, double height, double clock, double alpha, boolean emissive) {
        // Each medium row owns 56 tile slots in the frame atlas. Ice, earth and metal loop all 56
        // frames; the other rows loop the first 32.
        int cycle = row == 2 || row == 3 || row == 6 ? 56 : 32;
        // Four frames per clock unit; floorMod keeps negative clocks inside the cycle.
        int frame = Math.floorMod((int) Math.floor(clock * 4.0), cycle);
        plane(SpellRenderTypes.SpriteAtlas.FRAMES, row * 56 + frame, p, right, up,
                width, height, 0.0, alpha, emissive);
    }

    /**
     * Returns a horizontal right axis perpendicular to the view direction, so quads built with UP
     * stay upright while turning toward the camera.
     */
    private Vec3 uprightRight(Vec3 at, Vec3 fallbackDirection) {
        Vec3 normal = camera.subtract(at);
        Vec3 right = UP.cross(normal);
        if (right.lengthSqr() < 0.0001) {
            // When the camera is straight above or below, the fallback direction is used instead,
            // and X if that is vertical too.
            right = UP.cross(fallbackDirection);
        }
        if (right.lengthSqr() < 0.0001) {
            right = X;
        }
        return right.normalize();
    }

    /**
     * Width and height are half-extents: the corners lie at center ± r ± v.
     */
    private void plane(SpellRenderTypes.SpriteAtlas atlas, int tile, Vec3 center,
                       Vec3 right, Vec3 up, double width, double height,
                       double spin, double alpha, boolean emissive) {
        // Skips quads too faint to show at all.
        if (alpha < 0.005) {
            return;
        }
        // Spin rotates both axes within their own plane, turning the quad about its centre.
        Vec3 r = right.scale(Math.cos(spin)).add(up.scale(Math.sin(spin))).scale(width);
        Vec3 v = up.scale(Math.cos(spin)).subtract(right.scale(Math.sin(spin))).scale(height);
        // Tiles are laid out row by row. For example, a 512-wide atlas with 64-pixel tiles has 8
        // columns, so tile 10 starts at x 128, y 64.
        int columns = atlas.width / atlas.tileWidth;
        int x = (tile % columns) * atlas.tileWidth;
        int y = (tile / columns) * atlas.tileHeight;
        // The 0.02-pixel inset keeps sampling inside the tile, so neighbouring tiles don't bleed
        // in at the edges.
        float u0 = (x + 0.02F) / atlas.width;
        float u1 = (x + atlas.tileWidth - 0.02F) / atlas.width;
        float v0 = (y + 0.02F) / atlas.height;
        float v1 = (y + atlas.tileHeight - 0.02F) / atlas.height;
        VertexConsumer out = source.getBuffer(atlas.type);
        // Corners are emitted in order around the quad: top-left, top-right, bottom-right,
        // bottom-left.
        vertex(out, center.subtract(r).add(v), u0, v0, alpha, emissive);
        vertex(out, center.add(r).add(v), u1, v0, alpha, emissive);
        vertex(out, center.add(r).subtract(v), u1, v1, alpha, emissive);
        vertex(out, center.subtract(r).subtract(v), u0, v1, alpha, emissive);
    }

    private void vertex(VertexConsumer out, Vec3 at, float u, float v,
                        double alpha, boolean emissive) {
        // Positions are made relative to the camera before the matrix is applied.
        Vec3 p = at.subtract(camera);
        out.addVertex(matrix, (float) p.x, (float) p.y, (float) p.z)
                .setColor(255, 255, 255, (int) (Math.max(0.0, Math.min(1.0, alpha)) * 255.0))
                .setUv(u, v)
                .setLight(emissive ? 0xF000F0 : light);
    }

    private static boolean emissive(int row) {
        // Fire, poison and every energy row glow regardless of world light.
        return row == 0 || row == 5 || row >= 8;
    }

    private static double envelope(double life) {
        // Fades in over the first fifth and out over the last quarter. For example, life 0.1 gives
        // 0.5, 0.5 gives 1 and 0.9 gives 0.4.
        return Math.min(1.0, life * 5.0) * Math.min(1.0, (1.0 - life) * 4.0);
    }

    /**
     * The row selects both the frame atlas band and the visual class. An unlisted medium throws,
     * so every spell medium must appear here.
     */
    private static int mediumRow(String medium) {
        return switch (medium) {
            case "fire" -> 0;
            case "water" -> 1;
            case "ice" -> 2;
            case "earth" -> 3;
            case "nature" -> 4;
            case "poison" -> 5;
            case "metal" -> 6;
            case "wind" -> 7;
            case "arcane" -> 8;
            case "light" -> 9;
            case "lightning" -> 10;
            case "sound" -> 11;
            default -> throw new IllegalArgumentException("Unknown spell medium: " + medium);
        };
    }
}
