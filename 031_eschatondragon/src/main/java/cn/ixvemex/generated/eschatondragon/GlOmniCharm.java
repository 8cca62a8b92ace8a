/*
 * Gives the GL omni charm its effects: constant buffs, buffs on being hurt, drop blessings on
 * broken blocks and killed mobs, and a revive that has a cooldown. passiveTick, hurtBuffs and
 * rescue are static entry points that take a player. The two blessings are instance listeners,
 * which register places on the NeoForge event bus. The blessings and rescue check that the charm
 * is worn, while passiveTick and hurtBuffs do not check this themselves. The end of the revive
 * cooldown is stored in the player's persisted flags, so it carries over between revives.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * GL 全能饰品：常驻被动、受击增益、矿石/战利品祝福（掉落数量 ×64）以及带冷却的复活。
 */
public final class GlOmniCharm {

    // === 机械常量 ===

    /** 常驻力量的等级(amplifier)。 */
    private static final int STRENGTH_AMPLIFIER = 2;

    /** 受击被动持续 15 秒。 */
    private static final int HURT_BUFF_TICKS = 300;

    /**
     * Amplifiers count from zero, so 4 is level V and 2 is level III.
     */
    private static final int SPEED_AMPLIFIER = 4;
    private static final int HASTE_AMPLIFIER = 4;
    private static final int JUMP_AMPLIFIER = 2;

    /** 矿石额外掉落原矿的概率：20%。 */
    private static final float RAW_ORE_CHANCE = 0.2f;
    /** 祝福触发概率：0.07%。 */
    private static final float MEGA_CHANCE = 0.0007f;
    /** 「掉落物量变为原本的 64 倍」。 */
    private static final int MEGA_FACTOR = 64;

    /** 复活冷却 10 分钟。 */
    private static final long REVIVE_COOLDOWN_TICKS = 12000L;
    /** 复活后 10 秒无敌。 */
    private static final long INVINCIBLE_TICKS = 200L;
    /**
     * Invisibility given on a revive lasts the same 200 ticks as the invincibility.
     */
    private static final int INVISIBLE_TICKS = 200;
    /** 持久区中记录复活冷却结束时间的 key。 */
    private static final String REVIVE_READY = "eschaton_gl_revive";

    /** 复活时自给的图腾效果时长。 */
    private static final int TOTEM_ABSORPTION_TICKS = 100; // 5 秒
    private static final int TOTEM_REGEN_TICKS = 900;      // 45 秒

    /**
     * The table from ore block to bonus item, built on first use by rawOres().
     */
    private static Map<Block, Item> rawOres;

    /**
     * Private; register is the only code here that makes an instance, and it does so only to hand
     * its listener methods to the bus.
     */
    private GlOmniCharm() {}

    /** 把祝福监听注册到事件总线。 */
    public static void register() {
        // Registering an instance subscribes the two non-static blessing methods.
        NeoForge.EVENT_BUS.register(new GlOmniCharm());
    }

    private static boolean wearing(Player player) {
        return EschatonGear.wearing(player, EschatonGearItem.Kind.GL_OMNI_CHARM);
    }

    /** 常驻被动：饱和、抗火、力量 III。 */
    static void passiveTick(Player player) {
        EschatonGear.keepEffect(player, MobEffects.SATURATION, 0);
        EschatonGear.keepEffect(player, MobEffects.FIRE_RESISTANCE, 0);
        EschatonGear.keepEffect(player, MobEffects.DAMAGE_BOOST, STRENGTH_AMPLIFIER);
    }

    /** 受击增益：速度 V、急迫 V、缓降、跳跃提升 III，均 15 秒。 */
    static void hurtBuffs(Player player) {
        // Effects are added only on the logical server, so a client-side call does nothing.
        if (player.level().isClientSide()) {
            return;
        }
        // Each effect is ambient and shows an icon but no particles. Adding it again on a later
        // hit raises a timer that has run down back to 300 ticks.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, HURT_BUFF_TICKS, SPEED_AMPLIFIER, true, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, HURT_BUFF_TICKS, HASTE_AMPLIFIER, true, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, HURT_BUFF_TICKS, 0, true, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.JUMP, HURT_BUFF_TICKS, JUMP_AMPLIFIER, true, false, true));
    }

