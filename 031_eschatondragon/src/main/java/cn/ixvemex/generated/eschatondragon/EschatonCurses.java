/*
 * Applies the curse effects to players whose ward is active, maps each curse key to the item that
 * reverses it, and keeps re-genesis state in the player's persistent data. The per-tick handler
 * runs only on the server after each player tick. With the ward off it strips both attribute
 * modifiers; with it on it sets them by reversal state, then applies the hero and effect-extension
 * rules. Every reversal check goes through isWorn, which looks the item up in reversalItemFor and
 * asks EschatonSlots whether it is worn. Re-genesis unlock and cooldown are stored as a boolean
 * and an absolute game time under the PlayerPersisted compound.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 腐化圣甲的诅咒层：每种诅咒对应一件"反转"物品（穿戴状态经 {@link EschatonSlots} 判定）。
 * 属性修饰符由服务端每游戏刻按护甲是否生效开关：
 * <ul>
 *   <li>傲慢：护甲 +/-</li>
 *   <li>驱使·反转：每秒刷新"村庄英雄"</li>
 *   <li>生命诅咒：最大生命 +/-；未反转时负面效果每 3 tick 延长 2 刻</li>
 * </ul>
 * 护甲未生效时 {@link #tick} 只移除修饰符。
 */
public final class EschatonCurses {
    /**
     * Curse keys: each of the fourteen is mapped both to a reversal item in reversalItemFor and to
     * an advancement id in advancementFor, so a new key needs a case in both switches.
     */
    public static final String ARROGANCE = "arrogance";
    public static final String EXPULSION = "expulsion_order";
    public static final String SHATTER = "divine_shatter";
    public static final String LIFE_CURSE = "life_curse";
    public static final String DECAY = "decay";
    public static final String SOLITUDE = "solitude";
    public static final String PARANOIA = "paranoia";
    public static final String AVARICE = "avarice";
    public static final String ORIGIN = "origin";
    public static final String REPULSION = "repulsion";
    public static final String GLUTTONY = "gluttony";
    public static final String MANIA = "mania";
    public static final String SLOTH = "sloth";
    public static final String ABANDONMENT = "abandonment";

    /**
     * Criterion name granted on every reversal advancement; the advancement must define a
     * criterion with exactly this name for the award to count.
     */
    private static final String CRITERION = "reversed";
    private static final String RE_GENESIS_UNLOCKED = "eschaton_re_genesis_unlocked";
    /**
     * Holds an absolute game time at which the cooldown ends, not a remaining tick count.
     */
    private static final String RE_GENESIS_COOLDOWN_UNTIL = "eschaton_re_genesis_cooldown_until";
    private static final ResourceLocation ARMOR_MODIFIER = loc("eschaton_curse_armor");
    private static final ResourceLocation HEALTH_MODIFIER = loc("eschaton_curse_health");
    /**
     * Refreshing every 20 ticks with a 400-tick duration keeps Hero of the Village from running
     * out while the item stays worn; after it is removed, the last grant can still last up to 400
     * ticks.
     */
    private static final int HERO_REFRESH_INTERVAL = 20;
    private static final int HERO_DURATION = 400;
    private static final int HERO_AMPLIFIER = 2;
    /**
     * Every 3 ticks harmful effects regain 2 ticks, so they lose only 1 tick per 3 and last about
     * three times as long: a 60-tick Poison runs roughly 180 ticks.
     */
    private static final int LIFECURSE_EXTEND_PERIOD = 3;
    private static final int LIFECURSE_EXTEND_AMOUNT = 2;

    private EschatonCurses() {
    }

    /** 主入口调用：把每刻处理器注册到游戏事件总线。 */
    public static void register() {
        // An instance is registered because tick is a non-static @SubscribeEvent method, which the
        // bus only finds on a registered object.
        NeoForge.EVENT_BUS.register(new EschatonCurses());
    }

    public static boolean isArroganceReversed(Player player) {
        return isWorn(player, ARROGANCE);
    }

    /** 驱使·反转：穿戴时持续获得村庄英雄。 */
    public static boolean isExpulsionReversed(Player player) {
        return isWorn(player, EXPULSION);
    }

    public static boolean isShatterReversed(Player player) {
        return isWorn(player, SHATTER);
    }

    /** 生命诅咒·反转：负面效果不再延长。 */
    public static boolean isLifeCurseReversed(Player player) {
        return isWorn(player, LIFE_CURSE);
    }

    public static boolean isDecayReversed(Player player) {
        return isWorn(player, DECAY);
    }

    /** 通用反转判定：是否穿戴该诅咒对应的反转物品。 */
    public static boolean isReversed(Player player, String curse) {
        return isWorn(player, curse);
    }

    /** 诅咒标记：护甲或生命修饰符是否在场。 */
    public static boolean hasCurseMarkers(Player player) {
        return hasModifier(player, Attributes.ARMOR, ARMOR_MODIFIER) || hasModifier(player, Attributes.MAX_HEALTH, HEALTH_MODIFIER);
    }

