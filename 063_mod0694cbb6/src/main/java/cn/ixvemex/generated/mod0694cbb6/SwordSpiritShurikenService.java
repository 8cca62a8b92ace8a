/*
 * Runs the server side of the shuriken effect, which mirrors the sword spirit effect with up to
 * three layers. Soul items on a blade stand raise the stored count. Each tick, every unlocked slot
 * may start a strike at a target chosen by SwordSpiritService.target, deal area damage on each
 * tick of a window, and end after FLIGHT_TICKS. Strike state is kept per player in a weak map.
 * sync sends each change through the same spirit attack packet, with slots shifted past the sword
 * spirit slots so the renderer can tell them apart.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Map;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Sword spirit shuriken effect with up to three layers, each throwing a shuriken at a nearby target. */
public final class SwordSpiritShurikenService {
    public static final String LAYERS_TAG = "naodaoSwordSpiritShurikenLayers";
    public static final int MAX_LAYERS = 3;
    public static final int ATTACK_PERIOD = 43;
    /**
     * Phase spacing between slots: with a 43-tick interval slot 1 fires 14 ticks after slot 0.
     */
    public static final int SLOT_OFFSET = 14;
    public static final int FLIGHT_TICKS = 26;
    /**
     * Damage lands on every tick from age 13 to 17 inclusive, up to five hits; the renderer holds
     * the model at the target over the same span.
     */
    public static final int HIT_START_TICK = 13;
    public static final int HIT_END_TICK = 17;

    private record Strike(LivingEntity target, long started) {}
    private static final Map<ServerPlayer, Strike[]> STRIKES = new WeakHashMap<>();
    /**
     * Shifts shuriken slots 0..2 to packet slots 8..10.
     */
    private static void sync(ServerPlayer player, int slot, int target, long started) {
        RefiningNetwork.sendSpiritAttack(player,
                SwordSpiritService.MAX_LAYERS + slot, target, started);
    }

    /**
     * Same rules as the sword spirit addLayer: false only when soul or blade lack this effect, and
     * at the cap only the max message is shown.
     */
    public static boolean addLayer(SlashBladeEvent.BladeStandAttackEvent event, ServerPlayer player, ItemStack soul) {
        if (!GeneratedMod.SWORD_SPIRIT_SHURIKEN.equals(GeneratedMod.soulEffect(soul))
                || !event.getSlashBladeState().hasSpecialEffect(GeneratedMod.SWORD_SPIRIT_SHURIKEN)) return false;
        var blade = event.getBlade();
        int current = layers(blade, event.getSlashBladeState());
        if (current < MAX_LAYERS) {
            int next = current + 1;
            blade.m_41784_().m_128405_(LAYERS_TAG, next);
            event.getSlashBladeState().setNonEmpty();
            event.getBladeStand().m_31805_(blade);
            if (!player.m_150110_().f_35937_) soul.m_41774_(1);
            player.m_5661_(Component.m_237110_(
                    "message.slashblade_brainhole_sa_se.sword_spirit_shuriken_layers", next, MAX_LAYERS), true);
            player.m_9236_().m_46796_(2005, event.getBladeStand().m_20183_(), 0);
        } else {
            player.m_5661_(Component.m_237110_(
                    "message.slashblade_brainhole_sa_se.sword_spirit_shuriken_max", MAX_LAYERS), true);
        }
        return true;
    }

    /**
     * Sets 1 only while the state lacks the effect, leaving an existing count untouched.
     */
    public static void initialize(ItemStack blade, ISlashBladeState state) {
        if (!state.hasSpecialEffect(GeneratedMod.SWORD_SPIRIT_SHURIKEN))
            blade.m_41784_().m_128405_(LAYERS_TAG, 1);
    }

