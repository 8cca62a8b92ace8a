/*
 * Keeps a server-side phase state per player in ACTIVE, keyed by UUID. start checks essence and
 * dragon mana, saves the player's flight abilities and invisibility into a Session, then forces
 * flight, invisibility and no-clip. The tick handler drains both resources, reasserts those states
 * each tick and ends the session on death, timeout or lack of resources; absorbHit spends shield
 * layers. Attack and block-click handlers cancel actions while shifting, while logout and
 * death-clone drop the session. end and restore put back the saved state, and the PLANE_SHIFT
 * effect mirrors layers and remaining time for the client branch of tick.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * 位面转移. While shifting the player is invisible, flying and passes through blocks,
 * cannot attack or break blocks, and carries up to {@value #SHIELD_LAYERS} shield layers;
 * each absorbed hit removes one layer. Essence and Dragon Mana are drained every tick.
 */
@EventBusSubscriber(modid = "eschaton_dragon")
public final class PlaneShift {
    private PlaneShift() {
    }

    /** 最长持续（tick），10 秒。 */
    public static final int MAX_TICKS = 200;
    /** 护盾层数 = 能吸收几次打击。 */
    public static final int SHIELD_LAYERS = 10;

    /** 每 tick 消耗 Essence：0.5 点。 */
    private static final float ESSENCE_PER_TICK = 0.5f;
    /** 每 tick 消耗 Dragon Mana：0.1 点。 */
    private static final float DRAGON_MANA_PER_TICK = 0.1f;

    /**
     * Flying speed forced on every tick of the shift; restore puts back the speed saved at start.
     */
    private static final float SHIFT_FLY_SPEED = 0.05f;
    /** 续期间隔：效果只剩不多于这么久时就刷新一次。 */
    private static final int EFFECT_REFRESH = 10;
    /** 效果单次时长上限。 */
    private static final int EFFECT_MAX_DURATION = 1200;
    /** 被禁动作提示的发送间隔，避免刷屏。 */
    private static final int NAG_INTERVAL = 20;

    /**
     * A static map shared by every level and player on the server; an entry's presence is exactly
     * what isShifting tests, and entries are removed only by end, logout and a death clone.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    /**
     * Holds the absolute end time, the remaining shield layers, and the abilities snapshot that
     * restore writes back when the session ends.
     */
    private static final class Session {
        long endTick;
        /**
         * Counts down in absorbHit; applyEffect turns it into the effect amplifier layers - 1,
         * clamped at 0, so 1 and 0 layers give the same amplifier.
         */
        int layers = SHIELD_LAYERS;
        boolean prevMayfly;
        boolean prevFlying;
        float prevFlySpeed;
        boolean prevInvisible;
        /**
         * Game time of the last blocked-action message; it starts at 0, so the first blocked
         * action messages at once once game time is at least 20.
         */
        long lastNag;
    }

    public static boolean isShifting(Player player) {
        return player != null && ACTIVE.containsKey(player.getUUID());
    }

    /**
     * Also returns 0 for a player whose session is still active but whose shield is used up.
     */
    public static int layers(Player player) {
        Session s = player == null ? null : ACTIVE.get(player.getUUID());
        return s == null ? 0 : s.layers;
    }

