/*
 * Client-side lock-on. A key toggles a lock onto the nearest valid living entity within
 * LOCK_RANGE, and while the lock holds, each client tick turns the player's view toward a point
 * near the top of that entity's box. State is the static pair locked and targetId, which only
 * reset, toggleLock and onClientTick change. The target is looked up again by id every tick. An
 * invalid target is replaced by the nearest valid one, and the lock drops when there is none.
 * register must run for the key and the tick handler to be hooked up.
 */
package cn.ixvemex.generated.generatedmod;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class LockOnControl {
    /**
     * isValidTarget compares squared distances, so 32 becomes 1024.
     */
    private static final double LOCK_RANGE = 32.0D;
    private static final float ROTATION_SMOOTHING = 0.72F;
    /**
     * headCenter takes 0.30 times the entity's m_20206_ value and clamps it into this 0.25 to 0.60
     * range.
     */
    private static final double MIN_HEAD_HEIGHT = 0.25D;
    private static final double MAX_HEAD_HEIGHT = 0.60D;

    public static final KeyMapping TOGGLE_LOCK = new KeyMapping(
            "key.generated_mod.lock_on",
            InputConstants.f_84822_.m_84873_(),
            "key.categories.generated_mod");

    /**
     * These two fields change together: reset sets false and -1, and toggleLock sets true with a
     * real entity id.
     */
    private static boolean locked;
    private static int targetId = -1;

    private LockOnControl() {
    }

    public static void register() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(LockOnControl::registerKeyMapping);
        MinecraftForge.EVENT_BUS.register(LockOnControl.class);
    }

    public static void registerKeyMapping(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_LOCK);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // The toggle is checked before the locked test so that a key press can start a lock. The
        // null checks here are what toggleLock relies on when it reads f_91073_ and f_91074_.
        if (TOGGLE_LOCK.m_90859_() && minecraft.f_91080_ == null && minecraft.f_91074_ != null && minecraft.f_91073_ != null) {
            toggleLock(minecraft);
        }

        if (!locked) {
            return;
        }

        // When these are missing, or f_91080_ is set, the lock is kept and aiming just pauses.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) {
            return;
        }

        // The target is resolved by id instead of being held, so one that is gone or out of range
        // fails isValidTarget and is swapped for the nearest valid entity.
        LivingEntity target = findTargetById(minecraft.f_91073_, targetId);
        if (!isValidTarget(minecraft.f_91074_, target)) {
            target = findNearestTarget(minecraft.f_91073_, minecraft.f_91074_);
            if (target == null) {
                reset();
                return;
            }
            targetId = target.m_19879_();
        }

        aimAtHead(minecraft.f_91074_, target);
    }

    public static void reset() {
        locked = false;
        targetId = -1;
    }

    /**
     * A press while locked always unlocks. While unlocked with nothing in range, it shows the
     * no_target message instead of locking.
     */
    private static void toggleLock(Minecraft minecraft) {
        if (locked) {
            reset();
            return;
        }

        LivingEntity target = findNearestTarget(minecraft.f_91073_, minecraft.f_91074_);
        if (target == null) {
            minecraft.f_91074_.m_5661_(Component.m_237115_("message.generated_mod.no_target"), true);
            return;
        }

        locked = true;
        targetId = target.m_19879_();
    }

    /**
     * Scans living entities in a box grown by LOCK_RANGE and keeps the one whose headCenter has
     * the smallest squared distance. On ties the first one found wins, and it returns null when no
     * candidate is valid.
     */
    private static LivingEntity findNearestTarget(ClientLevel level, LocalPlayer player) {
        AABB searchBox = player.m_20191_().m_82400_(LOCK_RANGE);
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (LivingEntity candidate : level.m_45976_(LivingEntity.class, searchBox)) {
            if (!isValidTarget(player, candidate)) {
                continue;
            }

            double distance = headCenter(candidate).m_82557_(player.m_146892_());
            if (distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }

        return nearest;
    }

    private static LivingEntity findTargetById(ClientLevel level, int entityId) {
        if (entityId < 0) {
            return null;
        }

        Entity entity = level.m_6815_(entityId);
        return entity instanceof LivingEntity living ? living : null;
    }

    private static boolean isValidTarget(LocalPlayer player, LivingEntity target) {
        // For example, a head point 30 away gives 900 <= 1024 and passes, while 33 away gives 1089
        // and fails.
        if (target == null || target == player || target.m_213877_() || !target.m_6084_() || target.m_5833_() || target.m_20145_()) {
            return false;
        }

        return headCenter(target).m_82557_(player.m_146892_()) <= LOCK_RANGE * LOCK_RANGE;
    }

    private static void aimAtHead(LocalPlayer player, LivingEntity target) {
        Vec3 direction = headCenter(target).m_82546_(player.m_146892_());
        double horizontalDistance = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        if (direction.m_82556_() < 1.0E-6D) {
            return;
        }

        // Angles are scaled from radians to degrees by 180/PI, and yaw is then shifted by -90.
        float desiredYaw = (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * (180.0F / (float) Math.PI)) - 90.0F;
        float desiredPitch = (float) -(Mth.m_14136_(direction.f_82480_, horizontalDistance) * (180.0F / (float) Math.PI));

        float yaw = Mth.m_14189_(ROTATION_SMOOTHING, player.m_146908_(), desiredYaw);
        float pitch = Mth.m_14179_(ROTATION_SMOOTHING, player.m_146909_(), desiredPitch);

        // The same yaw goes to both m_146922_ and m_5616_. Only pitch is passed through the
        // -90..90 bounds.
        player.m_146922_(yaw);
        player.m_146926_(Mth.m_14036_(pitch, -90.0F, 90.0F));
        player.m_5616_(yaw);
    }

    /**
     * For example, an m_20206_ of 1.8 gives 0.54, so the point sits 0.27 below f_82292_. A value
     * of 0.5 gives 0.15, which is raised to 0.25 for an offset of 0.125.
     */
    private static Vec3 headCenter(LivingEntity entity) {
        AABB box = entity.m_20191_();
        double headHeight = Math.max(MIN_HEAD_HEIGHT, Math.min(MAX_HEAD_HEIGHT, entity.m_20206_() * 0.30D));
        double x = (box.f_82288_ + box.f_82291_) * 0.5D;
        double y = box.f_82292_ - headHeight * 0.5D;
        double z = (box.f_82290_ + box.f_82293_) * 0.5D;
        return new Vec3(x, y, z);
    }
}
