/*
 * Forge event handlers that keep a set of custom mob effects working across ticks, client
 * tracking, death, respawn, cloning and explosions. On the server each living tick pushes the two
 * visible effects to tracking clients only when their amplifier changes. Per-UUID maps record that
 * state, and leave-level and logout events prune it. While the presence or hollow effect is held,
 * both are snapshotted into persistent NBT, which clone and respawn reapply; losing presence
 * grants a timed hollow effect at the last recorded level. Light-wave explosions are intercepted
 * to deal custom damage and then drop living entities and barriers from the blast.
 */
package cn.ixvemex.generated.idxianidxianaquapir.event;

import cn.ixvemex.generated.idxianidxianaquapir.config.XianConfig;
import cn.ixvemex.generated.idxianidxianaquapir.effects.FaShenEffect;
import cn.ixvemex.generated.idxianidxianaquapir.effects.SoulHealthCap;
import cn.ixvemex.generated.idxianidxianaquapir.entity.BarrierEntity;
import cn.ixvemex.generated.idxianidxianaquapir.entity.LightImpactEntity;
import cn.ixvemex.generated.idxianidxianaquapir.entity.LightWaveEntity;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;
import cn.ixvemex.generated.idxianidxianaquapir.spell.FaTianXiangDiSpell;
import cn.ixvemex.generated.idxianidxianaquapir.util.XianDamageSources;

import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundRemoveMobEffectPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "immortal_spells")
public final class XianEvents {
    /**
     * Persistent-data key for a list of compound tags, each with id, amplifier and duration;
     * updateSavedEffects writes it and applySaved reads it.
     */
    private static final String SAVED_EFFECTS_KEY = "immortal_spells:saved_effects_v2";
    /**
     * Set only when updateFlight itself turned flight on, so revoking never removes flight the
     * player got some other way.
     */
    private static final String FLIGHT_GRANTED_KEY = "immortal_spells:flight_granted";
    /**
     * Holds the presence amplifier clamped to 0..4, kept after the effect ends so the hollow
     * effect can reuse it.
     */
    private static final String LAST_IMMORTAL_LEVEL_KEY = "immortal_spells:last_immortal_level";
    private static final DustParticleOptions CYAN_DUST = new DustParticleOptions(new Vector3f(0.12F, 0.95F, 0.82F), 0.75F);
    /**
     * Whether each player held the presence effect on the previous server tick; a true-to-false
     * change triggers the hollow effect.
     */
    private static final Map<UUID, Boolean> HAD_IMMORTAL = new ConcurrentHashMap<>();
    // Last amplifier sent to tracking clients, per entity
    private static final Map<UUID, Integer> FA_SHEN_SYNCED = new ConcurrentHashMap<>();
    /**
     * Counterpart of FA_SHEN_SYNCED for the blood-eye effect; both are cleared when the entity
     * leaves a level.
     */
    private static final Map<UUID, Integer> BLOOD_EYE_SYNCED = new ConcurrentHashMap<>();

