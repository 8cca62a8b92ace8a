/*
 * Turns a stored module name into a chat component for display, using a translatable key under
 * villager_vehicle.module so the text comes from the language files. A name with no case falls
 * back to its own literal text. display does all the lookup, and tag only forwards to it, so both
 * give the same result for every input.
 */
package cn.ixvemex.generated.wasd323232.util;

import net.minecraft.network.chat.Component;

/** 模块名 → 本地化显示名；未知模块原样显示。 */
public final class ModuleNames
{
    private ModuleNames() {}

    public static Component display(String module)
    {
        // A null or empty name gives the same key as the explicit "无" case, so a missing module
        // and a stored "none" value look identical.
        if (module == null || module.isEmpty()) return Component.translatable("villager_vehicle.module.none");
        // The String switch matches with equals, so matching is exact: a name with extra spaces or
        // a different case falls through to the literal default.
        return switch (module)
        {
            // Names joined by a comma in one case are aliases that share one key; the cases for
            // head and turret_limiter also accept two spellings each.
            case "驾驶载具架", "载具架" -> Component.translatable("villager_vehicle.module.driver_frame");
            case "座位载具架" -> Component.translatable("villager_vehicle.module.passenger_frame");
            case "驾驶船架" -> Component.translatable("villager_vehicle.module.boat_driver_frame");
            case "乘坐船架" -> Component.translatable("villager_vehicle.module.boat_passenger_frame");
            case "车轮" -> Component.translatable("villager_vehicle.module.wheel");
            case "螺旋桨" -> Component.translatable("villager_vehicle.module.propeller");
            case "小螺旋桨" -> Component.translatable("villager_vehicle.module.small_propeller");
            case "水中螺旋桨" -> Component.translatable("villager_vehicle.module.water_propeller");
            case "UFO" -> Component.translatable("villager_vehicle.module.ufo");
            case "UFO核心" -> Component.translatable("villager_vehicle.module.ufo_core");
            case "齿轮" -> Component.translatable("villager_vehicle.module.gear");
            case "机枪" -> Component.translatable("villager_vehicle.module.machine_gun");
            case "大炮" -> Component.translatable("villager_vehicle.module.cannon");
            case "告示牌" -> Component.translatable("villager_vehicle.module.sign");
            case "连接粘液" -> Component.translatable("villager_vehicle.module.connection_slime");
            case "载具头部", "头部模块" -> Component.translatable("villager_vehicle.module.head");
            case "炮塔角度限制", "炮塔限位" -> Component.translatable("villager_vehicle.module.turret_limiter");
            case "绿袍" -> Component.translatable("villager_vehicle.module.green_robe");
            case "武装装扮" -> Component.translatable("villager_vehicle.module.armed_outfit");
            case "白衣装扮" -> Component.translatable("villager_vehicle.module.white_robe");
            case "表情模块" -> Component.translatable("villager_vehicle.module.expression");
            case "哭脸" -> Component.translatable("villager_vehicle.module.crying_face");
            case "胡子" -> Component.translatable("villager_vehicle.module.moustache");
            case "音响" -> Component.translatable("villager_vehicle.module.speaker");
            case "无" -> Component.translatable("villager_vehicle.module.none");
            // An unmatched name is shown as raw text, so a new module needs its own case here and
            // a language entry, or it appears untranslated.
            default -> Component.literal(module);
        };
    }

    public static Component tag(String module)
    {
        return display(module);
    }
}