    public static boolean start(ServerPlayer player) {
        if (player == null || player.level().isClientSide() || player.isDeadOrDying()) {
            return false;
        }
        if (isShifting(player)) {
            message(player, "eschaton_dragon.plane_shift.active");
            return false;
        }
        // At least one tick's worth of essence is required, so the first tick of the shift can pay
        // its cost.
        if (!EschatonMana.hasEssence(player) || EschatonMana.get(player) < ESSENCE_PER_TICK) {
            message(player, "eschaton_dragon.plane_shift.no_essence");
            return false;
        }
        float dragon = DragonMana.available(player);
        // A negative value from available skips the dragon mana check entirely, as in tick; only
        // values from 0 up to below 0.1 refuse the start.
        if (dragon >= 0.0f && dragon < DRAGON_MANA_PER_TICK) {
            message(player, "eschaton_dragon.plane_shift.no_mana");
            return false;
        }
        Session s = new Session();
        // An absolute deadline, for example a start at game time 1000 ends on the first tick where
        // now is at least 1200.
        s.endTick = player.level().getGameTime() + MAX_TICKS;
        // The snapshot must be taken before forceFlight overwrites the abilities, or restore would
        // write back the forced flight.
        s.prevMayfly = player.getAbilities().mayfly;
        s.prevFlying = player.getAbilities().flying;
        s.prevFlySpeed = player.getAbilities().getFlyingSpeed();
        s.prevInvisible = player.isInvisible();
        ACTIVE.put(player.getUUID(), s);
        DragonFlight.suspend(player);
        // Runs after endTick is set because applyEffect derives the effect duration from it.
        applyEffect(player, s);
        player.setInvisible(true);
        forceFlight(player);
        player.noPhysics = true;
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1.0, player.getZ(),
                    60, 0.5, 0.9, 0.5, 0.08);
            level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                    1.0f, 1.5f);
        }
        message(player, "eschaton_dragon.plane_shift.start", SHIELD_LAYERS);
        return true;
    }

    /**
     * Returns true if a shield layer absorbed the hit; returns false when the player is not
     * shifting, or when no shield remains, in which case the phase ends.
     */
    public static boolean absorbHit(Player player) {
        // Only server players have sessions, so calls on the client side never absorb a hit.
        if (!(player instanceof ServerPlayer sp)) {
            return false;
        }
        Session s = ACTIVE.get(player.getUUID());
        if (s == null) {
            return false;
        }
        // With 10 layers, hits 1 to 10 are absorbed; the 10th leaves 0 and shows the broken
        // message but keeps the session; the 11th hit ends it and returns false.
        if (s.layers > 0) {
            s.layers--;
            if (player.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(),
                        24, 0.5, 0.8, 0.5, 0.06);
                level.playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS,
                        0.9f, 1.6f);
            }
            if (s.layers <= 0) {
                message(sp, "eschaton_dragon.plane_shift.shield.broken");
            } else {
                message(sp, "eschaton_dragon.plane_shift.shield", s.layers);
            }
            // Refreshes the effect so its amplifier follows the new layer count.
            applyEffect(sp, s);
            return true;
        }
        // Returning false after ending lets the caller apply this hit normally.
        end(sp, s, "eschaton_dragon.plane_shift.end.break");
        return false;
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        Player entity = event.getEntity();
        // ACTIVE is only filled on the server, because start rejects client-side players, so the
        // client reads the synced effect instead.
        if (entity.level().isClientSide()) {
            if (entity.hasEffect(GeneratedMod.PLANE_SHIFT)) {
                DragonFlight.suspend(entity);
            }
            return;
        }
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        Session s = ACTIVE.get(player.getUUID());
        if (s == null) {
            return;
        }
        long now = player.level().getGameTime();
        // Death is checked first and ends the shift without a message.
        if (player.isDeadOrDying() || player.isRemoved()) {
            end(player, s, null);
            return;
        }
        // The timeout is checked before any drain, so the tick that reaches endTick costs nothing.
        if (now >= s.endTick) {
            end(player, s, "eschaton_dragon.plane_shift.end.time");
            return;
        }
        float essence = EschatonMana.get(player);
        if (!EschatonMana.hasEssence(player) || essence < ESSENCE_PER_TICK) {
            end(player, s, "eschaton_dragon.plane_shift.end.essence");
            return;
        }
        // Essence is paid before dragon mana is checked, so a tick that then ends for lack of mana
        // has still spent its essence.
        EschatonMana.set(player, essence - ESSENCE_PER_TICK);
        float dragon = DragonMana.available(player);
        if (dragon >= 0.0f) {
            if (dragon < DRAGON_MANA_PER_TICK) {
                end(player, s, "eschaton_dragon.plane_shift.end.mana");
                return;
            }
            DragonMana.drain(player, DRAGON_MANA_PER_TICK);
        }
        DragonMana.interruptCast(player);
        // Re-assert flight and intangibility every tick.
        DragonFlight.suspend(player);
        forceFlight(player);
        player.noPhysics = true;
        player.setInvisible(true);
        // Passing through blocks can put the player in fire, fluids or a long fall; these resets
        // keep burning, drowning and fall damage from building up during the shift.
        player.clearFire();
        player.setAirSupply(player.getMaxAirSupply());
        player.resetFallDistance();
        // applyEffect usually returns early; it re-adds the effect only when the amplifier changed
        // or 10 or fewer ticks of duration remain.
        applyEffect(player, s);
    }

    @SubscribeEvent
    public static void attack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isShifting(player)) {
            // Cancelling the event stops the attack; nag limits the message to one per 20 ticks.
            event.setCanceled(true);
            nag(player);
        }
    }

    @SubscribeEvent
    public static void leftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isShifting(player)) {
            event.setCanceled(true);
            nag(player);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Removing before restore clears the session without the end message or particles.
            Session s = ACTIVE.remove(player.getUUID());
            if (s != null) {
                restore(player, s);
            }
        }
    }

    /**
     * Death/respawn: drops the session of a player who died while shifting and clears the
     * shift side effects (invisible, no physics, the PLANE_SHIFT effect) from the new entity.
     */
    @SubscribeEvent
    public static void clone(net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone event) {
        // Clones that are not from death leave the session untouched.
        if (!event.isWasDeath()) {
            return;
        }
        // The session is keyed by the original entity's UUID; the new entity only needs clearing
        // if a session existed.
        if (ACTIVE.remove(event.getOriginal().getUUID()) == null) {
            return;
        }
        Player fresh = event.getEntity();
        fresh.setInvisible(false);
        fresh.noPhysics = false;
        fresh.removeEffect(GeneratedMod.PLANE_SHIFT);
    }

    private static void end(ServerPlayer player, Session s, @Nullable String messageKey) {
        // The session is removed first, so isShifting is false from here on and later ticks skip
        // this player.
        ACTIVE.remove(player.getUUID());
        player.removeEffect(GeneratedMod.PLANE_SHIFT);
        restore(player, s);
        if (messageKey != null) {
            message(player, messageKey);
        }
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1.0, player.getZ(),
                    40, 0.5, 0.9, 0.5, 0.06);
            level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                    1.0f, 0.8f);
        }
    }

    private static void restore(ServerPlayer player, Session s) {
        Abilities abilities = player.getAbilities();
        abilities.mayfly = s.prevMayfly;
        abilities.flying = s.prevFlying;
        abilities.setFlyingSpeed(s.prevFlySpeed);
        // Pushes the restored abilities to the client, so client-side flight matches the server.
        player.onUpdateAbilities();
        player.setInvisible(s.prevInvisible);
        // Always cleared rather than restored from the snapshot, since the snapshot does not
        // record it.
        player.noPhysics = false;
        player.resetFallDistance();
    }

    private static void forceFlight(ServerPlayer player) {
        Abilities abilities = player.getAbilities();
        abilities.mayfly = true;
        abilities.flying = true;
        abilities.setFlyingSpeed(SHIFT_FLY_SPEED);
        player.onUpdateAbilities();
    }

    /**
     * The amplifier is layers - 1, so 10 layers give amplifier 9 and a hit that leaves 9 layers
     * changes it to 8, which forces a re-add.
     */
    private static void applyEffect(ServerPlayer player, Session s) {
        int amplifier = Math.max(0, s.layers - 1);
        MobEffectInstance current = player.getEffect(GeneratedMod.PLANE_SHIFT);
        if (current != null && current.getAmplifier() == amplifier && current.getDuration() > EFFECT_REFRESH) {
            return;
        }
        // Duration is the time left in the session, at least 1 and at most 1200; for example, a
        // hit with 150 ticks left re-adds the effect for 150 ticks with no particles and with its
        // icon shown.
        long remaining = Math.max(1, s.endTick - player.level().getGameTime());
        // Removing first is needed because addEffect alone would not lower an existing higher
        // amplifier.
        player.removeEffect(GeneratedMod.PLANE_SHIFT);
        player.addEffect(new MobEffectInstance(GeneratedMod.PLANE_SHIFT,
                (int) Math.min(remaining, EFFECT_MAX_DURATION), amplifier, false, false, true));
    }

    private static void nag(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        if (s == null) {
            return;
        }
        long now = player.level().getGameTime();
        // Throttles the message, for example with lastNag 500, a block at 510 stays silent and one
        // at 520 messages again.
        if (now - s.lastNag < NAG_INTERVAL) {
            return;
        }
        s.lastNag = now;
        message(player, "eschaton_dragon.plane_shift.blocked");
    }

    private static void message(ServerPlayer player, String key, Object... args) {
        // The true flag shows the text on the action bar instead of in chat.
        player.displayClientMessage(Component.translatable(key, args), true);
    }
}