    public static void tick(ServerPlayer player) {
        var blade = player.m_21205_();
        var state = BladeCompat.state(blade).orElse(null);
        int layers = layers(blade, state);
        // Unlike the sword spirit tick, this also stops when the player fails m_6084_ or passes
        // m_5833_.
        if (layers <= 0 || state == null || state.isBroken() || state.isSealed()
                || !AddonConfig.get().enabled() || !AddonConfig.get().seEnabled()
                || !player.m_6084_() || player.m_5833_() || QiBanService.isSilenced(player)
                || SpiritTravelService.isActive(player)
                || !AddonData.effectEnabled(GeneratedMod.SWORD_SPIRIT_SHURIKEN)) { remove(player); return; }
        long now = player.m_284548_().m_46467_();
        boolean noCooldown = ThreeFlowersService.ignoresCooldown(player);
        var strikes = STRIKES.computeIfAbsent(player, ignored -> new Strike[MAX_LAYERS]);
        for (int slot = 0; slot < MAX_LAYERS; slot++) {
            var strike = strikes[slot];
            if (strike != null && (slot >= layers || !strike.target().m_6084_()
                    || strike.target().m_9236_() != player.m_9236_()
                    || now - strike.started() >= FLIGHT_TICKS)) {
                strikes[slot] = null;
                sync(player, slot, -1, now);
            }
            if (slot >= layers) continue;
            // The phase uses the player's f_19797_ counter rather than level time, so it differs
            // from the sword spirit's schedule.
            if (strikes[slot] == null && (noCooldown
                    || Math.floorMod(player.f_19797_ - slot * SLOT_OFFSET,
                    AbilityTuning.SHURIKEN_INTERVAL.ticks()) == 0)) {
                // Shares target selection with the sword spirit, so slot 1 aims at the second
                // nearest candidate when there are at least two.
                var target = SwordSpiritService.target(player, slot);
                if (target != null) {
                    strikes[slot] = new Strike(target, now);
                    sync(player, slot, target.m_19879_(), now);
                }
            }
            strike = strikes[slot];
            if (strike == null) continue;
            long age = now - strike.started();
            // Hits on each tick of the window while the checks pass; only the first tick (age 13)
            // also plays the sound.
            if (age >= HIT_START_TICK && age <= HIT_END_TICK && player.m_6779_(strike.target())
                    && !player.m_7307_(strike.target())
                    && player.m_20280_(strike.target()) <= 1024.0D)
                cut(player, strike.target(), age == HIT_START_TICK);
        }
    }

    /**
     * Sends the three clearing packets only if the player had state.
     */
    public static void remove(ServerPlayer player) {
        if (STRIKES.remove(player) != null) for (int slot = 0; slot < MAX_LAYERS; slot++)
            sync(player, slot, -1, 0L);
    }
    public static void clear() { STRIKES.clear(); }

    /**
     * Deals area damage with a 1.0 factor, against the sword spirit's 0.8. It spawns four
     * particles at 55% height, spread by a quarter of the width and 18% of the height.
     */
    private static void cut(ServerPlayer player, LivingEntity target, boolean firstHit) {
        SwordSpiritCombat.hitArea(player, target,
                AbilityTuning.SHURIKEN_DAMAGE.asFloat(), 1.0D);
        player.m_284548_().m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(),
                4, target.m_20205_() * 0.25D, target.m_20206_() * 0.18D,
                target.m_20205_() * 0.25D, 0.08D);
        if (firstHit) player.m_284548_().m_5594_(null, target.m_20183_(),
                SoundEvents.f_12520_, SoundSource.PLAYERS, 0.45F, 1.65F);
    }

    /**
     * With the effect present, the count is clamped to 1..3. Without it, the raw tag is clamped to
     * 0..3, so a stored 5 reads as 3 and a missing tag as 0.
     */
    public static int layers(net.minecraft.world.item.ItemStack blade) {
        if (!AddonConfig.get().enabled() || !AddonConfig.get().seEnabled()
                || !AddonData.effectEnabled(GeneratedMod.SWORD_SPIRIT_SHURIKEN)) return 0;
        var state = BladeCompat.state(blade).orElse(null);
        return state != null && state.hasSpecialEffect(GeneratedMod.SWORD_SPIRIT_SHURIKEN)
                ? layers(blade, state)
                : Math.max(0, Math.min(MAX_LAYERS,
                blade.m_41783_() == null ? 0 : blade.m_41783_().m_128451_(LAYERS_TAG)));
    }
    /**
     * Returns 0 without the effect; otherwise a missing or zero tag reads as 1 and anything above
     * 3 reads as 3.
     */
    private static int layers(net.minecraft.world.item.ItemStack blade, ISlashBladeState state) {
        if (state == null || !state.hasSpecialEffect(GeneratedMod.SWORD_SPIRIT_SHURIKEN)) return 0;
        int stored = blade.m_41783_() == null ? 0 : blade.m_41783_().m_128451_(LAYERS_TAG);
        return Math.max(1, Math.min(MAX_LAYERS, stored));
    }
    private SwordSpiritShurikenService() {}
}
