/*
 * Reads weapon swing data from Better Combat through reflection, so this code loads and runs when
 * that mod is absent. init resolves every method and field handle once under a lock, and resolve
 * and resolveById use those handles and pass the raw attributes object to wrap, which flattens it
 * into a ResolvedWeapon of parallel arrays. Any reflective failure is logged through the debug
 * hook and turned into null, or 1.0 for the multiplier, never thrown. upswingMultiplier reads
 * cached fields without calling init, so it returns 1.0 until some other entry point has
 * initialised the bridge.
 */
package cn.ixvemex.generated.mod68c4e07a;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/** Better Combat 武器属性 API 的反射桥接（避免硬依赖 BC）。
 *
 * <p>使用的入口：
 * <pre>
 * class net.bettercombat.logic.WeaponRegistry
 *   WeaponAttributes getAttributes(ItemStack stack)        // public
 *   WeaponAttributes getAttributes(ResourceLocation id)    // 声明方法，setAccessible
 * class net.bettercombat.api.WeaponAttributes
 *   Attack[] attacks()
 *   boolean isTwoHanded()
 * class net.bettercombat.api.WeaponAttributes$Attack
 *   String animation()
 *   double upswing()
 * class net.bettercombat.BetterCombat
 *   public static config
 * class net.bettercombat.config.ServerConfig
 *   public float upswing_multiplier
 * </pre>
 * 任何一环断裂（mod 缺席/签名变更）→ 静默降级，不抛到调用方。 */
public final class BetterCombatBridge {

    /** 一把武器的挥动属性。 */
    public static final class ResolvedWeapon {

        /**
         * Parallel to upswings: index i of both arrays describes the same combo attack.
         */
        private final String[] animations;
        private final float[] upswings;
        private final boolean twoHanded;

        /**
         * Stores the arrays without copying; wrap passes freshly built arrays, while outside
         * callers go through of, which copies.
         */
        ResolvedWeapon(String[] animations, float[] upswings, boolean twoHanded) {
            this.animations = animations;
            this.upswings = upswings;
            this.twoHanded = twoHanded;
        }

        /** 用给定数组的副本构造；数组为空或长度不一致时返回 null。 */
        public static ResolvedWeapon of(String[] animations, float[] upswings, boolean twoHanded) {
            if (animations == null || animations.length == 0 || animations.length != upswings.length) {
                return null;
            }
            // Cloning keeps later edits to the caller's arrays from reaching this instance.
            return new ResolvedWeapon(animations.clone(), upswings.clone(), twoHanded);
        }

        /** 是否双手武器。 */
        public boolean twoHanded() {
            return twoHanded;
        }

        /** 连击招式数。 */
        public int attackCount() {
            return animations.length;
        }

        /** 第 comboIndex 招的动画名（按招式数循环取模；可能为 null）。 */
        public String animationFor(int comboIndex) {
            // floorMod wraps any index: with 3 attacks, index 4 maps to 1 and index -1 maps to 2.
            return animations[Math.floorMod(comboIndex, animations.length)];
        }

        /** 第 comboIndex 招的蓄力值（按招式数循环取模）。 */
        public float upswingFor(int comboIndex) {
            return upswings[Math.floorMod(comboIndex, upswings.length)];
        }
    }

    private BetterCombatBridge() {
    }

    // 反射缓存（只初始化一次；失败=Better Combat 不在场/签名被改，不重试）
    private static volatile boolean initialized;
    private static Method getAttributes;
    private static Method getAttributesById;
    private static Method attacks;
    private static Method isTwoHanded;
    private static Method animation;
    private static Method upswing;
    /** net.bettercombat.BetterCombat.config（public static 字段）。 */
    private static Field bcConfigField;
    /** net.bettercombat.config.ServerConfig.upswing_multiplier（public float）。 */
    private static Field upswingMultiplierField;

    /** Better Combat 服务器配置 {@code upswing_multiplier}，限制在 0~4；不可用或读取失败时为 1.0。 */
    public static double upswingMultiplier() {
        // Both fields are null before init has run, when Better Combat is absent, or when the
        // optional lookup failed.
        if (upswingMultiplierField == null || bcConfigField == null) {
            return 1.0;
        }
        try {
            Object cfg = bcConfigField.get(null);
            if (cfg == null) {
                return 1.0; // ServerConfig 尚未初始化
            }
            // The float is widened to double before the finiteness check and clamping.
            double v = upswingMultiplierField.getFloat(cfg);
            if (!Double.isFinite(v)) {
                return 1.0;
            }
            // Example: 5.5 becomes 4.0, -1.0 becomes 0.0, and 1.25 is returned unchanged.
            return Math.max(0.0, Math.min(4.0, v));
        } catch (Throwable ignored) {
            return 1.0;
        }
    }

    /** 按物品解析武器属性。解析不了=null。 */
    public static ResolvedWeapon resolve(ItemStack stack) {
        if (!init()) {
            return null;
        }
        try {
            // Invoked with a null receiver because getAttributes is looked up as a static entry
            // point.
            return wrap(getAttributes.invoke(null, stack));
        } catch (Throwable t) {
            GolemCompatHooks.debug("BC 属性解析失败: %s", t);
            return null;
        }
    }