    /** 祝福：0.07% 概率令掉落物量 ×64；否则矿石有 20% 概率额外掉落原矿。 */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void oreBlessing(BlockDropsEvent event) {
        // This runs at lowest priority, so the drop list it multiplies already holds what other
        // listeners added. A breaker that is missing or is not a player ends the handler here.
        if (!(event.getBreaker() instanceof Player player) || !wearing(player)) {
            return;
        }
        // The ×64 roll comes first and excludes the other bonus. When it hits, the raw-ore bonus
        // is skipped, even if every drop was empty and no announcement follows.
        if (player.getRandom().nextFloat() < MEGA_CHANCE) {
            if (multiply(event.getDrops()) > 0) {
                announce(player);
            }
            return;
        }
        // Blocks missing from the table never get the bonus. This roll is separate from the first
        // one, so the overall chance is about 0.9993 × 0.2 per ore.
        Item raw = rawOres().get(event.getState().getBlock());
        if (raw != null && player.getRandom().nextFloat() < RAW_ORE_CHANCE) {
            BlockPos pos = event.getPos();
            // The bonus is a single item, spawned at the centre of the block.
            event.getDrops().add(new ItemEntity(event.getLevel(),
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(raw)));
        }
    }

    /** 击杀者佩戴时，0.07% 概率令生物掉落物量 ×64。 */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void lootBlessing(LivingDropsEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // getEntity is the entity responsible for the damage, so a kill made with a player's
        // projectile still counts.
        if (!(event.getSource().getEntity() instanceof Player killer) || !wearing(killer)) {
            return;
        }
        // multiply runs only after the roll hits, and the announcement needs at least one stack to
        // have been raised.
        if (killer.getRandom().nextFloat() < MEGA_CHANCE && multiply(event.getDrops()) > 0) {
            announce(killer);
        }
    }

    /** 把掉落物数量 ×64；返回实际倍增的堆数量（用以判定祝福是否生效）。 */
    private static int multiply(Collection<ItemEntity> drops) {
        int affected = 0;
        for (ItemEntity entity : drops) {
            ItemStack stack = entity.getItem();
            if (stack.isEmpty()) {
                continue;
            }
            // Counts are changed in place on the existing stacks, so no new entities are added. A
            // stack of 64 becomes 4096. The long product is capped at Integer.MAX_VALUE so the int
            // cast cannot wrap.
            long total = (long) stack.getCount() * MEGA_FACTOR;
            stack.setCount((int) Math.min(total, Integer.MAX_VALUE));
            affected++;
        }
        return affected;
    }

