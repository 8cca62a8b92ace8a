/*
 * Implements a netherite-tier sword. Right-clicking it spawns a ChiyouWaveEntity on the server,
 * gated by a 20-tick cooldown. When dropped, its item entity pins itself to an anchor once it
 * lands or sinks into the void. The mark and charge counters, the stuck flags and the anchor
 * coordinates all live in the stack's tag, while a static map holds per-entity anchors recorded on
 * the client. Static helpers read these values and build damage sources from the two damage-type
 * keys.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.ChiyouWaveEntity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ChiyouSwordItem extends SwordItem {

    /**
     * Both keys are resolved through damageSource, so matching entries must exist in the level's
     * damage-type registry.
     */
    public static final ResourceKey<DamageType> MELEE_DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("boss_boss_1_png_boss_bos", "chiyou_sword_strike"));

    public static final ResourceKey<DamageType> WAVE_DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("boss_boss_1_png_boss_bos", "chiyou_sword_wave"));

    private static final int WAVE_COOLDOWN = 20; // 1 秒（20 tick）
    /**
     * This key in the player's persistent data stores the game time of the last wave. A missing
     * entry reads as 0, so the first use passes once the game time is at least 20.
     */
    private static final String WAVE_LAST_USE = "ChiyouWaveLastUse";

    // ── 战怒印记层数（0~EDGE_MAX）；达 8 层时物品带附魔光效
    public static final String EDGE_MARKS = "ChiyouEdgeMarks";
    // ── 蓄力点数（0~6）
    public static final String EDGE_CHARGE = "ChiyouEdgeCharge";
    // 印记上限
    public static final int EDGE_MAX = 15;
    public static final int EDGE_PER_STACK = 7;
    public static final int EDGE_BONUS_PER = 6;

    // ── 嵌地：掉落物落地或坠入虚空后固定在锚点，状态与锚点坐标保存在物品 NBT 中
    public static final String STUCK_TAG = "ChiyouStuckIn"; // ItemStack 持久标记
    private static final String ANCHOR_X = "ChiyouAnchorX";
    private static final String ANCHOR_Y = "ChiyouAnchorY";
    private static final String ANCHOR_Z = "ChiyouAnchorZ";
    private static final String VOID_STUCK_TAG = "ChiyouVoidStuck";
    public static final double WELD_BREAK_DIST2 = 0.64; // 偏离锚点 0.8 格（距离平方 0.64）即脱嵌

    /**
     * Adds a damage bonus of 40 on top of the netherite tier, with an attack speed modifier of
     * -2.0.
     */
    public ChiyouSwordItem(Item.Properties properties) {
        super(Tiers.NETHERITE, 40, -2.0F, properties);
    }

    public static boolean isChiyou(ItemStack stack) {
        return stack.m_150930_(GeneratedMod.CHIYOU_SWORD.get());
    }

    /** 主手或副手持有 */
    public static boolean heldInHand(Player player) {
        // Checks the main hand first, then the off hand.
        return isChiyou(player.m_21205_()) || isChiyou(player.m_21206_());
    }

    /** 随身携带（手持、主背包或护甲栏均计） */
    public static boolean carried(Player player) {
        // After the hands, scans inv.f_35974_ and then inv.f_35975_, returning as soon as any
        // stack matches.
        if (heldInHand(player)) return true;
        Inventory inv = player.m_150109_();
        for (ItemStack stack : inv.f_35974_) if (isChiyou(stack)) return true;
        for (ItemStack stack : inv.f_35975_) if (isChiyou(stack)) return true;
        return false;
    }

    public static int marksOf(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag has zero marks. Stored values are limited to 0..EDGE_MAX, so a
        // stored 20 reads as 15 and -3 reads as 0.
        return tag == null ? 0 : Mth.m_14045_(tag.m_128451_(EDGE_MARKS), 0, EDGE_MAX);
    }

    public static int chargeOf(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Works like marksOf but limits the value to 0..6, so a stored 9 reads as 6.
        return tag == null ? 0 : Mth.m_14045_(tag.m_128451_(EDGE_CHARGE), 0, 6);
    }

    /** 以攻击者为来源，构造指定伤害类型的伤害源 */
    public static DamageSource damageSource(LivingEntity attacker, ResourceKey<DamageType> key) {
        // Looks the type up in the attacker's own level registry, and the resulting source names
        // the attacker as its cause.
        Registry<DamageType> registry = attacker.m_9236_().m_9598_().m_175515_(Registries.f_268580_);
        return new DamageSource(registry.m_246971_(key), attacker);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // 印记达 8 层即显示附魔光效
        return marksOf(stack) >= 8 || super.m_5812_(stack);
    }

    @Override
    public boolean m_41386_(DamageSource source) {
        // 掉落物免疫一切伤害：不会被烧毁或炸毁
        return false;
    }

    /**
     * 服务端：掉落物落地或坠入虚空后固定在锚点；被推离锚点超过阈值则解除嵌地、恢复重力。
     * 始终返回 false，交由原版继续更新。
     */
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        var level = entity.m_9236_();
        // The client side exits at once, so the pin flags and anchor are only ever written on the
        // server.
        if (level.f_46443_) return false;
        CompoundTag tag = stack.m_41784_();
        // Both flags are read from the stack's tag, so the pinned state travels with the item
        // itself.
        boolean stuck = tag.m_128471_(STUCK_TAG);
        boolean voidStuck = tag.m_128471_(VOID_STUCK_TAG);
        // The void pin triggers only for an item that is not yet pinned and is more than 1 block
        // below m_141937_(). It records the current position as the anchor. Setting both local
        // flags sends this same tick into the holding branch instead of the landing branch.
        if (!stuck && !voidStuck && entity.m_20186_() < level.m_141937_() - 1.0) {
            tag.m_128379_(VOID_STUCK_TAG, true);
            tag.m_128347_(ANCHOR_X, entity.m_20185_());
            tag.m_128347_(ANCHOR_Y, entity.m_20186_());
            tag.m_128347_(ANCHOR_Z, entity.m_20189_());
            // After each tag change, a copy of the edited stack is set back on the entity, so the
            // entity holds a stack that carries the new tag.
            entity.m_32045_(stack.m_41777_());
            stuck = true;
            voidStuck = true;
        }
        // The landing pin triggers on the first grounded tick while unpinned. It records the
        // anchor and plays a sound with pitch 0.95 plus a random fraction of 0.1, giving a value
        // between 0.95 and 1.05.
        if (!stuck && entity.m_20096_()) {
            tag.m_128379_(STUCK_TAG, true);
            tag.m_128347_(ANCHOR_X, entity.m_20185_());
            tag.m_128347_(ANCHOR_Y, entity.m_20186_());
            tag.m_128347_(ANCHOR_Z, entity.m_20189_());
            entity.m_32045_(stack.m_41777_());
            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    SoundEvents.f_11669_, SoundSource.BLOCKS, 1.0F, 0.95F + level.f_46441_.m_188501_() * 0.1F);
        } else if (stuck || voidStuck) {
            double ax = tag.m_128459_(ANCHOR_X);
            double ay = tag.m_128459_(ANCHOR_Y);
            double az = tag.m_128459_(ANCHOR_Z);
            // drift is a squared distance. A push of 0.8 blocks (0.64) frees the item, while a
            // push of 0.7 blocks (0.49) pulls it back to the anchor.
            double drift = entity.m_20275_(ax, ay, az);
            if (drift >= WELD_BREAK_DIST2) {
                // 偏离过远：清除嵌地标记，恢复重力
                clearGroundMarks(tag);
                entity.m_32045_(stack.m_41777_());
                entity.m_20242_(false);
            } else {
                // The tiny thresholds skip rewriting position and motion on ticks when the item
                // already rests exactly on its anchor.
                if (drift > 1.0e-9) entity.m_6034_(ax, ay, az); // 拉回锚点
                if (entity.m_20184_().m_82556_() > 1.0e-12) entity.m_20256_(Vec3.f_82478_);
                entity.m_20242_(true);
            }
        }
        return false;
    }

    // ── 客户端记录的嵌地锚点，按实体 id 索引
    private static final Map<Integer, Vec3> CLIENT_WELD = new ConcurrentHashMap<>();

    public static void rememberWeld(int id, Vec3 p) { CLIENT_WELD.put(id, p); }

    public static void forgetWeld(int id) { CLIENT_WELD.remove(id); }

    /**
     * Returns null for an id that was never remembered or has already been forgotten.
     */
    public static Vec3 weldOf(int id) { return CLIENT_WELD.get(id); }

    /**
     * 读取掉落物中保存的嵌地锚点；未嵌地时返回 null。
     */
    public static Vec3 serverAnchor(ItemEntity item) {
        CompoundTag tag = item.m_32055_().m_41783_();
        // Returns null when the stack has no tag or neither flag is set; otherwise it builds the
        // anchor from the three stored doubles.
        if (tag == null || !(tag.m_128471_(STUCK_TAG) || tag.m_128471_(VOID_STUCK_TAG))) return null;
        return new Vec3(tag.m_128459_(ANCHOR_X), tag.m_128459_(ANCHOR_Y), tag.m_128459_(ANCHOR_Z));
    }

    /**
     * Removes both flags and all three anchor keys, and ignores a null tag. Afterwards
     * serverAnchor returns null for that stack.
     */
    public static void clearGroundMarks(CompoundTag tag) {
        if (tag == null) return;
        tag.m_128473_(STUCK_TAG);
        tag.m_128473_(VOID_STUCK_TAG);
        tag.m_128473_(ANCHOR_X);
        tag.m_128473_(ANCHOR_Y);
        tag.m_128473_(ANCHOR_Z);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // 物品冷却中则不释放
        if (player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResultHolder.m_19100_(stack);
        if (!level.f_46443_) {
            // 服务端以玩家持久数据记录上次释放时间，间隔不足则拒绝
            CompoundTag data = player.getPersistentData();
            long now = level.m_46467_();
            // For example, after a wave at game time 1000, a retry at 1015 is refused because 15
            // is less than 20, while a retry at 1020 fires.
            if (now - data.m_128454_(WAVE_LAST_USE) < WAVE_COOLDOWN) {
                return InteractionResultHolder.m_19100_(stack);
            }
            data.m_128356_(WAVE_LAST_USE, now);

            ChiyouWaveEntity wave = new ChiyouWaveEntity(GeneratedMod.CHIYOU_WAVE.get(), level);
            wave.m_5602_(player);
            // 从略低于眼睛的高度发射，最低 0.2 格
            double shoulderHeight = Math.max(0.2D, player.m_20192_() - 0.17D);
            wave.m_6034_(player.m_20185_(), player.m_20186_() + shoulderHeight, player.m_20189_());
            level.m_7967_(wave);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, player.m_5720_(),
                    0.9F, 0.7F + level.f_46441_.m_188501_() * 0.2F);
            player.m_21011_(hand, true);
        } else {
            // This is the only place here that adds an item cooldown, set for WAVE_COOLDOWN ticks
            // on the client; the server instead relies on the timestamp in persistent data.
            player.m_36335_().m_41524_(stack.m_41720_(), WAVE_COOLDOWN);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag advanced) {
        super.m_7373_(stack, level, tooltip, advanced);
        tooltip.add(DynamicTooltip.pulse(Component.m_237115_(
                "item.boss_boss_1_png_boss_bos.chiyou_sword.subtitle"), 0, 0x680000, 0xFF3030));
        // Lines passive1 through passive5 get rainbow offsets from 26 to 130, and the four key
        // lines that follow use plain fixed colors.
        for (int i = 1; i <= 5; i++) {
            tooltip.add(DynamicTooltip.rainbow(Component.m_237115_(
                    "item.boss_boss_1_png_boss_bos.chiyou_sword.passive" + i), i * 26));
        }
        tooltip.add(Component.m_237115_("item.boss_boss_1_png_boss_bos.chiyou_sword.wave_key").m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237115_("item.boss_boss_1_png_boss_bos.chiyou_sword.dimension_key").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237115_("item.boss_boss_1_png_boss_bos.chiyou_sword.annihilation_key").m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237115_("item.boss_boss_1_png_boss_bos.chiyou_sword.escape_key").m_130940_(ChatFormatting.DARK_AQUA));
    }
}
