/*
 * Static facade over the cloud entity: spawning with optional radius and lifecycle overrides,
 * delegating setters and getters, and sphere queries for entities and storms. The spawn overloads
 * chain into the six-argument one, passing 0 for radius and -1 for both tick counts when they are
 * not given. Storm queries collect clouds in a box padded by MAX_CLOUD_SEARCH, then compare each
 * storm center's distance against the query radius plus the storm radius. stormDepthAt and
 * isPositionInStorm build on that query with radius 0.
 */
package cn.ixvemex.generated.thundercloud.api;

import cn.ixvemex.generated.thundercloud.ThunderCloudCoreMod;
import cn.ixvemex.generated.thundercloud.config.CloudTypeSpec;
import cn.ixvemex.generated.thundercloud.config.StormConfigManager;
import cn.ixvemex.generated.thundercloud.entity.ThunderCloudCoreEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ThunderCloudCoreApi {

    /** 云查询时在查询半径之外额外扩展的搜索范围。 */
    public static final double MAX_CLOUD_SEARCH = 128.0D;

    private ThunderCloudCoreApi() {
    }

    // ===== 云实体生成/控制 =====

    @Nullable
    public static ThunderCloudCoreEntity spawnCloud(ServerLevel level, Vec3 center, @Nullable String typeId) {
        // A radius of 0 fails the positive check in the full overload, so the type's default
        // radius is kept.
        return spawnCloud(level, center, typeId, 0.0D);
    }

    /**
     * 生成一个云实体。
     *
     * @param radius 初始暴风雨半径；0 或负数表示不覆盖云型的默认半径。
     */
    @Nullable
    public static ThunderCloudCoreEntity spawnCloud(ServerLevel level, Vec3 center, @Nullable String typeId,
                                                    double radius) {
        // -1 is passed for both tick counts; how it is read is left to setLifecycleTicks.
        return spawnCloud(level, center, typeId, radius, -1, -1);
    }

    /**
     * 生成云并显式指定生命周期动画的刻数。
     */
    @Nullable
    public static ThunderCloudCoreEntity spawnCloud(ServerLevel level, Vec3 center, @Nullable String typeId,
                                                    double radius, int formationTicks, int dissipationTicks) {
        EntityType<ThunderCloudCoreEntity> type = ThunderCloudCoreMod.THUNDER_CLOUD_CORE.get();
        // Returning null here puts callers on the same null path as a failed spawn.
        if (type == null) {
            return null;
        }
        ThunderCloudCoreEntity cloud = new ThunderCloudCoreEntity(type, level);
        cloud.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        cloud.setTypeId(typeId);
        // Only a positive radius overrides; 0, a negative value or NaN leaves the type default.
        if (radius > 0.0D) {
            cloud.setStormRadius(radius);
        }
        cloud.setLifecycleTicks(formationTicks, dissipationTicks);
        // The cloud is returned only if m_7967_ reports true; otherwise the caller gets null and
        // holds no reference to it.
        return level.m_7967_(cloud) ? cloud : null;
    }

    /** 更改云范围半径。 */
    public static void setCloudRadius(ThunderCloudCoreEntity cloud, double radius) {
        cloud.setStormRadius(radius);
    }

    /** 启动指定云的消亡动画。 */
    public static void dismissCloud(ThunderCloudCoreEntity cloud) {
        cloud.dismiss();
    }

    /** 指定云是否正在播放消亡动画。 */
    public static boolean isCloudDissipating(ThunderCloudCoreEntity cloud) {
        return cloud.isDissipating();
    }

    /**
     * 更改云的云型。
     */
    public static void setCloudType(ThunderCloudCoreEntity cloud, String typeId) {
        cloud.setTypeId(typeId);
    }

    public static double getCloudRadius(ThunderCloudCoreEntity cloud) {
        return cloud.getStormRadius();
    }

    /** 返回当前解析后的配置规格。 */
    public static CloudTypeSpec getCloudSpec(ThunderCloudCoreEntity cloud) {
        return cloud.getSpec();
    }

    /** 返回用于渲染的配置规格。 */
    public static CloudTypeSpec getCloudVisualSpec(ThunderCloudCoreEntity cloud) {
        return cloud.getVisualSpec();
    }

    // ===== 范围查询 =====

    /**
     * 返回距中心不超过 {@code radius}（至少 0.5）的所有存活非云实体。先做一次 AABB 查询，
     * 再用精确的球形距离过滤。
     *
     * @param filter 距离检查通过后应用的可选谓词
     */
    public static List<Entity> queryEntitiesInSphere(Level level, Vec3 center, double radius,
                                                     @Nullable Predicate<Entity> filter) {
        // A radius below 0.5, including 0 or a negative value, becomes 0.5, so the box is never
        // empty.
        double r = Math.max(0.5D, radius);
        AABB box = new AABB(center.f_82479_ - r, center.f_82480_ - r, center.f_82481_ - r,
                center.f_82479_ + r, center.f_82480_ + r, center.f_82481_ + r);
        // The box is only a coarse filter, and its corners lie outside the sphere, hence the exact
        // check below.
        List<Entity> candidates = level.m_6249_((Entity) null, box,
                e -> e.m_6084_() && !(e instanceof ThunderCloudCoreEntity));
        List<Entity> out = new ArrayList<>();
        // Distances are compared squared, so no square root is taken per entity.
        double r2 = r * r;
        for (Entity e : candidates) {
            // The filter runs after the distance check, so it only sees entities inside the
            // sphere.
            if (e.m_20238_(center) <= r2 && (filter == null || filter.test(e))) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * 返回暴风雨范围与以 {@code center} 为中心、半径 {@code radius} 的球相交的所有未移除且
     * 未在消亡的云实体。
     */
    public static List<ThunderCloudCoreEntity> queryCloudsInSphere(Level level, Vec3 center, double radius) {
        // A negative radius is treated as a point query.
        double r = Math.max(0.0D, radius);
        // Candidates are limited to clouds whose entity position lies within r + 128 of center on
        // each axis, whatever their storm radius.
        AABB box = new AABB(center, center).m_82400_(r + MAX_CLOUD_SEARCH);
        List<ThunderCloudCoreEntity> clouds = level.m_45976_(ThunderCloudCoreEntity.class, box);
        List<ThunderCloudCoreEntity> out = new ArrayList<>();
        for (ThunderCloudCoreEntity cloud : clouds) {
            // Removed and dissipating clouds are skipped, so a dismissed cloud stops counting as a
            // storm at once.
            if (cloud.m_213877_() || cloud.isDissipating()) {
                continue;
            }
            // Example: a query radius of 10 against a storm radius of 30 gives a reach of 40, so
            // the cloud matches when its storm center is at most 40 from center.
            double reach = r + cloud.getStormRadius();
            if (cloud.getStormCenter().m_82557_(center) <= reach * reach) {
                out.add(cloud);
            }
        }
        return out;
    }

    /** 若 {@code pos} 位于任意暴风雨内则返回 true。 */
    public static boolean isPositionInStorm(Level level, Vec3 pos) {
        return stormDepthAt(level, pos) > 0.0D;
    }

    /** 返回 {@code pos} 在所有覆盖它的暴风雨中的最大深度（到暴风雨边缘的距离），不在任何暴风雨内则为 0。 */
    public static double stormDepthAt(Level level, Vec3 pos) {
        double best = 0.0D;
        // With radius 0, the query returns the clouds whose storm contains pos, edge included.
        for (ThunderCloudCoreEntity cloud : queryCloudsInSphere(level, pos, 0.0D)) {
            // Example: a storm radius of 30 with pos 12 from its center gives a depth of 18; the
            // largest depth over all covering storms wins.
            double depth = cloud.getStormRadius() - cloud.getStormCenter().m_82554_(pos);
            if (depth > best) {
                best = depth;
            }
        }
        // A pos exactly on a storm edge has depth 0, so isPositionInStorm treats it as outside.
        return best;
    }

    /**
     * 立即重载云配置。
     */
    public static boolean reloadConfig() {
        // Returns whatever StormConfigManager.reloadNow reports.
        return StormConfigManager.reloadNow();
    }
}