    /**
     * Only this spell's cooldown is replaced by the configured tick count; every other spell keeps
     * its own.
     */
    @SubscribeEvent static void onSpellCooldownAdded(SpellCooldownAddedEvent.Pre event) {
        if (event.getSpell() instanceof FaTianXiangDiSpell) {
            event.setEffectiveCooldown(XianConfig.FA_TIAN_XIANG_DI_COOLDOWN_TICKS.get());
        }
    }
    /**
     * Emptying the curative list for the three protected effects means curative items can no
     * longer clear them.
     */
    @SubscribeEvent static void onEffectAdded(MobEffectEvent.Added event) { if (isProtectedEffect(event.getEffectInstance().m_19544_())) event.getEffectInstance().setCurativeItems(Collections.emptyList()); }
    /**
     * Scales the entity's new size and multiplies its eye height, e.g. scale 2 turns eye height
     * 1.62 into 3.24; scale 1.0 leaves the event untouched.
     */
    @SubscribeEvent static void onEntitySize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        float scale = FaShenEffect.scale(living); if (scale == 1.0F) return;
        event.setNewSize(event.getNewSize().m_20388_(scale)); event.setNewEyeHeight(event.getNewEyeHeight() * scale);
    }
    /**
     * Only a positive vertical velocity is multiplied by the level's jump multiplier, so
     * horizontal speed and non-upward motion stay as they are.
     */
    @SubscribeEvent static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        LivingEntity living = event.getEntity(); int level = FaShenEffect.level(living); if (level <= 0) return;
        Vec3 movement = living.m_20184_(); if (movement.f_82480_ <= 0.0) return;
        living.m_20334_(movement.f_82479_, movement.f_82480_ * FaShenEffect.jumpMultiplier(level), movement.f_82481_);
        living.f_19864_ = true;
    }
    /**
     * Only entities read from disk are reconciled, not freshly spawned ones.
     */
    @SubscribeEvent static void onEntityJoinLevel(EntityJoinLevelEvent event) { if (event.loadedFromDisk() && event.getEntity() instanceof LivingEntity living) FaShenEffect.reconcileLoadedEntity(living); }
    /**
     * Runs for every entity, living or not, so no per-UUID state outlives its entity in a level.
     */
    @SubscribeEvent static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        FA_SHEN_SYNCED.remove(event.getEntity().m_20148_()); BLOOD_EYE_SYNCED.remove(event.getEntity().m_20148_());
        FaShenEffect.forgetResyncRequest(event.getEntity().m_20148_()); SoulHealthCap.forget(event.getEntity().m_20148_());
    }
    /**
     * New viewers get the current effects directly, because the sync methods below send only on
     * amplifier changes and a late viewer would otherwise never see them.
     */
    @SubscribeEvent static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer) || !(event.getTarget() instanceof LivingEntity tracked) || tracked.m_9236_().f_46443_) return;
        MobEffectInstance faShen = tracked.m_21124_(XianEffects.FA_SHEN.get());
        if (faShen != null) viewer.f_8906_.m_9829_(new ClientboundUpdateMobEffectPacket(tracked.m_19879_(), faShen));
        MobEffectInstance bloodEye = tracked.m_21124_(XianEffects.BLOOD_EYE.get());
        if (bloodEye != null) viewer.f_8906_.m_9829_(new ClientboundUpdateMobEffectPacket(tracked.m_19879_(), bloodEye));
    }
    /**
     * Sends an update to trackers when there is no recorded amplifier or it differs, e.g. 0 then 1
     * sends once and a repeated 1 sends nothing; duration changes alone are not resent. When the
     * effect is gone but a value was recorded, a removal packet is sent and the record dropped.
     */
    private static void syncFaShenToNearbyClients(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel server)) return;
        MobEffectInstance faShen = entity.m_21124_(XianEffects.FA_SHEN.get()); Integer last = FA_SHEN_SYNCED.get(entity.m_20148_());
        if (faShen != null) {
            int amplifier = faShen.m_19564_();
            if (last == null || last != amplifier) { server.m_7726_().m_8445_(entity, new ClientboundUpdateMobEffectPacket(entity.m_19879_(), faShen)); FA_SHEN_SYNCED.put(entity.m_20148_(), amplifier); }
        } else if (last != null) { server.m_7726_().m_8445_(entity, new ClientboundRemoveMobEffectPacket(entity.m_19879_(), XianEffects.FA_SHEN.get())); FA_SHEN_SYNCED.remove(entity.m_20148_()); }
    }
    /**
     * Same rules as syncFaShenToNearbyClients, applied to the blood-eye effect and its own map.
     */
    private static void syncBloodEyeToNearbyClients(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel server)) return;
        MobEffectInstance bloodEye = entity.m_21124_(XianEffects.BLOOD_EYE.get()); Integer last = BLOOD_EYE_SYNCED.get(entity.m_20148_());
        if (bloodEye != null) {
            int amplifier = bloodEye.m_19564_();
            if (last == null || last != amplifier) { server.m_7726_().m_8445_(entity, new ClientboundUpdateMobEffectPacket(entity.m_19879_(), bloodEye)); BLOOD_EYE_SYNCED.put(entity.m_20148_(), amplifier); }
        } else if (last != null) { server.m_7726_().m_8445_(entity, new ClientboundRemoveMobEffectPacket(entity.m_19879_(), XianEffects.BLOOD_EYE.get())); BLOOD_EYE_SYNCED.remove(entity.m_20148_()); }
    }
    /**
     * Server side only; the resync request is taken before the alive check, so a dead entity still
     * has its request consumed.
     */
    @SubscribeEvent static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity(); if (entity.m_9236_().f_46443_) return;
        if (FaShenEffect.takeResyncRequest(entity) && !FaShenEffect.active(entity)) entity.m_6210_();
        if (!entity.m_6084_()) return;
        syncFaShenToNearbyClients(entity); syncBloodEyeToNearbyClients(entity);
        MobEffectInstance immortal = entity.m_21124_(XianEffects.IMMORTAL_PRESENCE.get());
        boolean has = immortal != null; boolean hollow = entity.m_21023_(XianEffects.HOLLOW_SOUL.get());
        if (entity instanceof ServerPlayer sp) {
            updateFlight(sp, has);
            // Refreshed every tick the effect is present, so the value left behind is from its
            // last tick.
            if (immortal != null) sp.getPersistentData().m_128405_(LAST_IMMORTAL_LEVEL_KEY, Math.max(0, Math.min(4, immortal.m_19564_())));
            // Defaulting to the current state means a player with no entry, such as right after
            // login, never counts as having just lost the effect.
            boolean hadImmortal = HAD_IMMORTAL.getOrDefault(sp.m_20148_(), has);
            // A stored level of 4 gives hollow soul amplifier 4 for 6000 ticks; a missing key
            // reads as 0. Setting hollow here makes this tick's snapshot include the new effect.
            if (hadImmortal && !has && sp.m_6084_() && !hollow) {
                int level = Math.max(0, Math.min(4, sp.getPersistentData().m_128451_(LAST_IMMORTAL_LEVEL_KEY)));
                sp.m_7292_(protectedEffect(XianEffects.HOLLOW_SOUL.get(), 6000, level));
                sp.getPersistentData().m_128473_(LAST_IMMORTAL_LEVEL_KEY); hollow = true;
            }
            HAD_IMMORTAL.put(sp.m_20148_(), has);
        }
        // The snapshot is rebuilt every tick while either effect is held, so stored durations stay
        // current.
        if (has || hollow) updateSavedEffects(entity);
        // Every 10 ticks, presence alone draws two particles circling at radius 0.65; the angle
        // advances 0.18 per tick and the height rises from 0.15 to 1.45 over each 40-tick cycle.
        if ((has || hollow) && entity.f_19797_ % 10 == 0) {
            if (has && entity.m_9236_() instanceof ServerLevel level) { double angle = entity.f_19797_ * 0.18; level.m_8767_(CYAN_DUST, entity.m_20185_() + Math.cos(angle) * 0.65, entity.m_20186_() + 0.15 + (entity.f_19797_ % 40) / 30.0, entity.m_20189_() + Math.sin(angle) * 0.65, 2, 0.03, 0.08, 0.03, 0); }
        } else if (!has && !hollow && entity.getPersistentData().m_128441_(SAVED_EFFECTS_KEY)) entity.getPersistentData().m_128473_(SAVED_EFFECTS_KEY);
    }
    /**
     * LOWEST priority takes the snapshot after higher-priority listeners have handled the death.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) static void onDeath(LivingDeathEvent event) { if (!event.getEntity().m_9236_().f_46443_) updateSavedEffects(event.getEntity()); }
    // 10 is the compound tag type id
    @SubscribeEvent static void onRespawn(PlayerEvent.PlayerRespawnEvent event) { Player player = event.getEntity(); applySaved(player, player.getPersistentData().m_128437_(SAVED_EFFECTS_KEY, 10)); if (player instanceof ServerPlayer sp) updateFlight(sp, player.m_21023_(XianEffects.IMMORTAL_PRESENCE.get())); }
    /**
     * Copies the flight flag and saved effects to the new player and reapplies them, then records
     * the clone's current presence so the next tick sees no false loss.
     */
    @SubscribeEvent static void onPlayerClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal(); Player clone = event.getEntity();
        if (original.getPersistentData().m_128471_(FLIGHT_GRANTED_KEY)) clone.getPersistentData().m_128379_(FLIGHT_GRANTED_KEY, true);
        ListTag saved = original.getPersistentData().m_128437_(SAVED_EFFECTS_KEY, 10);
        if (!saved.isEmpty()) { clone.getPersistentData().m_128365_(SAVED_EFFECTS_KEY, saved.m_6426_()); applySaved(clone, saved); }
        HAD_IMMORTAL.remove(original.m_20148_()); HAD_IMMORTAL.put(clone.m_20148_(), clone.m_21023_(XianEffects.IMMORTAL_PRESENCE.get()));
    }
    @SubscribeEvent static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) { HAD_IMMORTAL.remove(event.getEntity().m_20148_()); }

    /**
     * Flight is granted only when it is not already allowed and the player is not in the
     * unrestricted case, and only then is the flag set.
     */
    private static void updateFlight(ServerPlayer player, boolean has) {
        CompoundTag data = player.getPersistentData(); boolean granted = data.m_128471_(FLIGHT_GRANTED_KEY);
        boolean unrestricted = player.m_7500_() || player.m_5833_();
        if (has && !unrestricted && !player.m_150110_().f_35936_) { player.m_150110_().f_35936_ = true; data.m_128379_(FLIGHT_GRANTED_KEY, true); player.m_6885_(); }
        else if (!has && granted) {
            data.m_128473_(FLIGHT_GRANTED_KEY);
            if (!unrestricted) {
                player.m_150110_().f_35936_ = false;
                player.m_150110_().f_35935_ = false;
                player.m_6885_();
            }
        }
    }
    /**
     * Explodes at the given center with radius 2.5 and the wave as source; the config decides
     * whether blocks are affected.
     */
    public static void detonateLightWave(LightWaveEntity lightWave, Vec3 center) {
        if (!(lightWave.m_9236_() instanceof ServerLevel level)) return;
        Level.ExplosionInteraction interaction = XianConfig.LIGHT_BEAM_BREAKS_BLOCKS.get() ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE;
        level.m_255391_(lightWave, center.f_82479_, center.f_82480_, center.f_82481_, 2.5F, false, interaction);
    }
    @SubscribeEvent(priority = EventPriority.LOWEST)
    static void onLightWaveExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getExplosion().m_253049_() instanceof LightWaveEntity lightWave) || !(event.getLevel() instanceof ServerLevel level)) return;
        Vec3 center = event.getExplosion().getPosition();
        LivingEntity owner = lightWave.m_19749_() instanceof LivingEntity l ? l : null;
        DamageSource source = XianDamageSources.xianTrueDamage(level, lightWave, owner);
        // Iterates a copy because the affected list is edited after the loop.
        for (Entity entity : List.copyOf(event.getAffectedEntities())) {
            // Skips non-living, dead and spectating entities, the owner itself, and anything
            // farther than 25.0 from the center as measured on its bounding box.
            if (!(entity instanceof LivingEntity target) || !target.m_6084_() || target.m_5833_() || target == owner || target.m_20191_().m_272282_(center) > 25.0) continue;
            // A player owner skips player targets that its own check on that player rejects.
            if (owner instanceof ServerPlayer p && target instanceof Player op && !p.m_7099_(op)) continue;
            target.m_6469_(source, lightWave.burstDamage());
        }
        // Living entities and barriers are dropped from the explosion's list so that the burst
        // damage above is the only harm they take.
        event.getAffectedEntities().removeIf(t -> t instanceof LivingEntity || t instanceof BarrierEntity);
        LightImpactEntity.spawn(level, center);
    }
    /**
     * The only effects that lose curative items and that applySaved will restore.
     */
    private static boolean isProtectedEffect(MobEffect effect) { return effect == XianEffects.IMMORTAL_PRESENCE.get() || effect == XianEffects.HOLLOW_SOUL.get() || effect == XianEffects.BLOOD_EYE.get(); }
    /**
     * Built as non-ambient with visible particles and icon, and with no curative items.
     */
    private static MobEffectInstance protectedEffect(MobEffect effect, int duration, int amplifier) { MobEffectInstance instance = new MobEffectInstance(effect, duration, amplifier, false, true, true); instance.setCurativeItems(Collections.emptyList()); return instance; }
    /**
     * Rebuilt from scratch each call; an empty result removes the key, so a missing key means
     * nothing to restore.
     */
    private static void updateSavedEffects(LivingEntity entity) { ListTag tags = new ListTag(); saveOne(tags, entity, XianEffects.IMMORTAL_PRESENCE.get()); saveOne(tags, entity, XianEffects.HOLLOW_SOUL.get()); if (tags.isEmpty()) entity.getPersistentData().m_128473_(SAVED_EFFECTS_KEY); else entity.getPersistentData().m_128365_(SAVED_EFFECTS_KEY, tags); }
    /**
     * Effects that are absent or have no registry key are skipped.
     */
    private static void saveOne(ListTag tags, LivingEntity entity, MobEffect effect) { MobEffectInstance instance = entity.m_21124_(effect); ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect); if (instance == null || id == null) return; CompoundTag tag = new CompoundTag(); tag.m_128359_("id", id.toString()); tag.m_128405_("amplifier", instance.m_19564_()); tag.m_128405_("duration", instance.m_19557_()); tags.add(tag); }
    /**
     * Entries with an unreadable id, an unknown effect or an unprotected effect are skipped; a
     * saved duration of 0 becomes 1 tick and a negative amplifier becomes 0.
     */
    private static void applySaved(LivingEntity entity, ListTag tags) { for (Tag raw : tags) if (raw instanceof CompoundTag tag) { ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id")); MobEffect effect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id); if (effect != null && isProtectedEffect(effect)) entity.m_7292_(protectedEffect(effect, Math.max(1, tag.m_128451_("duration")), Math.max(0, tag.m_128451_("amplifier")))); } }
    /**
     * Static holder only; it is never instantiated.
     */
    private XianEvents() {}
}
