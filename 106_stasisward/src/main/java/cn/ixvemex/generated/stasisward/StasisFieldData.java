/*
 * Holds per-world stasis state as saved data: the deduplicated emitter positions, the fields built
 * from up to four emitters each, and orphan drop tags, along with collapse render records that are
 * never saved. Each Field derives its footprint from its members: rawBounds gives the XZ extent
 * and the lowest y, box puts the effective height on top, and the containment and overlap checks
 * pass that box to StasisGeometry, which treats it as a pyramid. load and the save method convert
 * everything to and from NBT. get either loads the instance from the level's data storage or
 * creates an empty one. addEmitter and removeEmitter flag the data as changed only when the list
 * actually changes.
 */
package cn.ixvemex.generated.stasisward;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

/**
 * 长生塔场数据：发射塔集合，以及由发射塔组成的场域（{@link Field}），随世界存档保存。
 */
public final class StasisFieldData extends SavedData {

    /**
     * Key under which the level's data storage files this data; get looks it up by this name.
     */
    public static final String DATA_NAME = "stasis_ward_stasis_fields";

    public static final int HEIGHT_MIN = 4;
    public static final int HEIGHT_MAX = 96;
    public static final int MAX_SPAN = 512;
    public static final int FORM_TICKS = 45;
    public static final int ACT_TICKS = 35;
    public static final int DEACT_TICKS = 30;
    public static final int FUEL_DAY_TICKS = 24000; // 1 份 = 1 个 MC 日
    public static final int FUEL_MAX = 7;          // 燃料份数上限

    /** 发射塔集合（去重）。 */
    public final List<BlockPos> emitters = new ArrayList<>();
    /** 现存场域。 */
    public final List<Field> fields = new ArrayList<>();
    /**
     * load never leaves this below 1 and raises it past every stored field id.
     */
    public int nextFieldId = 1;
    /** 场域散去时登记的渐熄渲染区：AABB/起时/风格。不落盘。 */
    public final transient List<Collapse> collapses = new ArrayList<>();

    /**
     * Snapshot of a vanished field's bounds, with its start tick and style; the box corners are
     * copied into plain doubles.
     */
    public static final class Collapse {
        public final double minX, minY, minZ, maxX, maxY, maxZ;
        public final long start;
        /** 视觉风格编号。 */
        public final int style;
        Collapse(AABB box, long start, int style) {
            this.minX = box.f_82288_; this.minY = box.f_82289_; this.minZ = box.f_82290_;
            this.maxX = box.f_82291_; this.maxY = box.f_82292_; this.maxZ = box.f_82293_;
            this.start = start;
            this.style = style;
        }
    }
    /** 无主掉落暂存（随存档保存）。 */
    public final List<CompoundTag> orphanDrops = new ArrayList<>();

    public static final int ENERGY_CAP = 10000;
    public static final int BOTTLE_ENERGY_COST = 10;

    /** 密封仓容量。 */
    public static final int VAULT_SIZE = 27;

    /** 一个场域：最多四座发射塔成员及其状态。 */
    public static final class Field {
        public int id;
        /** 本域的发射塔（最多 4 座）。 */
        public final BlockPos[] members = new BlockPos[4];

        /** 场是否启用。 */
        public boolean active;
        public int energy;               // 界能 0..ENERGY_CAP
        /** 基座位置（可为空）。 */
        public BlockPos pedestal;
        /** 场高度：负值=未设定，使用自动高度。 */
        public int height = -1;
        /** 动画种类与起始时刻；cuePlayed 不落盘。 */
        public int animKind = 0;
        /**
         * Starts at Long.MIN_VALUE; the save method writes neither this nor animKind, so both
         * return to their defaults after a reload.
         */
        public long animStart = Long.MIN_VALUE;
        public transient boolean cuePlayed = false;

        // ===== 内部仓 =====
        /** 燃料份数（0..FUEL_MAX）。 */
        public int fuel;
        /** 燃料到期的游戏时刻。 */
        public long fuelEnd;
        /**
         * Saved as an item list under Vault and restored through the container's own tag
         * conversion.
         */
        public final SimpleContainer vault = new SimpleContainer(VAULT_SIZE);
        /**
         * Chest positions, saved and loaded in list order under Links.
         */
        public final List<BlockPos> linkedChests = new ArrayList<>();
        public boolean autoExport;
        /**
         * Not written to the saved tag, so it starts empty after a reload.
         */
        public final java.util.List<double[]> deathEffects = new java.util.ArrayList<>();

        /** 成员 XZ 包围盒的跨距。 */
        public int spanX() { int[] b = rawBounds(); return b[1] - b[0]; }
        public int spanZ() { int[] b = rawBounds(); return b[3] - b[2]; }
        /**
         * Only non-null members are scanned, and both max entries get +1 so that a single block
         * spans one unit. Example: members at x 2 and x 8 give minX 2 and maxX+1 9, so spanX is 7.
         */
        public int[] rawBounds() { // [minX, maxX+1, minZ, maxZ+1, minY]
            int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE, minY = Integer.MAX_VALUE;
            for (BlockPos p : members) {
                if (p == null) continue;
                minX = Math.min(minX, p.m_123341_()); maxX = Math.max(maxX, p.m_123341_());
                minZ = Math.min(minZ, p.m_123343_()); maxZ = Math.max(maxZ, p.m_123343_());
                minY = Math.min(minY, p.m_123342_());
            }
            return new int[]{minX, maxX + 1, minZ, maxZ + 1, minY};
        }

