/*
 * Works out, on the client, where a boss's weapon is during its attacks. windowActive matches the
 * entity's current animation object and tick against the fixed tick ranges in WINDOWS, and
 * bossPhase reads a phase number. bladeTip, weaponPoints and partWorldPoint turn model part names
 * or keywords into world positions. Reflection handles per entity class are kept in HANDLES; part
 * lookups go through BONE_CACHE, KW_CACHE and KW_BOX_CACHE, which store MISS for failures so
 * nothing is retried until clearCaches. Each position is found by resetting the shared SCRATCH
 * pose stack to the entity's render transform, applying each part's transform from the root down,
 * and projecting a part-local point given in pixels.
 */
package cn.ixvemex.generated.ignis_bladetrail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.phys.Vec3;

/**
 * 武器追踪: 动画窗口映射 / 运行时反射解析 / 骨骼解析 / 挥砍点。
 * 反射句柄缓存于 HANDLES(按实体类名索引)。
 */
public final class WeaponTracker {

    /** anim字段名 -> 该动画下「刀应该在打到实体」的 animationTick 区间(开区间)。 */
    private static final Map<String, List<int[]>> WINDOWS = new HashMap<>();
    static {
        // Both ends are exclusive, so SWING_ATTACK 15..27 counts ticks 16 through 26. Keys must
        // equal public field names on the entity class, because buildWindowMap reads them with
        // getField.
        win("SWING_ATTACK", 15, 27);
        win("SWING_ATTACK_SOUL", 16, 19);
        win("SWING_ATTACK_BERSERK", 12, 17);
        win("HORIZONTAL_SWING_ATTACK", 27, 33);
        win("HORIZONTAL_SWING_ATTACK_SOUL", 24, 28);
        win("PHASE_3", 96, 100);
        win("STRIKE", 28, 33);
        win("SWING_UPPERSLASH", 23, 28);
        // 上限为 Integer.MAX_VALUE: 从起始帧起一直算在窗口内
        win("HORIZONTAL_SMALL_SWING_ATTACK", 7, Integer.MAX_VALUE);
        win("HORIZONTAL_SMALL_SWING_ALT_ATTACK2", 3, Integer.MAX_VALUE);
        win("SPIN_ATTACK", 10, 18);
        win("REINFORCED_SMASH_IN_AIR", 19, 58);
        win("REINFORCED_SMASH_IN_AIR_SOUL", 19, 58);
        win("SHIELD_BREAK_STRIKE", 37, 49);
        win("ULTIMATE_ATTACK", 71, 74);
        // 连招: 每个打击段各开一个窗口
        win("COMBO1", 16, 21);
        // winRange appends to the same list, so COMBO1 ends up with three windows and a tick in
        // any one of them counts, e.g. tick 65 falls inside 60..78.
        winRange("COMBO1", 36, 40);
        winRange("COMBO1", 60, 78);
        win("COMBO2", 59, 62);
        winRange("COMBO2", 74, 77);
        winRange("COMBO2", 107, 114);
    }

    /**
     * Appends instead of replacing, so calling it again with the same name adds another window to
     * that animation.
     */
    private static void win(String anim, int s, int e) {
        WINDOWS.computeIfAbsent(anim, k -> new ArrayList<>()).add(new int[]{s, e});
    }
    private static void winRange(String anim, int s, int e) { win(anim, s, e); }

    /** 运行时解析结果。某句柄为 null = 该项读不到。 */
    public static final class Handles {
        /**
         * All three methods are looked up as public, inherited ones included, with no parameters;
         * a missing one stays null and its feature reports unknown.
         */
        Method getAnimation;       // Animation getAnimation()
        Method getAnimationTick;   // int getAnimationTick()
        Method getBossPhase;       // int getBossPhase()
        /**
         * Found only through findField, so it may be private but must be declared within the
         * package prefix that findField walks.
         */
        Field socketPosArray;      // Vec3[] socketPosArray
        /**
         * Keyed by animation object identity; it is built at most once per Handles, and
         * windowResolved records that the build was tried.
         */
        Map<Object, List<int[]>> animToWindows; // 懒建
        boolean windowResolved;
    }

    /**
     * Keyed by class name; handles fills each entry once and reuses it for every entity of that
     * class.
     */
    private static final Map<String, Handles> HANDLES = new HashMap<>();

    /**
     * Empties every cache, so the next handles, boneInfo and keyword lookups resolve again from
     * scratch.
     */
    public static synchronized void clearCaches() {
        HANDLES.clear();
        BONE_CACHE.clear();
        KW_CACHE.clear();
        KW_BOX_CACHE.clear();
    }

    public static Handles handles(Class<?> c) {
        // resolve never returns null, so a class lacking all four members still caches a Handles
        // whose fields are all null.
        return HANDLES.computeIfAbsent(c.getName(), k -> resolve(c));
    }

    private static Handles resolve(Class<?> c) {
        Handles h = new Handles();
        h.getAnimation = findMethod(c, "getAnimation");
        h.getAnimationTick = findMethod(c, "getAnimationTick");
        h.getBossPhase = findMethod(c, "getBossPhase");
        h.socketPosArray = findField(c, "socketPosArray");
        return h;
    }

