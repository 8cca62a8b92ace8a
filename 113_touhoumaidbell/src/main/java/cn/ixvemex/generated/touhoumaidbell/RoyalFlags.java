/*
 * Reads and writes a village maid's faction state as keys in the maid's persistent NBT compound,
 * so the values are saved and reloaded with the entity and nothing is cached in fields. Most
 * accessors are stateless get/put pairs over one key, and readers fall back to the tag defaults
 * (0, null or an empty list) when a key is absent, so a maid that was never set up can still be
 * queried. A non-null role string is the one test for membership. The health, sovereign and
 * predicate helpers build on role(), affinity() and kingLink() rather than reading tags
 * themselves. The vendetta list and the patrol array are the only structured values, and each
 * keeps its own bounds.
 */
package cn.ixvemex.generated.touhoumaidbell;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

/**
 * 村子女仆阵营的数据访问层 —— 持久化标记读写。
 *
 * <p>所有状态都存放在 {@link EntityMaid#getPersistentData()} 上的 TMB* 标记里。
 * {@code role} 标记把村子女仆从普通女仆里分出来。
 *
 * <p>状态：身份（role 王/后/卫 + king 连结）、攻击目标（siegeTarget）、保护对象（protector）、
 * 契约（contractTamed）、好感（affinity + 经验 + 令书到期时间）、
 * 仇恨（vendetta 列表）、卫士巡逻点（patrol）、限流（nextAttack / nextPatrol）。
 */
public final class RoyalFlags {

    /**
     * Role values stored under KEY_ROLE; they are compared with equals, so an unrecognised role
     * string still counts as a village maid but is neither royal nor guard.
     */
    public static final String KING = "king";
    public static final String QUEEN = "queen";
    public static final String GUARD = "guard";

    // ---- 持久化标记 key ----
    private static final String KEY_ROLE = "TMBRoyalRole";
    private static final String KEY_LINK = "TMBRoyalLink";  // 所属王的 UUID
    private static final String KEY_SIEGE = "TMBSiegeTarget"; // 攻击目标玩家 UUID
    private static final String KEY_PROTECT = "TMBProtector"; // 被保护的玩家 UUID
    private static final String KEY_CONTRACT = "TMBContract"; // 契约后置 1
    private static final String KEY_AFFINITY = "TMBAffinity"; // 0~3
    private static final String KEY_AFFINITY_EXP = "TMBAffinityExp";
    private static final String KEY_WRIT_END = "TMBWritEnd"; // 令书到期 gameTime；0=无

    private static final String KEY_NEXT_ATTACK = "TMBNextAttack";
    private static final String KEY_NEXT_PATROL = "TMBNextPatrol";

    private static final String KEY_VENDETTA = "TMBVendetta";
    private static final String KEY_PATROL = "TMBPatrol";

    /**
     * 20 ticks per second times 45 gives 900 ticks; addVendetta subtracts it from the new expiry
     * to get the cutoff below which other entries are zeroed.
     */
    public static final long VENDETTA_TICKS = 20L * 45; // 45 秒
    /**
     * addVendetta drops entries from the front of the list until at most this many remain.
     */
    private static final int VENDETTA_MAX = 8;           // 仇恨表上限

    private RoyalFlags() {
    }

    // ---------------- 身份 ----------------

    /** 返回 king/queen/guard 等身份标记；未标记的女仆（或 null）返回 null。 */
    public static String role(EntityMaid maid) {
        // The null guard lets isRoyal, isGuard, isVillageMaid and villageMaidOf accept null
        // without throwing.
        if (maid == null) {
            return null;
        }
        CompoundTag tag = maid.getPersistentData();
        // Checking contains first makes an unassigned maid yield null instead of the tag's default
        // string.
        return tag.contains(KEY_ROLE) ? tag.getString(KEY_ROLE) : null;
    }

    public static void setRole(EntityMaid maid, String role) {
        maid.getPersistentData().putString(KEY_ROLE, role);
    }

    public static boolean isRoyal(EntityMaid maid) {
        String r = role(maid);
        return KING.equals(r) || QUEEN.equals(r);
    }

    public static boolean isGuard(EntityMaid maid) {
        return GUARD.equals(role(maid));
    }

    public static boolean isVillageMaid(EntityMaid maid) {
        return role(maid) != null;
    }

    // ---------------- 王连结 ----------------

    /** 记录所属王的 UUID。 */
    public static void setKingLink(EntityMaid maid, UUID kingId) {
        // Stored as the UUID's text form; kingLink parses it back through readUuid, as do the
        // siege and protector keys.
        maid.getPersistentData().putString(KEY_LINK, kingId.toString());
    }

