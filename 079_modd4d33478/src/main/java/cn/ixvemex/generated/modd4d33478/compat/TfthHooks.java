/*
 * Forge event handlers that link the flesh maiden addon to game events. Join, death, hurt,
 * targeting, unload, block-break and explosion events either change the entity directly (effect
 * removal, target clearing, damage changes) or feed the static trackers in FleshServantRetinue,
 * FleshSpire and FleshMotherAlert. Several handlers share LivingHurtEvent and LivingDeathEvent,
 * and their priorities set the order. The HIGHEST suffocation handler can cancel a hit before the
 * others see it, and the LOWEST handlers see amounts and block lists as earlier listeners left
 * them.
 */
package cn.ixvemex.generated.modd4d33478.compat;

import cn.ixvemex.generated.modd4d33478.entity.FleshMaidenEntity;
import cn.ixvemex.generated.modd4d33478.entity.FleshMotherAlert;
import cn.ixvemex.generated.modd4d33478.entity.FleshServantRetinue;
import cn.ixvemex.generated.modd4d33478.entity.FleshSpire;
import cn.ixvemex.generated.modd4d33478.world.FleshEntombGuard;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Forge event hooks: startup feedback, maiden decontamination and interaction with the parent mod. */
@Mod.EventBusSubscriber(modid = "mod_d4d33478")
public final class TfthHooks {

    /**
     * The class holds only static handlers, and the private constructor blocks instances.
     */
    private TfthHooks() {}

    // ── Startup + lifecycle ──────────

    private static final AtomicBoolean ANNOUNCED = new AtomicBoolean(false);