    // ===== 反射小工具; 字段沿继承链只查 com.github.L_Ender 包下的类 =====
    private static java.lang.reflect.Method findMethod(Class<?> c, String name, Class<?>... params) {
        // getMethod sees only public methods, inherited ones included; a missing method gives null
        // instead of an exception.
        try { return c.getMethod(name, params); } catch (NoSuchMethodException e) { return null; }
    }
    private static java.lang.reflect.Method findMethod(Class<?> c, String name) {
        try { return c.getMethod(name); } catch (NoSuchMethodException e) { return null; }
    }
    private static Field findField(Class<?> c, String name) {
        // The walk stops at the first class outside the prefix, so a field declared above that
        // point is not found; setAccessible lets private fields be read.
        for (Class<?> k = c; k != null && k.getName().startsWith("com.github.L_Ender"); k = k.getSuperclass()) {
            try { Field f = k.getDeclaredField(name); f.setAccessible(true); return f; }
            catch (NoSuchFieldException ignored) { }
        }
        return null;
    }

    // ===== 武器动画窗口判定 =====

    /** 当前是否处于该实体各挥砍动画的「刀打到实体」窗口。读不到返回 null。 */
    public static Boolean windowActive(net.minecraft.world.entity.LivingEntity entity, Handles h) {
        // Three outcomes: null means it cannot be told, false means known to be outside every
        // window, true means inside one.
        if (h == null || h.getAnimation == null || h.getAnimationTick == null) return null;
        // The flag is set before building, so an empty or failed map is not rebuilt for this
        // Handles until clearCaches drops it.
        if (!h.windowResolved) { h.windowResolved = true; h.animToWindows = buildWindowMap(entity.getClass()); }
        Map<Object, List<int[]>> map = h.animToWindows;
        if (map == null || map.isEmpty()) return null;
        try {
            Object anim = h.getAnimation.invoke(entity);
            List<int[]> ranges = map.get(anim);
            if (ranges == null) return false; // null animation / IDLE / 非挥砍动画
            // If the method returns something other than an Integer, the cast throws and the catch
            // turns it into null.
            int tick = (int) h.getAnimationTick.invoke(entity);
            // Strict comparisons: for a window 23..28, tick 23 and tick 28 are outside, ticks 24
            // to 27 are inside.
            for (int[] r : ranges) if (tick > r[0] && tick < r[1]) return true;
            return false;
        } catch (Throwable ignored) { return null; }
    }

    private static Map<Object, List<int[]>> buildWindowMap(Class<?> entityClass) {
        Map<Object, List<int[]>> out = new IdentityHashMap<>();
        for (Map.Entry<String, List<int[]>> en : WINDOWS.entrySet()) {
            try {
                // A missing field or a null value skips that entry. IdentityHashMap is used so
                // getAnimation's result is matched by reference to these very objects.
                Field f = entityClass.getField(en.getKey()); // 动画实例一般是 public static
                Object anim = f.get(null);
                if (anim != null) out.put(anim, en.getValue());
            } catch (Throwable ignored) { }
        }
        return out;
    }

    /** 当前阶段; 读不到返回 0。 */
    public static int bossPhase(net.minecraft.world.entity.LivingEntity entity, Handles h) {
        if (h == null || h.getBossPhase == null) return 0;
        try {
            Object v = h.getBossPhase.invoke(entity);
            // Any failure or non-Integer value also gives 0, so phase 0 can mean either a real
            // phase 0 or unknown.
            return v instanceof Integer ? (Integer) v : 0;
        } catch (Throwable ignored) { return 0; }
    }

    /**
     * 武器挥砍点(世界坐标): 优先用模型骨骼求刀尖位置, 读不到再退回实体的 socketPosArray[0]。
     * 都读不到返回 null。
     */
    public static Vec3 bladeTip(net.minecraft.world.entity.LivingEntity entity, float partialTicks, Handles h) {
        // The socket array is consulted only when none of the configured part names gives a model
        // point.
        Vec3 boneReal = bladeTipFromModel(entity, partialTicks);
        if (boneReal != null) return boneReal;
        if (h == null || h.socketPosArray == null) return null;
        try {
            Object v = h.socketPosArray.get(entity);
            if (!(v instanceof Vec3[])) return null;
            Vec3[] arr = (Vec3[]) v;
            if (arr.length <= 0) return null;
            Vec3 p = arr[0];
            // Points too near the origin are rejected: (0.3, -0.4, 0.2) sums to 0.9 and gives
            // null, while (10, 64, -5) is returned.
            if (p == null || Math.abs(p.x) + Math.abs(p.y) + Math.abs(p.z) <= 1.0) return null;
            return p;
        } catch (Throwable ignored) { return null; }
    }

