/*
 * Builds a fixed script of 1600 portal shots from a seed, a caster position, a target centre and a
 * yaw, and keeps no state, so the same inputs always give the same list. generateVault creates, in
 * this order, the lead portal, 19 escorts, one colossal blade, 1019 wall portals on a ring and 560
 * portals on a dome. Every position is measured from the target centre, and azimuths are offset
 * from a "back" bearing taken from where the caster stands. Two private helpers add random jitter
 * to each firing ray and clip it to a disc on the target's height plane. sortIndicesByImpact then
 * orders the shots by the time they land.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * 巴比伦权柄终局技能的纯数据：按种子生成 1600 个门的弹谱（位置、朝向、瞄点与各段时间）。
 */
public final class BabylonDominionData {

    /** 总 tick：18 s × 20 tps。 */
    public static final int TOTAL_TICKS = 360;

    /** 总时长（秒）。 */
    public static final double TOTAL_DURATION_SEC = 18.0;

    // ───────────────────────── 时间线锚点（秒） ─────────────────────────
    public static final double OPEN_START_SEC          = 0.18;
    public static final double UNSHEATHE_START_SEC     = 4.35;
    public static final double SILENCE_START_SEC       = 7.50;
    public static final double VOLLEY_RELEASE_SEC      = 8.10;
    public static final double CLOSEUP_FLY_START_SEC    = 9.45;
    public static final double CLOSEUP_IMPACT_START_SEC = 11.0;
    /** 第二波开始。 */
    public static final double WAVE2_START_SEC          = 10.30;
    public static final double ZENITH_CLIMAX_SEC       = 12.68;
    public static final double BARRAGE_END_SEC         = 15.35;
    public static final double DISSOLVE_START_SEC      = 15.45;

    // ───────────────────────── 万界折光门（1600 门） ─────────────────────────
    /** 墙面门的分布半径（m）。 */
    public static final double WALL_RADIUS = 52.0;
    /** 瞄点在战场平面上的最大水平半径（m）。 */
    public static final double BATTLEFIELD_RADIUS = 48.0;
    public static final double DEFAULT_TARGET_DIST = 38.0;
    public static final double MIN_TARGET_DIST     = 26.0;
    public static final double MAX_TARGET_DIST     = 42.0;
    public static final double MAX_AIM_RANGE = 132.0;

    // ───────────────────────── 门数规划 ─────────────────────────
    /** 0 为主门，1-19 为随从，20 为巨刃；共占前 21 个。 */
    public static final int HERO_LEAD_IDX = 0;
    public static final int HERO_ESCORT_COUNT = 19;
    public static final int HERO_COLOSSAL_IDX = 20;
    /**
     * 21 reserved slots: the lead portal, 19 escorts and the colossal blade at index 20.
     */
    public static final int HERO_RESERVED_COUNT = 21;

    public static final int WALL_PORTAL_COUNT  = 1019;
    public static final int VAULT_PORTAL_COUNT = 560;
    /**
     * 21 + 1019 + 560 = 1600, which gives the index ranges in the generateVault comment.
     */
    public static final int TOTAL_PORTALS      = 1600;
    /**
     * The first 48 of the 560 dome portals are colossal blades.
     */
    public static final int COLOSSAL_BLADE_COUNT = 48;

    /** 飞行速度（m/s）。 */
    public static final double FLIGHT_SPEED_NORMAL   = 124.0;
    /**
     * Flight time is distance divided by speed, so 47 m at 94 m/s takes 0.5 s.
     */
    public static final double FLIGHT_SPEED_COLOSSAL = 94.0;

    private BabylonDominionData() {}

    // ───────────────────────── 方向工具 ─────────────────────────

    /** 水平面上的正前方向。 */
    public static Vec3 horizontalForward(float yawDeg) {
        // The yaw is negated and converted to radians. Yaw 0 gives (0,0,1) and yaw 90 gives
        // (-1,0,0).
        float rad = -yawDeg * ((float) Math.PI / 180f);
        return new Vec3(Mth.sin(rad), 0.0, Mth.cos(rad)).normalize();
    }

    /** 水平面上的右方向。 */
    public static Vec3 horizontalRight(Vec3 fwd) {
        // Turns the forward vector 90° about Y, so (0,0,1) maps to (-1,0,0).
        return new Vec3(-fwd.z, 0.0, fwd.x).normalize();
    }

    // ───────────────────────── 万界折光门 vault 生成 ─────────────────────────

