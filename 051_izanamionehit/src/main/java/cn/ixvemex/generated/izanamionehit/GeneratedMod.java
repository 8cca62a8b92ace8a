/*
 * Server-side core of the item: it registers the item, a payload type and event hooks that drive a
 * one-hit shield, a travelling slash wave and per-tick upkeep. Both cooldowns live in static maps
 * keyed by player UUID, and a missing entry means ready. The attack callback and item code start
 * or shorten them, while tickServer counts them down once per server tick and sends both values to
 * each player. Slash waves queued by launchSlash are stepped in the same tick and dropped once
 * their tick returns false.
 */
package cn.ixvemex.generated.izanamionehit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

public final class GeneratedMod implements ModInitializer {
	public static final String MOD_ID = "izanami";
	/**
	 * Registered in a static initializer, so the item exists before onInitialize runs and before
	 * IzanamiClient and IzanamiItem compare stacks against it.
	 */
	public static final class_1792 IZANAMI = class_2378.method_10230(
		class_7923.field_41178,
		class_2960.method_60655(MOD_ID, "izanami"),
		new IzanamiItem(new class_1792.class_1793().method_7889(1))
	);

    /**
     * 600 ticks, which the client shows as 30.0s (600 / 20).
     */
    private static final int FULL_COOLDOWN = 600;
    private static final int HIT_REDUCTION = 100;
    private static final int SLASH_MAX_TICKS = 16;
    private static final double SLASH_SPEED = 1.35;
    private static final double SLASH_HIT_RADIUS = 0.7;
    private static final float SLASH_DAMAGE = 90.0F;
    /**
     * An absent key means ready; when a cooldown runs out, its entry is removed rather than stored
     * at zero.
     */
    private static final Map<UUID, Integer> shieldCooldowns = new HashMap<>();
    private static final Map<UUID, Integer> slashCooldowns = new HashMap<>();
    private static final List<SlashWave> slashWaves = new ArrayList<>();
    private static final class_2390 RED_DUST = new class_2390(new Vector3f(0.85F, 0.02F, 0.02F), 1.2F);
    private static final class_2390 BLACK_DUST = new class_2390(new Vector3f(0.03F, 0.01F, 0.01F), 1.0F);