    private static boolean hasModifier(Player player, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = player.getAttribute(attribute);
        // A missing attribute instance counts as no modifier.
        return instance != null && instance.getModifier(id) != null;
    }

    /**
     * Reads through persistedFlagsOrNull, so checking never creates the PlayerPersisted compound.
     */
    public static boolean isReGenesisUnlocked(Player player) {
        return flag(player, RE_GENESIS_UNLOCKED);
    }

    /** 以玩家持久标记解锁重生；返回本次是否新解锁。 */
    public static boolean unlockReGenesis(Player player) {
        // Null players and players who have already unlocked return false without writing, so only
        // the first successful call sets the flag.
        if (player == null || isReGenesisUnlocked(player)) {
            return false;
        }
        setFlag(player, RE_GENESIS_UNLOCKED);
        return true;
    }

    public static boolean isReGenesisCoolingDown(Player player) {
        // True while the stored end time is later than the current game time; with nothing stored,
        // longFlag gives 0, which is never later. Example: started at 1000 with 200 ticks, it
        // reads true through 1199 and false from 1200.
        return player != null && longFlag(player, RE_GENESIS_COOLDOWN_UNTIL) > player.level().getGameTime();
    }

    public static void startReGenesisCooldown(Player player, int ticks) {
        // Non-positive durations are ignored; any other call overwrites the end time with now plus
        // the count, which can also shorten a longer cooldown already running.
        if (player == null || ticks <= 0) {
            return;
        }
        setLongFlag(player, RE_GENESIS_COOLDOWN_UNTIL, player.level().getGameTime() + ticks);
    }

    public static boolean isReGenesisBlocked(Player player) {
        // Blocked unless the player exists, has unlocked re-genesis and is past the cooldown end.
        return player == null || !isReGenesisUnlocked(player) || isReGenesisCoolingDown(player);
    }