    /** 第一个玩家上线时给一次状态播报：联动在 → 确认；没装宿主 → 提示缺失。 */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        // The level check runs first, so a call that returns there leaves ANNOUNCED untouched.
        // compareAndSet then lets exactly one login flip the static flag. Nothing here resets it,
        // so the message goes out once per running process, not once per world or per player.
        if (player.m_9236_().m_5776_() || !ANNOUNCED.compareAndSet(false, true)) return;
        // TfthCompat.isPresent picks the message. The detected key gets the parent's display name,
        // mod id and version as arguments in that order; the missing key has no arguments.
        if (TfthCompat.isPresent()) {
            player.m_5661_(
                    Component.m_237110_("mod_d4d33478.addon.detected", TfthCompat.parentDisplayName(),
                            TfthCompat.detectedModId(), TfthCompat.parentVersion()), false);
        } else {
            player.m_5661_(Component.m_237115_("mod_d4d33478.addon.missing"), false);
        }
    }

    /** A maiden that (re)spawns — including ones loaded from disk — is decontaminated immediately.
     * No compat gate: missing effects are simply skipped. */
    @SubscribeEvent
    public static void onMaidenJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof FleshMaidenEntity maiden) {
            maiden.m_21530_();
            // The effects are looked up on every join rather than cached, so the result follows
            // whatever TfthCompat returns at that moment.
            MobEffect infection = TfthCompat.infectionEffect();
            MobEffect decomposition = TfthCompat.decompositionEffect();
            if (infection != null) maiden.m_21195_(infection);
            if (decomposition != null) maiden.m_21195_(decomposition);
        }
    }

    // ── Retinue bookkeeping is handled by FleshServantRetinue ──────
    @SubscribeEvent
    public static void onServantJoin(EntityJoinLevelEvent event) {
        // This is a second listener on EntityJoinLevelEvent that passes every join through
        // unfiltered, so any level or entity-type filtering is left to
        // FleshServantRetinue.onEntityJoin.
        FleshServantRetinue.onEntityJoin(event);
    }

    /** Dimension unload — drop the dimension's whole tracker set (no stale refs). */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only server levels hold tracker entries, and both trackers are cleared for the unloading
        // level together.
        if (event.getLevel() instanceof ServerLevel server) {
            FleshServantRetinue.forgetAllIn(server);
            FleshSpire.forgetAllIn(server);
        }
    }

    /** Anti-grief (only while the parent mod is present): mobs belonging to the parent mod never
     * target a flesh maiden. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // The cheap instanceof test on the original target runs before the compat lookup. When the
        // parent mod is absent, every targeting change passes untouched.
        if (!(event.getOriginalTarget() instanceof FleshMaidenEntity) || !TfthCompat.isPresent()) return;
        if (TfthCompat.belongsToParent(event.getEntity())) {
            event.setNewTarget(null);
        }
    }

    // ── 生物质吸收：血肉娘亲手杀死一只生物 → 从它身上吸收生物质。──────
    @SubscribeEvent
    public static void onDeathAbsorbBiomass(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        // Only deaths whose source resolves through m_7639_ to a FleshMaidenEntity count; every
        // other death returns here.
        if (!(event.getSource().m_7639_() instanceof FleshMaidenEntity maiden)) return;
        LivingEntity victim = event.getEntity();
        maiden.absorbBiomassFromKill(victim);
    }

    // ── Flesh kin taking in-wall or cramming damage: the damage is cancelled and the creature
    // is pulled out of the wall. ──────
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFleshKinSuffocate(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        // Zero or negative damage is skipped, so only a real hit triggers the wall rescue.
        if (entity.m_9236_().m_5776_() || event.getAmount() <= 0.0F) return;
        // Only the two damage types named here are handled; every other source falls through
        // untouched.
        if (!event.getSource().m_276093_(DamageTypes.f_268612_) && !event.getSource().m_276093_(DamageTypes.f_268613_)) return;
        if (!TfthCompat.isFleshKin(entity.m_6095_())) return;
        // At HIGHEST priority this cancellation stops the lower-priority hurt handlers in this
        // class, which do not receive cancelled events. The amount is also zeroed for any listener
        // that does receive them.
        event.setCanceled(true);
        event.setAmount(0.0F);
        // The rescue runs once per suppressed hit, so repeated damage of these types keeps calling
        // FleshEntombGuard.rescueFromWall.
        FleshEntombGuard.rescueFromWall(entity);
    }

    // ── 入侵报警：母体受伤时按伤害来源记下报警。────
    @SubscribeEvent
    public static void onMotherHurtAlert(LivingHurtEvent event) {
        LivingEntity mother = event.getEntity();
        if (mother.m_9236_().m_5776_()
                || !TfthCompat.isFleshMother(mother.m_6095_())) return;
        // 卡墙/挤压类环境伤害不报警。
        if (event.getSource().m_276093_(DamageTypes.f_268612_) || event.getSource().m_276093_(DamageTypes.f_268613_)) return;
        // This runs at normal priority, before the LOWEST shelter handler reduces the amount, and
        // hands FleshMotherAlert the damage source itself.
        FleshMotherAlert.stamp(mother.m_9236_(), mother, event.getSource());
    }

    // ── 石笋庇护：石笋内的母体受到的伤害只剩 SHELTER_DAMAGE_LEFT（LOWEST，在其它处理之后生效），
    // 服务端同时喷一小撮粒子作提示。────
    private static final float SHELTER_DAMAGE_LEFT = 0.45F;

    /**
     * LOWEST priority makes this the last change to the amount in this class. For example, a hit
     * left at 10 by earlier handlers becomes 10 × 0.45 = 4.5 for a mother sheltered inside a
     * spire.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onShelteredMotherHurt(LivingHurtEvent event) {
        LivingEntity mother = event.getEntity();
        if (mother.m_9236_().m_5776_()
                || !TfthCompat.isFleshMother(mother.m_6095_())) return;
        float amount = event.getAmount();
        // Non-positive amounts and mothers outside a spire keep their damage unchanged and get no
        // particles.
        if (amount <= 0.0F || !FleshSpire.shelteredInside(mother)) return;
        event.setAmount(amount * SHELTER_DAMAGE_LEFT);
        // The instanceof supplies the ServerLevel reference the particle call needs, and one burst
        // is sent per reduced hit.
        if (mother.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123762_,
                    mother.m_20185_(), mother.m_20186_() + 0.6, mother.m_20189_(),
                    6, 0.4, 0.4, 0.4, 0.01);
        }
    }

    /** 母体死了 → 清她的报警记录。 */
    @SubscribeEvent
    public static void onMotherDeathClearAlert(LivingDeathEvent event) {
        LivingEntity mother = event.getEntity();
        if (mother.m_9236_().m_5776_()
                || !TfthCompat.isFleshMother(mother.m_6095_())) return;
        // The alert record is dropped by the id from m_20148_. This runs for every flesh mother
        // death, not only for mothers that have an alert stored.
        FleshMotherAlert.forget(mother.m_20148_());
    }

    /** On death the maiden clears its last-attacker references and any infection/decomposition
     * effects are removed. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMaidenDeathScrub(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()
                || !(event.getEntity() instanceof FleshMaidenEntity maiden)) return;
        // At HIGHEST priority, the references and effects are cleared before lower-priority death
        // listeners run.
        maiden.m_6598_(null);
        maiden.m_6703_(null);
        MobEffect infection = TfthCompat.infectionEffect();
        MobEffect decomposition = TfthCompat.decompositionEffect();
        if (infection != null) maiden.m_21195_(infection);
        if (decomposition != null) maiden.m_21195_(decomposition);
    }

    // ── 方块被破坏 → 交给 FleshSpire 记为伤口。
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCastleBlockBroken(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel server) {
            // LOWEST priority, together with the default of not receiving cancelled events, means
            // a break cancelled by any earlier listener is never recorded as a wound.
            FleshSpire.noteWound(server, event.getPos());
        }
    }

    // 爆炸波及的每个方块都记为伤口。
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCastleDetonate(ExplosionEvent.Detonate event) {
        // A null affected-block list returns early. Otherwise every position still in the list at
        // LOWEST priority is passed to FleshSpire.noteWound, one call per entry, with no
        // deduplication here.
        if (event.getLevel().m_5776_()
                || !(event.getLevel() instanceof ServerLevel server)
                || event.getAffectedBlocks() == null) return;
        for (BlockPos pos : event.getAffectedBlocks()) {
            FleshSpire.noteWound(server, pos);
        }
    }
}