    /** Better Combat 是否在场且反射桥接成功。 */
    public static boolean isAvailable() {
        return init();
    }

    /** 按物品注册名解析；按 id 的入口不可用时返回 null。 */
    public static ResolvedWeapon resolveById(ResourceLocation id) {
        // getAttributesById can be null while init still succeeds, since its lookup is optional.
        if (id == null || !init() || getAttributesById == null) {
            return null;
        }
        try {
            return wrap(getAttributesById.invoke(null, id));
        } catch (Throwable t) {
            GolemCompatHooks.debug("BC 属性 %s 解析失败: %s", id, t);
            return null;
        }
    }

    /** 把 BC WeaponAttributes 展开为平铺数组：空白动画名记为 null，缺失的蓄力值记为 1.0。 */
    private static ResolvedWeapon wrap(Object attributes) {
        if (attributes == null) {
            return null;
        }
        try {
            // A null or empty attack list yields null, which keeps ResolvedWeapon from holding
            // zero attacks.
            Object[] attackArray = (Object[]) attacks.invoke(attributes);
            if (attackArray == null || attackArray.length == 0) {
                return null;
            }
            String[] anims = new String[attackArray.length];
            float[] ups = new float[attackArray.length];
            for (int i = 0; i < attackArray.length; i++) {
                Object attack = attackArray[i];
                String name = attack == null ? null : (String) animation.invoke(attack);
                // Blank names become null and others are trimmed, so animationFor can return null
                // for an attack.
                anims[i] = name == null || name.isBlank() ? null : name.trim();
                // A null attack or a null upswing value gives 1.0; otherwise the boxed Double is
                // narrowed to float.
                ups[i] = (float) (attack == null || upswing.invoke(attack) == null
                        ? 1.0 : (Double) upswing.invoke(attack));
            }
            // Boolean.TRUE.equals treats a null result as false.
            boolean twoHanded = Boolean.TRUE.equals(isTwoHanded.invoke(attributes));
            return new ResolvedWeapon(anims, ups, twoHanded);
        } catch (Throwable t) {
            GolemCompatHooks.debug("BC 属性展开失败: %s", t);
            return null;
        }
    }

    private static boolean init() {
        // Fast path without locking once initialisation has finished, whether it succeeded or not.
        if (initialized) {
            return getAttributes != null;
        }
        synchronized (BetterCombatBridge.class) {
            // Re-checked inside the lock because another thread may have finished init while this
            // one waited.
            if (initialized) {
                return getAttributes != null;
            }
            // When the mod is not loaded every handle stays null and the bridge stays unavailable
            // for the rest of the run.
            if (ModList.get().isLoaded("bettercombat")) {
                try {
                    Class<?> weaponRegistry = Class.forName("net.bettercombat.logic.WeaponRegistry");
                    getAttributes = weaponRegistry.getMethod("getAttributes", ItemStack.class);
                    try {
                        // The id overload is looked up with getDeclaredMethod and made accessible
                        // because it need not be public.
                        Method byId = weaponRegistry.getDeclaredMethod("getAttributes", ResourceLocation.class);
                        byId.setAccessible(true);
                        getAttributesById = byId;
                    } catch (NoSuchMethodException ignored) {
                        // 按 id 的入口缺失：resolveById 降级为 null
                        getAttributesById = null;
                    }
                    Class<?> attributesClass = Class.forName("net.bettercombat.api.WeaponAttributes");
                    attacks = attributesClass.getMethod("attacks");
                    isTwoHanded = attributesClass.getMethod("isTwoHanded");
                    Class<?> attackClass = Class.forName("net.bettercombat.api.WeaponAttributes$Attack");
                    animation = attackClass.getMethod("animation");
                    upswing = attackClass.getMethod("upswing");
                    // 倍率读取是辅件：字段缺席/改名只静默退 1.0
                    try {
                        Class<?> bcMain = Class.forName("net.bettercombat.BetterCombat");
                        Field cfgField = bcMain.getField("config");
                        cfgField.setAccessible(true);
                        bcConfigField = cfgField;
                        upswingMultiplierField = Class.forName("net.bettercombat.config.ServerConfig")
                                .getField("upswing_multiplier");
                    } catch (Throwable ignored) {
                        bcConfigField = null;
                        upswingMultiplierField = null;
                    }
                } catch (Throwable t) {
                    // Clearing getAttributes is what marks the bridge unavailable, even if some
                    // handles were already assigned.
                    getAttributes = null; // mod 在但 API 形态变了：降级为无 BC，不抛
                    GolemCompatHooks.debug("Better Combat API 桥接失败（版本可能又变了）: %s", t);
                }
            }
            // Set last so that the volatile write publishes all handles assigned above; set on
            // failure too, so init is never retried.
            initialized = true;
        }
        return getAttributes != null;
    }
}
