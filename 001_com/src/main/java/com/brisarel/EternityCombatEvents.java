/*
 * Adds extra effects to living-hurt and living-damage events when players fight. onLivingHurt goes
 * through EventListenerGuard into onLivingHurtInner, which first applies the main-hand weapon
 * effect picked by item id prefix. It then applies the attacker's scarring and echo enchantments
 * and the victim's bearing and hollow enchantments. Last, when void power is enabled, it deals a
 * follow-up void hit sized from the amount left after those changes. onLivingDamage adds a flat
 * star-shatter bonus at the later damage stage; the follow-up hits carry VOID_POWER_DAMAGE, and
 * each of those paths returns early for sources of that type, so extra hits do not spawn further
 * extra hits.
 */
package com.brisarel;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class EternityCombatEvents
{
    /**
     * Key for eternity:void_power; hits built from it are what every void-power skip check in this
     * class tests for.
     */
    public static final ResourceKey<DamageType> VOID_POWER_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("eternity", "void_power"));

    public static DamageSource voidSource(Level level, Player attacker)
    {
        // The holder is looked up through the level on every call, and the attacker passed in
        // becomes the entity of the returned source.
        Holder<DamageType> holder = level.m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(VOID_POWER_DAMAGE);
        return new DamageSource(holder, attacker);
    }

    /** 归墟反噬伤害类型 */
    public static final ResourceKey<DamageType> GUIXU_OVERFLOW_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("eternity", "guixu_overflow"));

    public static DamageSource guixuSource(Level level, Player attacker)
    {
        // Same lookup as voidSource, only for the guixu overflow key.
        Holder<DamageType> holder = level.m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(GUIXU_OVERFLOW_DAMAGE);
        return new DamageSource(holder, attacker);
    }

    /**
     * 战痕 + 回响：攻击者主手附魔，在 LivingHurtEvent 阶段结算。
     * 之后处理受击者身上的咒符类附魔（负重、空心）。
     */
    private static void applyScarEnchantments(LivingHurtEvent event)
    {
        // A zero, negative or already canceled hit skips both the attacker and the victim
        // enchantment passes below.
        if (event.getAmount() <= 0 || event.isCanceled()) return;

    // Only player-caused hits run the attacker half, and a player hurting themselves is excluded.
    if (event.getSource().m_7639_() instanceof Player attacker && event.getEntity() != attacker) {
        LivingEntity victim = event.getEntity();
        ItemStack held = attacker.m_21205_();

        int scarring = EnchantmentHelper.m_44843_(ModEnchantments.SCARRING.get(), held);
        if (scarring > 0)
        {
            // ScarringEnchantment.scarFor turns the enchantment level into a scar amount, which is
            // added to the victim with the attacker recorded.
            LifeScar.add(victim, ScarringEnchantment.scarFor(scarring), attacker);
        }

        int echo = EnchantmentHelper.m_44843_(ModEnchantments.ECHO.get(), held);
        if (echo > 0)
        {
            // Read after the scarring add above, so with both enchantments on one weapon the value
            // seen here is taken after this hit's own scar was applied.
            double existing = LifeScar.of(victim);
            if (existing > 0)
            {
                float mult = EchoEnchantment.multiplierFor(echo, existing, victim.m_21233_());
                // Only multipliers above 1 are used, so echo can raise the hit but never lower it.
                if (mult > 1f)
                {
                    event.setAmount(event.getAmount() * mult);
                }
            }
        }
    }

    // ===== 咒符类：任意装备上的附魔通用 =====
        LivingEntity victim = event.getEntity();
        // Bearing uses the highest level on any of the victim's gear; the scar is credited to the
        // living source entity, or to null when the source entity is absent or not living.
        int bearing = maxEnchantLevel(victim, ModEnchantments.BEARING.get());
        if (bearing > 0)
        {
            LifeScar.add(victim, CurseEnchantment.bearingScar(bearing),
                    event.getSource().m_7639_() instanceof LivingEntity src ? src : null);
        }

        int hollow = maxEnchantLevel(victim, ModEnchantments.HOLLOW.get());
        // Hollow works only while the victim's current health is not below its maximum; for
        // example a reduction of 0.25 turns a 10 damage hit into 7.5.
        if (hollow > 0 && victim.m_21223_() >= victim.m_21233_())
        {
            float reduction = CurseEnchantment.hollowReduction(hollow);
            event.setAmount(event.getAmount() * (1f - reduction));
        }
    }

    /** 遍历所有装备槽(主手/副手/护甲)，取该附魔的最高等级 */
    private static int maxEnchantLevel(LivingEntity entity, Enchantment enchantment)
    {
        // Starting at 0 means an entity with no such enchantment reports 0, which the callers'
        // greater-than-zero checks treat as absent.
        int best = 0;

    for (ItemStack stack : entity.m_20158_()) {
        int level = EnchantmentHelper.m_44843_(enchantment, stack);
        if (level > best)
        {
            best = level;
        }
    }

        return best;
    }

    /**
     * 神铁系武器额外效果（按主手物品 id 前缀区分）：
     *  - 宇铁：给目标附加生命战痕。
     *  - 虚铁：追加一次虚空之力伤害（该伤害不会再次触发本效果）。
     */
    private static void applyWeaponEffects(LivingHurtEvent event, Player attacker)
    {
        // Void-power hits and self-hits are skipped, so the void steel extra hit below cannot
        // trigger itself again.
        if (event.getSource().m_276093_(VOID_POWER_DAMAGE) || event.getEntity() == attacker) return;

        // Only the path of the main-hand item's registry id is matched, so the namespace plays no
        // part in the prefix checks.
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(attacker.m_21205_().m_41720_());
        String path = id.m_135815_();

        if (path.startsWith("cosmic_steel_"))
        {
            // Config value with a default of 2.0; a value of 0 or less turns the cosmic scar off.
            double scar = EternityConfig.get(EternityConfig.WEAPON_COSMIC_LIFE_SCAR, 2.0);
            if (scar > 0)
            {
                LifeScar.add(event.getEntity(), scar, attacker);
            }
            return;
        }

        if (path.startsWith("void_steel_"))
        {
            double extra = EternityConfig.get(EternityConfig.WEAPON_VOID_EXTRA, 2.0);
            if (extra <= 0) return;

            // The extra hit is only dealt when the victim is in a ServerLevel.
            if (event.getEntity().m_9236_() instanceof ServerLevel serverLevel)
            {
                // Resetting this timer lets the extra hit land even though the current hit is
                // still being processed.
                event.getEntity().f_19802_ = 0;
                // Unlike applyVoidDamage, this hit has no health-probe fallback when it deals
                // nothing.
                event.getEntity().m_6469_(voidSource(serverLevel, attacker), (float) extra);
            }
        }

    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event)
    {
        EventListenerGuard.run("EternityCombatEvents.onLivingHurt", () -> onLivingHurtInner(event));
    }

    private static void onLivingHurtInner(LivingHurtEvent event)
    {
        // Weapon effects run first, so the void steel extra hit is dealt before echo or hollow
        // change this event's amount, while the void power ratio below uses the amount after them.
        if (event.getSource().m_7639_() instanceof Player attacker) applyWeaponEffects(event, attacker);
        applyScarEnchantments(event);

        // Checked only after the scar enchantments, so disabling void power leaves them running.
        if (!EternityConfig.get(EternityConfig.VOID_POWER_ENABLED)) return;
        if (event.getAmount() <= 0) return;
        // 虚空之力自身造成的伤害不再触发追加，防止递归
        if (event.getSource().m_276093_(VOID_POWER_DAMAGE)) return;

        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        // levelOf takes the higher level of both hands, so a void power item in the off hand
        // counts too.
        int level = levelOf(player);
        if (level <= 0) return;

        // If ratioFor returned 0.25, a hit of 12 left after echo and hollow would add 3 void
        // damage.
        float extra = event.getAmount() * VoidPowerEnchantment.ratioFor(level);
        applyVoidDamage(event.getEntity(), player, extra);
    }

    /** 主副手中虚空之力的最高等级（不在乎具体在哪只手，取最强） */
    public static int levelOf(Player player)
    {
        int level = 0;
        // Empty hands are skipped; with both hands empty the level stays 0.
        for (InteractionHand hand : InteractionHand.values())
        {
            ItemStack stack = player.m_21120_(hand);
            if (!stack.m_41619_())
            {
                level = Math.max(level, EternityHelper.voidPowerLevel(stack));
            }
        }
        return level;
    }

    /** 星辰碎裂：玩家造成伤害时，在 LivingDamageEvent 阶段额外追加固定值 */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event)
    {
        EventListenerGuard.run("EternityCombatEvents.onLivingDamage", () -> onLivingDamageInner(event));
    }

    private static void onLivingDamageInner(LivingDamageEvent event)
    {
        if (!EternityConfig.get(EternityConfig.STAR_SHATTER_ENABLED)) return;
        if (event.getAmount() <= 0) return;
        if (event.getSource().m_276093_(VOID_POWER_DAMAGE)) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        int level = starShatterLevelOf(player);
        if (level <= 0) return;

        // The bonus is added to the damage-stage amount, so it is flat and not scaled by echo or
        // hollow, which changed the earlier hurt amount; void power hits are excluded above.
        event.setAmount(event.getAmount() + StarShatterEnchantment.damageFor(level));
    }

    /**
     * Same two-hand maximum as levelOf, using the star shatter level instead.
     */
    public static int starShatterLevelOf(Player player)
    {
        int level = 0;
        for (InteractionHand hand : InteractionHand.values())
        {
            ItemStack stack = player.m_21120_(hand);
            if (!stack.m_41619_())
            {
                level = Math.max(level, EternityHelper.starShatterLevel(stack));
            }
        }
        return level;
    }

    private static void applyVoidDamage(LivingEntity target, Player attacker, float amount)
    {
        // Zero or negative amounts and targets that fail the m_6084_ check are skipped.
        if (amount <= 0 || !target.m_6084_()) return;

        DamageSource source = voidSource(target.m_9236_(), attacker);

        // 施加虚空之力伤害，比较前后血量判断是否生效
        float before = HealthProbe.mark(target);
        ModSounds.playAt(target, ModSounds.VOID_PIERCE, 0.6f, 1.0f);
        target.f_19802_ = 0; // 清无敌帧，连发命中都生效
        target.m_6469_(source, amount);
        if (HealthProbe.verify(target, before).changed()) return;

        // 伤害未生效：未开启击穿时只报告免疫
        if (!EternityConfig.get(EternityConfig.VOID_POWER_BREAK_CAP))
        {
            HealthProbe.reportImmune(target, "虚空之力");
            return;
        }
        // 击穿：直接改写血量
        float left = Math.max(0f, before - amount);
        target.m_21153_(left);
        // If even the direct write left health unchanged the target is reported immune; otherwise
        // a write down to 0 ends in the explicit death call with the void source.
        if (!HealthProbe.verify(target, before).changed())
        {
            HealthProbe.reportImmune(target, "虚空之力");
        }
        else if (left <= 0f)
        {
            target.m_6667_(source); // 直接改血量导致的击杀须显式调用 die()
        }
    }

    private EternityCombatEvents() {}
}