    private static void announce(Player player) {
        // The message goes to the action bar. Particles are sent only when the level is a server
        // level.
        player.displayClientMessage(Component.translatable("eschaton_dragon.item.gl_omni_charm.blessing"), true);
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    player.getX(), player.getY() + 1.0, player.getZ(), 12, 0.5, 0.6, 0.5, 0.0);
        }
    }

    private static Map<Block, Item> rawOres() {
        // The map is filled through a local variable and stored only once it is complete, so
        // rawOres is either null or the full table. Ancient debris maps to itself, which means an
        // extra copy of the block item.
        Map<Block, Item> map = rawOres;
        if (map == null) {
            map = new HashMap<>();
            map.put(Blocks.COAL_ORE, Items.COAL);
            map.put(Blocks.DEEPSLATE_COAL_ORE, Items.COAL);
            map.put(Blocks.IRON_ORE, Items.RAW_IRON);
            map.put(Blocks.DEEPSLATE_IRON_ORE, Items.RAW_IRON);
            map.put(Blocks.COPPER_ORE, Items.RAW_COPPER);
            map.put(Blocks.DEEPSLATE_COPPER_ORE, Items.RAW_COPPER);
            map.put(Blocks.GOLD_ORE, Items.RAW_GOLD);
            map.put(Blocks.DEEPSLATE_GOLD_ORE, Items.RAW_GOLD);
            map.put(Blocks.NETHER_GOLD_ORE, Items.RAW_GOLD);
            map.put(Blocks.REDSTONE_ORE, Items.REDSTONE);
            map.put(Blocks.DEEPSLATE_REDSTONE_ORE, Items.REDSTONE);
            map.put(Blocks.LAPIS_ORE, Items.LAPIS_LAZULI);
            map.put(Blocks.DEEPSLATE_LAPIS_ORE, Items.LAPIS_LAZULI);
            map.put(Blocks.DIAMOND_ORE, Items.DIAMOND);
            map.put(Blocks.DEEPSLATE_DIAMOND_ORE, Items.DIAMOND);
            map.put(Blocks.EMERALD_ORE, Items.EMERALD);
            map.put(Blocks.DEEPSLATE_EMERALD_ORE, Items.EMERALD);
            map.put(Blocks.NETHER_QUARTZ_ORE, Items.QUARTZ);
            map.put(Blocks.ANCIENT_DEBRIS, Items.ANCIENT_DEBRIS);
            rawOres = map;
        }
        return map;
    }

    // === 复活 ===

    /**
     * 复活：佩戴且不在冷却中时恢复满血、授予 10 秒无敌并播放图腾演出，成功返回 true。
     */
    static boolean rescue(Player player, DamageSource source) {
        // Rescue fails for a null player, on the client, or when the charm is not worn.
        if (player == null || player.level().isClientSide() || !wearing(player)) {
            return false;
        }
        long now = player.level().getGameTime();
        CompoundTag flags = EschatonCurses.persistedFlagsOrNull(player);
        // With no flags, or with no stored key (read as 0), the revive is available. Otherwise it
        // needs the stored ready tick to be at or before now: a revive at tick 50000 stores 62000,
        // so another death before tick 62000 is not rescued.
        if (flags != null && flags.getLong(REVIVE_READY) > now) {
            return false;
        }
        EschatonCurses.persistedFlags(player).putLong(REVIVE_READY, now + REVIVE_COOLDOWN_TICKS);
        EschatonPassives.grantInvincibility(player, INVINCIBLE_TICKS, "GL 全能饰品");
        if (player instanceof ServerPlayer sp) {
            // The GlAegisPayload carries the player's id and the 200-tick invincibility length to
            // the player and to everyone tracking them.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    sp, new GlAegisPayload(sp.getId(), (int) INVINCIBLE_TICKS));
        }
        float max = EschatonBalance.health(player.getMaxHealth());
        // If the value returned is zero or negative, health falls back to 1 so the player is not
        // left at zero.
        player.setHealth(max > 0.0f ? max : 1.0f);
        // Resets the death-animation counter, so an animation already in progress does not carry
        // on.
        player.deathTime = 0;
        // 图腾效果：吸收 II(5s) + 再生 II(45s) + 隐身(10s)。
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, TOTEM_ABSORPTION_TICKS, 1, true, true, true));
        // Amplifier 1 makes both absorption and regeneration level II. These two show particles,
        // unlike the invisibility below.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, TOTEM_REGEN_TICKS, 1, true, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, INVISIBLE_TICKS, 0, true, false, true));
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                    player.getX(), player.getY() + 1.0, player.getZ(), 80, 0.7, 1.0, 0.7, 0.2);
            // Passing a null player plays the totem sound to everyone nearby, including the player
            // who was revived.
            level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE,
                    player.getSoundSource(), 1.0f, 1.0f);
        }
        player.displayClientMessage(Component.translatable("eschaton_dragon.item.gl_omni_charm.revive"), true);
        return true;
    }
}
