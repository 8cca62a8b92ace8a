/*
 * Converts a machine into a soul-fuel cost using a per-class table of blueprint energy and
 * cooldown. costOf() walks up the class hierarchy, so a subclass without its own entry uses its
 * nearest configured ancestor's cost. of() turns energy and the cooldown tier into points, and
 * adds stored fuel for soul furnaces. The table is filled once in the static block and only read
 * afterward.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 机器折算的耗魂值：按蓝图能量与冷却档位计算。
 */
public final class SoulFuelValue {
    /**
     * 150 ticks is 7.5 s and 600 ticks is 30 s at 20 ticks per second.
     */
    private static final int COOLDOWN_7_5S = 150;
    private static final int COOLDOWN_30S = 600;
    /** 基础耗魂 6 点。 */
    private static final double BASE_VALUE = 6.0;
    private static final double ENERGY_SCALE = 0.12;
    private static final double ENERGY_EXPONENT = 1.3;
    /**
     * Subtracting the epsilon keeps a raw value that is whole apart from floating error, such as
     * 6.000000000001, from being rounded up to 7.
     */
    private static final double CEIL_EPSILON = 1e-9;

    /** energyCost = 蓝图能量消耗；cooldownTicks = 冷却 tick 数。 */
    public record BlueprintCost(int energyCost, int cooldownTicks) {}

    private static final Map<Class<?>, BlueprintCost> COSTS = new HashMap<>();

    static {
        COSTS.put(EmitterEntity.class, new BlueprintCost(100, COOLDOWN_7_5S));
        COSTS.put(FurnaceEntity.class, new BlueprintCost(50, COOLDOWN_7_5S));
        COSTS.put(ObsidianEntity.class, new BlueprintCost(50, COOLDOWN_30S));
        COSTS.put(MineTntEntity.class, new BlueprintCost(25, COOLDOWN_30S));
        COSTS.put(SmallEmitterEntity.class, new BlueprintCost(0, COOLDOWN_7_5S));
        COSTS.put(MoonlightSensorEntity.class, new BlueprintCost(25, COOLDOWN_7_5S));
        COSTS.put(SniperEmitterEntity.class, new BlueprintCost(150, COOLDOWN_7_5S));
        COSTS.put(KnifeEmitterEntity.class, new BlueprintCost(150, COOLDOWN_7_5S));
        COSTS.put(InfectenserEntity.class, new BlueprintCost(75, COOLDOWN_30S));
        COSTS.put(GlowstoneEntity.class, new BlueprintCost(25, COOLDOWN_30S));
        COSTS.put(PunchPistonEntity.class, new BlueprintCost(75, COOLDOWN_7_5S));
        COSTS.put(SoulforgeEntity.class, new BlueprintCost(225, COOLDOWN_7_5S));
        COSTS.put(SoulFurnaceEntity.class, new BlueprintCost(150, COOLDOWN_7_5S));
        // A cooldown of 1000 ticks is above 600, so these two entries fall into the 5-point tier.
        COSTS.put(MagicChestEntity.class, new BlueprintCost(175, 1000));
        COSTS.put(TntMachineEntity.class, new BlueprintCost(150, 1000));
    }

    private SoulFuelValue() {}

    /** 按实体类（沿父类向上）取蓝图成本；未配置返 null。 */
    public static BlueprintCost costOf(MachineryEntity machine) {
        Class<?> type = machine.getClass();
        // The walk stops before Object, so a class with no configured ancestor returns null.
        while (type != null && type != Object.class) {
            BlueprintCost cost = COSTS.get(type);
            if (cost != null) {
                return cost;
            }
            type = type.getSuperclass();
        }
        return null;
    }

    /** CD 档点数：≤7.5s 档 1、≤30s 档 3、其余 5。 */
    static int cooldownPoint(int cooldownTicks) {
        if (cooldownTicks <= COOLDOWN_7_5S) {
            return 1;
        }
        if (cooldownTicks <= COOLDOWN_30S) {
            return 3;
        }
        return 5;
    }

    /** 机器的耗魂值；未配置返 0；灵魂熔炉另加其已存燃料。 */
    public static int of(MachineryEntity machine) {
        BlueprintCost cost = costOf(machine);
        if (cost == null) {
            return 0;
        }
        int y = cooldownPoint(cost.cooldownTicks());
        // Examples: SmallEmitter gives (6 + 0) × 2 / 2 = 6. Obsidian gives 6^1.3 ≈ 10.27, and (6 +
        // 10.27) × 4 / 2 ≈ 32.54, which rounds up to 33.
        double raw = (BASE_VALUE + Math.pow(ENERGY_SCALE * cost.energyCost(), ENERGY_EXPONENT)) * (y + 1) / 2.0;
        int value = (int) Math.ceil(raw - CEIL_EPSILON);
        if (machine instanceof SoulFurnaceEntity furnace) {
            // The soul furnace's current fuel is added on top of its blueprint cost.
            value += furnace.getFuel();
        }
        // The result has a floor of zero, so a negative total becomes 0.
        return Math.max(0, value);
    }
}