    /** 按配置的武器部件名依次尝试, 取第一个能解析出的点。 */
    private static Vec3 bladeTipFromModel(net.minecraft.world.entity.LivingEntity entity, float partialTicks) {
        // Config order sets priority; offsets are zero, so without a probed tip (or with
        // useBladeTip off) the part's own origin is used.
        for (String p : BladeTrailConfig.weaponParts) {
            Vec3 v = partWorldPoint(entity, partialTicks, p, 0.0, 0.0, 0.0, false, BladeTrailConfig.useBladeTip);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * 多武器解析: 按关键词在实体模型骨骼里找出一或多件武器, 返回各自刀尖世界坐标(最多 4 个, 相近点去重)。
     * 骨骼里找不到时回退到按字段名找的灾变树链。requireVisible=true 时跳过 visible=false 的部件。
     */
    public static List<Vec3> weaponPoints(net.minecraft.world.entity.LivingEntity entity, float partialTicks,
                                          String[] keywords, boolean requireVisible) {
        // The result never holds more than four points, because both loops return once four are
        // collected.
        List<Vec3> out = new ArrayList<>(4);
        Object[] modelHolder = new Object[1];
        // modelHolder receives the model even when root is null, which is what lets the box-chain
        // fallback below run.
        ModelPart root = modelRoot(entity, modelHolder);
        if (root != null && modelHolder[0] != null) {
            java.lang.Class<?> mc = modelHolder[0].getClass();
            for (String kw : keywords) {
                for (BoneInfo info : keywordInfos(mc, kw, root)) {
                    Vec3 p = boneWorldPoint(entity, partialTicks, root, info, requireVisible, true);
                    // A point is skipped if it lies within 0.1 blocks of one already kept, so
                    // matching bones at the same spot count once.
                    if (p != null && !containsNear(out, p)) out.add(p);
                    if (out.size() >= 4) return out;
                }
            }
        }
        // 骨骼没找到 -> 回退灾变树, 同样按关键词找, 取链末节点原点
        if (out.isEmpty() && modelHolder[0] != null) {
            // Runs only when the bone search produced nothing; each chain contributes the origin
            // of its last node.
            java.lang.Class<?> mc = modelHolder[0].getClass();
            for (String kw : keywords) {
                for (BoxChain bc : boxKeywordInfos(mc, kw, modelHolder[0])) {
                    Vec3 p = boxWorldPoint(entity, partialTicks, bc, 0, 0, 0);
                    if (p != null && !containsNear(out, p)) out.add(p);
                    if (out.size() >= 4) return out; // 总共最多 4 个点
                }
            }
            return out;
        }
        return out;
    }
    private static boolean containsNear(List<Vec3> list, Vec3 p) {
        for (Vec3 q : list) if (q.distanceToSqr(p) < 0.01) return true; // ~0.1 格内视为同一点
        return false;
    }

    /**
     * 任意骨骼/部件名在当前动画帧的 part-local 偏移转世界坐标。读不到或部件不可见返回 null。
     */
    public static Vec3 partWorldPoint(net.minecraft.world.entity.LivingEntity entity, float partialTicks,
                                      String part, double offX, double offY, double offZ, boolean requireVisible) {
        // preferTip is false here, so the given offsets are always used even if a tip was probed.
        return partWorldPoint(entity, partialTicks, part, offX, offY, offZ, requireVisible, false);
    }

    /**
     * preferTip=true 且探到了刀尖时用刀尖顶点(最远顶点), 否则用 off 偏移。
     */
    public static Vec3 partWorldPoint(net.minecraft.world.entity.LivingEntity entity, float partialTicks,
                                      String part, double offX, double offY, double offZ, boolean requireVisible, boolean preferTip) {
        Object[] modelHolder = new Object[1];
        ModelPart root = modelRoot(entity, modelHolder);
        // A null model means there is no living-entity renderer; root can still be null with a
        // model present, leaving only the box-chain route.
        if (modelHolder[0] == null) return null;
        java.lang.Class<?> mc = modelHolder[0].getClass();
        // boneInfo yields a BoneInfo, a BoxChain or null, and the two instanceof checks choose how
        // to project.
        Object info = boneInfo(mc, part, root, modelHolder[0]);
        if (info instanceof BoneInfo && root != null) {
            BoneInfo bi = (BoneInfo) info;
            return boneWorldPointOffset(entity, partialTicks, root, bi, requireVisible, preferTip, offX, offY, offZ);
        }
        if (info instanceof BoxChain) {
            return boxWorldPoint(entity, partialTicks, (BoxChain) info, offX, offY, offZ);
        }
        return null;
    }
    private static Vec3 boneWorldPoint(net.minecraft.world.entity.LivingEntity entity, float partialTicks,
                                       ModelPart root, BoneInfo info, boolean requireVisible, boolean preferTip) {
        return boneWorldPointOffset(entity, partialTicks, root, info, requireVisible, preferTip, 0.0, 0.0, 0.0);
    }
    private static Vec3 boneWorldPointOffset(net.minecraft.world.entity.LivingEntity entity, float partialTicks,
                                              ModelPart root, BoneInfo info, boolean requireVisible, boolean preferTip,
                                              double ox, double oy, double oz) {
        // descend checks the whole path with hasChild first, so the getChild loop below follows
        // only children known to exist.
        ModelPart target = descend(root, info.path);
        if (target == null) return null;
        if (requireVisible && !target.visible) return null; // 有些部件平时隐藏
        boolean useTip = preferTip && info.hasTip;
        // Both the tip and the offsets are in pixels within the target part's own frame.
        double ux = useTip ? (double) info.tipX : ox, uy = useTip ? (double) info.tipY : oy, uz = useTip ? (double) info.tipZ : oz;
        try {
            // Order matters: reset SCRATCH to the entity transform, apply the root, then each
            // child down the path, so the target's transform comes last.
            beginModelMatrix(entity, partialTicks);
            ModelPart cur = root;
            cur.translateAndRotate(SCRATCH);
            for (String seg : info.path) {
                cur = cur.getChild(seg);
                cur.translateAndRotate(SCRATCH);
            }
            return project(ux, uy, uz);
        } catch (Throwable ignored) {
            return null;
        }
    }
    private static Vec3 boxWorldPoint(net.minecraft.world.entity.LivingEntity entity,
                                       float partialTicks, BoxChain bc, double ox, double oy, double oz) {
        try {
            beginModelMatrix(entity, partialTicks);
            // Nodes are stored root first, so each translateAndRotate composes onto its parent's
            // transform, as in the bone route.
            for (Object node : bc.nodes) bc.translate.invoke(node, SCRATCH);
            return project(ox, oy, oz);
        } catch (Throwable ignored) {
            return null;
        }
    }
    private static void beginModelMatrix(net.minecraft.world.entity.LivingEntity entity, float partialTicks) {
        // Position and body yaw are interpolated by partialTicks; rotLerp takes the short way
        // around the 360-degree wrap.
        net.minecraft.world.phys.Vec3 pos = entity.getPosition(partialTicks);
        float yaw = net.minecraft.util.Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot);
        // Resetting to identity throws away any earlier computation, so one computation must
        // finish with project before another begins.
        SCRATCH.setIdentity();
        SCRATCH.translate(pos.x, pos.y, pos.z);
        // This repeats the living-entity render setup: turn by 180 minus the interpolated body
        // yaw, flip X and Y, then drop 1.5 blocks. The projected points then match where the model
        // is drawn.
        SCRATCH.mulPose(new org.joml.Quaternionf().rotationY((180.0f - yaw) * ((float) Math.PI / 180.0f)));
        SCRATCH.scale(-1.0f, -1.0f, 1.0f);
        SCRATCH.translate(0.0f, -1.5f, 0.0f);
    }
    private static Vec3 project(double px, double py, double pz) {
        // Pixels become blocks by dividing by 16, and w = 1 so translations apply: a point 16 px
        // along the part's Y axis ends one block from its origin along that axis.
        org.joml.Vector4f v = new org.joml.Vector4f((float) (px / 16.0), (float) (py / 16.0), (float) (pz / 16.0), 1.0f);
        v.mul(SCRATCH.last().pose());
        return new Vec3(v.x(), v.y(), v.z());
    }

    /** 取实体模型根骨架与 model 对象; 不是 HierarchicalModel 的模型根为 null。 */
    private static ModelPart modelRoot(net.minecraft.world.entity.LivingEntity entity, Object[] outModel) {
        EntityRenderer<?> er;
        try {
            // Any exception while finding the renderer counts as having no model.
            er = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
        } catch (Throwable ignored) {
            return null;
        }
        if (!(er instanceof LivingEntityRenderer)) return null;
        Object model;
        try {
            model = ((LivingEntityRenderer<?, ?>) er).getModel();
        } catch (Throwable ig) {
            return null;
        }
        // The model is recorded before the HierarchicalModel check, so non-hierarchical models can
        // still be searched by field.
        if (outModel != null) outModel[0] = model;
        if (model instanceof HierarchicalModel) {
            try { return ((HierarchicalModel<?>) model).root(); } catch (Throwable ignored) { return null; }
        }
        return null;
    }

    /** 解析出的骨骼: 路径、刀尖顶点(part-local, 像素单位)与显示名。 */
    public static final class BoneInfo {
        /**
         * path holds child names below the root; the tip is in pixels in the target's frame, and
         * when hasTip is false the tip is all zeros and is not used.
         */
        final String[] path; final float tipX, tipY, tipZ; final boolean hasTip; final String display;
        BoneInfo(String[] p, float x, float y, float z, boolean t, String d) { path = p; tipX = x; tipY = y; tipZ = z; hasTip = t; display = d; }
    }
    /**
     * 非 ModelPart 的部件链(灾变运行时树): nodes 是源节点及其全部祖先, 根在前;
     * translate 为节点类的 translateAndRotate(PoseStack)。
     */
    public static final class BoxChain {
        /**
         * nodes run from the root down to the named node; display is the name that was resolved.
         */
        final java.util.List<Object> nodes; final java.lang.reflect.Method translate; final String display;
        BoxChain(java.util.List<Object> n, java.lang.reflect.Method t, String d) { nodes = n; translate = t; display = d; }
    }

    /**
     * Sentinel for a cached failure, needed because a missing key and a failed lookup would both
     * read back as null from get.
     */
    private static final Object MISS = new Object();
    private static final Map<String, Object> BONE_CACHE = new HashMap<>(); // 值: BoneInfo / BoxChain 或 MISS
    /** keywordInfos 的缓存, 按 模型类#KW:关键词 索引。 */
    private static final Map<String, Object> KW_CACHE = new HashMap<>();    // 值: List<BoneInfo> 或 MISS
    /** boxKeywordInfos 的缓存, 按 模型类#KWB:关键词 索引。 */
    private static final Map<String, Object> KW_BOX_CACHE = new HashMap<>(); // 值: List<BoxChain> 或 MISS
    /**
     * One pose stack shared by every position computation; beginModelMatrix resets it each time.
     */
    private static final com.mojang.blaze3d.vertex.PoseStack SCRATCH = new com.mojang.blaze3d.vertex.PoseStack();

    // 名称模糊匹配: 统一小写并去掉 '_' 与 '-', 被包含的一方规范化后至少 3 个字符时才做包含匹配。
    private static String norm(String s) { return s.toLowerCase(java.util.Locale.ROOT).replace("_", "").replace("-", ""); }
    /**
     * Examples: "Blade_L" matches "blade" because "bladel" contains "blade"; "ax" does not match
     * "max" because the contained side has only two characters.
     */
    private static boolean nameMatches(String a, String b) {
        String x = norm(a), y = norm(b);
        // Two empty names match each other; an empty name never matches a non-empty one.
        if (x.isEmpty() || y.isEmpty()) return x.equals(y);
        if (x.equals(y)) return true;
        if (y.length() >= 3 && x.contains(y)) return true;
        if (x.length() >= 3 && y.contains(x)) return true;
        return false;
    }

    /**
     * 解析部件名: 先在层级模型骨骼里找, 找不到再按模型字段找灾变树链。
     * 按 模型类#部件名 缓存, 找不到缓存为 MISS。
     */
    private static Object boneInfo(java.lang.Class<?> mc, String bone, net.minecraft.client.model.geom.ModelPart root, Object model) {
        // Cached per model class and part name, so the same name can resolve differently for
        // different models.
        String key = mc.getName() + "#" + bone;
        Object cached;
        synchronized (WeaponTracker.class) { cached = BONE_CACHE.get(key); }
        // MISS turns into null for the caller; a real cached BoneInfo or BoxChain is returned as
        // is.
        if (cached != null) return cached == MISS ? null : cached;
        Object resolved = null;
        // A null root skips the bone search and goes straight to the field search.
        if (root != null) resolved = doResolve(root, bone);
        // 骨骼里找不到时按模型字段找灾变树链
        if (resolved == null && model != null) {
            resolved = resolveBoxChain(model, bone);
        }
        // A failure is stored as MISS, while the caller still receives null.
        Object res = resolved == null ? MISS : resolved;
        synchronized (WeaponTracker.class) { BONE_CACHE.put(key, res); }
        return resolved;
    }

    private static BoneInfo doResolve(net.minecraft.client.model.geom.ModelPart root, String bone) {
        // An empty or null name never resolves through bones.
        if (bone == null || bone.isEmpty()) return null;
        // 精确名优先, 否则取模糊匹配; 多个命中取路径最短者
        java.util.Set<String> exact = new java.util.LinkedHashSet<>();
        java.util.Set<String> fuzzy = new java.util.LinkedHashSet<>();
        collectMatches(root, bone, exact, fuzzy);
        // Exact matches win outright; fuzzy ones are used only if there is no exact match.
        String displayPath = pick(exact);
        if (displayPath == null) displayPath = pick(fuzzy);
        if (displayPath == null) return null;
        String[] path = splitPath(displayPath);
        ModelPart target = descend(root, path);
        if (target == null) return null;
        // 刀尖: 该部件子树所有 cube 顶点中离部件原点最远的一个
        float[] tip = probeTip(target); float tx = tip[0], ty = tip[1], tz = tip[2];
        // hasTip is false when the subtree has no cubes or probing failed.
        boolean hasTip = tip[3] != 0f;
        return new BoneInfo(path, tx, ty, tz, hasTip, displayPath);
    }

    private static void collectMatches(net.minecraft.client.model.geom.ModelPart root, String bone, java.util.Set<String> exact, java.util.Set<String> fuzzy) {
        try {
            // visit calls back once per cube with its owning part's path, so a part with no cubes
            // is seen only as a prefix of its descendants' paths.
            root.visit(new com.mojang.blaze3d.vertex.PoseStack(), (pose, path, cubeIndex, cube) -> addMatch(path, bone, exact, fuzzy));
        } catch (Throwable ignored) { }
    }
    private static void addMatch(String path, String bone, java.util.Set<String> exact, java.util.Set<String> fuzzy) {
        // Scans segments from the root side and records the first match as the path up to it. For
        // "/body/right_arm/sword", "sword" gives the exact prefix "/body/right_arm/sword", while
        // "arm" fuzzily matches "right_arm" and gives "/body/right_arm".
        if (path == null || path.isEmpty()) return;
        int start = 0;
        while (true) {
            int idx = path.indexOf('/', start);
            String seg = idx < 0 ? path.substring(start) : path.substring(start, idx);
            if (seg.equals(bone)) { exact.add(idx < 0 ? path : path.substring(0, idx)); return; }
            if (nameMatches(seg, bone)) {
                String prefix = idx < 0 ? path : path.substring(0, idx);
                // The return applies in both cases, so only the shallowest matching segment on
                // each path is recorded.
                if (!exact.contains(prefix)) fuzzy.add(prefix); return;
            }
            if (idx < 0) return; else start = idx + 1;
        }
    }
    /** 路径最短者优先(同长取先出现的)。 */
    private static String pick(java.util.Set<String> paths) {
        String best = null;
        for (String p : paths) {
            // The strict comparison keeps the earlier path when two have the same length.
            if (best == null || p.length() < best.length()) best = p;
        }
        return best;
    }

    /** 关键词 -> 模型里所有匹配的骨骼(精确与模糊都收, 最多 6 个), 含刀尖探测。 */
    private static java.util.List<BoneInfo> keywordInfos(java.lang.Class<?> mc, String kw, net.minecraft.client.model.geom.ModelPart root) {
        // The "#KW:" marker keeps these keys apart from the plain part-name keys.
        String key = mc.getName() + "#KW:" + kw;
        Object cached;
        synchronized (WeaponTracker.class) { cached = KW_CACHE.get(key); }
        // A cached MISS becomes an empty list, so callers can loop without a null check.
        if (cached != null) return cached == MISS ? java.util.Collections.emptyList() : castList(cached);
        java.util.Set<String> exact = new java.util.LinkedHashSet<>();
        java.util.Set<String> fuzzy = new java.util.LinkedHashSet<>();
        try {
            root.visit(new com.mojang.blaze3d.vertex.PoseStack(), (pose, path, cubeIndex, cube) -> addMatch(path, kw, exact, fuzzy));
        } catch (Throwable ignored) { }
        // Exact matches come first, then fuzzy ones, in the order visit found them.
        java.util.Set<String> all = new java.util.LinkedHashSet<>(exact);
        for (String f : fuzzy) { boolean dup = false; for (String e : exact) if (e.equals(f)) { dup = true; break; } if (!dup) all.add(f); }
        java.util.List<BoneInfo> out = new java.util.ArrayList<>();
        for (String path : all) {
            String[] segs = splitPath(path);
            ModelPart target = descend(root, segs);
            if (target == null) continue;
            float[] tip = probeTip(target);
            out.add(new BoneInfo(segs, tip[0], tip[1], tip[2], tip[3] != 0f, path));
            // At most six bones are kept per keyword.
            if (out.size() >= 6) break;
        }
        // An empty result is stored as MISS, so a keyword with no match is not searched again.
        Object stored = out.isEmpty() ? MISS : (Object) out;
        synchronized (WeaponTracker.class) { KW_CACHE.put(key, stored); }
        return out;
    }
    @SuppressWarnings("unchecked")
    private static java.util.List<BoneInfo> castList(Object o) { return (java.util.List<BoneInfo>) o; }

    /** 在 target 子树所有 cube 的顶点中找离 target 原点最远的一个, 返回 {x, y, z, found}(像素单位)。 */
    private static float[] probeTip(ModelPart target) {
        // Index 3 is a found flag, set to 1 when any corner is examined.
        final float[] best = {0, 0, 0, 0};
        final double[] bestDist = {-1};
        try {
            com.mojang.blaze3d.vertex.PoseStack own = new com.mojang.blaze3d.vertex.PoseStack();
            // own holds only the target's own transform, whose inverse is used below.
            target.translateAndRotate(own);
            final org.joml.Matrix4f inv = new org.joml.Matrix4f(own.last().pose()).invert();
            // visit applies the target's transform before its cubes and children; multiplying by
            // the inverse removes it, leaving each corner in the target's frame.
            target.visit(new com.mojang.blaze3d.vertex.PoseStack(), (pose, path, ci, cube) -> {
                org.joml.Matrix4f m = pose.pose();
                float[] xs = {cube.minX, cube.maxX};
                float[] ys = {cube.minY, cube.maxY};
                float[] zs = {cube.minZ, cube.maxZ};
                // Each cube's eight corners are tested. A corner 0.75 blocks away has squared
                // distance 0.5625 and is stored as 12 px.
                for (float x : xs) for (float y : ys) for (float z : zs) {
                    org.joml.Vector4f v = new org.joml.Vector4f(x / 16f, y / 16f, z / 16f, 1f);
                    v.mul(m).mul(inv);
                    double d = v.x() * v.x() + v.y() * v.y() + v.z() * v.z();
                    // The distance is measured in the target bone's own frame in blocks, and the
                    // stored corner is that same point in pixels.
                    if (d > bestDist[0]) { bestDist[0] = d; best[0] = v.x() * 16f; best[1] = v.y() * 16f; best[2] = v.z() * 16f; best[3] = 1f; }
                }
            });
        } catch (Throwable ignored) { }
        return best;
    }

    private static String[] splitPath(String s) {
        // Empty segments, as from a leading or doubled '/', are dropped so descend never asks for
        // an unnamed child.
        String[] parts = s.split("/");
        java.util.List<String> buf = new java.util.ArrayList<>(parts.length);
        for (String p : parts) if (!p.isEmpty()) buf.add(p);
        return buf.toArray(new String[0]);
    }
    private static ModelPart descend(ModelPart root, String[] path) {
        ModelPart cur = root;
        for (String seg : path) {
            // Returns null at the first missing child instead of letting getChild fail.
            if (cur == null || !cur.hasChild(seg)) return null;
            cur = cur.getChild(seg);
        }
        return cur;
    }

    /**
     * 灾变树链解析: 取模型上名为 bone 的非 ModelPart 字段, 沿 getParent 向上收集节点(最多 64 个)。
     * 缺少 translateAndRotate 或 getParent 时返回 null。
     */
    private static BoxChain resolveBoxChain(Object model, String bone) {
        Object part = findModelField(model, bone);
        // A ModelPart value is refused here; those are handled only by the bone route.
        if (part == null || part instanceof net.minecraft.client.model.geom.ModelPart) return null;
        // Needs a public translateAndRotate taking one PoseStack and a public no-argument
        // getParent on the node's class.
        java.lang.reflect.Method translate = findMethod(part.getClass(), "translateAndRotate",
                com.mojang.blaze3d.vertex.PoseStack.class);
        java.lang.reflect.Method getParent = findMethod(part.getClass(), "getParent");
        if (translate == null || getParent == null) return null;
        java.util.List<Object> nodes = new java.util.ArrayList<>();
        int guard = 0;
        // Collects at most 64 nodes and stops at a null parent or a node that is its own parent,
        // so a looping chain cannot run forever.
        for (Object n = part; n != null && guard++ < 64; ) {
            nodes.add(n);
            Object parent;
            try { parent = getParent.invoke(n); } catch (Throwable t) { break; }
            if (parent == null || parent == n) break;
            n = parent;
        }
        java.util.Collections.reverse(nodes); // 根在前
        return new BoxChain(nodes, translate, bone);
    }

    /**
     * 灾变树关键词解析: 沿模型类继承链找名字与关键词匹配的非 ModelPart 字段,
     * 每个解析为一条树链(最多 4 条)。
     */
    private static java.util.List<BoxChain> boxKeywordInfos(java.lang.Class<?> mc, String kw, Object model) {
        // The "#KWB:" marker separates these keys from the bone keyword keys.
        String key = mc.getName() + "#KWB:" + kw;
        Object cached;
        synchronized (WeaponTracker.class) { cached = KW_BOX_CACHE.get(key); }
        if (cached != null) return cached == MISS ? java.util.Collections.emptyList() : castChains(cached);
        java.util.List<BoxChain> out = new java.util.ArrayList<>();
        // Walks from the model class up to, but not including, Object, and stops early once four
        // chains are found.
        for (java.lang.Class<?> c = mc; c != null && c != Object.class && out.size() < 4; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                // Uses fuzzy matching, so a keyword "sword" also picks fields such as "swordTip"
                // or "left_sword".
                if (!nameMatches(f.getName(), kw)) continue;
                try {
                    f.setAccessible(true);
                    Object v0 = f.get(model);
                    if (v0 != null && !(v0 instanceof net.minecraft.client.model.geom.ModelPart)) {
                        java.lang.reflect.Method translate = findMethod(v0.getClass(), "translateAndRotate",
                                com.mojang.blaze3d.vertex.PoseStack.class);
                        java.lang.reflect.Method getParent = findMethod(v0.getClass(), "getParent");
                        if (translate != null && getParent != null) {
                            java.util.List<Object> nodes = new java.util.ArrayList<>();
                            int guard = 0;
                            // Same chain collection as resolveBoxChain: up to 64 nodes, stopping
                            // at null or self-parent, then reversed so the root comes first.
                            for (Object n = v0; n != null && guard++ < 64; ) {
                                nodes.add(n);
                                Object parent;
                                try { parent = getParent.invoke(n); } catch (Throwable t) { break; }
                                if (parent == null || parent == n) break;
                                n = parent;
                            }
                            java.util.Collections.reverse(nodes); // 根在前
                            // The field name becomes the display name shown in the report.
                            out.add(new BoxChain(nodes, translate, f.getName()));
                        }
                    }
                } catch (Throwable ignored) { }
                if (out.size() >= 4) break;
            }
        }
        // An empty result is cached as MISS, as in keywordInfos.
        Object stored = out.isEmpty() ? MISS : (Object) out;
        synchronized (WeaponTracker.class) { KW_BOX_CACHE.put(key, stored); }
        return out;
    }
    @SuppressWarnings("unchecked")
    private static java.util.List<BoxChain> castChains(Object o) { return (java.util.List<BoxChain>) o; }