        /** 场是否够大：水平跨距至少 5×5。 */
        public boolean largeEnough() { return spanX() >= 5 && spanZ() >= 5; }

        /** 场的包围盒：底面为成员的 XZ 范围、最低成员的 y，高度取 effectiveHeight()。 */
        public AABB box() {
            // Uses the exclusive upper corners from rawBounds, so the box covers whole blocks; the
            // floor sits at the lowest member's y.
            int[] b = rawBounds();
            double x0 = b[0], x1 = b[1], z0 = b[2], z1 = b[3];
            double y0 = b[4], y1 = b[4] + effectiveHeight();
            // Only reached when no member is set, because one member already gives a width of 1.
            if (x0 >= x1) { double c = (x0 + x1) / 2; x0 = c - 0.05; x1 = c + 0.05; }  // 退化时收成 0.1 宽的薄片
            if (z0 >= z1) { double c = (z0 + z1) / 2; z0 = c - 0.05; z1 = c + 0.05; }
            return new AABB(x0, y0, z0, x1, y1, z1);
        }
        /** 实际使用高度；未手动设定则自动计算。 */
        public int effectiveHeight() { return height >= 0 ? height : autoHeight(); }
        /** 自动高度：约 0.8×最大跨距，clamp[6,48]。 */
        public int autoHeight() {
            // Example: a span of 10 gives round(8.0) = 8; a span of 5 gives 4, raised to the floor
            // of 6; a span of 70 gives 56, capped at 48.
            int span = Math.max(spanX(), spanZ());
            return Mth.m_14045_(Math.round(span * 0.8f), 6, 48);
        }
        /** 包围盒顶面中心点。 */
        public double[] target() {
            // Under the pyramid test in StasisGeometry, this top-centre point is where the four
            // sides meet.
            var aabb = box();
            return new double[]{aabb.m_82399_().f_82479_, aabb.f_82292_, aabb.m_82399_().f_82481_};
        }
        // 按锥形场判定
        public boolean containsPoint(double x, double y, double z) { return StasisGeometry.contains(box(), x, y, z); }
        /**
         * Tests the entity's bounding box against the pyramid shape, not against the full box.
         */
        public boolean overlaps(Entity e) { return StasisGeometry.overlaps(box(), e.m_20191_()); }

        // ===== 身份 =====

        /** 成员中坐标最小者（按 BlockPos.compareTo），作为场域的稳定锚。 */
        public BlockPos master() {
            // Starts from slot 0, which may be null; any non-null member replaces a null best, so
            // the result is null only when all four slots are empty.
            BlockPos best = members[0];
            for (BlockPos p : members) {
                if (p != null && (best == null || p.compareTo(best) < 0)) best = p;
            }
            return best;
        }
        public boolean has(BlockPos pos) {
            for (BlockPos p : members) if (p != null && p.equals(pos)) return true;
            return false;
        }
        public String fingerprint() {
            // 与成员顺序无关的指纹
            long[] keys = new long[members.length];
            // Empty slots count as key 0, and the keys are sorted before joining, so the same set
            // of positions yields the same comma-separated string whatever slots they occupy.
            for (int i = 0; i < members.length; i++) keys[i] = members[i] == null ? 0 : members[i].m_121878_();
            Arrays.sort(keys);
            StringBuilder sb = new StringBuilder();
            for (long k : keys) sb.append(k).append(',');
            return sb.toString();
        }
    }

    /**
     * Linear scan that returns the first field listing pos as a member, or null.
     */
    public Field fieldAt(BlockPos pos) {
        for (Field f : fields) if (f.has(pos)) return f;
        return null;
    }
    /**
     * Linear scan by id that returns null when no field matches.
     */
    public Field fieldById(int id) {
        for (Field f : fields) if (f.id == id) return f;
        return null;
    }

    /**
     * Rejects a position equal to one already listed, stores an immutable copy, and flags the data
     * as changed.
     */
    public boolean addEmitter(BlockPos pos) {
        if (emitters.contains(pos)) return false;
        emitters.add(pos.m_7949_());
        m_77762_();
        return true;
    }
    public boolean removeEmitter(BlockPos pos) {
        // Removes every equal entry, and flags the data as changed only if something was removed.
        boolean removed = emitters.removeIf(p -> p.equals(pos));
        if (removed) m_77762_();
        return removed;
    }

    // ===== 存取 =====

