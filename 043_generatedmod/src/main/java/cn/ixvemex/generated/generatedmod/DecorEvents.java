/*
 * Server-side event handlers that put residences to work. A server tick refreshes dirty residence
 * data every ten overworld ticks. Player ticks look up the residence around the player and, every
 * 20 ticks, sync a HUD packet and grant or withdraw status effects based on its decor points; high
 * scores also repair worn equipment. Break, place, fluid and explosion events cancel changes
 * inside protected residences as configured, and record every touched position with markChanged.
 * Two per-player maps in static state remember the last HUD sent and the effect instances this
 * class added.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "more_than_decoration")
public final class DecorEvents {
    /**
     * Remembers the exact effect instances this class gave each player, so it never removes or
     * overrides an effect that came from another source.
     */
    private static final Map<UUID, Map<Holder<MobEffect>, MobEffectInstance>> OWNED_EFFECTS = new HashMap<>();
    /**
     * Holds the last HUD state sent to each player, so packets are sent only on change; it is
     * cleared on logout so the next login sends a fresh state.
     */
    private static final Map<UUID, HudSnapshot> HUD_CACHE = new HashMap<>();

    private DecorEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Skips ticks that carry no time budget; otherwise refreshDirty runs when the overworld
        // game time is a multiple of 10.
        if (!event.hasTime()) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (server.overworld().getGameTime() % 10L == 0L) {
            ResidenceData.get(server).refreshDirty(server);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The lookup runs on every tick because the repair checks below need it on ticks that are
        // not multiples of 20.
        Residence residence = ResidenceData.get(player.server)
            .findContaining(player.serverLevel(), player.blockPosition());
        if (player.tickCount % 20 == 0) {
            syncHud(player, residence);
            if (residence == null) {
                removeOwnedEffects(player);
            } else {
                applyEffects(player, residence.currentDecorPoint());
            }
        }
        if (residence == null) {
            return;
        }
        int points = residence.currentDecorPoint();
        // At 800 points or more, repair runs every 50 ticks; from 500 to 799 it runs every 100
        // ticks, and below 500 it never runs.
        if (points >= 800 && player.tickCount % 50 == 0) {
            repairEquipment(player);
        } else if (points >= 500 && player.tickCount % 100 == 0) {
            repairEquipment(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            HUD_CACHE.remove(player.getUUID());
        }
    }

    private static void syncHud(ServerPlayer player, Residence residence) {
        HudSnapshot next = residence == null
            ? null
            : new HudSnapshot(residence.id(), residence.name(), residence.currentDecorPoint());
        HudSnapshot previous = HUD_CACHE.get(player.getUUID());
        // Snapshots are records, so equal id, name and points mean nothing changed; null on both
        // sides also counts as unchanged.
        if (Objects.equals(previous, next)) {
            return;
        }
        if (next == null) {
            HUD_CACHE.remove(player.getUUID());
            // An inactive payload with empty fields tells the client the player has left every
            // residence.
            PacketDistributor.sendToPlayer(player, new Network.HudPayload(false, "", 0));
        } else {
            HUD_CACHE.put(player.getUUID(), next);
            PacketDistributor.sendToPlayer(player, new Network.HudPayload(true, next.name(), next.current()));
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ResidenceData data = ResidenceData.get(level.getServer());
        Residence residence = data.findContaining(level, event.getPos());
        // Breaking in a protected residence is cancelled unless the block is the decor core, and
        // the breaking player is sent a protection notice.
        if (residence != null && residence.isProtected() && !event.getState().is(GeneratedMod.DECOR_CORE.get())) {
            event.setCanceled(true);
            if (event.getPlayer() instanceof ServerPlayer serverPlayer) {
                PacketDistributor.sendToPlayer(serverPlayer, new Network.ProtectionNoticePayload());
            }
        }
        // The position is marked changed even when the break was cancelled.
        if (residence != null) {
            data.markChanged(level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ResidenceData data = ResidenceData.get(level.getServer());
        Residence residence = data.findContaining(level, event.getBlockSnapshot().getPos());
        // Placement in a protected home is cancelled only when the config disallows it, which it
        // allows by default.
        if (residence != null && residence.isProtected() && !DecorConfig.allowBlockPlacementInProtectedHomes()) {
            event.setCanceled(true);
        }
        if (residence != null) {
            data.markChanged(level, event.getBlockSnapshot().getPos());
        }
    }

    @SubscribeEvent
    public static void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ResidenceData data = ResidenceData.get(level.getServer());
        Residence residence = data.findContaining(level, event.getLiquidPos());
        if (residence != null && residence.isProtected() && !DecorConfig.allowBlockPlacementInProtectedHomes()) {
            event.setCanceled(true);
        }
        if (residence != null) {
            data.markChanged(level, event.getLiquidPos());
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ResidenceData data = ResidenceData.get(level.getServer());
        // Positions inside protected residences are dropped from the blast list, so those blocks
        // survive; the others stay in the list and are marked changed.
        event.getAffectedBlocks().removeIf(pos -> {
            Residence residence = data.findContaining(level, pos);
            if (residence != null && residence.isProtected()) {
                return true;
            }
            if (residence != null) {
                data.markChanged(level, pos);
            }
            return false;
        });
    }

    /**
     * Below 100 points every owned effect is withdrawn. Otherwise regeneration is always given,
     * with amplifier 0 below 200, 1 below 400 and 2 from 400 on; saturation starts at 300, speed
     * at 400, jump at 600 and resistance at 700. For example, 450 points gives regeneration at
     * amplifier 2, saturation and speed, and takes away jump and resistance.
     */
    private static void applyEffects(ServerPlayer player, int points) {
        if (points < 100) {
            removeOwnedEffects(player);
            return;
        }
        int regen = points >= 400 ? 2 : points >= 200 ? 1 : 0;
        addOwnedEffect(player, MobEffects.REGENERATION, regen);
        if (points >= 300) {
            addOwnedEffect(player, MobEffects.SATURATION, 0);
        } else {
            removeOwnedEffect(player, MobEffects.SATURATION);
        }
        if (points >= 400) {
            addOwnedEffect(player, MobEffects.MOVEMENT_SPEED, 0);
        } else {
            removeOwnedEffect(player, MobEffects.MOVEMENT_SPEED);
        }
        if (points >= 600) {
            addOwnedEffect(player, MobEffects.JUMP, 0);
        } else {
            removeOwnedEffect(player, MobEffects.JUMP);
        }
        if (points >= 700) {
            addOwnedEffect(player, MobEffects.DAMAGE_RESISTANCE, 0);
        } else {
            removeOwnedEffect(player, MobEffects.DAMAGE_RESISTANCE);
        }
    }

    /**
     * Adds a 40-tick effect that is ambient, has no particles and shows its icon. If the player's
     * current instance is not the one tracked, another source has replaced it, so tracking is
     * dropped and that effect is left alone. The class's own instance is renewed only when under
     * 20 ticks remain, so a new amplifier applies only when the effect is added again.
     */
    private static void addOwnedEffect(ServerPlayer player, Holder<MobEffect> effect, int amplifier) {
        Map<Holder<MobEffect>, MobEffectInstance> owned = OWNED_EFFECTS.computeIfAbsent(player.getUUID(), ignored -> new HashMap<>());
        MobEffectInstance existing = player.getEffect(effect);
        MobEffectInstance tracked = owned.get(effect);
        if (tracked != null && tracked != existing) {
            owned.remove(effect);
            tracked = null;
        }
        if (existing == null) {
            player.addEffect(new MobEffectInstance(effect, 40, amplifier, true, false, true));
            // Stores the instance the player holds after the add, so the identity checks above
            // match on the next call.
            owned.put(effect, player.getEffect(effect));
        } else if (tracked == existing && existing.getDuration() < 20) {
            player.addEffect(new MobEffectInstance(effect, 40, amplifier, true, false, true));
            owned.put(effect, player.getEffect(effect));
        }
    }

    /**
     * The map entry for the player is dropped only when none of the five effects remain on them,
     * whatever their source.
     */
    private static void removeOwnedEffects(ServerPlayer player) {
        removeOwnedEffect(player, MobEffects.REGENERATION);
        removeOwnedEffect(player, MobEffects.SATURATION);
        removeOwnedEffect(player, MobEffects.MOVEMENT_SPEED);
        removeOwnedEffect(player, MobEffects.JUMP);
        removeOwnedEffect(player, MobEffects.DAMAGE_RESISTANCE);
        if (!player.hasEffect(MobEffects.REGENERATION)
            && !player.hasEffect(MobEffects.SATURATION)
            && !player.hasEffect(MobEffects.MOVEMENT_SPEED)
            && !player.hasEffect(MobEffects.JUMP)
            && !player.hasEffect(MobEffects.DAMAGE_RESISTANCE)) {
            OWNED_EFFECTS.remove(player.getUUID());
        }
    }

    private static void removeOwnedEffect(ServerPlayer player, Holder<MobEffect> effect) {
        Map<Holder<MobEffect>, MobEffectInstance> owned = OWNED_EFFECTS.get(player.getUUID());
        if (owned == null) {
            return;
        }
        MobEffectInstance tracked = owned.get(effect);
        // Removes the effect only if the player still holds the very instance tracked here, so
        // potions or beacons are kept.
        if (tracked != null && tracked == player.getEffect(effect)) {
            player.removeEffect(effect);
            owned.remove(effect);
        }
    }

    /**
     * Lowers the damage of each damaged item in the hands and armour slots by 1 per call, never
     * below 0.
     */
    private static void repairEquipment(ServerPlayer player) {
        for (EquipmentSlot slot : new EquipmentSlot[]{
            EquipmentSlot.MAINHAND,
            EquipmentSlot.OFFHAND,
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET}) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty() && stack.isDamaged()) {
                stack.setDamageValue(Math.max(0, stack.getDamageValue() - 1));
            }
        }
    }

    private record HudSnapshot(UUID id, String name, int current) {
    }

}
