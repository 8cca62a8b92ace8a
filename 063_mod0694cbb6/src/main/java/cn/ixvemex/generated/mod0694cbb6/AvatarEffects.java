/*
 * Enlarges effect entities on the server and holds the scale marker that both sides read. When an
 * effect spawns and qualifies, it gets a persistent tag. size then multiplies its width and
 * height, and tracking sends a packet so each new viewer's client applies the same scale. During a
 * sword spirit combo, a direct slash is pinned to the combo target as a zero-damage, one-tick
 * effect. Effects owned by an active avatar player that spawn near that player are first pushed
 * outward and re-aimed before they are scaled.
 */
package cn.ixvemex.generated.mod0694cbb6;

import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.entity.IShootable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se")
public final class AvatarEffects {
    /**
     * This is the only enlarged scale, and any stored value above 1 reads back as it.
     */
    public static final float EFFECT_SCALE = 10.0F;
    private static final String SCALE_TAG = "brainhole_avatar_effect_scale";
    private static final String WORLD_ANCHORED = "brainhole_avatar_world_anchored";

    public static float scale(Entity entity) {
        // Null and living entities always give 1. For anything else, a stored value above 1 gives
        // EFFECT_SCALE, so a stored 3.0 still reads as 10.
        return entity == null || entity instanceof LivingEntity
                ? 1.0F
                : entity.getPersistentData().m_128457_(SCALE_TAG) > 1.0F
                ? EFFECT_SCALE
                : 1.0F;
    }

    // Any scale above 1 marks the entity with the fixed effect scale, once.
    public static void setScale(Entity entity, float scale) {
        if (scale <= 1.0F)
            return;

        float old = scale(entity);
        if (old > 1.0F)
            return;

        // The tag is written before m_6210_ runs, so anything that reads scale during that call
        // already sees 10. The saved position is written back afterwards so the entity stays where
        // it was.
        entity.getPersistentData().m_128350_(SCALE_TAG, EFFECT_SCALE);
        Vec3 position = entity.m_20182_();
        entity.m_6210_();
        entity.m_146884_(position);
    }

    /**
     * Marks an effect whose position was placed on purpose, so spawn does not push it away from
     * the player.
     */
    public static void worldAnchored(Entity entity) {
        entity.getPersistentData().m_128379_(WORLD_ANCHORED, true);
    }