    @SubscribeEvent
    public void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Client-side ticks are skipped, so every change below happens on the server.
        if (player.level().isClientSide()) {
            return;
        }
        if (!EschatonPassives.isWardActive(player)) {
            clearModifier(player, Attributes.ARMOR, ARMOR_MODIFIER);
            clearModifier(player, Attributes.MAX_HEALTH, HEALTH_MODIFIER);
            return;
        }
        // Arrogance gives +30% total armor when reversed and -30% otherwise.
        setModifier(player, Attributes.ARMOR, ARMOR_MODIFIER, isArroganceReversed(player) ? 0.3 : -0.3);
        // ADD_MULTIPLIED_BASE with 1.0 doubles base max health: a base of 20 becomes 40 while
        // reversed, against 10 with -0.5.
        setModifier(player, Attributes.MAX_HEALTH, HEALTH_MODIFIER, isLifeCurseReversed(player) ? 1.0 : -0.5);
        if (isExpulsionReversed(player) && player.tickCount % HERO_REFRESH_INTERVAL == 0) {
            // Amplifier 2 is level III; the flags make the effect non-ambient, with hidden
            // particles and a visible icon.
            player.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, HERO_DURATION, HERO_AMPLIFIER, false, false, true));
        }
        if (!isLifeCurseReversed(player) && player.tickCount % LIFECURSE_EXTEND_PERIOD == 0) {
            // A snapshot of the active effects is iterated, so the loop does not walk the live
            // collection while effects are updated.
            for (MobEffectInstance effect : List.copyOf(player.getActiveEffects())) {
                // Infinite effects are left alone; only finite harmful ones are extended.
                if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL && !effect.isInfiniteDuration()) {
                    // update with the same effect and amplifier but a longer duration adopts the
                    // new duration, adding 2 ticks in place.
                    effect.update(new MobEffectInstance(effect.getEffect(), effect.getDuration() + LIFECURSE_EXTEND_AMOUNT, effect.getAmplifier()));
                }
            }
        }
    }

    private static boolean isWorn(Player player, String curse) {
        return EschatonSlots.isWearing(player, reversalItemFor(curse));
    }

    /** 诅咒键 → 对应的反转物品。 */
    private static Item reversalItemFor(String curse) {
        // Unknown keys return null.
        return switch (curse) {
            case ARROGANCE -> GeneratedMod.ARROGANCE_REVERSAL.get();
            case EXPULSION -> GeneratedMod.EXPULSION_REVERSAL.get();
            case SHATTER -> GeneratedMod.DIVINITY_REPAIR.get();
            case LIFE_CURSE -> GeneratedMod.LIFE_REVERSAL.get();
            case DECAY -> GeneratedMod.IMMORTAL_RUNE.get();
            case SOLITUDE -> GeneratedMod.BOND_SIGIL.get();
            case PARANOIA -> GeneratedMod.TRUST_SIGIL.get();
            case AVARICE -> GeneratedMod.HOARD_SIGIL.get();
            case ORIGIN -> GeneratedMod.RETURN_SIGIL.get();
            case REPULSION -> GeneratedMod.SUNLIGHT_SIGIL.get();
            case GLUTTONY -> GeneratedMod.ABUNDANCE_SIGIL.get();
            case MANIA -> GeneratedMod.SLUMBER_SIGIL.get();
            case SLOTH -> GeneratedMod.SWIFT_SIGIL.get();
            case ABANDONMENT -> GeneratedMod.ENDURING_SIGIL.get();
            default -> null;
        };
    }

    /** 反转兑现：授予对应的反转成就（仅服务端玩家）。 */
    public static void awardReversal(Player player, String curse) {
        // Clients are ignored; on the server, unknown keys give a null id and award does nothing.
        if (player instanceof ServerPlayer server) {
            award(server, advancementFor(curse));
        }
    }

    /** 玩家持久化标签的 PlayerPersisted 子标签,不存在就建。 */
    static CompoundTag persistedFlags(Player player) {
        // Creates and attaches the compound when it is missing, so writers can always put into the
        // returned tag.
        CompoundTag data = player.getPersistentData();
        if (!data.contains("PlayerPersisted", Tag.TAG_COMPOUND)) {
            data.put("PlayerPersisted", new CompoundTag());
        }
        return data.getCompound("PlayerPersisted");
    }

    static CompoundTag persistedFlagsOrNull(Player player) {
        CompoundTag data = player.getPersistentData();
        // Returns null rather than creating the compound, for read-only callers.
        return data.contains("PlayerPersisted", Tag.TAG_COMPOUND) ? data.getCompound("PlayerPersisted") : null;
    }

    private static boolean flag(Player player, String key) {
        if (player == null) {
            return false;
        }
        CompoundTag flags = persistedFlagsOrNull(player);
        // getBoolean gives false for an absent key, so unset flags read as false.
        return flags != null && flags.getBoolean(key);
    }

    private static void setFlag(Player player, String key) {
        persistedFlags(player).putBoolean(key, true);
    }

    private static long longFlag(Player player, String key) {
        CompoundTag flags = persistedFlagsOrNull(player);
        // No null check on player here; isReGenesisCoolingDown checks before calling.
        return flags == null ? 0L : flags.getLong(key);
    }

    private static void setLongFlag(Player player, String key, long value) {
        persistedFlags(player).putLong(key, value);
    }

    private static ResourceLocation advancementFor(String curse) {
        return switch (curse) {
            case ARROGANCE -> loc("reversed_arrogance");
            case EXPULSION -> loc("reversed_expulsion_order");
            case SHATTER -> loc("reversed_divine_shatter");
            case LIFE_CURSE -> loc("reversed_life_curse");
            case DECAY -> loc("reversed_decay");
            case SOLITUDE -> loc("reversed_solitude");
            case PARANOIA -> loc("reversed_paranoia");
            case AVARICE -> loc("reversed_avarice");
            case ORIGIN -> loc("reversed_origin");
            case REPULSION -> loc("reversed_repulsion");
            case GLUTTONY -> loc("reversed_gluttony");
            case MANIA -> loc("reversed_mania");
            case SLOTH -> loc("reversed_sloth");
            case ABANDONMENT -> loc("reversed_abandonment");
            default -> null;
        };
    }

    private static void award(ServerPlayer player, ResourceLocation id) {
        // Null ids from unknown curse keys are ignored.
        if (id == null) {
            return;
        }
        AdvancementHolder holder = advancement(player, id);
        if (holder != null) {
            // Nothing is granted when the advancement id is not loaded on the server.
            player.getAdvancements().award(holder, CRITERION);
        }
    }

    private static AdvancementHolder advancement(ServerPlayer player, ResourceLocation id) {
        MinecraftServer server = player.getServer();
        return server == null ? null : server.getAdvancements().get(id);
    }

    private static void setModifier(Player player, Holder<Attribute> attribute, ResourceLocation id, double amount) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        AttributeModifier existing = instance.getModifier(id);
        // Skips when the same amount is already present, so the per-tick call rewrites the
        // modifier only when it is missing or the reversal state has changed.
        if (existing != null && existing.amount() == amount) {
            return;
        }
        // The modifier is transient, so it is never saved with the player. tick must re-apply it
        // while the ward is active. Armor has a base of 0, so it uses ADD_MULTIPLIED_TOTAL: 0.3 on
        // a total armor of 20 adds 6. Other attributes use ADD_MULTIPLIED_BASE: -0.5 on a base max
        // health of 20 removes 10.
        AttributeModifier.Operation operation = attribute.equals(Attributes.ARMOR)
                ? AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                : AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
        instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, operation));
    }

    private static void clearModifier(Player player, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance != null) {
            // Removing an id that is not present has no effect, so calling this every tick while
            // the ward is off changes nothing.
            instance.removeModifier(id);
        }
    }

    private static ResourceLocation loc(String path) {
        // All modifier and advancement ids share the eschaton_dragon namespace.
        return ResourceLocation.fromNamespaceAndPath("eschaton_dragon", path);
    }
}