    /**
     * 单个门及其射出的兵器：门的位置与法线、瞄点、飞行方向、缩放、兵器类型及开门/出鞘/发射/飞行时间。
     */
    public record VaultShot(
            int index, int tier, boolean colossal, boolean heroCloseUp, Vec3 portalPos, Vec3 portalNormal,
            Vec3 aimPoint, Vec3 dir, float portalScale, float weaponScale, int weaponKind, float phase,
            float openSec, float unsheatheSec, float fireSec, float flightDurSec, boolean majorCluster) {

        /** 命中时间 = 发射时间 + 飞行时间。 */
        public float impactSec() { return fireSec + flightDurSec; }
    }

    /**
     * 按固定种子生成全部 1600 个门：
     * 0 主门，1-19 随从，20 巨刃，21-1039 墙面，1040-1599 穹顶。
     */
    public static List<VaultShot> generateVault(
            long seed, Vec3 origin, Vec3 targetCenter, float yawDeg) {
        // Every random draw below comes from this one generator in a fixed order. Adding, removing
        // or reordering any draw changes every later shot for the same seed.
        Random rng = new Random(seed ^ 0x51a7e9b4c32f108dL);
        Vec3 fwd = horizontalForward(yawDeg);
        Vec3 right = horizontalRight(fwd);
        Vec3 up = new Vec3(0, 1, 0);

        // 以施法者相对目标的方位为“背后”方位；重合时退回视线反方向
        Vec3 backVec = origin.subtract(targetCenter);
        // If the caster is within 0.5 m of the target horizontally, the bearing falls back to the
        // reverse of the facing direction.
        double backAzim = Math.hypot(backVec.x, backVec.z) > 0.5
                ? Math.atan2(backVec.z, backVec.x)
                : Math.atan2(-fwd.z, -fwd.x);

        List<VaultShot> shots = new ArrayList<>(TOTAL_PORTALS);
        int idx = 0;

        // ── 0 主门 ──
        double heroAzim = backAzim - 0.34;
        // The lead portal sits 50.5 m from the target and 33.5 m up, at 0.34 rad from the back
        // bearing.
        Vec3 heroStart = targetCenter.add(
                Math.cos(heroAzim) * 50.5,
                33.5,
                Math.sin(heroAzim) * 50.5);
        // Aims 5 m to the right of the target centre and 3 m behind it along the facing direction.
        Vec3 heroAim = targetCenter.add(right.scale(5.0)).subtract(fwd.scale(3.0));
        Vec3 heroDir = heroAim.subtract(heroStart).normalize();
        double heroWallPitch = 0.54;
        // The normal points inward toward the target and tilts down by 0.54 rad.
        Vec3 heroNormal = new Vec3(
                -Math.cos(heroAzim) * Math.cos(heroWallPitch),
                -Math.sin(heroWallPitch),
                -Math.sin(heroAzim) * Math.cos(heroWallPitch)).normalize();
        // Fires at 9.15 s with a 2.0 s flight, so the lead shot lands at 11.15 s.
        shots.add(new VaultShot(
                idx++, 0, false, true, heroStart, heroNormal, heroAim, heroDir,
                1.38F, GateOfBabylonData.weaponRenderScale(1.38F) * 1.24F,
                0, 0.40F, 0.55F, 4.55F, 9.15F, 2.0F, true));

        // ── 1-19 随从 ──
        // 围绕主门排成 5 列的小阵，瞄点散布在主门瞄点周围。
        for (int e = 0; e < 19; e++) {
            // e % 5 picks a column from 0 to 4, giving offsets of -0.17 to +0.17 rad. e / 5 picks
            // a row from 0 to 3, giving heights from -6.6 to +6.6 m.
            double dAz = (e % 5 - 2.0) * 0.085 + (rng.nextDouble() - 0.5) * 0.025;
            double dY = (e / 5 - 1.5) * 4.4 + (rng.nextDouble() - 0.5) * 1.2;
            double az = heroAzim + dAz;
            // The top row can reach 40.7 m before the clamp holds it to 37.5.
            double py = Mth.clamp(33.5 + dY, 15.0, 37.5);
            double r = 51.0 + (rng.nextDouble() - 0.5) * 2.4;
            Vec3 pPos = targetCenter.add(Math.cos(az) * r, py, Math.sin(az) * r);
            // 门面向目标，越高越朝下。
            double elevFrac = Mth.clamp((py - 6.0) / 32.0, 0.0, 1.0);
            double wPitch = Mth.lerp(elevFrac, 0.24, 0.58);
            Vec3 pNorm = new Vec3(
                    -Math.cos(az) * Math.cos(wPitch),
                    -Math.sin(wPitch),
                    -Math.sin(az) * Math.cos(wPitch)).normalize();
            // Escort aims spiral around the lead aim, at radii from 2.6 m for column 0 to 11.0 m
            // for column 4.
            double ang = e * 0.33069396F + 0.35;
            Vec3 aim = heroAim
                    .add(right.scale(Math.cos(ang) * (2.6 + (e % 5) * 2.1)))
                    .add(fwd.scale(Math.sin(ang) * (2.6 + (e % 5) * 2.1)));
            Vec3 dir = aim.subtract(pPos).normalize();
            // Fire times run from 8.92 s to about 9.79 s, and flight times from 1.62 s to 2.04 s.
            float fireSec = 8.92F + (e % 7) * 0.135F + rng.nextFloat() * 0.06F;
            float flightDur = 1.62F + (e % 4) * 0.14F;
            float pScale = 0.96F + (e % 3) * 0.15F;
            // The weapon kind is e % 6 used directly, without going through weaponKind.
            // Even-numbered escorts are marked as major.
            shots.add(new VaultShot(
                    idx++, 0, false, true, pPos, pNorm, aim, dir,
                    pScale, GateOfBabylonData.weaponRenderScale(pScale) * 1.18F,
                    e % 6, rng.nextFloat() * (float) (Math.PI * 2),
                    0.60F + e * 0.06F, 4.60F + e * 0.04F,
                    fireSec, flightDur, (e % 2) == 0));
        }

        // ── 20 巨刃 ──
        // 位于目标正上方高处，直指目标中心。
        double colAz = backAzim + 0.55;
        // The colossal blade sits 62.5 m up and 10.5 m off centre. Its normal is its flight
        // direction, and it lands at 11.45 + 1.23 = 12.68 s, which equals ZENITH_CLIMAX_SEC.
        Vec3 colPos = targetCenter.add(Math.cos(colAz) * 10.5, 62.5, Math.sin(colAz) * 10.5);
        Vec3 colAim = targetCenter;
        Vec3 colDir = colAim.subtract(colPos).normalize();
        shots.add(new VaultShot(
                idx++, 2, true, true, colPos, colDir, colAim, colDir,
                2.35F, GateOfBabylonData.weaponRenderScale(2.35F) * 1.56F,
                0, 1.20F, 3.25F, 5.30F, 11.45F, 1.23F, true));

        // ── 21-1039 墙面 ──
        double goldenAngle = Math.PI * (3.0 - Math.sqrt(5.0));
        // Stepping by the golden angle (about 2.4 rad) spreads consecutive portals evenly around
        // the ring. hFrac rises with i, so the base height climbs from 6 m to 38 m.
        for (int i = 0; i < WALL_PORTAL_COUNT; i++) {
            double hFrac = (i + 0.5) / WALL_PORTAL_COUNT;
            double azim = backAzim + i * goldenAngle + (rng.nextDouble() - 0.5) * 0.036;
            double height = 6.0 + hFrac * 32.0 + (rng.nextDouble() - 0.5) * 1.35;
            double radius = WALL_RADIUS + (rng.nextDouble() - 0.5) * 4.2;
            Vec3 pPos = targetCenter.add(Math.cos(azim) * radius, height,
                    Math.sin(azim) * radius);
            // 门法线朝向目标中心，并随高度加大下倾角。
            double inPitch = Mth.lerp(hFrac, 0.24, 0.59);
            // The downward tilt grows with height, from 0.24 to 0.59 rad.
            double cp = Math.cos(inPitch);
            Vec3 portalNormal = new Vec3(
                    -Math.cos(azim) * cp,
                    -Math.sin(inPitch),
                    -Math.sin(azim) * cp).normalize();
            // Tilts the firing ray by up to 0.14 rad and then lands it on the battlefield plane.
            Vec3 rayDir = perturbSmall(rng, portalNormal, 0.14);
            Vec3 aim = intersectBattlefieldPlane(pPos, rayDir, targetCenter, BATTLEFIELD_RADIUS);
            Vec3 flightDir = aim.subtract(pPos).normalize();
            // The 10 m floor keeps the flight at 10/124 ≈ 0.08 s or longer.
            double dist = Math.max(10.0, aim.distanceTo(pPos));
            // 开门时间随偏离背后方位的角度与高度递增。
            double symArc = Math.abs(wrapAngleRad(azim - backAzim)) / Math.PI;
            float openSec = 0.20F + (float) symArc * 1.75F + (float) hFrac * 1.45F
                          + rng.nextFloat() * 0.24F;
            float unsheatheSec = 4.40F + (float) hFrac * 1.35F + (float) symArc * 0.55F
                               + rng.nextFloat() * 0.35F;
            // 偶数索引随第一波发射，奇数索引随第二波发射。
            float fireSec = (i & 1) == 0
                    ? 8.13F + rng.nextFloat() * 2.22F       // WAVE-1
                    : 10.30F + rng.nextFloat() * 2.35F;     // WAVE-2
            float flightDur = (float) (dist / FLIGHT_SPEED_NORMAL);
            float pScale = 0.9f + rng.nextFloat() * 0.44f;
            float wScale = GateOfBabylonData.weaponRenderScale(pScale) * 1.18f;
            // The weapon kind comes from weaponKind applied to a draw from 0 to 11. Every tenth
            // wall portal is marked as major.
            int kind = GateOfBabylonData.weaponKind(rng.nextInt(12));
            shots.add(new VaultShot(
                    idx++, 1, false, false, pPos, portalNormal, aim, flightDir,
                    pScale, wScale, kind, rng.nextFloat() * (float) (Math.PI * 2),
                    openSec, unsheatheSec, fireSec, flightDur, (i % 10) == 0));
        }

        // ── 1040-1599 穹顶 ──
        // 前 48 个为巨刃，其余为普通门；越靠中心越高、越朝下。
        for (int i = 0; i < VAULT_PORTAL_COUNT; i++) {
            boolean colossal = i < COLOSSAL_BLADE_COUNT;
            // frac runs from just above 0 to just below 1 within each group, colossal and regular
            // counted separately.
            double frac = colossal
                    ? (i + 0.5) / COLOSSAL_BLADE_COUNT
                    : (i - COLOSSAL_BLADE_COUNT + 0.5) / (VAULT_PORTAL_COUNT - COLOSSAL_BLADE_COUNT);
            double rInner = colossal ? 11.0 : 11.5;
            double rOuter = colossal ? 36.0 : WALL_RADIUS - 0.6;
            // Interpolating squared radii and taking the root gives equal area per portal. A
            // regular portal at frac 0.5 sits about 37.2 m out.
            double radius = Math.sqrt(Mth.lerp(frac, rInner * rInner, rOuter * rOuter))
                    + (rng.nextDouble() - 0.5) * 1.8;
            // archT is 1 at radius 11 and 0 at 52, so height falls from about 62 m near the centre
            // to about 38 m at the rim, forming a dome. Colossal blades sit 3.2 m higher.
            double archT = Mth.clamp((WALL_RADIUS - radius) / (WALL_RADIUS - 11.0), 0.0, 1.0);
            double height = 38.0 + 24.0 * Math.sin(archT * (float) (Math.PI * 0.5))
                    + (colossal ? 3.2 : (rng.nextDouble() - 0.5) * 1.8);
            double azim = backAzim + i * goldenAngle + (rng.nextDouble() - 0.5) * 0.045;
            Vec3 pPos = targetCenter.add(Math.cos(azim) * radius, height,
                    Math.sin(azim) * radius);
            // The downward tilt goes from 0.59 rad at the rim to 1.43 rad near the centre, which
            // is almost straight down.
            double downPitch = Mth.lerp(archT, 0.59, 1.43);
            double cp = Math.cos(downPitch);
            Vec3 portalNormal = new Vec3(
                    -Math.cos(azim) * cp,
                    -Math.sin(downPitch),
                    -Math.sin(azim) * cp).normalize();
            Vec3 rayDir = perturbSmall(rng, portalNormal, colossal ? 0.06 : 0.13);
            // Colossal aims stay within 34 m of the centre, and regular aims within 45.12 m.
            Vec3 aim = intersectBattlefieldPlane(
                    pPos, rayDir, targetCenter, colossal ? BATTLEFIELD_RADIUS - 14.0 : BATTLEFIELD_RADIUS - 2.88);
            Vec3 flightDir = aim.subtract(pPos).normalize();
            double dist = Math.max(14.0, aim.distanceTo(pPos));
            float openSec = 2.75F + (float) archT * 1.75F + rng.nextFloat() * 0.32F;
            float unsheatheSec = 5.15F + (float) archT * 1.30F + rng.nextFloat() * 0.35F;
            // Colossal blades fire between 12.03 s and 13.48 s, and regular dome portals between
            // 12.23 s and 14.63 s.
            float fireSec = colossal
                    ? 12.03F + rng.nextFloat() * 1.45F
                    : 12.23F + rng.nextFloat() * 2.40F;
            double speed = colossal ? FLIGHT_SPEED_COLOSSAL : FLIGHT_SPEED_NORMAL;
            float flightDur = (float) (dist / speed);
            float pScale = colossal ? 1.58f + rng.nextFloat() * 0.40f
                                    : 0.90f + rng.nextFloat() * 0.40f;
            float wScale = colossal ? GateOfBabylonData.weaponRenderScale(pScale) * 1.50f
                                    : GateOfBabylonData.weaponRenderScale(pScale) * 1.18f;
            // 巨刃在三种兵器类型间轮换
            int kind = colossal ? (i % 3 == 0 ? 0 : i % 3 == 1 ? 3 : 5)
                                : GateOfBabylonData.weaponKind(rng.nextInt(12));
            // All dome shots are tier 2. Colossal blades and every ninth dome portal are marked as
            // major.
            shots.add(new VaultShot(
                    idx++, 2, colossal, false, pPos, portalNormal, aim, flightDir,
                    pScale, wScale, kind, rng.nextFloat() * (float) (Math.PI * 2),
                    openSec, unsheatheSec, fireSec, flightDur, colossal || (i % 9) == 0));
        }

        return shots;
    }

