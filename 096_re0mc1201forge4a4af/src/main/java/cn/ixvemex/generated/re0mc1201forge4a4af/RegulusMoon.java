package cn.ixvemex.generated.re0mc1201forge4a4af;

import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.util.ITeleporter;

/**
 * The Moon dimension. Entering is gated by altitude: reaching Y 2000 in the Overworld moves the entity into the
 * Moon at Y 200. Reaching Y 300 in the Moon moves it back to the Overworld at Y 299. On the Moon, entities get
 * reduced gravity.
 *
 * <pre>
 *   Overworld Y≥2000 → Moon Y=200
 *   Moon Y≥300 → Overworld Y=299
 * </pre>
 */
public final class RegulusMoon {
    public static final ResourceKey<Level> MOON = ResourceKey.m_135785_(
            Registries.f_256858_,
            ResourceLocation.fromNamespaceAndPath(RegulusMod.MOD_ID, "moon")
    );

    /** Overworld altitude that moves the entity up to the Moon. */
    private static final double ENTER_Y = 2000.0D;
    /** Moon altitude that moves the entity back down to the Overworld. */
    private static final double EXIT_Y = 300.0D;
    /** Overworld arrival altitude when leaving the Moon, one block below the exit trigger. */
    private static final double RETURN_Y = 299.0D;
    /** Moon arrival altitude. */
    private static final double ARRIVAL_Y = 200.0D;

    /** MULTIPLY_TOTAL modifier on ENTITY_GRAVITY: gravity drops to 17 % of normal. */
    private static final double GRAVITY_MODIFIER = -0.83D;
    /** Fixed UUID so the modifier can be found and removed again. */
    private static final UUID GRAVITY_ID = UUID.fromString("5a1e7c3b-2f48-4b1a-9d6c-0e7c4a41c001");

    private RegulusMoon() {
    }

    public static boolean isMoon(Level level) {
        return level != null && level.m_46472_().equals(MOON);
    }

    /**
     * Per-tick, per-entity hook: handles both ascent (Overworld → Moon) and descent (Moon → Overworld) and
     * applies or clears low gravity. Returns whether the entity was moved.
     */
    public static boolean tick(LivingEntity entity) {
        // Client levels and dead entities are ignored, so moves happen only on the server.
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel) || !entity.m_6084_()) {
            return false;
        }
        if (isMoon(serverLevel)) {
            // On the Moon: leave at or above the exit altitude, otherwise keep low gravity applied.
            if (entity.m_20186_() >= EXIT_Y) {
                // Leaving takes priority; low gravity is not applied on the tick the entity
                // leaves.
                leaveMoon(entity, serverLevel);
                return true;
            }
            applyLowGravity(entity);
            return false;
        }
        // Outside the Moon: clear the modifier and watch for the ascent trigger in the Overworld.
        clearGravity(entity);
        // Only the Overworld ascends to the Moon; other dimensions never reach ENTER_Y.
        if (serverLevel.m_46472_().equals(Level.f_46428_) && entity.m_20186_() >= ENTER_Y) {
            enterMoon(entity, serverLevel);
            return true;
        }
        return false;
    }

    /** Overworld → Moon at the same X/Z. */
    private static void enterMoon(LivingEntity entity, ServerLevel overworld) {
        ServerLevel moon = overworld.m_7654_() == null ? null : overworld.m_7654_().m_129880_(MOON);
        if (moon == null) {
            // Moon dimension isn't loaded: tell the player once per 100 ticks.
            if (entity instanceof ServerPlayer player && player.f_19797_ % 100 == 0) {
                player.m_5661_(Component.m_237113_("§c月球维度没加载出来（数据包没生效？）。"), true);
            }
            return;
        }
        moveTo(entity, moon, entity.m_20185_(), ARRIVAL_Y, entity.m_20189_());
        if (entity instanceof ServerPlayer player) {
            player.m_5661_(Component.m_237113_(
                    "§7你穿过了大气层，正从 §e" + (int) ARRIVAL_Y + "§7 格高空坠向§f月球§7表面。这里没有空气，脚下只有月壤。"), false);
        }
    }

    /** Moon → Overworld at the same X/Z. */
    private static void leaveMoon(LivingEntity entity, ServerLevel moon) {
        ServerLevel overworld = moon.m_7654_() == null ? null : moon.m_7654_().m_129880_(Level.f_46428_);
        if (overworld == null) {
            return;
        }
        // Arrival at 299 is below EXIT_Y of the Moon, but this is the Overworld, far below
        // ENTER_Y, so there is no bounce back.
        moveTo(entity, overworld, entity.m_20185_(), RETURN_Y, entity.m_20189_());
        if (entity instanceof ServerPlayer player) {
            player.m_5661_(Component.m_237113_(
                    "§7你离开了月球，正从主世界 §e" + (int) RETURN_Y + "§7 格高空往下掉。"), false);
        }
    }

    private static void moveTo(LivingEntity entity, ServerLevel target,
                               double x, double targetY, double z) {
        if (entity instanceof ServerPlayer player) {
            RegulusPickup.detachCarryFor(player);
        }
        // Dismounting, ejecting passengers, clearing the throw state and resetting fall distance
        // come before the move, so nothing is carried across and the fall-distance reset happens
        // before arrival.
        entity.m_8127_();
        entity.m_20153_();
        RegulusThrow.clearThrown(entity);
        clearGravity(entity);
        entity.f_19789_ = 0.0F;
        if (entity instanceof ServerPlayer player) {
            // Players go through the player teleport with their own rotation; other entities need
            // a teleporter to pick the exact spot.
            player.m_8999_(target, x, targetY, z, player.m_146908_(), player.m_146909_());
        } else {
            entity.changeDimension(target, new ExactTeleporter(x, targetY, z));
        }
    }

    /** Adds the low-gravity modifier if it isn't present yet. */
    private static void applyLowGravity(LivingEntity entity) {
        AttributeInstance gravity = entity.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        // Entities without the gravity attribute are skipped; an existing modifier is not added
        // twice.
        if (gravity == null || gravity.m_22111_(GRAVITY_ID) != null) {
            return;
        }
        gravity.m_22118_(new AttributeModifier(GRAVITY_ID, "regulus_moon_gravity",
                GRAVITY_MODIFIER, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private static void clearGravity(LivingEntity entity) {
        AttributeInstance gravity = entity.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        if (gravity == null || gravity.m_22111_(GRAVITY_ID) == null) {
            return;
        }
        gravity.m_22120_(GRAVITY_ID);
    }

    /**
     * Teleporter for non-player entities changing dimension: places the entity at exactly the given position,
     * with no velocity, keeping its rotation, and without a teleport sound.
     */
    private record ExactTeleporter(double x, double y, double z) implements ITeleporter {
        @Override
        public PortalInfo getPortalInfo(Entity entity, ServerLevel dest,
                                         Function<ServerLevel, PortalInfo> defaultPortalInfo) {
            // Zero velocity on arrival, rotation kept from the entity.
            return new PortalInfo(new Vec3(x, y, z), Vec3.f_82478_, entity.m_146908_(), entity.m_146909_());
        }

        @Override
        public boolean isVanilla() {
            return false;
        }

        @Override
        public boolean playTeleportSound(ServerPlayer player, ServerLevel sourceWorld, ServerLevel destWorld) {
            return false;  // no portal sound.
        }
    }
}
