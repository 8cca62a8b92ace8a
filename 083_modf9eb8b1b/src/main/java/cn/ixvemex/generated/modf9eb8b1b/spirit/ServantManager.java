/*
 * Runs the life of summoned servant maids. summon rebuilds a maid from a stored record above the
 * holy grail the player has open in OPEN_GRAIL and charges the player 200 mana. It then tags her
 * persistent data with a servant flag, class, master UUID and an assassin counter, and gives her
 * the infinite present-world effect. tick is the per-server-tick entry point: in each level it
 * pulls fallen grail items back to spawn, then walks every servant. Servants that lost the effect
 * or hold an unreadable master id are discarded; otherwise the online master pays for spell casts
 * and, every 20 ticks, for gear upkeep. Gear carried in from the record is stamped native, so
 * scatterForeignGear can tell later pickups apart and drop them.
 */
package cn.ixvemex.generated.modf9eb8b1b.spirit;

import cn.ixvemex.generated.modf9eb8b1b.block.HolyGrailBlock;
import cn.ixvemex.generated.modf9eb8b1b.content.ModContent;
import cn.ixvemex.generated.modf9eb8b1b.mana.ManaBridge;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler;
import com.github.yimeng261.maidspell.spell.data.MaidIronsSpellData;

import io.redspace.ironsspellbooks.api.spells.SpellSlot;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * 英灵管理器，整合 Iron's Spells + Maid's Spells。
 *
 * 生命周期：
 *  1. 玩家右键圣杯 → 打开仪式界面（{@link #OPEN_GRAIL}）。
 *  2. 玩家选择仓库英灵 → {@link #summon}：扣除 200 魔力、写入新 UUID、取得随机职阶、
 *     附加现世效果，并在圣杯上方播放召唤特效。
 *  3. 现世英灵每 tick：咏唱开始时按法术消耗扣除主人魔力（经 {@link ManaBridge}）。
 *  4. 失去 {@code PRESENT_WORLD_EFFECT} 或主人 UUID 无效时，外来装备散落，英灵被移除。
 *  5. 每秒按装备件数支付维持费；魔力不足则失去现世效果。
 *  6. Assassin 特性：每 10 秒获得隐身 + 闪避。
 */
public final class ServantManager {

    private ServantManager() {}

    // ── NBT 键 ─────────────────────────────────────────────────────────────────
    public static final String TAG_SERVANT   = "throne_servant";
    /**
     * Stored as the enum constant name; classOf reads it back and falls back to SABER when it does
     * not match.
     */
    public static final String TAG_CLASS     = "throne_class";      // 职阶，用于 Assassin 定时器与维持费
    /**
     * Stored as the string form of a UUID; tickServants discards the servant when it fails to
     * parse.
     */
    public static final String TAG_MASTER    = "throne_master";     // 主人玩家 UUID
    /**
     * For ASSASSIN servants it counts up by one per tick and resets to 0 at 200.
     */
    public static final String TAG_ASSASSIN  = "throne_assassin";   // 隐身计时（tick）
    /**
     * Holds the spell id and level key seen on the previous tick, or an empty string when not
     * casting, so each cast is billed once when it begins.
     */
    public static final String TAG_LAST_CAST = "throne_last_cast";
    /** 本件装备出自英灵存档（逐件标记，区别于外来装备）。 */
    public static final String TAG_NATIVE    = "throne_native";

    /**
     * Items registered under this id are left in place when foreign gear is scattered, but that
     * check is applied only to the six equipment slots.
     */
    private static final ResourceLocation FILM_ID = ResourceLocation.parse("touhou_little_maid:film");
    /**
     * The six hand and armour slots walked by both marking and scattering;
     * ThroneStorage.collectGear reads the same six slots one by one.
     */
    private static final List<EquipmentSlot> GEAR_SLOTS = List.of(
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD,
            EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);

    // ── 圣杯仪式会话 ───────────────────────────────────────────────────────────
    public record GrailSession(ResourceKey<Level> dimension, BlockPos pos) {}

    /** 当前打开圣杯 GUI 的玩家 → 其交互的圣杯位置。 */
    public static final Map<UUID, GrailSession> OPEN_GRAIL = new ConcurrentHashMap<>();

    // ── 辅助 ───────────────────────────────────────────────────────────────────

    /** 判断实体是否为英灵女仆。 */
    public static boolean isServant(Entity e) {
        // Both the entity type and the persistent flag must hold; a missing key reads as false, so
        // ordinary maids are skipped.
        return e instanceof EntityMaid && e.getPersistentData().getBoolean(TAG_SERVANT);
    }

    /** 读取英灵职阶（无效或缺失 → 默认 SABER）。 */
    public static ServantClass classOf(EntityMaid maid) {
        try {
            // An empty or unknown string makes valueOf throw, so a maid whose tag was never
            // written is treated as SABER.
            return ServantClass.valueOf(maid.getPersistentData().getString(TAG_CLASS));
        } catch (Exception e) {
            return ServantClass.SABER;
        }
    }

    /** 补齐/校正职阶尾缀（幂等）。 */
    private static void ensureClassTag(EntityMaid maid, ServantClass cl) {
        Component custom = maid.getCustomName();
        // Uses the custom name when present, else the display name; a name already ending in the
        // current 【label】 is left alone, otherwise any class suffix is stripped before the current
        // one is appended.
        String disp = custom != null ? custom.getString() : maid.getDisplayName().getString();
        if (disp.endsWith("【" + cl.label + "】")) return;
        String base = ServantClass.stripClassTag(disp);
        maid.setCustomName(cl.nameWithClass(base));
        maid.setCustomNameVisible(true);
    }

    // ── 召唤 ───────────────────────────────────────────────────────────────────

    /** 从圣杯仪式打开期间，按英灵 id 召唤仓库女仆。消耗 200 魔力。 */
    public static void summon(ServerPlayer player, String heroId) {
        // Without a session recorded for this player the call returns silently, with no message
        // and no charge.
        GrailSession sess = OPEN_GRAIL.get(player.getUUID());
        if (sess == null) return;
        ServerLevel level = player.server.getLevel(sess.dimension());
        // The session's level must still be loaded and its block must still be a HolyGrailBlock;
        // otherwise the player sees a red message and nothing is charged.
        if (level == null
                || !(level.getBlockState(sess.pos()).getBlock() instanceof HolyGrailBlock)) {
            player.displayClientMessage(Component.translatable("mod_f9eb8b1b.msg.grail_gone")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        CompoundTag root = null;
        // A read error and an invalid or unknown id both leave root null and lead to the same
        // missing-record message.
        try {
            root = ThroneStorage.readRoot(heroId);
        } catch (Exception ignored) {
        }
        if (root == null) {
            player.displayClientMessage(Component.translatable("mod_f9eb8b1b.msg.missing")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // 召唤消耗 200 魔力。
        float mana = ManaBridge.getMana(player);
        // Mana is checked and deducted before the maid is built; for example, 250 mana is left at
        // 50, while 199.9 is refused.
        if (mana < 200f) {
            player.displayClientMessage(Component.translatable("mod_f9eb8b1b.msg.no_mana")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        ManaBridge.setMana(player, mana - 200f);

        EntityMaid maid = new EntityMaid(level);
        // The maid is rebuilt from the stored "maid" compound, then given a fresh random UUID so
        // repeated summons of one record get distinct entity ids.
        maid.load(root.getCompound("maid"));
        maid.setUUID(UUID.randomUUID());
        // 先打本源标识，再入世界。
        markNativeGear(maid);

        // The spawn point is the block above the grail, centred on it horizontally.
        BlockPos base = sess.pos().above();
        // 定位到圣杯上方，随机朝向。
        maid.moveTo(base.getX() + 0.5, base.getY(), base.getZ() + 0.5,
                RandomSource.create().nextFloat() * 360f, 0f);
        // The class is rolled from the level's random source on every summon, so one record can
        // come back under a different class.
        ServantClass cl = ServantClass.random(level.getRandom());
        String stored = root.getString("name");
        // A blank stored name falls back to the rebuilt maid's display name before the class
        // suffix is added.
        if (stored.isBlank()) stored = maid.getDisplayName().getString();
        String baseName = ServantClass.stripClassTag(stored);
        maid.setCustomName(cl.nameWithClass(baseName));            // 一次性写入尾缀名
        maid.setCustomNameVisible(true);
        level.addFreshEntity(maid);

        // 入世界后再次标记装备。
        markNativeGear(maid);

        // Servant tags are written after the maid joins the level; tickServants relies on them
        // from then on to find and bill her.
        CompoundTag pd = maid.getPersistentData();
        pd.putBoolean(TAG_SERVANT, true);
        pd.putString(TAG_CLASS, cl.name());
        pd.putString(TAG_MASTER, player.getUUID().toString());
        pd.putInt(TAG_ASSASSIN, 0);
        // A duration of -1 makes the present-world effect infinite, so it ends only when something
        // removes it, such as failed upkeep.
        maid.addEffect(new MobEffectInstance(ModContent.PRESENT_WORLD_EFFECT, -1, 0, false, true));

        cl.applyAbilities(maid);
        // 在圣杯上方播放召唤特效。
        SummonEffects.play(level, base);
        ModContent.FIRST_SUMMON.trigger(player);
        player.displayClientMessage(Component.translatable("mod_f9eb8b1b.msg.summoned",
                        Component.literal(baseName), cl.classTag()), false);
    }

    // ── 咏唱消耗（经 ManaBridge） ──────────────────────────────────────────────
    /** 咏唱开始时由主人支付：法术消耗 × 职阶系数 × 环境系数。 */
    private static void paySpellCosts(EntityMaid maid, CompoundTag pd,
                                      ServantClass cl, ServerPlayer master) {
        // No spell data for this maid's UUID means nothing is charged and TAG_LAST_CAST is left
        // untouched.
        MaidIronsSpellData sd = MaidIronsSpellData.get(maid.getUUID());
        if (sd == null) return;
        String key = "";
        SpellSlot spell = sd.getCurrentCastingSpell();
        if (sd.isCasting() && spell != null && spell.getSpell() != null) {
            // The key is the spell id, a colon and the spell level, so the same spell cast at
            // another level counts as a new cast.
            key = spell.getSpell().getSpellId() + ":" + spell.getLevel();
        }
        // Billing happens only on the tick the key changes to a new non-empty value; because the
        // key is reset to empty when casting stops, recasting the same spell later is billed
        // again.
        boolean began = !key.isEmpty() && !key.equals(pd.getString(TAG_LAST_CAST));
        pd.putString(TAG_LAST_CAST, key);          // 同 key 持续视作引导不重复扣
        if (!began) return;

        float mana = spell.getSpell().getManaCost(spell.getLevel());
        // Cost is the spell's mana cost times the class multiplier times ManaBridge's multiplier
        // at the master's own position, for example 40 × 1.5 × 1.0 = 60.
        double owed = mana * cl.spellCostMultiplier() * ManaBridge.costMultiplier(master,
                master.level(), master.blockPosition());
        if (owed <= 0) return;
        float pool = ManaBridge.getMana(master);
        // When the pool cannot cover the whole amount, nothing is deducted and drainKill is called
        // on the master instead.
        if (pool >= owed) ManaBridge.setMana(master, (float) (pool - owed));
        else ManaBridge.drainKill(master);   // 魔力不足
    }

    // ── 归类：本源装备 vs 外来装备 ──────────────────────────────────────────────
    /** 将女仆身上的装备、饰品与 Curios 全部标记为本源装备。 */
    public static void markNativeGear(EntityMaid maid) {
        // Marks stacks in place across the six gear slots, every bauble slot, and both the regular
        // and the cosmetic curio stacks; calling it twice is harmless because it only sets the
        // same boolean again.
        for (EquipmentSlot s : GEAR_SLOTS) {
            ItemStack st = maid.getItemBySlot(s);
            if (!st.isEmpty()) markNative(st);
        }
        BaubleItemHandler bauble = maid.getMaidBauble();
        for (int i = 0; i < bauble.getSlots(); i++) {
            ItemStack st = bauble.getStackInSlot(i);
            if (!st.isEmpty()) markNative(st);
        }
        // When the maid has no curios inventory, only equipment and baubles are marked.
        CuriosApi.getCuriosInventory(maid).ifPresent(inv -> {
            for (var h : inv.getCurios().values()) {
                markCurioHandler(h.getStacks());
                markCurioHandler(h.getCosmeticStacks());
            }
        });
    }

    private static void markCurioHandler(IDynamicStackHandler h) {
        for (int i = 0; i < h.getSlots(); i++) {
            ItemStack st = h.getStackInSlot(i);
            if (!st.isEmpty()) markNative(st);
        }
    }

    private static void markNative(ItemStack stack) {
        // The update works on the stack's existing custom data, so other keys already stored there
        // are kept.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(TAG_NATIVE, true));
    }

    public static boolean isNativeGear(ItemStack stack) {
        // A stack without custom data reads as the empty tag, whose missing key gives false.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getBoolean(TAG_NATIVE);
    }

    /** 胶卷物品不会被散落。 */
    public static boolean isServantFilm(ItemStack stack) {
        // Compares the registry id of the item, so any stack of that item counts whatever its
        // data.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(FILM_ID);
    }

    /** 在实体位置掉落物品副本（仅服务端）。 */
    public static void dropForeign(Entity near, ItemStack stack) {
        Level level = near.level();
        // Does nothing on the client or for an empty stack; the copy spawns 0.3 above the entity's
        // feet and cannot be picked up for 20 ticks, which is one second.
        if (level.isClientSide || stack.isEmpty()) return;
        ItemEntity ie = new ItemEntity(level, near.getX(), near.getY() + 0.3, near.getZ(), stack.copy());
        ie.setPickUpDelay(20);
        level.addFreshEntity(ie);
    }

    /** 卸下全部非本源装备并落地。 */
    public static void scatterForeignGear(EntityMaid maid) {
        for (EquipmentSlot s : GEAR_SLOTS) {
            ItemStack st = maid.getItemBySlot(s);
            // Each foreign stack is cleared from its slot before its copy is dropped, so the item
            // never exists twice.
            if (!st.isEmpty() && !isNativeGear(st) && !isServantFilm(st)) {
                maid.setItemSlot(s, ItemStack.EMPTY);
                dropForeign(maid, st);
            }
        }
        BaubleItemHandler bauble = maid.getMaidBauble();
        for (int i = 0; i < bauble.getSlots(); i++) {
            ItemStack st = bauble.getStackInSlot(i);
            if (!st.isEmpty() && !isNativeGear(st)) {
                bauble.setStackInSlot(i, ItemStack.EMPTY);
                dropForeign(maid, st);
            }
        }
        CuriosApi.getCuriosInventory(maid).ifPresent(inv -> {
            // Only equipped curios are scanned here; the cosmetic curio stacks that markNativeGear
            // also marks are not scattered.
            IItemHandlerModifiable h = inv.getEquippedCurios();
            for (int i = 0; i < h.getSlots(); i++) {
                ItemStack st = h.getStackInSlot(i);
                if (!st.isEmpty() && !isNativeGear(st)) {
                    h.setStackInSlot(i, ItemStack.EMPTY);
                    dropForeign(maid, st);
                }
            }
        });
    }

    // ── 每 tick 主循环 ─────────────────────────────────────────────────────────
    public static void tick(MinecraftServer server) {
        // The single server tick count is shared by all levels, so the every-20-ticks checks fire
        // on the same ticks in every level.
        int tick = server.getTickCount();
        for (ServerLevel level : server.getAllLevels()) {
            tickGrailItems(level);
            tickServants(level, server, tick);
        }
    }

    /** 掉入虚空的圣杯物品传送回世界出生点。 */
    private static void tickGrailItems(ServerLevel level) {
        // Every item entity in the level is checked each tick; a grail stack below the minimum
        // build height is moved to 1.5 blocks above the shared spawn, centred on the block.
        for (ItemEntity ei : level.getEntities(EntityTypeTest.forClass(ItemEntity.class),
                e -> true)) {
            ItemStack st = ei.getItem();
            if (!st.is(ModContent.HOLY_GRAIL_ITEM)) continue;
            if (ei.getY() < level.getMinBuildHeight()) {
                BlockPos sp = level.getSharedSpawnPos();
                ei.setPos(sp.getX() + 0.5, sp.getY() + 1.5, sp.getZ() + 0.5);
            }
        }
    }

    private static void tickServants(ServerLevel level, MinecraftServer server, int tick) {
        for (EntityMaid maid : level.getEntities(
                EntityTypeTest.forClass(EntityMaid.class), ServantManager::isServant)) {
            CompoundTag pd = maid.getPersistentData();
            if (maid.isRemoved()) continue;

            // ── 现世效果与主人检查 ──
            if (!maid.hasEffect(ModContent.PRESENT_WORLD_EFFECT)) {
                scatterForeignGear(maid);
                maid.remove(Entity.RemovalReason.DISCARDED);
                continue;
            }
            UUID masterId = parseUuid(pd.getString(TAG_MASTER));
            if (masterId == null) {
                scatterForeignGear(maid);
                maid.remove(Entity.RemovalReason.DISCARDED);
                continue;
            }
            ServerPlayer master = server.getPlayerList().getPlayer(masterId);
            // While the master is offline the rest of the loop is skipped: no name fix, assassin
            // timer, spell charge or upkeep.
            if (master == null || master.isRemoved()) continue;

            ServantClass cl = classOf(maid);
            if (tick % 20 == 0) ensureClassTag(maid, cl);     // 每 ~1 秒校正尾缀

            // ── 属性：Assassin 隐身 + 闪避 ──
            if (cl == ServantClass.ASSASSIN) {
                // The counter runs 1 to 200 and resets to 0 on reaching 200, granting 140 ticks of
                // hidden invisibility and 100 ticks of dodge, so every 10 seconds the servant is
                // unseen for 7 seconds and can dodge for 5.
                int t = pd.getInt(TAG_ASSASSIN) + 1;
                if (t >= 200) {
                    t = 0;
                    maid.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 140, 0, false, false));
                    maid.addEffect(new MobEffectInstance(ModContent.DODGE_EFFECT, 100, 0, false, true));
                }
                pd.putInt(TAG_ASSASSIN, t);
            }

            // ── 咏唱魔力消耗 ──
            paySpellCosts(maid, pd, cl, master);

            // ── 装备维持费（每秒） ──
            if (tick % 20 != 0) continue;
            // Upkeep is charged only on ticks divisible by 20; pieces counts every non-empty stack
            // from collectGear, native or foreign, and a servant with none pays nothing.
            int pieces = ThroneStorage.collectGear(maid).size();
            if (pieces <= 0) continue;
            // owed = 25 × pieces × class upkeep multiplier × the location multiplier at the maid's
            // own position, for example 4 × 1.0 × 1.0 = 100 mana per second.
            double owed = 25.0 * pieces * cl.upkeepMultiplier
                    * ManaBridge.costMultiplier(master, level, maid.blockPosition());
            float pool = ManaBridge.getMana(master);
            // When the pool falls short nothing is taken; the effect is removed instead, so on the
            // next tick the maid is scattered and discarded.
            if (pool >= owed) ManaBridge.setMana(master, (float) (pool - owed));
            else maid.removeEffect(ModContent.PRESENT_WORLD_EFFECT);     // 魔力不足 → 失去现世效果
        }
    }

    private static UUID parseUuid(String s) {
        // Both a null and a malformed string return null.
        try { return UUID.fromString(s); } catch (Exception e) { return null; }
    }
}