    /**
     * Checks the shooter first, then the traceable owner, then the ownable owner, and finally
     * RecastingAvatarCompat. A shootable whose shooter is null falls through to the later checks.
     */
    public static Entity owner(Entity effect) {
        if (effect instanceof IShootable shootable && shootable.getShooter() != null)
            return shootable.getShooter();
        if (effect instanceof TraceableEntity traceable)
            return traceable.m_19749_();
        if (effect instanceof OwnableEntity ownable)
            return ownable.m_269323_();
        return RecastingAvatarCompat.owner(effect);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void spawn(EntityJoinLevelEvent event) {
        // Runs at lowest priority, after the other listeners. Client levels and cancelled spawns
        // are skipped.
        if (event.getLevel().m_5776_() || event.isCanceled())
            return;
        Entity effect = event.getEntity();
        // An entity that already has the tag, such as one loaded with its persistent data, only
        // needs its dimensions recomputed around its current position.
        if (scale(effect) > 1.0F) {
            setRestoredDimensions(effect);
            return;
        }
        if (event.loadedFromDisk() || effect instanceof LivingEntity
                || RecastingAvatarCompat.alreadyScaled(effect))
            return;

        LivingEntity comboTarget = SwordSpiritTechniqueService.comboTarget();
        if (comboTarget != null &&
                RecastingAvatarCompat.suppressTechniqueSlash(effect, comboTarget))
            return;
        // Direct, non-wave slashes fired during a combo are moved to 55% of the target's height
        // (about 0.99 up on a 1.8-tall target). They are then made zero-damage, indirect and one
        // tick long.
        if (comboTarget != null && effect instanceof EntitySlashEffect slash &&
                !slash.getIndirect() && !slash.isWave()) {
            effect.m_146884_(comboTarget.m_20182_()
                    .m_82520_(0, comboTarget.m_20206_() * 0.55D, 0));
            worldAnchored(effect);
            slash.setDamage(0);
            slash.setIndirect(true);
            slash.setLifetime(1);
            if (slash.getShooter() instanceof LivingEntity player &&
                    CelestialAvatarService.isActive(player))
                setScale(slash, EFFECT_SCALE);
            slash.m_5602_(null);
            return;
        }

        Entity source = owner(effect);
        // Past this point, only effects owned by an active, unsilenced server player are changed.
        if (!(source instanceof ServerPlayer player) ||
                !CelestialAvatarService.isActive(player) ||
                QiBanService.isSilenced(player))
            return;

        // Effects spawned close to the player are pushed outward and re-aimed at the target.
        if (!effect.getPersistentData().m_128471_(WORLD_ANCHORED)) {
            Vec3 offset = effect.m_20182_().m_82546_(player.m_20182_());
            // 36 is a squared distance, so this covers effects within 6 blocks. Multiplying the
            // offset by 20 moves an effect that spawned 2 blocks ahead to 40 blocks ahead.
            if (offset.m_82556_() <= 36.0D) {
                Vec3 oldVelocity = effect.m_20184_();
                Vec3 destination = player.m_20182_().m_82549_(offset.m_82490_(20.0D));
                effect.m_146884_(destination);
                // Only moving effects are re-aimed. The direction is worked out from the new
                // position, but the old speed is kept.
                if (oldVelocity.m_82556_() > 1.0E-6D) {
                    Entity target = BladeCompat.state(player.m_21205_())
                            .map(state -> state.getTargetEntity(player.m_9236_())).orElse(null);
                    if (target == null || !target.m_6084_())
                        target = player.m_21214_();
                    // If there is no live target other than the player, the aim point lies 64
                    // units along the old heading, starting from the player's m_146892_.
                    Vec3 aim = target == null || !target.m_6084_() || target == player
                            ? player.m_146892_().m_82549_(oldVelocity.m_82541_()
                            .m_82490_(64.0D))
                            : target.m_20182_().m_82520_(0,
                            target.m_20206_() * 0.55D, 0);
                    Vec3 direction = aim.m_82546_(destination).m_82541_();
                    effect.m_20256_(direction
                            .m_82490_(oldVelocity.m_82553_()));
                    // Yaw and pitch follow the direction: (0,0,1) gives yaw 0 and pitch 0, and
                    // (1,0,0) gives yaw -90.
                    effect.m_146922_((float) Math.toDegrees(Math.atan2(
                            -direction.f_82479_, direction.f_82481_)));
                    effect.m_146926_((float) -Math.toDegrees(Math.atan2(
                            direction.f_82480_, direction.m_165924_())));
                    effect.m_146867_();
                }
            }
        }

        // If the compat layer has already scaled the effect its own way, the tag is not added.
        if (RecastingAvatarCompat.scaleNative(effect))
            return;
        boolean meleeSlash = effect instanceof EntitySlashEffect slash &&
                !slash.getIndirect();
        setScale(effect, EFFECT_SCALE);
        // Direct slashes also double their base size (1.0 becomes 2.0), in addition to the
        // enlarged box.
        if (meleeSlash && effect instanceof EntitySlashEffect slash)
            slash.setBaseSize(slash.getBaseSize() * 2.0F);
    }

    private static void setRestoredDimensions(Entity effect) {
        Vec3 position = effect.m_20182_();
        effect.m_6210_();
        effect.m_146884_(position);
    }

    @SubscribeEvent
    public static void size(EntityEvent.Size event) {
        float scale = scale(event.getEntity());
        if (scale > 1.0F) {
            EntityDimensions base = event.getNewSize();
            // At scale 10, a 0.5 by 0.5 box becomes 5 by 5, and the third field is carried over
            // unchanged.
            event.setNewSize(new EntityDimensions(
                    base.f_20377_ * scale, base.f_20378_ * scale, base.f_20379_));
        }
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // Each player who starts tracking a tagged entity gets a packet, so their client can apply
        // the same scale.
        if (event.getEntity() instanceof ServerPlayer viewer &&
                scale(event.getTarget()) > 1.0F)
            RefiningNetwork.sendAvatarEffect(viewer, event.getTarget());
    }

    private AvatarEffects() {
    }
}