    /** 取模型上名为 name 的字段值(先查 public 字段, 再沿父类链查声明字段), 读不到返回 null。 */
    private static Object findModelField(Object model, String name) {
        try {
            // Public fields, inherited ones included, are tried first; a null value falls through
            // to the declared-field walk.
            java.lang.reflect.Field f = model.getClass().getField(name);
            Object v = f.get(model);
            if (v != null) return v;
        } catch (Throwable ignored) { }
        // Each class's declared fields are checked in turn, and a field that is present but null
        // lets the search go on to the superclass.
        for (java.lang.Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                Object v = f.get(model);
                if (v != null) return v;
            } catch (Throwable ignored) { }
        }
        return null;
    }

    // ===== 骨骼解析 DEBUG 汇总(诊断用: 哪把武器命中/哪把落空) =====
    /** 是否已有任意部件名解析成功(BONE_CACHE 中有 BoneInfo 或 BoxChain)。 */
    public static synchronized boolean hasWeaponTracking() {
        // MISS entries are ignored; any real BoneInfo or BoxChain for any model class counts.
        for (Object v : BONE_CACHE.values()) if (v instanceof BoneInfo || v instanceof BoxChain) return true;
        return false;
    }
    /** 单个部件名状态: 1=解析成功 / -1=明确落空 / 0=还没试过。 */
    public static synchronized int partStatus(String part) {
        // Matches by suffix across all model classes; with several matches, whichever HashMap
        // iteration reaches first decides.
        String suffix = "#" + part;
        for (Map.Entry<String, Object> en : BONE_CACHE.entrySet()) {
            if (en.getKey().endsWith(suffix)) return en.getValue() == MISS ? -1 : 1;
        }
        return 0;
    }
    /**
     * 已解析的部件名、骨骼关键词与灾变树关键词的诊断汇总(含落空项)。
     */
    public static synchronized String boneReport() {
        // All three caches empty means no lookup has been made since start or since clearCaches.
        if (BONE_CACHE.isEmpty() && KW_CACHE.isEmpty() && KW_BOX_CACHE.isEmpty()) return "还没试过(附近没有目标Boss)";
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> en : BONE_CACHE.entrySet()) {
            // Drops the model class name, keeping the part name after the first '#'.
            appendReportEntry(sb, en.getKey().substring(en.getKey().indexOf('#') + 1), en.getValue());
        }
        for (Map.Entry<String, Object> en : KW_CACHE.entrySet()) {
            String bone = en.getKey().substring(en.getKey().indexOf("#KW:") + 1);
            appendReportEntry(sb, bone, en.getValue());
        }
        for (Map.Entry<String, Object> en : KW_BOX_CACHE.entrySet()) {
            String bone = en.getKey().substring(en.getKey().indexOf("#KWB:") + 1);
            appendReportEntry(sb, bone, en.getValue());
        }
        return sb.length() == 0 ? "没试过" : sb.toString();
    }
    private static void appendReportEntry(StringBuilder sb, String bone, Object value) {
        // Entries are joined with a comma and a space.
        if (sb.length() > 0) sb.append(", ");
        if (value == MISS) sb.append(bone).append("=没找到");
        else if (value instanceof BoneInfo) {
            BoneInfo bi = (BoneInfo) value;
            sb.append(bone).append("=OK").append(bi.display);
            // The printed length is the tip's distance from the part origin: a tip of (3, 4, 0)
            // prints as 5 px.
            if (bi.hasTip) sb.append(String.format("(末端%.0fpx)", Math.sqrt(bi.tipX * bi.tipX + bi.tipY * bi.tipY + bi.tipZ * bi.tipZ)));
        } else if (value instanceof BoxChain) {
            BoxChain bc = (BoxChain) value; sb.append(bone).append("=OK灾变树(").append(bc.nodes.size()).append("节)");
        } else if (value instanceof java.util.List) {
            // List values come from the keyword caches; each BoneInfo shows its path and tip
            // length, each BoxChain its field name.
            java.util.List<?> l = (java.util.List<?>) value;
            sb.append(bone).append("=").append(l.isEmpty() ? "没找到" : (l.size() + "根"));
            for (Object o : l) {
                if (o instanceof BoneInfo) {
                    BoneInfo bi = (BoneInfo) o; sb.append(' ').append(bi.display);
                    if (bi.hasTip) sb.append(String.format("(%.0fpx)", Math.sqrt(bi.tipX * bi.tipX + bi.tipY * bi.tipY + bi.tipZ * bi.tipZ)));
                } else if (o instanceof BoxChain) {
                    BoxChain bc = (BoxChain) o; sb.append(' ').append(bc.display).append("(灾变树)");
                }
            }
        } else sb.append(bone).append("=?");
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private WeaponTracker() {
    }
}