    /**
     * Wraps an angle into [-π, π] by adding or subtracting a float-rounded 2π. Wall azimuths can
     * reach about 2440 rad, which takes hundreds of loop passes.
     */
    private static double wrapAngleRad(double angle) {
        while (angle > Math.PI) angle -= (float) (Math.PI * 2);
        while (angle < -Math.PI) angle += (float) (Math.PI * 2);
        return angle;
    }

    private static Vec3 perturbSmall(Random rng, Vec3 dir, double maxAngleRad) {
        // When |dir.y| is 0.92 or more, the X axis is used as the reference, so the cross product
        // never degenerates.
        Vec3 ref = Math.abs(dir.y) < 0.92 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 u = dir.cross(ref).normalize();
        Vec3 v = dir.cross(u).normalize();
        double theta = rng.nextDouble() * (float) (Math.PI * 2);
        // Taking the square root of a uniform draw spreads offsets evenly over a disc of radius
        // maxAngleRad. After normalising, the actual tilt is atan(r), slightly below r.
        double r = Math.sqrt(rng.nextDouble()) * maxAngleRad;
        return dir.add(u.scale(Math.cos(theta) * r)).add(v.scale(Math.sin(theta) * r)).normalize();
    }

    private static Vec3 intersectBattlefieldPlane(
            Vec3 start, Vec3 dir, Vec3 targetCenter, double maxRadius) {
        Vec3 aim;
        // Rays dropping more than 0.08 per unit length are intersected with the plane, and flatter
        // or rising rays simply aim at the centre.
        if (dir.y < -0.08) {
            // t is the distance along the unit ray to the target's height. From 20 m above with
            // dir.y = -0.5, t = 40, and the clamp keeps t between 12 and 160.
            double t = (targetCenter.y - start.y) / dir.y;
            t = Mth.clamp(t, 12.0, 160.0);
            aim = start.add(dir.scale(t));
        } else {
            aim = targetCenter;
        }
        double dx = aim.x - targetCenter.x;
        double dz = aim.z - targetCenter.z;
        double horiz = Math.hypot(dx, dz);
        // Aims beyond maxRadius are pulled back along their bearing. In both branches y snaps to
        // the target's height.
        if (horiz > maxRadius) {
            double sc = maxRadius / horiz;
            aim = new Vec3(targetCenter.x + dx * sc, targetCenter.y,
                    targetCenter.z + dz * sc);
        } else {
            aim = new Vec3(aim.x, targetCenter.y, aim.z);
        }
        return aim;
    }

    /** 按命中时间升序返回索引。 */
    public static int[] sortIndicesByImpact(List<VaultShot> shots) {
        // Boxed indices allow a comparator, and the object sort is stable, so shots with equal
        // impact times keep their generation order.
        Integer[] order = new Integer[shots.size()];
        for (int i = 0; i < shots.size(); i++) order[i] = i;
        Arrays.sort(order,
                Comparator.comparingDouble(idx -> shots.get(idx).impactSec()));
        int[] result = new int[order.length];
        for (int i = 0; i < order.length; i++) result[i] = order[i];
        return result;
    }
}