    public static UUID kingLink(EntityMaid maid) {
        return readUuid(maid.getPersistentData(), KEY_LINK);
    }

    // ---------------- 攻击目标 ----------------

    public static UUID siegeTarget(EntityMaid maid) {
        return readUuid(maid.getPersistentData(), KEY_SIEGE);
    }

    public static void setSiege(EntityMaid maid, UUID player) {
        maid.getPersistentData().putString(KEY_SIEGE, player.toString());
    }

    public static void clearSiege(EntityMaid maid) {
        maid.getPersistentData().remove(KEY_SIEGE);
    }

    // ---------------- 锁定保护 ----------------

    public static UUID protectedPlayer(EntityMaid maid) {
        return readUuid(maid.getPersistentData(), KEY_PROTECT);
    }

    public static void setProtector(EntityMaid maid, UUID player) {
        maid.getPersistentData().putString(KEY_PROTECT, player.toString());
    }

    /**
     * Shared parser for the three UUID keys: an absent key gives null, and so does a stored string
     * that UUID.fromString rejects, so callers only need a null check.
     */
    private static UUID readUuid(CompoundTag tag, String key) {
        if (!tag.contains(key)) {
            return null;
        }
        try {
            return UUID.fromString(tag.getString(key));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------- 契约 ----------------

    public static boolean isContractTamed(EntityMaid maid) {
        // A missing key reads as byte 0, so a maid that was never contracted reports false.
        return maid.getPersistentData().getByte(KEY_CONTRACT) == 1;
    }

    /** 置契约标记；本类没有清除它的方法。 */
    public static void setContractTamed(EntityMaid maid) {
        maid.getPersistentData().putByte(KEY_CONTRACT, (byte) 1);
    }

    // ---------------- 好感 ----------------

    /** 好感等级 0~3。 */
    public static int affinity(EntityMaid maid) {
        // An absent key reads 0, and the value is not clamped here; healthCap's default branch
        // absorbs anything outside 1 to 3.
        return maid.getPersistentData().getInt(KEY_AFFINITY);
    }

    public static void setAffinity(EntityMaid maid, int level) {
        maid.getPersistentData().putInt(KEY_AFFINITY, level);
    }

    public static int affinityExp(EntityMaid maid) {
        return maid.getPersistentData().getInt(KEY_AFFINITY_EXP);
    }

    /** 累加经验（不低于 0），本类不自动升级。 */
    public static int addAffinityExp(EntityMaid maid, int delta) {
        // Example: exp 5 with delta -8 gives max(0, -3) = 0, which is stored and returned so the
        // caller can compare it with its own thresholds.
        int next = Math.max(0, affinityExp(maid) + delta);
        maid.getPersistentData().putInt(KEY_AFFINITY_EXP, next);
        return next;
    }

    // ---------------- 令书 ----------------

    public static long writEnd(EntityMaid maid) {
        // 0 means no writ, because an absent key reads as 0.
        return maid.getPersistentData().getLong(KEY_WRIT_END);
    }

    public static void setWrit(EntityMaid maid, long endTime) {
        CompoundTag tag = maid.getPersistentData();
        tag.putLong(KEY_WRIT_END, endTime);
        tag.remove("TMBWritSpoke"); // 新令书起算，重新允许说一次话
    }

    public static void clearWrit(EntityMaid maid) {
        CompoundTag tag = maid.getPersistentData();
        // Removes both keys, so afterwards writEnd returns 0 and writSpoke returns false.
        tag.remove(KEY_WRIT_END);
        tag.remove("TMBWritSpoke");
    }

    /** 本份令书是否已说过话（每份至多一次）。 */
    public static boolean writSpoke(EntityMaid maid) {
        return maid.getPersistentData().getByte("TMBWritSpoke") == 1;
    }

    private static final String KEY_WRIT_SPOKE = "TMBWritSpoke"; // 本份令书已说过话

    public static void markWritSpoke(EntityMaid maid) {
        // Uses the same key string as the literal read and cleared by setWrit, clearWrit and
        // writSpoke.
        maid.getPersistentData().putByte(KEY_WRIT_SPOKE, (byte) 1);
    }

    // ---------------- 仇恨列表 ----------------

    /** 攻击者写入仇恨表。多次命中续期到较晚的到期时间。 */
    public static void addVendetta(EntityMaid maid, UUID attacker, long untilGameTime) {
        if (maid == null || attacker == null) {
            return;
        }
        CompoundTag tag = maid.getPersistentData();
        // getList yields an empty list when the key is missing, so the first hit starts a new
        // list; the list is written back under the key at the end.
        ListTag list = tag.getList(KEY_VENDETTA, Tag.TAG_COMPOUND);
        // Example: until 1900 gives cutoff 1900 - 900 = 1000, so another attacker whose Until is
        // 950 is set to 0 and drops out of vendettaIds, while one at 1200 is kept.
        long cutoff = Math.max(untilGameTime - VENDETTA_TICKS, 0);
        boolean replaced = false;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            // A matching entry keeps the later expiry: stored 2000 with a new 1900 stays 2000. The
            // loop does not break, so every entry with this Id is updated.
            if (attacker.toString().equals(e.getString("Id"))) {
                e.putLong("Until", Math.max(e.getLong("Until"), untilGameTime));
                replaced = true;
            } else if (e.getLong("Until") < cutoff) {
                e.putLong("Until", 0L);
            }
        }
        // New attackers are appended, so index 0 holds the earliest-added entry.
        if (!replaced) {
            CompoundTag e = new CompoundTag();
            e.putString("Id", attacker.toString());
            e.putLong("Until", untilGameTime);
            list.add(e);
        }
        // Trims from the front: with 8 entries, a ninth distinct attacker evicts the
        // earliest-added one whether or not it has expired.
        while (list.size() > VENDETTA_MAX) {
            list.remove(0);
        }
        tag.put(KEY_VENDETTA, list);
    }

    /** 当前仍未过期的仇敌 UUID 列表。 */
    public static List<String> vendettaIds(EntityMaid maid, long gameTime) {
        List<String> out = new ArrayList<>();
        CompoundTag tag = maid.getPersistentData();
        ListTag list = tag.getList(KEY_VENDETTA, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            // The comparison is strict, so an entry whose Until equals gameTime already counts as
            // expired; zeroed entries never match for a non-negative gameTime.
            if (e.getLong("Until") > gameTime) {
                out.add(e.getString("Id"));
            }
        }
        return out;
    }

    public static boolean hasVendetta(EntityMaid maid, UUID attacker, long gameTime) {
        if (attacker == null) {
            return false;
        }
        // Rebuilds the full active list on each call and matches the UUID's string form against
        // the stored Id strings.
        return vendettaIds(maid, gameTime).contains(attacker.toString());
    }

    public static void clearVendetta(EntityMaid maid) {
        maid.getPersistentData().remove(KEY_VENDETTA);
    }

    /** 只清这一个攻击者的仇恨，其它仇敌照记。 */
    public static void clearVendettaFor(EntityMaid maid, UUID attacker) {
        if (maid == null || attacker == null) {
            return;
        }
        CompoundTag tag = maid.getPersistentData();
        // Returns early when no list is stored, so no empty list tag gets created.
        if (!tag.contains(KEY_VENDETTA, Tag.TAG_LIST)) {
            return;
        }
        ListTag list = tag.getList(KEY_VENDETTA, Tag.TAG_COMPOUND);
        String id = attacker.toString();
        // Iterates backwards so that removing index i does not shift the entries still to be
        // checked; every entry with this Id is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (id.equals(list.getCompound(i).getString("Id"))) {
                list.remove(i);
            }
        }
        // Drops the key when nothing is left, giving the same absent state that clearVendetta
        // leaves.
        if (list.isEmpty()) {
            tag.remove(KEY_VENDETTA);
        } else {
            tag.put(KEY_VENDETTA, list);
        }
    }

    // ---------------- 卫士巡逻点 ----------------

    public static void setPatrolHome(EntityMaid maid, BlockPos center, int radius) {
        // Packs x, y, z and radius into one int array, raising the radius to at least 4; for
        // example, radius 2 is stored as 4.
        maid.getPersistentData().putIntArray(KEY_PATROL, new int[]{center.getX(), center.getY(), center.getZ(), Math.max(4, radius)});
    }

    public static BlockPos patrolHome(EntityMaid maid) {
        int[] v = patrolRaw(maid);
        return v == null ? null : new BlockPos(v[0], v[1], v[2]);
    }

    public static int patrolRadius(EntityMaid maid) {
        int[] v = patrolRaw(maid);
        return v == null ? 0 : v[3];
    }

    /**
     * Returns null unless the key holds an int array of exactly four values, so patrolHome gives
     * null and patrolRadius gives 0 for unset or malformed data.
     */
    private static int[] patrolRaw(EntityMaid maid) {
        CompoundTag tag = maid.getPersistentData();
        if (!tag.contains(KEY_PATROL, Tag.TAG_INT_ARRAY)) {
            return null;
        }
        int[] v = tag.getIntArray(KEY_PATROL);
        return v.length == 4 ? v : null;
    }

    // ---------------- 限流（间隔冷却） ----------------

    public static long nextPatrol(EntityMaid maid) {
        // Both cooldown timestamps read 0 when unset; comparing them with the current game time is
        // done by the callers.
        return maid.getPersistentData().getLong(KEY_NEXT_PATROL);
    }

    public static void setNextPatrol(EntityMaid maid, long gameTime) {
        maid.getPersistentData().putLong(KEY_NEXT_PATROL, gameTime);
    }

    public static long nextAttack(EntityMaid maid) {
        return maid.getPersistentData().getLong(KEY_NEXT_ATTACK);
    }

    public static void setNextAttack(EntityMaid maid, long gameTime) {
        maid.getPersistentData().putLong(KEY_NEXT_ATTACK, gameTime);
    }

    // ---------------- 血量（0 = 不动） ----------------

    /** 各阵营血量上限：王/后 100（不随好感变化），卫按好感 0~3 为 80→120→160→240。 */
    public static float healthCap(EntityMaid maid) {
        String role = role(maid);
        if (KING.equals(role) || QUEEN.equals(role)) {
            return 100.0F;
        }
        if (GUARD.equals(role)) {
            // Example: affinity 2 gives 160; any other value outside 1 to 3, including an unset 0
            // or a negative, gives 80.
            return switch (affinity(maid)) {
                case 1 -> 120.0F;
                case 2 -> 160.0F;
                case 3 -> 240.0F;
                default -> 80.0F;
            };
        }
        // 0 stands for no cap on maids without a recognised role; applyHealthCap takes it as a
        // signal to leave health unchanged.
        return 0.0F;
    }

    /** 按当前阵营设置血量上限并裁当前血（上限为 0 时不动）。 */
    public static void applyHealthCap(EntityMaid maid) {
        float cap = healthCap(maid);
        if (cap <= 0.0F) {
            return;
        }
        if (maid.getAttribute(Attributes.MAX_HEALTH) != null) {
            // Sets the new maximum first, then clamps current health down to it; health already
            // below the cap is not raised.
            maid.getAttribute(Attributes.MAX_HEALTH).setBaseValue(cap);
            if (maid.getHealth() > cap) {
                maid.setHealth(cap);
            }
        }
    }

    // ---------------- 移速 ----------------

    /** 把移速基础值重置回 EntityMaid 默认属性中的值。 */
    public static void restoreRoyalSpeed(EntityMaid maid) {
        AttributeInstance sp = maid.getAttribute(Attributes.MOVEMENT_SPEED);
        // Returns without change when the maid lacks the speed attribute or no default attribute
        // supplier is registered for the maid type.
        if (sp == null || !DefaultAttributes.hasSupplier(EntityMaid.TYPE)) {
            return;
        }
        AttributeSupplier supplier = DefaultAttributes.getSupplier(EntityMaid.TYPE);
        if (!supplier.hasAttribute(Attributes.MOVEMENT_SPEED)) {
            return;
        }
        double def = supplier.getBaseValue(Attributes.MOVEMENT_SPEED);
        // 阈值 1e-4 容忍浮点误差；只在明显被改掉时才写回。
        if (def > 0.0 && Math.abs(sp.getBaseValue() - def) > 1.0E-4) {
            sp.setBaseValue(def);
        }
    }

    // ---------------- 谓词辅助 ----------------

    /** 是否是村子女仆（任意阵营）。 */
    public static boolean villageMaidOf(LivingEntity entity) {
        // The pattern match makes null and any non-maid entity return false.
        return entity instanceof EntityMaid m && isVillageMaid(m);
    }

    /**
     * 村子女仆是否有活着的君主：王/后自身活着即为有；其余女仆看连结的王 ——
     * 没有连结视为有；连结的王不存在 / 已死 / 不再是王则为无。
     */
    public static boolean hasLivingSovereign(EntityMaid maid, ServerLevel level) {
        if (!isVillageMaid(maid)) {
            return false;
        }
        if (isRoyal(maid)) {
            // A king or queen is its own sovereign, so the only test is whether it is alive.
            return maid.isAlive();
        }
        // 检查连结的王
        UUID king = kingLink(maid);
        if (king == null) {
            return true; // 没有连结 → 视为有效
        }
        // Looks the king up in this level only; an entity not found here yields null and so false.
        // A linked maid that is now a guard also fails isRoyal.
        Entity kingEntity = level.getEntity(king);
        return kingEntity instanceof EntityMaid k && k.isAlive() && isRoyal(k);
    }
}
