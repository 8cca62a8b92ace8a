/*
 * Server-side entry point. The constructor registers the common spec under its own file name and
 * listens for config loading, keeping the loaded instance so it can be saved later. The combat and
 * entity handlers each return early unless SuperHostileMode.hasSummons() is true, and then hand
 * off to the mode: attacks between summoned entities are cancelled, hurt events pass the living
 * attacker on, excluded players are cleared as new targets, and summoned exploders are stripped of
 * buffs. Matching area-effect clouds are refused. Server start and stop set or clear the stored
 * server and reset the mode, and each tick end drives SuperHostileMode.tick().
 */
package cn.ixvemex.generated.SuperHostileMod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * 超级敌对模式的服务端模组入口：注册配置与指令，
 * 并在 Forge 事件上挂接友伤保护、联动仇恨、爆炸处理和滞留药水云拦截。
 */
@Mod(SuperHostileMod.MOD_ID)
@Mod.EventBusSubscriber(modid = SuperHostileMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SuperHostileMod {
    public static final String MOD_ID = "super_hostile";

    /**
     * This is set when the server is about to start and cleared when it stops, so getServer
     * returns null outside that window and ticks are skipped while it is null.
     */
    private static MinecraftServer server;
    /**
     * This stays null until a COMMON config event arrives, and until then saveCommonConfig does
     * nothing.
     */
    private static ModConfig commonConfig;

    public SuperHostileMod() {
        // 配置单独落盘为 superhostile.toml，而不是默认的 <modid>.toml。
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SuperHostileConfig.SPEC,
                "superhostile.toml");
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onCommonConfigLoaded);
    }

    /** 记下通用配置的 ModConfig 实例，供手动落盘使用。 */
    private void onCommonConfigLoaded(final ModConfigEvent event) {
        // Filtering on the type keeps a non-common config event from replacing the stored
        // instance.
        if (event.getConfig().getType() == ModConfig.Type.COMMON) {
            commonConfig = event.getConfig();
        }
    }

    /** 把通用配置立即写回 config/superhostile.toml。 */
    public static void saveCommonConfig() {
        SuperHostileCompat.safe("保存 superhostile.toml", () -> {
            if (commonConfig != null) {
                commonConfig.save();
            }
        });
    }

    public static MinecraftServer getServer() {
        return server;
    }

    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        SuperHostileCompat.safe("注册 /superhostile 指令", () -> SuperHostileCommands.register(event.getDispatcher()));
    }

    @SubscribeEvent
    public static void onServerAboutToStart(final ServerAboutToStartEvent event) {
        server = event.getServer();
        // The mode is reset on both start and stop, so every server lifetime begins after
        // SuperHostileMode.reset() has run.
        SuperHostileMode.reset();
    }

    @SubscribeEvent
    public static void onServerStopped(final ServerStoppedEvent event) {
        server = null;
        SuperHostileMode.reset();
    }

    /** 友伤保护：开启时，被召唤生物之间的攻击一律取消。 */
    @SubscribeEvent
    public static void onLivingAttack(final LivingAttackEvent event) {
        if (event.getEntity().m_9236_().m_5776_() || !SuperHostileMode.hasSummons()) {
            return;
        }
        SuperHostileCompat.safe("友军保护（拦下这一击）", () -> {
            if (!SuperHostileCompat.flag(SuperHostileConfig.NO_FRIENDLY_FIRE, true)
                    || !SuperHostileMode.isSummoned(event.getEntity())) {
                return;
            }
            Entity attacker = event.getSource().m_7639_();
            // Cancelling needs a summoned victim and a different summoned attacker. A summoned mob
            // hurting itself still takes the hit, and so does a summoned mob hit by a player.
            if (attacker != null && attacker != event.getEntity() && SuperHostileMode.isSummoned(attacker)) {
                event.setCanceled(true);
            }
        });
    }

    /** 联动仇恨：受到活体伤害时把攻击者交给模式处理。 */
    @SubscribeEvent
    public static void onLivingHurt(final LivingHurtEvent event) {
        // A hit with zero or negative damage is dropped here, so it never counts as an attack for
        // the swarm logic.
        if (event.getAmount() <= 0.0f || event.getEntity().m_9236_().m_5776_() || !SuperHostileMode.hasSummons()) {
            return;
        }
        Entity attacker = event.getSource().m_7639_();
        // Only living attackers are forwarded; a null or non-living attacker ends the handler.
        // Checking whether the victim is summoned is left to onSummonAttacked.
        if (attacker instanceof LivingEntity livingAttacker) {
            SuperHostileMode.onSummonAttacked(event.getEntity(), livingAttacker);
        }
    }

    /** 被召唤生物不会把被排除的玩家选为目标。 */
    @SubscribeEvent
    public static void onLivingChangeTarget(final LivingChangeTargetEvent event) {
        if (!SuperHostileMode.hasSummons() || !(event.getNewTarget() instanceof ServerPlayer player)) {
            return;
        }
        // Only player targets reach this check, so mobs or other non-player targets pass through
        // unchanged.
        if (SuperHostileMode.isSummoned(event.getEntity()) && SuperHostileMode.isExcludedPlayer(player)) {
            event.setNewTarget(null);
        }
    }

    /** 被召唤生物（直接或间接）引发的爆炸：剥去引爆者身上的超级增益。 */
    @SubscribeEvent
    public static void onExplosionDetonate(final ExplosionEvent.Detonate event) {
        if (event.getLevel().m_5776_() || !SuperHostileMode.hasSummons()) {
            return;
        }
        SuperHostileCompat.safe("爆炸起爆处理", () -> {
            Explosion explosion = event.getExplosion();
            Entity exploder = explosion.getExploder();
            Entity indirect = explosion.m_252906_();
            // The direct exploder is used first, and the indirect entity only when the direct one
            // is not summoned. For example, a non-summoned exploder whose indirect source is
            // summoned gets that source stripped.
            Entity summonedExploder = SuperHostileMode.isSummoned(exploder) ? exploder
                    : (SuperHostileMode.isSummoned(indirect) ? indirect : null);
            if (summonedExploder == null) {
                return;
            }
            // Only the exploder loses its buffs. The explosion is not cancelled and still damages
            // whatever it reaches.
            SuperHostileMode.stripSuperBuffs(summonedExploder);
        });
    }

    /**
     * 滞留药水云兜底拦截：无主或属于被召唤生物、形似苦力怕爆炸云且带超长效果的药水云不让生成。
     */
    @SubscribeEvent
    public static void onAreaEffectCloudJoin(final EntityJoinLevelEvent event) {
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof AreaEffectCloud cloud
                && SuperHostileMode.hasSummons()) {
            SuperHostileCompat.safe("滞留药水云兜底拦截", () -> {
                // 有主且主人不是被召唤生物的云不管。
                Entity owner = cloud.m_19749_();
                // A cloud with no owner falls through to the shape and effect checks, so it can be
                // cancelled as well.
                if (owner != null && !SuperHostileMode.isSummoned(owner)) {
                    return;
                }
                // Both checks must pass. For example, a radius 2.5 cloud lasting 600 ticks with an
                // effect duration of 200000 is cancelled, but the same cloud with a 600-tick
                // effect spawns.
                if (!looksLikeCreeperCloud(cloud) || !carriesSuperBuffs(cloud)) {
                    return;
                }
                event.setCanceled(true);
            });
        }
    }

    /** 苦力怕爆炸云的特征范围：半径不超过 3，持续时间 200..700 刻。 */
    private static final float CREEPER_CLOUD_MAX_RADIUS = 3.0f;
    private static final int CREEPER_CLOUD_MIN_DURATION = 200;
    private static final int CREEPER_CLOUD_MAX_DURATION = 700;

    private static boolean looksLikeCreeperCloud(AreaEffectCloud cloud) {
        float r = cloud.m_19743_();
        int duration = cloud.m_19748_();
        // All bounds are inclusive and radius 0 is rejected. For example, r=3.0 with duration=700
        // matches, while r=3.1 does not.
        return r > 0.0f && r <= CREEPER_CLOUD_MAX_RADIUS && duration >= CREEPER_CLOUD_MIN_DURATION && duration <= CREEPER_CLOUD_MAX_DURATION;
    }

    private static boolean carriesSuperBuffs(AreaEffectCloud cloud) {
        return SuperHostileCompat.safe("读取药水云内容", () -> {
            // The cloud fills a fresh tag, and its Effects list is read as compound entries (tag
            // type 10).
            CompoundTag data = new CompoundTag();
            cloud.m_20240_(data);
            ListTag effects = data.m_128437_("Effects", 10);
            for (int i = 0; i < effects.size(); i++) {
                int duration = effects.m_128728_(i).m_128451_("Duration");
                // The first effect lasting -1 or at least 100000 ticks returns true. An empty
                // list, or one with only shorter effects, returns false.
                if (duration == -1 || duration >= 100_000) {
                    return true;
                }
            }
            return false;
        }, false);
    }

    @SubscribeEvent
    public static void onServerTick(final TickEvent.ServerTickEvent event) {
        // The mode is driven only in the END phase, so it advances once per server tick and not
        // twice.
        if (event.phase == TickEvent.Phase.END && server != null) {
            SuperHostileMode.tick();
        }
    }
}
