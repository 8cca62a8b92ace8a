/*
 * Grants the human soul charm's benefits to players who are not dragons, and takes them back from
 * players who are. HumanSoulItem forwards each curio tick to tick, which keeps three effects
 * topped up and enables flight; revokeFlight undoes the flight part, and attributeModifiers builds
 * the stat bonuses that the item hands to Curios. Two event listeners need register to be called
 * first: a player-tick listener pulls the charm off dragons, and a death listener cancels one
 * death per cooldown for a human wearer. The reflective dragon lookup is cached in static fields
 * that every call shares.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;

public final class HumanSoulBlessing {
    /**
     * Persistent-data key holding the game time before which no further revive may happen. A
     * missing key reads as 0, so a first death qualifies.
     */
    private static final String REVIVE_READY = "eschaton_human_soul_revive";
    private static final String EJECTED = "eschaton_dragon.item.human_soul.ejected";
    /**
     * 1,200 ticks is 60 seconds at 20 ticks per second.
     */
    private static final long REVIVE_COOLDOWN_TICKS = 1_200L;
    /**
     * Effects last 600 ticks and are reapplied only once fewer than 300 remain, so keepEffect does
     * not re-add them on every tick.
     */
    private static final int EFFECT_DURATION = 600;
    private static final int EFFECT_REFRESH = 300;
    /**
     * Used with ADD_MULTIPLIED_TOTAL, so it acts as +50%; for example, a total of 0.1 becomes
     * 0.15.
     */
    private static final double ATTRIBUTE_BONUS = 0.50D;
    private static final double BLOCK_REACH_BONUS = 6.0D;
    private static final double ENTITY_REACH_BONUS = 3.0D;
    private static final String DRAGON_STATE_PROVIDER =
            "by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider";
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * isDragon fills this only once. dragonLookupDone stays true even after a failed lookup, so
     * reflection is never retried and a failed lookup leaves this null.
     */
    private static Method isDragonMethod;
    private static boolean dragonLookupDone;

    /**
     * Each of these gets the 50% multiplier. List order fixes the order of entries in the map that
     * attributeModifiers returns.
     */
    private static final List<Holder<Attribute>> BOOSTED_ATTRIBUTES = List.of(
            Attributes.ATTACK_DAMAGE, Attributes.ATTACK_SPEED, Attributes.ATTACK_KNOCKBACK,
            Attributes.MOVEMENT_SPEED, Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS,
            Attributes.MINING_EFFICIENCY, Attributes.BLOCK_BREAK_SPEED, Attributes.SNEAKING_SPEED,
            Attributes.SWEEPING_DAMAGE_RATIO, Attributes.LUCK, Attributes.SAFE_FALL_DISTANCE);

    private HumanSoulBlessing() {}

    public static void register() {
        // An instance is registered because the @SubscribeEvent handlers below are instance
        // methods.
        NeoForge.EVENT_BUS.register(new HumanSoulBlessing());
    }

    /** 是否为「人类」：已知是龙时为否。 */
    public static boolean isHuman(Player player) {
        return player != null && !isDragon(player);
    }

    /**
     * DragonSurvival 是软依赖：首次调用时通过反射查找 isDragon，找不到时一律视为非龙。
     */
    public static boolean isDragon(Player player) {
        if (!dragonLookupDone) {
            dragonLookupDone = true;
            try {
                Class<?> provider = Class.forName(DRAGON_STATE_PROVIDER);
                isDragonMethod = provider.getMethod("isDragon", Entity.class);
            } catch (Throwable error) {
                LOGGER.warn("[eschaton_dragon] 找不到 DragonSurvival 的 {}#isDragon："
                                + "「凡心之证」仅人类可佩戴的限制已放宽（{}）",
                        DRAGON_STATE_PROVIDER, error.toString());
            }
        }
        if (isDragonMethod == null) {
            return false;
        }
        try {
            // The null receiver means the looked-up method is called as a static method. Only a
            // Boolean true result counts as a dragon; any other result, or a thrown error, gives
            // false.
            return isDragonMethod.invoke(null, player) instanceof Boolean flag && flag;
        } catch (Throwable error) {
            return false;
        }
    }

    public static boolean isWearing(Player player) {
        return EschatonSlots.isWearing(player, GeneratedMod.HUMAN_SOUL.get());
    }

    /**
     * Gives each boosted attribute and max health a +50% total multiplier, and adds flat reach
     * bonuses: +6 block range and +3 entity range. Each modifier id is the Curios-supplied id plus
     * a distinct suffix, so the modifiers do not replace one another.
     */
    static Map<Holder<Attribute>, AttributeModifier> attributeModifiers(ResourceLocation id) {
        Map<Holder<Attribute>, AttributeModifier> modifiers = new LinkedHashMap<>();
        for (Holder<Attribute> attribute : BOOSTED_ATTRIBUTES) {
            modifiers.put(attribute, new AttributeModifier(
                    id.withSuffix("/" + attributeName(attribute)), ATTRIBUTE_BONUS,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        modifiers.put(Attributes.MAX_HEALTH, new AttributeModifier(
                id.withSuffix("/max_health"), ATTRIBUTE_BONUS,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        modifiers.put(Attributes.BLOCK_INTERACTION_RANGE, new AttributeModifier(
                id.withSuffix("/block_reach"), BLOCK_REACH_BONUS, AttributeModifier.Operation.ADD_VALUE));
        modifiers.put(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(
                id.withSuffix("/entity_reach"), ENTITY_REACH_BONUS, AttributeModifier.Operation.ADD_VALUE));
        return modifiers;
    }

    private static String attributeName(Holder<Attribute> attribute) {
        ResourceLocation key = BuiltInRegistries.ATTRIBUTE.getKey(attribute.value());
        // An attribute missing from the registry falls back to the name "attribute". Otherwise the
        // path's ':' and '.' become '_', so a path "x.y" gives the suffix "/x_y".
        return key == null ? "attribute"
                : key.getPath().replace(':', '_').replace('.', '_');
    }

    static void tick(Player player) {
        // All changes happen on the server side only.
        if (player.level().isClientSide()) {
            return;
        }
        // 人类专属的一切奖励都只在人类身上结算——化龙即刻回收。
        if (!isHuman(player)) {
            // A dragon loses flight here even while the charm is still equipped; the player-tick
            // listener then removes the charm itself.
            revokeFlight(player);
            return;
        }
        keepEffect(player, MobEffects.NIGHT_VISION);
        keepEffect(player, MobEffects.WATER_BREATHING);
        keepEffect(player, MobEffects.FIRE_RESISTANCE);
        grantFlight(player);
    }

    private static void keepEffect(Player player, Holder<MobEffect> effect) {
        MobEffectInstance current = player.getEffect(effect);
        // With 299 ticks left the effect is replaced by a fresh 600-tick one; with 300 left it is
        // kept.
        if (current == null || current.getDuration() < EFFECT_REFRESH) {
            // The effect is ambient, shows no particles and shows its icon.
            player.addEffect(new MobEffectInstance(effect, EFFECT_DURATION, 0, true, false, true));
        }
    }

    private static void grantFlight(Player player) {
        // The early return avoids sending an ability sync every tick once flight is already
        // allowed.
        if (player.getAbilities().mayfly) {
            return;
        }
        player.getAbilities().mayfly = true;
        syncAbilities(player);
    }

    static void revokeFlight(Player player) {
        // Creative and spectator players keep their own flight.
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        // Nothing is changed or synced when flight is already off.
        if (!player.getAbilities().mayfly && !player.getAbilities().flying) {
            return;
        }
        player.getAbilities().mayfly = false;
        player.getAbilities().flying = false;
        syncAbilities(player);
    }

    private static void syncAbilities(Player player) {
        if (player instanceof ServerPlayer server) {
            // onUpdateAbilities sends the changed abilities to the client, which otherwise would
            // not learn that flight was granted or removed.
            server.onUpdateAbilities();
        }
    }

    // ---- 化龙驱逐 ----

    /**
     * 非法佩戴只在装备时由 canEquip 拦截，装好之后玩家化龙则在这里处理：
     * 将它从饰品槽取下，放回背包（背包满则掉落）。
     */
    @SubscribeEvent
    public void playerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Humans return here. For dragons eject runs every tick, and it does nothing when no charm
        // is equipped.
        if (player.level().isClientSide() || isHuman(player)) {
            return;
        }
        eject(player);
    }

    private static void eject(Player player) {
        CuriosApi.getCuriosInventory(player).ifPresent(inventory ->
                inventory.findCurios(GeneratedMod.HUMAN_SOUL.get()).forEach(slot -> {
                    SlotContext slotContext = slot.slotContext();
                    // The stack is copied before its slot is set to empty, so the item handed back
                    // does not depend on the slot contents.
                    ItemStack charm = slot.stack().copy();
                    inventory.setEquippedCurio(slotContext.identifier(), slotContext.index(), ItemStack.EMPTY);
                    // 取下后立即收回飞行能力，再把它还给玩家。
                    revokeFlight(player);
                    // add returns false when the inventory cannot take the charm, so the charm is
                    // dropped at the player instead.
                    if (!player.getInventory().add(charm)) {
                        player.drop(charm, false);
                    }
                    // The true flag shows the message on the action bar.
                    player.displayClientMessage(Component.translatable(EJECTED), true);
                }));
    }

    @SubscribeEvent
    public void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide()) {
            return;
        }
        if (!isHuman(player) || !isWearing(player)) {
            return;
        }
        long now = player.level().getGameTime();
        CompoundTag data = player.getPersistentData();
        // Example: a revive at tick 5,000 stores 6,200. A death at 6,100 then proceeds normally,
        // while a death at 6,200 is revived again.
        if (data.getLong(REVIVE_READY) > now) {
            return;
        }
        // Cancelling the event stops the death, and the health is then set back to 1.
        event.setCanceled(true);
        data.putLong(REVIVE_READY, now + REVIVE_COOLDOWN_TICKS);
        player.setHealth(1.0F);
        // Absorption II is given for 100 ticks and Regeneration II for 900 ticks.
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1, true, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1, true, true, true));
        // sendParticles and the sound play only through a ServerLevel, where they reach nearby
        // clients.
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0D,
                    player.getZ(), 80, 0.7D, 1.0D, 0.7D, 0.20D);
            level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE,
                    player.getSoundSource(), 1.0F, 1.0F);
        }
    }
}