    public static StasisFieldData load(CompoundTag tag) {
        // A missing key falls back to the NBT default (0, false or empty), and energy and fuel are
        // clamped on the way in.
        StasisFieldData data = new StasisFieldData();
        int[] ex = tag.m_128465_("Emitters");
        // Emitters are packed as x,y,z triplets; a trailing incomplete triplet is dropped.
        for (int i = 0; i + 2 < ex.length; i += 3) data.emitters.add(new BlockPos(ex[i], ex[i + 1], ex[i + 2]));
        data.nextFieldId = tag.m_128451_("NextId");
        // A missing or non-positive NextId becomes 1; the field loop below may raise it further.
        if (data.nextFieldId <= 0) data.nextFieldId = 1;
        ListTag list = tag.m_128437_("Fields", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag ft = list.m_128728_(i);
            Field f = new Field();
            f.id = ft.m_128451_("Id");
            int[] m = ft.m_128465_("Members");
            // Reads up to four x,y,z triplets; slots beyond the array's length stay null.
            for (int j = 0; j < 4 && j * 3 + 2 < m.length; j++) f.members[j] = new BlockPos(m[j * 3], m[j * 3 + 1], m[j * 3 + 2]);
            f.active = ft.m_128471_("Active");
            f.energy = Mth.m_14045_(ft.m_128451_("Energy"), 0, ENERGY_CAP);
            if (ft.m_128425_("Pedestal", 10)) f.pedestal = NbtUtils.m_129239_(ft.m_128469_("Pedestal"));
            f.fuel = Mth.m_14045_(ft.m_128451_("Fuel"), 0, FUEL_MAX);
            f.fuelEnd = ft.m_128454_("FuelEnd");
            // Read only when present; otherwise the default -1 keeps the automatic height.
            if (ft.m_128441_("Height")) f.height = ft.m_128451_("Height");
            // Type 9 checks that Vault is a list before the container reads it.
            if (ft.m_128425_("Vault", 9)) f.vault.m_7797_(ft.m_128437_("Vault", 10));
            ListTag links = ft.m_128437_("Links", 10);
            for (int k = 0; k < links.size(); k++) f.linkedChests.add(NbtUtils.m_129239_(links.m_128728_(k)));
            f.autoExport = ft.m_128471_("AutoExport");
            data.fields.add(f);
            // Example: NextId 3 with stored field ids 2 and 7 ends at 8.
            if (f.id >= data.nextFieldId) data.nextFieldId = f.id + 1;
        }
        ListTag orph = tag.m_128437_("OrphanDrops", 10);
        // Orphan drops are kept as raw compound tags with no parsing.
        for (int i = 0; i < orph.size(); i++) data.orphanDrops.add(orph.m_128728_(i));
        return data;
    }

    /**
     * Mirrors load: emitters go out as one flat int array, each field as a compound in list order,
     * then orphan drops; collapses, cuePlayed and deathEffects are left out.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        int[] ex = new int[emitters.size() * 3];
        for (int i = 0; i < emitters.size(); i++) {
            BlockPos p = emitters.get(i);
            ex[i * 3] = p.m_123341_(); ex[i * 3 + 1] = p.m_123342_(); ex[i * 3 + 2] = p.m_123343_();
        }
        tag.m_128385_("Emitters", ex);
        tag.m_128405_("NextId", nextFieldId);
        ListTag list = new ListTag();
        for (Field f : fields) {
            CompoundTag ft = new CompoundTag();
            ft.m_128405_("Id", f.id);
            int[] m = new int[12];
            // Always writes twelve ints, using 0,0,0 for an empty slot.
            for (int j = 0; j < 4; j++) { BlockPos p = f.members[j]; m[j * 3] = p == null ? 0 : p.m_123341_(); m[j * 3 + 1] = p == null ? 0 : p.m_123342_(); m[j * 3 + 2] = p == null ? 0 : p.m_123343_(); }
            ft.m_128385_("Members", m);
            ft.m_128379_("Active", f.active);
            // Always written, including -1, so load restores the automatic setting as well.
            ft.m_128405_("Height", f.height);
            ft.m_128405_("Energy", Mth.m_14045_(f.energy, 0, ENERGY_CAP));
            if (f.pedestal != null) ft.m_128365_("Pedestal", NbtUtils.m_129224_(f.pedestal));
            ft.m_128405_("Fuel", Mth.m_14045_(f.fuel, 0, FUEL_MAX));
            ft.m_128356_("FuelEnd", f.fuelEnd);
            ft.m_128365_("Vault", f.vault.m_7927_());
            ListTag links = new ListTag();
            for (BlockPos lp : f.linkedChests) links.add(NbtUtils.m_129224_(lp));
            ft.m_128365_("Links", links);
            ft.m_128379_("AutoExport", f.autoExport);
            list.add(ft);
        }
        tag.m_128365_("Fields", list);
        ListTag orph = new ListTag();
        for (CompoundTag t : orphanDrops) orph.add(t);
        tag.m_128365_("OrphanDrops", orph);
        return tag;
    }

    public static StasisFieldData get(ServerLevel level) {
        // Loads the saved tag through load if one exists under DATA_NAME; otherwise builds an
        // empty instance.
        return level.m_8895_().m_164861_(StasisFieldData::load, StasisFieldData::new, DATA_NAME);
    }
}
