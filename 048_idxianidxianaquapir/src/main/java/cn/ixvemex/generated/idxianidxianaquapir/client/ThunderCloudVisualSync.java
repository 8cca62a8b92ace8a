/*
 * Keeps one View per cloud id on the client; ThunderCircleRenderer reads these objects directly,
 * so changes made here show up in the circle the same tick. apply creates, updates or removes a
 * view; tick first refreshes every view backed by a live cloud entity in the current level. Views
 * without an entity count their own ticks, seal at 60 and are dropped after 1360. Finally, tick
 * collects the lock targets of sealed views and passes them to ThunderCloudEntity.setClientLocks.
 * A level change clears all views and sets the locks to an empty set.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import cn.ixvemex.generated.idxianidxianaquapir.entity.ThunderCloudEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 客户端雷云视图表：由云实体或同步包更新，供法阵渲染使用；没有实体支撑的视图在客户端自行推进寿命。
 */
public final class ThunderCloudVisualSync {
    public static final class View {
        public final int id;
        public double x;
        public double y;
        public double z;
        /**
         * 64 is the default radius. The short apply overload supplies the same value.
         */
        public double radius = 64.0;
        public int tickCount;
        public boolean sealed;
        /**
         * −1 means no target; tick collects only values of 0 or more.
         */
        public int lockTargetId = -1;
        public float charge;

        View(int id, double x, double y, double z, double radius, int tickCount, boolean sealed,
                int lockTargetId) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = radius;
            this.tickCount = tickCount;
            this.sealed = sealed;
            this.lockTargetId = lockTargetId;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getZ() {
            return z;
        }

        public double getRadius() {
            return radius;
        }

        public int getId() {
            return id;
        }

        public boolean sealed() {
            return sealed;
        }

        public int lockTargetId() {
            return lockTargetId;
        }
    }

    private static final Map<Integer, View> VIEWS = new LinkedHashMap<>();
    private static final Set<Integer> ENTITY_BACKED = new HashSet<>();
    private static final Set<Integer> LOCKED_SCRATCH = new HashSet<>();
    private static Level trackedLevel;

    private ThunderCloudVisualSync() {
    }

    public static void apply(int id, double x, double y, double z, boolean sealed, int tickCount,
            int lockTargetId, boolean ended) {
        apply(id, x, y, z, sealed, tickCount, lockTargetId, 64.0, ended);
    }

    public static void apply(int id, double x, double y, double z, boolean sealed, int tickCount,
            int lockTargetId, double radius, boolean ended) {
        apply(id, x, y, z, sealed, tickCount, lockTargetId, radius, ended, -1f);
    }

    /** charge 为负时不更新已有视图的 charge。 */
    public static void apply(int id, double x, double y, double z, boolean sealed, int tickCount,
            int lockTargetId, double radius, boolean ended, float charge) {
        if (ended) {
            // Removing an id that has no view is a no-op.
            VIEWS.remove(id);
            return;
        }
        View view = VIEWS.get(id);
        if (view == null) {
            view = new View(id, x, y, z, radius, tickCount, sealed, lockTargetId);
            // A negative charge, meaning "no value", starts a new view at 0.
            view.charge = Math.max(0f, charge);
            VIEWS.put(id, view);
            return;
        }
        view.x = x;
        view.y = y;
        view.z = z;
        view.radius = radius;
        view.sealed = sealed;
        // The tick count never goes backwards: an update carrying 90 for a view already at 100
        // leaves it at 100.
        view.tickCount = Math.max(view.tickCount, tickCount);
        view.lockTargetId = lockTargetId;
        if (charge >= 0f) view.charge = charge;
    }

    public static Collection<View> views() {
        // Returns the map's live values collection rather than a copy, so later apply and tick
        // calls change what callers see.
        return VIEWS.values();
    }

    @Nullable
    public static View view(int id) {
        return VIEWS.get(id);
    }

    /** 每客户端 tick：同步云实体、推进无实体视图的寿命，并把锁定目标交给云实体。 */
    public static void tick(ClientLevel level) {
        if (trackedLevel != level) {
            VIEWS.clear();
            ThunderCloudEntity.setClientLocks(Collections.emptySet());
            trackedLevel = level;
        }
        if (level == null) {
            return;
        }
        // 有实体的云直接同步其状态
        ENTITY_BACKED.clear();
        for (ThunderCloudEntity cloud : ThunderCloudEntity.snapshot()) {
            // Clouds from another level, or rejected by the second check, are not synced and do
            // not count as entity-backed.
            if (cloud.m_9236_() != level || cloud.m_213877_()) {
                continue;
            }
            ENTITY_BACKED.add(cloud.m_19879_());
            // Uses the overload without a charge, so an existing view keeps its charge and a new
            // one starts at 0.
            apply(cloud.m_19879_(), cloud.m_20185_(), cloud.m_20186_(), cloud.m_20189_(),
                    cloud.sealed(), cloud.f_19797_, cloud.lockTargetId(),
                    cloud.radius(), false);
        }
        // 无实体支撑的视图自行计时：60 tick 后封印，超过 1360 tick 移除
        VIEWS.values().removeIf(view -> {
            // Only views with no entity this tick advance on their own. For example, a view
            // starting at tick 0 seals on the 60th call and is removed on the 1361st.
            if (ENTITY_BACKED.contains(view.id)) {
                return false;
            }
            view.tickCount++;
            if (!view.sealed && view.tickCount >= 60) {
                view.sealed = true;
            }
            return view.tickCount > 1360;
        });
        // 收集已封印视图的锁定目标
        LOCKED_SCRATCH.clear();
        for (View view : VIEWS.values()) {
            if (view.sealed && view.lockTargetId >= 0) {
                LOCKED_SCRATCH.add(view.lockTargetId);
            }
        }
        // The same scratch set object is passed every tick and is cleared and refilled on the next
        // call.
        ThunderCloudEntity.setClientLocks(LOCKED_SCRATCH);
    }
}