	@Override
	public void onInitialize() {
        // The receiver in IzanamiClient decodes with this same ID and CODEC.
        PayloadTypeRegistry.playS2C().register(CooldownSyncPayload.ID, CooldownSyncPayload.CODEC);
		ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).register(entries -> entries.method_45421(IZANAMI));
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Fires when method_8608 is false, for the main hand, while that hand holds the item,
            // and only against living targets; readiness is checked inside triggerSlash.
            if (!world.method_8608() && hand == class_1268.field_5808 && player.method_6047().method_31574(IZANAMI) && entity instanceof class_1309) {
                IzanamiItem.triggerSlash(world, player);
            }
            // Returns the same value whether a slash fired or not.
            return class_1269.field_5811;
        });
        // The shield absorbs one hit completely, then needs the full cooldown to recharge
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Non-players, players without the item anywhere in the inventory, and dead players
            // take damage normally.
            if (!(entity instanceof class_3222 player) || !GeneratedMod.hasIzanami(player) || !player.method_5805()) {
                return true;
            }
            UUID id = player.method_5667();
            // While the shield is recharging, damage goes through untouched.
            if (shieldCooldowns.getOrDefault(id, 0) > 0) return true;
            // The cooldown is set before returning false, so a second hit in the same tick is not
            // absorbed.
            shieldCooldowns.put(id, FULL_COOLDOWN);
            GeneratedMod.spawnShieldParticles(player);
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15081, class_3419.field_15248, 1.0F, 0.8F);
            // Returning false cancels this damage entirely, whatever the amount.
            return false;
        });
        ServerTickEvents.END_SERVER_TICK.register(GeneratedMod::tickServer);
	}

    /**
     * For each player it counts down, enforces health and the aura for holders, mirrors the slash
     * cooldown onto the item, then syncs both values; slash waves advance after all players.
     */
    private static void tickServer(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            UUID id = player.method_5667();
            // Counting down first means a cooldown set to 600 earlier in this tick is sent as 599.
            tickCooldown(shieldCooldowns, id);
            tickCooldown(slashCooldowns, id);
            if (hasIzanami(player) && player.method_5805()) {
                // Holders are kept at exactly one health point
                if (player.method_6032() != 1.0F) player.method_6033(1.0F);
                spawnShieldAura(player);
            }
            int remaining = slashCooldowns.getOrDefault(id, 0);
            // Re-applied every tick from the map, so reductions from hits also shorten the item's
            // own cooldown.
            if (remaining > 0) player.method_7357().method_7906(IZANAMI, remaining);
            // Sent every tick even when both values are zero, so the client's HUD falls back to
            // ready.
            ServerPlayNetworking.send(player, new CooldownSyncPayload(shieldCooldowns.getOrDefault(id, 0), remaining));
        }
        tickSlashWaves();
    }

    /**
     * Decrements by one and deletes at 1: 2 becomes 1, 1 is removed, and an absent entry stays
     * absent.
     */
    private static void tickCooldown(Map<UUID, Integer> cooldowns, UUID id) {
        int remaining = cooldowns.getOrDefault(id, 0);
        if (remaining > 1) cooldowns.put(id, remaining - 1);
        else if (remaining == 1) cooldowns.remove(id);
    }

    public static boolean hasIzanami(class_1657 player) {
        // Checks the whole inventory, not just the held slot as the attack callback and HUD do.
        return player.method_31548().method_55753(stack -> stack.method_31574(IZANAMI));
    }

    public static boolean isSlashReady(class_1657 player) {
        // True for missing entries, which is how a finished cooldown is stored.
        return slashCooldowns.getOrDefault(player.method_5667(), 0) <= 0;
    }

    public static void startSlashCooldown(class_1657 player) {
        slashCooldowns.put(player.method_5667(), FULL_COOLDOWN);
    }

    /**
     * Both cooldowns shrink together; IzanamiItem passes 100 per hit.
     */
    public static void reduceCooldowns(class_1657 player, int ticks) {
        UUID id = player.method_5667();
        reduce(shieldCooldowns, id, ticks);
        reduce(slashCooldowns, id, ticks);
    }

    private static void reduce(Map<UUID, Integer> cooldowns, UUID id, int ticks) {
        int remaining = cooldowns.getOrDefault(id, 0);
        // Clamps at zero by removing the entry: 250 minus 100 stores 150, while 80 minus 100
        // removes the entry.
        if (remaining <= ticks) cooldowns.remove(id);
        else cooldowns.put(id, remaining - ticks);
    }

    public static void launchSlash(class_1937 world, class_1657 user) {
        if (world instanceof class_3218 serverWorld) {
            // The wave follows the normalized vector from method_5828, so SLASH_SPEED is a
            // distance per tick; worlds that are not class_3218 queue nothing.
            slashWaves.add(new SlashWave(serverWorld, user, user.method_33571(), user.method_5828(1.0F).method_1029()));
        }
    }

    private static void tickSlashWaves() {
        // Removing through the iterator drops finished waves during the loop.
        Iterator<SlashWave> iterator = slashWaves.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().tick()) iterator.remove();
        }
    }

    private static void spawnShieldAura(class_3222 player) {
        class_3218 world = player.method_51469();
        // Runs once every 10 world ticks and only while the shield is ready, so the ring shows
        // readiness.
        if (world.method_8510() % 10L != 0L || shieldCooldowns.getOrDefault(player.method_5667(), 0) > 0) return;
        for (int i = 0; i < 8; i++) {
            // Eight points 45 degrees apart on a 0.8-block circle, one block up; the ring turns
            // 0.04 rad per world tick, so 0.4 rad between drawings.
            double angle = i * Math.PI / 4.0 + world.method_8510() * 0.04;
            world.method_14199(RED_DUST, player.method_23317() + Math.cos(angle) * 0.8, player.method_23318() + 1.0, player.method_23321() + Math.sin(angle) * 0.8, 1, 0.0, 0.05, 0.0, 0.0);
        }
    }

    private static void spawnShieldParticles(class_3222 player) {
        class_3218 world = player.method_51469();
        for (int i = 0; i < 24; i++) {
            // 24 points 15 degrees apart: x and z use radius 1.2 and y swings by 0.7, tracing a
            // tilted ellipse around the player.
            double angle = i * Math.PI / 12.0;
            world.method_14199(BLACK_DUST, player.method_23317() + Math.cos(angle) * 1.2, player.method_23318() + 1.0 + Math.sin(angle) * 0.7, player.method_23321() + Math.sin(angle) * 1.2, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    public static void playSlashSound(class_1937 world, class_1657 player) {
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14970, class_3419.field_15248, 0.9F, 1.35F);
    }

    /**
     * One moving wave, stepped by tickSlashWaves until its tick returns false.
     */
    private static final class SlashWave {
        private final class_3218 world;
        private final class_3222 owner;
        private final class_243 direction;
        /**
         * Keeps each entity from being damaged more than once by the same wave.
         */
        private final Set<class_1309> hitEntities = new HashSet<>();
        private class_243 position;
        private int age;

        private SlashWave(class_3218 world, class_1657 owner, class_243 position, class_243 direction) {
            this.world = world;
            // An owner that is not a class_3222 becomes null, which makes the first tick discard
            // the wave.
            this.owner = owner instanceof class_3222 serverPlayer ? serverPlayer : null;
            // Spawned 0.8 blocks ahead of the start point.
            this.position = position.method_1019(direction.method_1021(0.8));
            this.direction = direction;
        }

        // Advances the wave one step; returns false once it should be discarded
        private boolean tick() {
            // age++ lets only ages 0 to 15 through, so a wave moves at most 16 times and reaches
            // 0.8 + 16 × 1.35 = 22.4 blocks from the start; it also ends if the owner dies or no
            // longer carries the item.
            if (owner == null || !owner.method_5805() || !GeneratedMod.hasIzanami(owner) || age++ >= SLASH_MAX_TICKS) return false;
            class_243 nextPosition = position.method_1019(direction.method_1021(SLASH_SPEED));
            class_2338 blockPos = class_2338.method_49638(nextPosition);
            // Stops without moving when the block at the next position fails method_26215, so the
            // wave does not pass into it.
            if (!world.method_8320(blockPos).method_26215()) return false;
            position = nextPosition;
            // A cube of side 1.4 (2 × SLASH_HIT_RADIUS) centred on the new position.
            class_238 hitBox = new class_238(position.field_1352 - SLASH_HIT_RADIUS, position.field_1351 - SLASH_HIT_RADIUS, position.field_1350 - SLASH_HIT_RADIUS, position.field_1352 + SLASH_HIT_RADIUS, position.field_1351 + SLASH_HIT_RADIUS, position.field_1350 + SLASH_HIT_RADIUS);
            // The owner is passed as the entity to leave out of the query, so the wave skips the
            // player who cast it.
            for (class_1297 entity : world.method_8333(owner, hitBox, candidate -> candidate instanceof class_1309 living && living.method_5805())) {
                class_1309 living = (class_1309) entity;
                // The damage source is built from the owner, and each entity takes SLASH_DAMAGE
                // (90) once.
                if (hitEntities.add(living)) living.method_5643(world.method_48963().method_48802(owner), SLASH_DAMAGE);
            }
            GeneratedMod.spawnSlashParticles(world, position, direction);
            return true;
        }
    }

    private static void spawnSlashParticles(class_3218 world, class_243 position, class_243 direction) {
        // Builds a frame where right is forward crossed with world up; for a near-vertical
        // direction that product has squared length under 0.01, so the x axis is used instead.
        class_243 forward = direction.method_1029();
        class_243 right = forward.method_1036(new class_243(0.0, 1.0, 0.0));
        if (right.method_1027() < 0.01) right = new class_243(1.0, 0.0, 0.0);
        else right = right.method_1029();
        class_243 up = right.method_1036(forward).method_1029();
        for (int i = -5; i <= 5; i++) {
            // Eleven points from i = -5 to 5, spaced 0.25 apart, span 2.5 blocks; height is curve
            // × 0.8, so 0.8 at i = 0 and about 0.13 at i = ±5.
            double curve = 1.0 - Math.abs(i) / 6.0;
            class_243 particlePosition = position.method_1019(right.method_1021(i * 0.25)).method_1019(up.method_1021(curve * 0.8));
            world.method_14199(RED_DUST, particlePosition.field_1352, particlePosition.field_1351, particlePosition.field_1350, 2, 0.04, 0.04, 0.04, 0.0);
            // Black dust is added only on even i: -4, -2, 0, 2 and 4.
            if (i % 2 == 0) world.method_14199(BLACK_DUST, particlePosition.field_1352, particlePosition.field_1351, particlePosition.field_1350, 1, 0.03, 0.03, 0.03, 0.0);
        }
    }
}
