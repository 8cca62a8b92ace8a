/*
 * Registers three star iron accessories, hands StardustGlow lookups for them, and installs combat
 * hooks that change glow on targets of melee hits. Each attack seen while f_46443_ is false
 * records its game time. A later hurt event is queued with the target's prior glow duration only
 * when all of these hold: the same player is both source entities, the damage comes in that same
 * tick, it is outside tag f_268524_, and the player has gloves or a glow extension. At each server
 * tick's end the queue runs: gloves extend or start glow; otherwise glow is extended only when the
 * hit itself refreshed it.
 */
package cn.ixvemex.generated.stardust;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * 以太兼容：注册星铁手套、吊坠、戒指。
 *
 * <p>近战命中在 {@link CombatHooks#onIncomingDamage} 入队，
 * 到 {@link CombatHooks#onEndServerTick} 再结算发光，
 * 因此发光效果会在命中后的服务器 tick 末尾才施加或延长。</p>
 */
public final class StardustAetherCompat {
    public static final String AETHER_ID = "aether";
    /**
     * Compared with the namespace of the dimension key in isAetherDimension.
     */
    public static final String AETHER_NAMESPACE = "aether";

    /**
     * Null until register runs; loaded and the OrNull helpers depend on that.
     */
    public static RegistryObject<Item> STAR_IRON_GLOVES;
    public static RegistryObject<Item> STAR_IRON_PENDANT;
    public static RegistryObject<Item> STAR_IRON_RING;

    private StardustAetherCompat() {
    }

    /**
     * 注册手套 / 吊坠 / 戒指三件，把它们提供给 {@link StardustGlow}，
     * 并在 Forge 事件总线上注册战斗钩子。
     */
    public static void register() {
        STAR_IRON_GLOVES = StardustItems.ITEMS.register("star_iron_gloves",
                () -> new StarIronGlovesItem(new Item.Properties()));
        STAR_IRON_PENDANT = StardustItems.ITEMS.register("star_iron_pendant",
                () -> new StarIronPendantItem(new Item.Properties()));
        STAR_IRON_RING = StardustItems.ITEMS.register("star_iron_ring",
                () -> new StarIronRingItem(new Item.Properties()));
        // Passing method references lets StardustGlow resolve the items on demand; each returns
        // null while its field is unset.
        StardustGlow.setAccessories(StardustAetherCompat::pendantOrNull,
                StardustAetherCompat::ringOrNull, StardustAetherCompat::glovesOrNull);
        // A single instance owns both the queue and the swing map, so all its handlers share them.
        MinecraftForge.EVENT_BUS.register(new CombatHooks());
    }

    private static Item pendantOrNull() {
        return StardustAetherCompat.STAR_IRON_PENDANT == null ? null : StardustAetherCompat.STAR_IRON_PENDANT.get();
    }

    private static Item ringOrNull() {
        return StardustAetherCompat.STAR_IRON_RING == null ? null : StardustAetherCompat.STAR_IRON_RING.get();
    }

    private static Item glovesOrNull() {
        return StardustAetherCompat.STAR_IRON_GLOVES == null ? null : StardustAetherCompat.STAR_IRON_GLOVES.get();
    }

    /** {@link #register()} 执行后为真。 */
    public static boolean loaded() {
        return StardustAetherCompat.STAR_IRON_GLOVES != null;
    }

    /** 维度是否属于以太命名空间。 */
    public static boolean isAetherDimension(Level level) {
        // A null level returns false instead of throwing.
        return level != null && AETHER_NAMESPACE.equals(level.m_46472_().m_135782_().m_135827_());
    }

    static final class CombatHooks {
        /**
         * previousGlowTicks is -1 when the target had no glow, so any glow present at tick end
         * compares as greater.
         */
        private record PendingHit(LivingEntity attacker, LivingEntity target, int previousGlowTicks) {
        }

        private final List<PendingHit> pending = new ArrayList<>();
        /**
         * Attacker UUID mapped to the game time of their latest attack; each new attack overwrites
         * the entry.
         */
        private final Map<UUID, Long> swingTicks = new HashMap<>();

        @SubscribeEvent
        public void onAttackEntity(AttackEntityEvent event) {
            if (event.getEntity().m_9236_().f_46443_) {
                return;
            }
            this.swingTicks.put(event.getEntity().m_20148_(), event.getEntity().m_9236_().m_46467_());
        }

        @SubscribeEvent
        public void onIncomingDamage(LivingHurtEvent event) {
            if (event.getEntity().m_9236_().f_46443_ || !StardustAetherCompat.loaded()) {
                return;
            }
            // The damage source's m_7639_ and m_7640_ must be the same player.
            if (!(event.getSource().m_7639_() instanceof Player attacker)
                    || event.getSource().m_7640_() != attacker) {
                return;
            }
            if (event.getSource().m_269533_(DamageTypeTags.f_268524_)) {
                return;
            }
            // 只处理本 tick 内挥击造成的伤害
            Long swing = this.swingTicks.get(attacker.m_20148_());
            // Example: an attack recorded at time 500 passes for a hurt at 500, but a hurt at 501
            // is dropped.
            if (swing == null || swing != attacker.m_9236_().m_46467_()) {
                return;
            }
            // With no gloves and zero extension nothing could change, so the hit is not queued.
            if (!StardustGlow.hasGloves(attacker) && StardustGlow.extensionTicks(attacker) == 0) {
                return;
            }
            MobEffectInstance glow = event.getEntity().m_21124_(MobEffects.f_19619_);
            // The duration is captured now so the end-of-tick pass can tell whether glow was added
            // or lengthened after this event.
            this.pending.add(new PendingHit(attacker, event.getEntity(),
                    glow == null ? -1 : glow.m_19557_()));
        }

        @SubscribeEvent
        public void onEndServerTick(TickEvent.ServerTickEvent event) {
            // Only the END phase does work; START phases and empty queues return at once.
            if (event.phase != TickEvent.Phase.END || this.pending.isEmpty()) {
                return;
            }
            for (PendingHit hit : this.pending) {
                LivingEntity attacker = hit.attacker();
                LivingEntity target = hit.target();
                // Skips a hit if m_213877_ is true for either entity, m_6084_ is false for the
                // target, or the two are in different levels.
                if (attacker.m_213877_() || target.m_213877_() || !target.m_6084_()
                        || attacker.m_9236_() != target.m_9236_()) {
                    continue;
                }
                MobEffectInstance glow = target.m_21124_(MobEffects.f_19619_);
                int bonus = StardustGlow.extensionTicks(attacker);
                if (StardustGlow.hasGloves(attacker)) {
                    if (glow != null) {
                        // Example: with gloves and a bonus of 10, existing glow grows by 30 ticks;
                        // with no glow, a fresh 20-tick skill glow ignores the bonus.
                        StardustGlow.extendGlow(target, 20 + bonus);
                    } else {
                        StardustGlow.applySkillGlow(attacker, target, 20);
                    }
                    continue;
                }
                // 无手套时，仅当本次命中刷新了发光才延长
                boolean refresh = bonus > 0 && glow != null && glow.m_19557_() > hit.previousGlowTicks();
                if (refresh) {
                    StardustGlow.extendGlow(target, bonus);
                }
            }
            // Cleared after each pass, so every queued hit is handled at most once, even when
            // skipped.
            this.pending.clear();
        }
    }
}
