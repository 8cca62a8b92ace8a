/*
 * Turns active spells into camera-relative geometry written straight into render buffers. The
 * caller builds one instance with a buffer source, pose matrix, camera position and sprite helper,
 * may call lighting for the effect's position, then calls draw, drawNew, drawSun or
 * drawProjectile. Those methods derive every position, size and fade from an age in ticks and pass
 * the resulting shapes to the primitive builders (sprite, stem, box, crystal, blob). Those
 * builders all end in quad and vertex, which write four vertices into the material's render type.
 * The one piece of mutable state is light, which every non-emissive vertex reads; flames and fire
 * particles are handed off to the sprite helper.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Matrix4f;

/**
 * An instance holds one camera, matrix and buffer source, so all geometry it writes shares one
 * frame of reference.
 */
final class ClientSpellMaterials {
    /**
     * Fixed axes used as fallbacks when a computed direction is degenerate, and as the reference
     * vectors in side.
     */
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);
    private static final Vec3 X = new Vec3(1.0, 0.0, 0.0);
    private static final Vec3 Z = new Vec3(0.0, 0.0, 1.0);
    private final MultiBufferSource source;
    private final Matrix4f matrix;
    private final Vec3 camera;
    private final ClientSpellSprites sprites;
    /**
     * Packed light applied to non-emissive vertices; it stays 0 until lighting is called, and each
     * later call replaces it for all following draws.
     */
    private int light;

    ClientSpellMaterials(MultiBufferSource source, Matrix4f matrix, Vec3 camera, ClientSpellSprites sprites) {
        this.source = source;
        this.matrix = matrix;
        this.camera = camera;
        this.sprites = sprites;
    }

    void lighting(ClientLevel level, Vec3 at) {
        // Samples light at the block containing the point, so call this before drawing an effect
        // at a new place or vertices keep the previous location's light.
        this.light = LevelRenderer.getLightColor(level, BlockPos.containing(at));
    }

    static Vec3 ground(ClientLevel level, Vec3 at) {
        // The ray starts 0.2 above the point and ends 5 below it, hits only block collision shapes
        // and ignores fluids; for a point at y 64.0 it runs from 64.2 down to 59.0.
        HitResult hit = level.clip(new ClipContext(at.add(0.0, 0.2, 0.0), at.add(0.0, -5.0, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        // On a miss the input point comes back unchanged; on a hit it is lifted 0.025 so flat
        // geometry drawn there sits just above the surface.
        return hit.getType() == HitResult.Type.MISS ? at : hit.getLocation().add(0.0, 0.025, 0.0);
    }

    boolean draw(SpellDefinition spell, Vec3 start, Vec3 end, Vec3 anchor, Vec3 floor, double age, double duration, double alpha) {
        // Aimed spells travel for 4 ticks and then switch to an impact effect: at age 2, p is 0.5
        // and the tip is halfway; at age 6, p is 1 and hit is 2 ticks since arrival.
        double p = Math.min(1.0, age / 4.0);
        double hit = Math.max(0.0, age - 4.0);
        Vec3 tip = start.lerp(end, p);
        Vec3 front = end.subtract(start).normalize();
        // When start equals end the normalized difference has near-zero length, so Z stands in to
        // keep side and lift well defined.
        if (front.lengthSqr() < 0.01) {
            front = Z;
        }
        Vec3 side = side(front);
        // side and lift together with front form a perpendicular frame used to offset trail pieces
        // sideways and upward.
        Vec3 lift = front.cross(side).normalize();
        switch (spell) {
            case FIREBALL -> {
                if (age < 4.0) {
                    flame(tip, 0.58, age, alpha);
                    // Seven particles trail the tip at 0.12-block steps with a small sideways
                    // wobble; alpha scales from 0.705 at i=1 down to 0.255 at i=7, and only even
                    // steps add smoke.
                    for (int i = 1; i <= 7; ++i) {
                        double back = i * 0.12;
                        Vec3 e = tip.subtract(front.scale(back)).add(side.scale(Math.sin(i * 2.15) * 0.045));
                        sprites.fireParticle(e, i, 0.08 + (double)(i % 3) * 0.022, alpha * (0.78 - (double)i * 0.075));
                        if (i % 2 != 0) continue;
                        puff(e.add(0.0, 0.02, 0.0), 0.08 + (double)i * 0.018, 0x8C837E, alpha * 0.2);
                    }
                } else {
                    // The burst spreads out over 5 ticks after impact.
                    double grow = Math.min(1.0, hit / 5.0);
                    for (int i = 0; i < 11; ++i) {
                        // Stepping by the golden angle scatters the 11 points around the impact
                        // without clustering them on a few directions.
                        double angle = (double)i * 2.399963;
                        Vec3 e = end.add(Math.cos(angle) * grow * (0.45 + (double)(i % 3) * 0.2), 0.08 + hit * (0.025 + (double)(i % 2) * 0.012), Math.sin(angle) * grow * (0.45 + (double)(i % 3) * 0.2));
                        // The first three points stay full flames for 8 ticks, shrinking as
                        // 0.4*(1-hit/11), while the rest are fire particles whose alpha reaches
                        // zero at hit 10.
                        if (i < 3 && hit < 8.0) {
                            flame(e, 0.4 * (1.0 - hit / 11.0), age + (double)i * 5.0, alpha * 0.85);
                        } else {
                            sprites.fireParticle(e, i, 0.1 + (double)(i % 3) * 0.025, alpha * Math.max(0.0, 1.0 - hit / 10.0));
                        }
                        if (i % 2 != 0) continue;
                        puff(e.add(0.0, 0.15 + hit * 0.025, 0.0), 0.15 + hit * 0.025, 0x8C837E, alpha * 0.36);
                    }
                }
                return true;
            }
            case FLAME_BLESSING -> {
                for (int i = 0; i < 6; ++i) {
                    // Six flames sit 60 degrees apart on a 0.66 ring 0.45 below the anchor, and
                    // the whole ring turns 0.018 radians per tick.
                    double angle = (double)i * Math.PI / 3.0 + age * 0.018;
                    Vec3 e = anchor.add(Math.cos(angle) * 0.66, -0.45, Math.sin(angle) * 0.66);
                    flame(e, 0.28, age + (double)i * 3.0, alpha * 0.85);
                }
                return true;
            }
            case WATER_BOLT, POISON_BOLT -> {
                // Water and poison bolts share geometry and differ only in color and in the poison
                // cloud added on impact.
                boolean poison = spell == SpellDefinition.POISON_BOLT;
                int color = poison ? 0x9AC245 : 0xB4EBFF;
                if (age < 4.0) {
                    blob(tip, 0.23, 0.3, age, color, alpha * 0.9);
                    // Four trailing blobs follow the head at 0.16 steps, their radius falling from
                    // 0.112 at i=1 to 0.058 at i=4.
                    for (int i = 1; i < 5; ++i) {
                        blob(tip.subtract(front.scale((double)i * 0.16)), 0.13 - (double)i * 0.018, 0.14, age + (double)i, color, alpha * 0.7);
                    }
                } else {
                    droplets(end, hit, 10, color, alpha, 0.09);
                    if (poison) {
                        for (int i = 0; i < 5; ++i) {
                            // 1.256 is close to a fifth of a full turn, so the five puffs form a
                            // ring of radius 0.4 that rises 0.035 per tick.
                            double angle = (double)i * 1.256;
                            puff(end.add(Math.cos(angle) * 0.4, hit * 0.035, Math.sin(angle) * 0.4), 0.22 + hit * 0.014, 0x8BAA4C, alpha * 0.3);
                        }
                    }
                }
                return true;
            }
            case MOISTURE -> {
                for (int i = 0; i < 12; ++i) {
                    double angle = (double)i * 2.399;
                    // The modulo makes each drop fall 1.8 blocks and then restart at the top; at
                    // age 20, drop 0 has fall 0.9 and sits 0.1 above the anchor.
                    double fall = (age * 0.045 + (double)i * 0.17) % 1.8;
                    Vec3 e = anchor.add(Math.cos(angle) * 0.6, 1.0 - fall, Math.sin(angle) * 0.6);
                    blob(e, 0.045, 0.105, age + (double)i, 0xBAF5FF, alpha * 0.65);
                }
                return true;
            }
            case ICE_SPIKE -> {
                if (age < 4.0) {
                    // A main shard leads at the tip, and three thinner, shorter shards sit behind
                    // it, each shifted sideways or upward and tilted a little off front.
                    crystal(SpellRenderTypes.Material.ICE, tip, front, 0.21, 0.88, 0xF5FDFF, alpha);
                    crystal(SpellRenderTypes.Material.ICE, tip.add(side.scale(0.23)).subtract(front.scale( 0.24)).add(lift.scale(0.04)), front.add(side.scale(0.1)).normalize(), 0.085, 0.48, 0xBDDFFF, alpha * 0.92);
                    crystal(SpellRenderTypes.Material.ICE, tip.subtract(side.scale(0.2)).subtract(front.scale( 0.31)).subtract(lift.scale(0.05)), front.subtract(side.scale(0.09)).normalize(), 0.075, 0.4, 0xD8F4FF, alpha * 0.88);
                    crystal(SpellRenderTypes.Material.ICE, tip.subtract(front.scale( 0.38)).add(lift.scale(0.17)), front.add(lift.scale(0.12)).normalize(), 0.055, 0.3, 0x9DD8F5, alpha * 0.78);
                } else {
                    // After arrival the spike is replaced by 13 scattering ice shards.
                    debris(SpellRenderTypes.Material.ICE, end, hit, 13, 0xDDFAFF, alpha, 0.11);
                }
                return true;
            }
            case ICE_SHIELD -> {
                // Over the first 9 ticks the six shards rise from 0.6 to 0.1 below the anchor
                // while their width and length grow from zero.
                double grow = ease(age / 9.0);
                for (int i = 0; i < 6; ++i) {
                    double angle = (double)i * Math.PI / 3.0;
                    Vec3 e = anchor.add(Math.cos(angle) * 0.85, -0.6 + grow * 0.5, Math.sin(angle) * 0.85);
                    crystal(SpellRenderTypes.Material.ICE, e, new Vec3(Math.cos(angle) * 0.16, 1.0, Math.sin(angle) * 0.16).normalize(), 0.29 * grow, 0.76 * grow, 0xE6F8FF, alpha * 0.82);
                }
                // In the last 9 ticks before duration, debris runs with its own age counting up
                // from 0 while the shield is still drawn.
                if (age > duration - 9.0) {
                    debris(SpellRenderTypes.Material.ICE, anchor, age - duration + 9.0, 8, 0xD9F4FF, alpha, 0.08);
                }
                return true;
            }
            case ROCKFALL -> {
                // Each row holds x offset, z offset, half width, half height and extra height for
                // one falling rock.
                double[][] offsets = new double[][]{{-0.62, 0.0, 0.54, 0.46, 0.49}, {0.06, 0.38, 0.68, 0.57, 0.6}, {0.7, -0.18, 0.43, 0.52, 0.4}, {-0.08, -0.55, 0.34, 0.31, 0.38}};
                for (int i = 0; i < offsets.length; ++i) {
                    double[] value = offsets[i];
                    // Each rock starts 0.22 ticks after the previous one and lands after 7 ticks;
                    // height 4.15*(1-local*local) drops faster as it nears the ground. For rock 0
                    // at age 3.5, local is 0.5 and the rock sits 3.11 plus 0.49 above end.
                    double local = Math.max(0.0, Math.min(1.0, (age - (double)i * 0.22) / 7.0));
                    Vec3 e = end.add(value[0], 4.15 * (1.0 - local * local) + value[4], value[1]);
                    // Rocks stop being drawn at age 9, while impact debris and dust have been
                    // running since age 7.
                    if (age < 9.0) {
                        double wide = value[2];
                        double high = value[3];
                        box(SpellRenderTypes.Material.STONE, e, wide, high, wide * (0.78 + (double)i * 0.05), age * (0.09 + (double)i * 0.01) + (double)i, age * (0.055 + (double)i * 0.008), 0xFFFFFF, alpha);
                        box(SpellRenderTypes.Material.STONE, e.add(0.0, high * 0.68, 0.0), wide * 0.72, high * 0.44, wide * 0.62, age * 0.07 - (double)i, -age * 0.04, 0xD8CABC, alpha * 0.88);
                    }
                }
                if (age >= 7.0) {
                    debris(SpellRenderTypes.Material.STONE, end, age - 7.0, 16, 0xC8BDB0, alpha, 0.19);
                    dust(end, age - 7.0, alpha, 0xB8A28A);
                }
                return true;
            }
            case STONE_ARMOR, IRON_WALL -> {
                boolean steel = spell == SpellDefinition.IRON_WALL;
                SpellRenderTypes.Material material = steel ? SpellRenderTypes.Material.STEEL : SpellRenderTypes.Material.STONE;
                // Plates ease in over the first 10 ticks; shrink is 0 until 10 ticks before
                // duration and reaches 1 at duration, sinking them by 0.7.
                double grow = ease(age / 10.0);
                double shrink = Math.max(0.0, (age - duration + 10.0) / 10.0);
                int count = steel ? 4 : 6;
                for (int i = 0; i < count; ++i) {
                    double angle = (double)i * Math.PI * 2.0 / (double)count;
                    // The ring radius closes from 1.24 at the start to 0.79 once fully grown.
                    double pose = 0.79 + (1.0 - grow) * 0.45;
                    Vec3 e = anchor.add(Math.cos(angle) * pose, -0.9 * (1.0 - grow) - shrink * 0.7, Math.sin(angle) * pose);
                    // Yaw pi/2 minus the ring angle turns each thin plate with its place on the
                    // ring; stone plates also get a small fixed tilt per index, and steel plates
                    // are taller and wider.
                    box(material, e, steel ? 0.42 : 0.28, (steel ? 0.62 : 0.43) * grow, 0.1, Math.PI / 2.0 - angle, steel ? 0.0 : Math.sin((double)i * 3.1) * 0.15, 0xFFFFFF, alpha * 0.92);
                    // Only stone armor gets the smaller base block under each plate.
                    if (steel) continue;
                    box(material, e.add(0.0, -0.53, 0.0), 0.22, 0.12 * grow, 0.14, Math.PI / 2.0 - angle, 0.0, 0xC4BAA8, alpha);
                }
                if (age < 12.0) {
                    dust(floor, age, alpha * 0.55, steel ? 0xC3CAD0 : 0xA79179);
                }
                return true;
            }
            case THORNS -> {
                // The vine grows to full height over 12 ticks.
                double grow = ease(age / 12.0);
                for (int lane = 0; lane < 3; ++lane) {
                    // Three lanes start 2.094 radians (a third of a turn) apart on a 0.5 ring at
                    // floor level.
                    Vec3 previous = floor.add(Math.cos((double)lane * 2.094) * 0.5, 0.0, Math.sin((double)lane * 2.094) * 0.5);
                    for (int i = 1; i <= 16; ++i) {
                        double q = (double)i / 16.0;
                        // Segments past the current growth fraction are skipped, so the helix
                        // lengthens upward over time; at grow 0.5 only the first 8 of 16 segments
                        // are drawn.
                        if (q > grow) break;
                        double angle = (double)lane * 2.094 + q * Math.PI * 2.8;
                        // Each lane climbs 1.7 blocks over 2.8*pi radians while its radius narrows
                        // from 0.55 to 0.42.
                        Vec3 e = floor.add(Math.cos(angle) * (0.55 - q * 0.13), q * 1.7, Math.sin(angle) * (0.55 - q * 0.13));
                        stem(previous, e, 0.065 * (1.0 - q * 0.45), alpha);
                        // Every third segment gets an outward thorn and a leaf placed 0.15 further
                        // out along it.
                        if (i % 3 == 0) {
                            Vec3 out = new Vec3(Math.cos(angle), 0.35, Math.sin(angle)).normalize();
                            crystal(SpellRenderTypes.Material.VINE, e, out, 0.05, 0.2, 0xDDD7A9, alpha);
                            leaf(e.add(out.scale(0.15)), 0.16, angle, alpha);
                        }
                        // previous carries the last point forward so that consecutive stem pieces
                        // join end to end.
                        previous = e;
                    }
                }
                return true;
            }
            case REJUVENATION -> {
                for (int i = 0; i < 9; ++i) {
                    double angle = (double)i * 2.399 + age * 0.035;
                    // Leaves rise 1.7 blocks in a repeating cycle, and the sine of the cycle
                    // fraction fades each one in from zero, to full at mid-height, back to zero
                    // before it wraps.
                    double rise = (age * 0.024 + (double)i * 0.17) % 1.7;
                    Vec3 e = anchor.add(Math.cos(angle) * 0.58, rise - 0.7, Math.sin(angle) * 0.58);
                    leaf(e, 0.18, angle + Math.sin(age * 0.15 + (double)i) * 0.4, alpha * Math.sin(Math.PI * rise / 1.7));
                }
                return true;
            }
            case SHARP_EDGE -> {
                if (age < 4.0) {
                    for (int i = 0; i < 3; ++i) {
                        // Three parallel blades are spaced 0.26 apart across the direction of
                        // travel, centred on the tip.
                        Vec3 e = tip.add(side.scale((double)(i - 1) * 0.26));
                        crystal(SpellRenderTypes.Material.STEEL, e, front, 0.09, 0.75, 0xFFFFFF, alpha);
                    }
                }
                if (age >= 4.0) {
                    debris(SpellRenderTypes.Material.STEEL, end, hit, 7, 0xD6DFE6, alpha, 0.055);
                }
                return true;
            }
            case CORROSION -> {
                for (int i = 0; i < 12; ++i) {
                    double angle = (double)i * 2.399;
                    // Drops fall 1.7 blocks and repeat, while the four puffs below climb from 0.15
                    // to 0.75 above the floor in their own cycle.
                    double fall = (age * 0.04 + (double)i * 0.19) % 1.7;
                    blob(anchor.add(Math.cos(angle) * 0.56, 0.8 - fall, Math.sin(angle) * 0.56), 0.065, 0.13, age + (double)i, 0xA6C543, alpha * 0.8);
                }
                for (int i = 0; i < 4; ++i) {
                    puff(floor.add(Math.sin((double)i * 3.0) * 0.5, 0.15 + (age * 0.02 + (double)i * 0.2) % 0.6, Math.cos((double)i * 3.0) * 0.5), 0.3, 0x718943, alpha * 0.25);
                }
                return true;
            }
            case WIND_BLADE -> {
                // The blade fades out over 9 ticks after arrival.
                double strength = Math.max(0.0, 1.0 - hit / 9.0);
                // wing is the horizontal perpendicular of front; for straight up or down travel it
                // has no length and X is used instead.
                Vec3 wing = new Vec3(-front.z, 0.0, front.x);
                wing = wing.lengthSqr() < 0.01 ? X : wing.normalize();
                // Two layers are drawn, the second 0.24 further back, slightly narrower, lower and
                // fainter.
                for (int layer = 0; layer < 2; ++layer) {
                    for (int i = 0; i < 13; ++i) {
                        // span runs from -1 to 1 in 13 steps, and arc bends the edge into a curve
                        // 0.08 above at the middle and 0.08 below at the ends.
                        double span = (double)i / 6.0 - 1.0;
                        double arc = (1.0 - span * span) * 0.16 - 0.08;
                        Vec3 e = tip.subtract(front.scale((double)layer * 0.24)).add(wing.scale(span * (0.92 - (double)layer * 0.08))).add(0.0, arc - (double)layer * 0.035, 0.0);
                        double width = Math.max(0.0, 1.0 - Math.abs(span) * 0.55);
                        puff(e, (0.1 + width * 0.1) * (1.0 - (double)layer * 0.12), 0xE0E6DC, alpha * strength * (0.5 - (double)layer * 0.13));
                    }
                }
                return true;
            }
            case GALE_DASH -> {
                for (int i = 0; i < 9; ++i) {
                    // Puffs are placed at ninths along the path, so the last one sits at 8/9 and
                    // none lies exactly at end.
                    double q = (double)i / 9.0;
                    double local = age - (double)i * 1.4;
                    // Puff i appears 1.4*i ticks after the start and lives 15 ticks, rising and
                    // growing while its alpha fades to zero.
                    if (local < 0.0 || local > 15.0) continue;
                    Vec3 e = start.lerp(end, q).add(side.scale(Math.sin((double)i * 2.4) * 0.45)).add(0.0, -0.45 + local * 0.018, 0.0);
                    puff(e, 0.17 + local * 0.015, 0xC9D0C5, alpha * (1.0 - local / 15.0) * 0.4);
                    if (i % 3 != 0) continue;
                    leaf(e.add(0.0, 0.15, 0.0), 0.1, age * 0.15 + (double)i, alpha * 0.7);
                }
                return true;
            }
            default -> {
                // Spells outside this switch draw nothing here, and the false return reports that
                // to the caller.
                return false;
            }
        }
    }

    private void droplets(Vec3 origin, double age, int count, int color, double alpha, double size) {
        for (int i = 0; i < count; ++i) {
            double angle = (double)i * 2.399;
            double speed = 0.045 + (double)(i % 3) * 0.015;
            // Each drop follows a parabola: height 0.075*age - 0.006*age*age peaks near 0.234 at
            // age 6.25, returns to origin height at 12.5, and alpha reaches zero at 18.
            Vec3 e = origin.add(Math.cos(angle) * speed * age, age * 0.075 - age * age * 0.006, Math.sin(angle) * speed * age);
            blob(e, size, size * 1.45, age + (double)i, color, alpha * Math.max(0.0, 1.0 - age / 18.0));
        }
    }

    private void debris(SpellRenderTypes.Material material, Vec3 origin, double age, int count, int color, double alpha, double size) {
        for (int i = 0; i < count; ++i) {
            double angle = (double)i * 2.399;
            double speed = 0.065 + (double)(i % 3) * 0.025;
            // Height is held at no less than 0.04, so after its arc each piece rests just above
            // the origin height instead of sinking below it.
            Vec3 e = origin.add(Math.cos(angle) * speed * age, Math.max(0.04, age * (0.14 + (double)(i % 2) * 0.04) - age * age * 0.009), Math.sin(angle) * speed * age);
            // Pieces cycle through 0.65, 0.87 and 1.09 times the given size.
            double s = size * (0.65 + (double)(i % 3) * 0.22);
            // Ice scatters as spinning crystals and every other material as tumbling boxes.
            if (material == SpellRenderTypes.Material.ICE) {
                crystal(material, e, new Vec3(Math.sin(angle + age * 0.1), 0.7, Math.cos(angle)).normalize(), s, s * 2.0, color, alpha);
            } else {
                box(material, e, s, s * 0.7, s * 0.8, angle + age * 0.13, age * 0.08, color, alpha);
            }
        }
    }

    private void dust(Vec3 origin, double age, double alpha, int color) {
        for (int i = 0; i < 8; ++i) {
            double angle = (double)i * Math.PI / 4.0;
            // Eight puffs form a ring that widens by 0.06 and rises by 0.016 per tick from radius
            // 0.3, fading to nothing at age 28.
            double radius = 0.3 + age * 0.06;
            puff(origin.add(Math.cos(angle) * radius, 0.12 + age * 0.016, Math.sin(angle) * radius), 0.2 + age * 0.012, color, alpha * Math.max(0.0, 1.0 - age / 28.0) * 0.45);
        }
    }

    void drawSun(BlazingSun sun, float partial) {
        Vec3 origin = sun.getPosition(partial);
        Vec3 axis = sun.direction();
        // A zero direction would give a degenerate trail axis, so Z stands in.
        if (axis.lengthSqr() < 0.01) {
            axis = Z;
        }
        double age = (double)sun.tickCount + partial;
        double scale = sun.radius();
        // Flame size follows the radius but is clamped to 0.7..3, so very small or very large suns
        // keep a usable core.
        double dense = Math.max(0.7, Math.min(3.0, scale));
        for (int i = 0; i < 4; ++i) {
            double angle = age * 0.06 + (double)i * Math.PI / 2.0;
            // Four core flames orbit within about a third of the radius, with a faster vertical
            // wobble that keeps them from moving in one flat circle.
            Vec3 e = origin.add(Math.cos(angle) * scale * 0.32, Math.sin(angle * 1.3) * scale * 0.2, Math.sin(angle) * scale * 0.32);
            flame(e, dense * (1.3 - (double)i * 0.09), age + (double)i * 7.0, 0.96);
        }
        for (int i = 0; i < 14; ++i) {
            // Fourteen fire particles orbit at 1.28 times the radius, spaced by the golden angle,
            // bobbing up and down; every third one adds dark smoke.
            double angle = age * 0.09 + (double)i * 2.399963;
            double rise = Math.sin(age * 0.07 + (double)i) * scale * 0.55;
            Vec3 e = origin.add(Math.cos(angle) * scale * 1.28, rise, Math.sin(angle) * scale * 1.28);
            sprites.fireParticle(e, i, 0.075 + scale * 0.042, 0.82);
            if (i % 3 != 0) continue;
            puff(e, 0.14 + scale * 0.035, 0x7A4030, 0.2);
        }
        // The trail behind the sun along its direction is drawn only once it has been released.
        if (sun.isReleased()) {
            for (int i = 1; i <= 7; ++i) {
                Vec3 e = origin.subtract(axis.scale((double)i * 0.36)).add(side(axis).scale(Math.sin(age * 0.22 + (double)i) * 0.06));
                sprites.fireParticle(e, i + 3, 0.11 + scale * 0.04, Math.max(0.14, 0.72 - (double)i * 0.075));
                if (i % 2 != 0) continue;
                puff(e.add(0.0, 0.1, 0.0), 0.16 + (double)i * 0.025, 0x6E4A3C, 0.24);
            }
        }
    }

    void drawProjectile(SpellProjectile entity, float partial) {
        Vec3 origin = entity.getPosition(partial);
        Vec3 velocity = entity.getDeltaMovement();
        Vec3 direction = velocity.normalize();
        // A stationary projectile has no usable velocity direction, so its look angle orients the
        // trail instead.
        if (direction.lengthSqr() < 0.01) {
            direction = entity.getLookAngle();
        }
        double age = (double)entity.tickCount + partial;
        switch (entity.spell()) {
            // Rock orbs are one half-block cube tumbling at different yaw and pitch rates.
            case ROCK_ORBS -> box(SpellRenderTypes.Material.STONE, origin, 0.5, 0.5, 0.5, age * 0.1, age * 0.075, 0xFFFFFF, 1.0);
            case PYROBLAST -> {
                flame(origin, 0.85, age, 1.0);
                for (int i = 1; i <= 9; ++i) {
                    // Nine trail particles fall back 0.19 per step behind the core, with alpha
                    // 0.84 down to 0.2 but never under 0.16; every third adds smoke.
                    Vec3 e = origin.subtract(direction.scale((double)i * 0.19)).add(side(direction).scale(Math.sin(age * 0.24 + (double)i * 2.1) * 0.07));
                    sprites.fireParticle(e, i, 0.1 + (double)(i % 3) * 0.035, Math.max(0.16, 0.92 - (double)i * 0.08));
                    if (i % 3 != 0) continue;
                    puff(e, 0.12 + (double)i * 0.015, 0x665A57, 0.28);
                }
            }
            case WATER_PYTHON -> {
                Vec3 side = side(direction);
                for (int i = 0; i <= 20; ++i) {
                    double q = (double)i / 20.0;
                    // The body stretches 0.65 blocks per tick up to 5 blocks behind the head, so
                    // at age 4 it is 2.6 long; the sideways wave grows toward the tail while blob
                    // radius tapers toward it.
                    Vec3 e = origin.subtract(direction.scale(Math.min(5.0, age * 0.65) * q)).add(side.scale(Math.sin(age * 0.32 - q * 8.0) * 0.24 * q));
                    blob(e, 0.42 * (1.0 - q) + 0.055, 0.34 * (1.0 - q) + 0.05, age + (double)i, 0x8CDFFF, 0.86);
                }
                // A small ice crystal just ahead of the head points along the flight direction.
                crystal(SpellRenderTypes.Material.ICE, origin.add(direction.scale( 0.2)), direction, 0.16, 0.45, 0xDEF9FF, 0.8);
            }
            case FLAME_SLASH, GALE_SLASHES -> {
                Vec3 side = side(direction);
                // The gale projectile with index 1 sweeps along the lift axis instead of side, so
                // its arc lies in the perpendicular plane.
                if (entity.spell() == SpellDefinition.GALE_SLASHES && entity.index() == 1) {
                    side = direction.cross(side).normalize();
                }
                for (int i = 0; i <= 20; ++i) {
                    double q = (double)i / 20.0;
                    // Points span 5 blocks across, from -2.5 to 2.5, and curve back by
                    // width*width*0.12, so the ends trail 0.75 behind the centre.
                    double width = (q - 0.5) * 5.0;
                    Vec3 e = origin.add(side.scale(width)).subtract(direction.scale(width * width * 0.12));
                    if (entity.spell() == SpellDefinition.FLAME_SLASH) {
                        // Every third point is a flame, the rest fire particles with a small
                        // vertical jitter, and points with i%4 of 2 add smoke just behind.
                        if (i % 3 == 0) {
                            flame(e, 0.3 + 0.14 * Math.sin(Math.PI * q), age + (double)i * 1.7, 0.92);
                        } else {
                            sprites.fireParticle(e.add(0.0, Math.sin((double)i * 1.8) * 0.06, 0.0), i, 0.105 + (double)(i % 3) * 0.025, 0.88);
                        }
                        if (i % 4 == 2) {
                            puff(e.subtract(direction.scale( 0.05)), 0.13, 0x665A57, 0.2);
                        }
                    } else {
                        crystal(SpellRenderTypes.Material.LIQUID, e, direction, 0.07, 0.3, 0xC9FFE9, 0.86);
                    }
                }
            }
            default -> {}
        }
    }

    boolean drawNew(SpellDefinition spell, Vec3 start, Vec3 end, Vec3 anchor, Vec3 floor, double age, double duration, double alpha, boolean attached, int phase) {
        switch (spell) {
            // These spells are claimed here but draw nothing, so the method still returns true for
            // them.
            case ROCK_ORBS, WATER_PYTHON, FLAME_SLASH, GALE_SLASHES, VINE_SERVANTS, POISON_VINE, SWORD_SUMMON -> {}
            case PYROBLAST -> {
                // The explosion is drawn only when duration exceeds 10; its 24 pieces spread
                // outward until their radius is capped at 4.
                if (duration > 10.0) {
                    for (int i = 0; i < 24; ++i) {
                        double angle = (double)i * 2.399;
                        double radius = Math.min(4.0, age * (0.16 + (double)(i % 4) * 0.027));
                        Vec3 e = end.add(Math.cos(angle) * radius, Math.sin((double)i * 1.4) * radius * 0.42 + age * 0.025, Math.sin(angle) * radius);
                        if (i < 5) {
                            // The first five pieces are flames, shrinking with age/duration down
                            // to a floor of 0.12 of full size, and the rest are fire particles
                            // that fade to zero at duration.
                            flame(e, 0.62 * Math.max(0.12, 1.0 - age / duration), age + (double)i * 4.0, alpha * 0.92);
                        } else {
                            sprites.fireParticle(e, i, 0.12 + (double)(i % 3) * 0.045, alpha * Math.max(0.0, 1.0 - age / duration) * 0.9);
                        }
                        if (i % 2 != 0) continue;
                        puff(e.add(0.0, age * 0.04, 0.0), 0.28 + age * 0.024 + (double)(i % 3) * 0.04, i % 4 == 0 ? 0x6E625E : 0x8C6F52, alpha * 0.3);
                    }
                }
            }
            case WATER_PRISON -> {
                blob(anchor, 0.78, 1.2, age * 0.15, 0x7FD8FF, alpha * 0.4);
                // Droplets restart every 16 ticks from 0.8 above the anchor, giving a repeating
                // drip.
                droplets(anchor.add(0.0, 0.8, 0.0), age % 16.0, 6, 0xC6F3FF, alpha, 0.06);
            }
            case ICE_COFFIN -> {
                // While attached, a translucent ice block surrounds the anchor with four upright
                // shards at the diagonals; otherwise 24 ice pieces burst from end.
                if (attached) {
                    box(SpellRenderTypes.Material.ICE, anchor, 0.63, 1.15, 0.63, 0.0, 0.0, 0xC7F0FF, alpha * 0.55);
                    for (int i = 0; i < 4; ++i) {
                        double angle = (double)i * Math.PI / 2.0 + Math.PI / 4.0;
                        crystal(SpellRenderTypes.Material.ICE, floor.add(Math.cos(angle) * 0.7, 0.4, Math.sin(angle) * 0.7), UP, 0.18, 0.9, 0xD7F7FF, alpha);
                    }
                } else {
                    debris(SpellRenderTypes.Material.ICE, end.add(0.0, 0.6, 0.0), age, 24, 0xE3FAFF, alpha, 0.14);
                }
            }
            case ICE_SLIDE -> {
                // The ice patch is drawn only when start and end lie within 0.1 of each other.
                if (start.distanceToSqr(end) < 0.01) {
                    box(SpellRenderTypes.Material.ICE, end.add(0.0, 0.015, 0.0), 0.72, 0.025, 0.72, 0.0, 0.0, 0xC0EAFF, alpha * 0.75);
                    for (int i = 0; i < 5; ++i) {
                        crystal(SpellRenderTypes.Material.ICE, end.add(Math.sin((double)i * 2.4) * 0.6, 0.03, Math.cos((double)i * 2.4) * 0.6), UP, 0.04, 0.14, 0xEEFFFF, alpha);
                    }
                }
            }
            case MUD_SWAMP -> {
                for (int x = -3; x <= 3; ++x) {
                    for (int z = -3; z <= 3; ++z) {
                        // Only cells inside a radius of 3 are kept, giving 29 of the 49 grid
                        // cells, each 0.86 apart.
                        if (x * x + z * z > 9) continue;
                        box(SpellRenderTypes.Material.STONE, floor.add((double)x * 0.86, 0.02, (double)z * 0.86), 0.48, 0.035, 0.48, 0.0, 0.0, 0x5C4833, alpha * 0.8);
                        // Cells whose x+z is a multiple of 3 also get a flat mud blob.
                        if ((x + z) % 3 != 0) continue;
                        blob(floor.add((double)x * 0.86, 0.05, (double)z * 0.86), 0.23, 0.06, age + (double)x, 0x716346, alpha * 0.7);
                    }
                }
            }
            case PLAGUE -> {
                for (int i = 0; i < 36; ++i) {
                    double angle = (double)i * 2.399 + age * 0.003;
                    // Square-root radii with golden-angle steps spread the 36 puffs evenly over
                    // the area of a disc whose outermost puff sits at 5.8.
                    double radius = 5.8 * Math.sqrt((double)(i + 1) / 36.0);
                    puff(end.add(Math.cos(angle) * radius, 0.4 + Math.sin(age * 0.035 + (double)i) * 0.3 + (double)(i % 3) * 0.65, Math.sin(angle) * radius), 0.85, 0x9BAD40, alpha * 0.3);
                }
            }
            case BOULDER -> {
                // The boulder has three stages: a rotating ground marker in phase 0, a ring of
                // stone plates around an attached target in phase 1, and repeating debris in phase
                // 2.
                if (phase == 0) {
                    box(SpellRenderTypes.Material.STONE, floor.add(0.0, 0.02, 0.0), 1.0, 0.02, 1.0, age * 0.02, 0.0, 0xB89A72, alpha * 0.45);
                    for (int i = 0; i < 4; ++i) {
                        double angle = (double)i * Math.PI / 2.0 + age * 0.02;
                        crystal(SpellRenderTypes.Material.STONE, floor.add(Math.cos(angle) * 1.1, 0.02, Math.sin(angle) * 1.1), UP, 0.09, 0.32, 0xE4D4BC, alpha * 0.6);
                    }
                } else if (phase == 1 && attached) {
                    double grow = ease(age / 8.0);
                    // crack is 0 until 12 ticks before duration and reaches 1 at duration,
                    // lowering the plates by 0.9.
                    double crack = Math.max(0.0, (age - duration + 12.0) / 12.0);
                    int count = 8;
                    for (int i = 0; i < count; ++i) {
                        double angle = (double)i * Math.PI * 2.0 / (double)count + age * 0.008;
                        Vec3 e = anchor.add(Math.cos(angle) * 0.68, -0.25 + (double)(i % 2) * 0.55 - crack * 0.9, Math.sin(angle) * 0.68);
                        box(SpellRenderTypes.Material.STONE, e, 0.26, 0.22 * grow, 0.11, Math.PI / 2.0 - angle, Math.sin((double)i * 2.1) * 0.25, 0xD9C7B0, alpha * 0.9);
                    }
                    crystal(SpellRenderTypes.Material.STONE, anchor.add(0.0, 0.45, 0.0), UP, 0.12, 0.35 * grow, 0xF0E2CC, alpha * 0.7);
                } else if (phase == 2) {
                    // age modulo 16 restarts the debris burst every 16 ticks.
                    debris(SpellRenderTypes.Material.STONE, end.add(0.0, 0.4, 0.0), age % 16.0, 14, 0xCDBCA6, alpha, 0.1);
                }
            }
            case MYRIAD_METEORS -> {
                // Meteors show a ground marker in phase 0, turning the opposite way from the
                // boulder's, and impact effects only in phase 19; other phases draw nothing.
                if (phase == 0) {
                    box(SpellRenderTypes.Material.STONE, floor.add(0.0, 0.02, 0.0), 1.2, 0.02, 1.2, age * 0.03, 0.0, 0xB89A72, alpha * 0.45);
                    for (int i = 0; i < 4; ++i) {
                        double angle = (double)i * Math.PI / 2.0 - age * 0.03;
                        crystal(SpellRenderTypes.Material.STONE, floor.add(Math.cos(angle) * 1.3, 0.02, Math.sin(angle) * 1.3), UP, 0.11, 0.42, 0xE4D4BC, alpha * 0.65);
                    }
                } else if (phase == 19) {
                    debris(SpellRenderTypes.Material.STONE, end.add(0.0, 0.3, 0.0), age, 30, 0xC8B79F, alpha, 0.16);
                    dust(end, age, alpha, 0xA98F70);
                    for (int i = 0; i < 6; ++i) {
                        double angle = (double)i * Math.PI / 3.0 + age * 0.01;
                        double radius = 0.8 + age * 0.05;
                        box(SpellRenderTypes.Material.STONE, end.add(Math.cos(angle) * radius, 0.1, Math.sin(angle) * radius), 0.16, 0.1, 0.12, angle, age * 0.1, 0xE0D2BE, alpha * 0.8);
                    }
                }
            }
            default -> {
                // Spells outside this switch draw nothing here, and the false return reports that
                // to the caller.
                return false;
            }
        }
        return true;
    }

    private void flame(Vec3 p, double size, double age, double alpha) {
        sprites.flame(p, size, age, alpha);
    }

    private void puff(Vec3 p, double size, int color, double alpha) {
        // Smoke is a square camera-facing sprite with no roll, always lit by the level light.
        sprite(SpellRenderTypes.Material.SMOKE, p, size, size, 0.0, color, alpha, false);
    }

    private void leaf(Vec3 p, double size, double spin, double alpha) {
        // Leaves keep their white base color so the texture colors show unchanged, and spin is
        // applied as roll.
        sprite(SpellRenderTypes.Material.LEAF, p, size, size, spin, 0xFFFFFF, alpha, false);
    }

    // Camera-facing quad, rotated by roll around the view axis.
    private void sprite(SpellRenderTypes.Material material, Vec3 p, double w, double h, double roll, int color, double alpha, boolean emissive) {
        // view points from the sprite to the camera; a sprite at the camera position falls back to
        // Z.
        Vec3 view = camera.subtract(p).normalize();
        if (view.lengthSqr() < 0.01) {
            view = Z;
        }
        Vec3 right0 = side(view);
        Vec3 up0 = view.cross(right0).normalize();
        // right and up are the two billboard axes rotated by roll and scaled to the half width and
        // half height.
        Vec3 right = right0.scale(Math.cos(roll)).add(up0.scale(Math.sin(roll))).scale(w);
        Vec3 up = up0.scale(Math.cos(roll)).subtract(right0.scale(Math.sin(roll))).scale(h);
        // Corners go top-left, top-right, bottom-right, bottom-left, matching the UV order in
        // quad.
        quad(material, p.subtract(right).add(up), p.add(right).add(up), p.add(right).subtract(up), p.subtract(right).subtract(up), color, alpha, emissive, false);
    }

    private void stem(Vec3 a, Vec3 b, double size, double alpha) {
        Vec3 axis = b.subtract(a).normalize();
        // u and v both have length size and are perpendicular to the axis, giving a square
        // cross-section of half side size.
        Vec3 u = side(axis).scale(size);
        Vec3 v = axis.cross(u);
        Vec3[] p = new Vec3[]{a.add(u).add(v), a.subtract(u).add(v), a.subtract(u).subtract(v), a.add(u).subtract(v)};
        Vec3 shift = b.subtract(a);
        // Four side faces join the square at a to the same square shifted to b; the ends are left
        // open.
        for (int i = 0; i < 4; ++i) {
            quad(SpellRenderTypes.Material.VINE, p[i], p[(i + 1) % 4], p[(i + 1) % 4].add(shift), p[i].add(shift), 0xFFFFFF, alpha, false, true);
        }
    }

    private void box(SpellRenderTypes.Material material, Vec3 center, double hx, double hy, double hz, double yaw, double pitch, int color, double alpha) {
        Vec3[] v = new Vec3[8];
        // Bits 0, 1 and 2 of i choose the sign of the x, y and z half extent, so the eight corners
        // are enumerated once each.
        for (int i = 0; i < 8; ++i) {
            double x0 = (i & 1) == 0 ? -hx : hx;
            double y0 = (i & 2) == 0 ? -hy : hy;
            double z0 = (i & 4) == 0 ? -hz : hz;
            // Pitch rotates the corner in the x-y plane first, then yaw turns the result around
            // the vertical axis.
            double x1 = x0 * Math.cos(pitch) - y0 * Math.sin(pitch);
            double y1 = x0 * Math.sin(pitch) + y0 * Math.cos(pitch);
            v[i] = center.add(x1 * Math.cos(yaw) + z0 * Math.sin(yaw), y1, -x1 * Math.sin(yaw) + z0 * Math.cos(yaw));
        }
        // Each row lists the four corner indices of one face of the box.
        int[][] faces = new int[][]{{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 4, 6, 2}, {1, 3, 7, 5}, {2, 6, 7, 3}, {0, 1, 5, 4}};
        for (int[] face : faces) {
            quad(material, v[face[0]], v[face[1]], v[face[2]], v[face[3]], color, alpha, false, true);
        }
    }

    // Five-sided double pyramid along the axis.
    private void crystal(SpellRenderTypes.Material material, Vec3 base, Vec3 axis, double size, double length, int color, double alpha) {
        // u and v span the plane perpendicular to the axis, where the pentagon ring of radius size
        // lies.
        Vec3 u = side(axis);
        Vec3 v = axis.cross(u).normalize();
        Vec3 tip = base.add(axis.scale(length));
        // The rear point sits 0.65 of the length behind the base, so the back pyramid is shorter
        // than the front one.
        Vec3 low = base.subtract(axis.scale(length * 0.65));
        for (int i = 0; i < 5; ++i) {
            double a0 = (double)i * Math.PI * 2.0 / 5.0;
            double a1 = (double)(i + 1) * Math.PI * 2.0 / 5.0;
            Vec3 p0 = base.add(u.scale(Math.cos(a0) * size)).add(v.scale(Math.sin(a0) * size));
            Vec3 p1 = base.add(u.scale(Math.cos(a1) * size)).add(v.scale(Math.sin(a1) * size));
            // Each face is a triangle sent as a quad with its last vertex repeated.
            quad(material, tip, p0, p1, p1, color, alpha, false, true);
            quad(material, low, p1, p0, p0, color, alpha, false, true);
        }
    }

    private void blob(Vec3 center, double radius, double vertical, double age, int color, double alpha) {
        // Radius pulses by up to 10 percent at 0.45 radians per tick; the vertical half height
        // stays fixed.
        double pulse = 1.0 + Math.sin(age * 0.45) * 0.1;
        // Four latitude bands of 45 degrees from pole to pole times eight longitude slices give 32
        // quads covering the ellipsoid.
        for (int lat = 0; lat < 4; ++lat) {
            for (int lon = 0; lon < 8; ++lon) {
                double a0 = (double)lon * Math.PI / 4.0;
                double a1 = (double)(lon + 1) * Math.PI / 4.0;
                double b0 = -Math.PI / 2.0 + (double)lat * Math.PI / 4.0;
                double b1 = b0 + Math.PI / 4.0;
                quad(SpellRenderTypes.Material.LIQUID, sphere(center, a0, b1, radius * pulse, vertical), sphere(center, a1, b1, radius * pulse, vertical), sphere(center, a1, b0, radius * pulse, vertical), sphere(center, a0, b0, radius * pulse, vertical), color, alpha, false, true);
            }
        }
    }

    private static Vec3 sphere(Vec3 center, double a, double b, double radius, double vertical) {
        // a is the longitude and b the latitude; horizontal and vertical radii are applied
        // separately, so the blob can be flattened or stretched.
        return center.add(Math.cos(a) * Math.cos(b) * radius, Math.sin(b) * vertical, Math.sin(a) * Math.cos(b) * radius);
    }

    private void quad(SpellRenderTypes.Material material, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, double alpha, boolean emissive, boolean shaded) {
        // Faces with alpha below 0.005 are dropped before any buffer is requested.
        if (alpha < 0.005) {
            return;
        }
        int out = color;
        if (shaded) {
            // Darken the color by the face orientation.
            Vec3 n = b.subtract(a).cross(c.subtract(a)).normalize();
            // Shade stays between 0.65 and about 0.92 for a unit normal, so channels never exceed
            // 255; a face facing straight up gets 0.9, turning 0xFFFFFF into 0xE5E5E5, while one
            // facing along z gets 0.65.
            double shade = 0.65 + 0.25 * Math.abs(n.y) + 0.1 * Math.abs(n.x);
            out = ((int)(((out >> 16) & 0xFF) * shade) << 16) | ((int)(((out >> 8) & 0xFF) * shade) << 8) | (int)((out & 0xFF) * shade);
        }
        // Each material carries its own render type, so geometry is batched per material.
        VertexConsumer lines = source.getBuffer(material.type);
        vertex(lines, a, 0.0f, 0.0f, out, alpha, emissive);
        vertex(lines, b, 1.0f, 0.0f, out, alpha, emissive);
        vertex(lines, c, 1.0f, 1.0f, out, alpha, emissive);
        vertex(lines, d, 0.0f, 1.0f, out, alpha, emissive);
    }

    private void vertex(VertexConsumer lines, Vec3 p, float u, float v, int color, double alpha, boolean emissive) {
        // Positions are made relative to the camera before being cast to float, which keeps float
        // precision good far from the world origin.
        Vec3 local = p.subtract(camera);
        // Alpha is clamped to 0..1 before scaling to 0..255; emissive vertices use the packed
        // full-bright value and ignore the sampled light.
        lines.addVertex(this.matrix, (float)local.x, (float)local.y, (float)local.z).setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, (int)(Math.max(0.0, Math.min(1.0, alpha)) * 255.0)).setUv(u, v).setLight(emissive ? 15728880 : this.light);
    }

    // Perpendicular unit vector; falls back to X when the direction is nearly vertical.
    private static Vec3 side(Vec3 direction) {
        // For any non-vertical direction the cross product with UP has no y component, so the
        // result is horizontal.
        return direction.cross(Math.abs(direction.y) > 0.9 ? X : UP).normalize();
    }

    private static double ease(double value) {
        // This is the smoothstep curve on the input clamped to 0..1: 0.25 maps to 0.15625, 0.5 to
        // 0.5, and values outside the range stick at 0 or 1.
        double q = Math.max(0.0, Math.min(1.0, value));
        return q * q * (3.0 - 2.0 * q);
    }
}
