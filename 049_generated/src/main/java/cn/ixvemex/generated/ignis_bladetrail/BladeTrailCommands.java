/*
 * Registers the client-side /bladetrail command tree. Its subcommands change the static settings
 * in BladeTrailConfig directly and read status values from the renderer, weapon tracker and boss
 * effect manager. reload and toggle change the configuration and then reset renderer state; gui
 * opens the config screen; status prints a multi-line report; ids counts nearby entity types so
 * their ids can be copied into the target globs. Replies are chat lines prefixed with [刀光], and
 * every handler returns 1 except ids, which returns its count.
 */
package cn.ixvemex.generated.ignis_bladetrail;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * /bladetrail — 改开关、重载配置、看状态、找实体 id。开关直接写回配置文件。
 */
public final class BladeTrailCommands {
    private BladeTrailCommands() {}

    /**
     * Hooked to the client command registration event, so /bladetrail exists only on the client.
     * Every subcommand is an argument-less literal.
     */
    public static void onRegisterCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        d.register(Commands.literal("bladetrail")
            .then(Commands.literal("reload").executes(ctx -> {
                // load re-reads the JSON and always recompiles the target globs. A missing file is
                // written out, and an unreadable one leaves the current values. Because load
                // swallows the error, the success message below is sent either way.
                BladeTrailConfig.load();
                TrailManager.clearCaches();
                BladeTrailRenderer.resetFuse();
                ctx.getSource().sendSuccess(() -> Component.literal("[刀光] 配置已重新加载").withStyle(ChatFormatting.GOLD), false);
                return 1;
            }))
            .then(Commands.literal("toggle").executes(ctx -> {
                // Flips only the master switch and leaves the per-effect toggles in bossEffects as
                // they were. effectEnabled ANDs the two, so switching back on restores each
                // effect's own setting.
                BladeTrailConfig.enabled = !BladeTrailConfig.enabled;
                // save rewrites the whole file from memory so the flip survives a restart; a
                // failed write is silently ignored.
                BladeTrailConfig.save();
                BladeTrailRenderer.resetFuse();
                ctx.getSource().sendSuccess(() -> Component.literal("[刀光] 总开关" + (BladeTrailConfig.enabled ? "已开启" : "已关闭")).withStyle(ChatFormatting.GOLD), false);
                return 1;
            }))
            .then(Commands.literal("gui").executes(ctx -> {
                BladeTrailConfigScreen.open();
                return 1;
            }))
            .then(Commands.literal("status").executes(ctx -> {
                StringBuilder sb = new StringBuilder();
                sb.append("总开关=").append(on(BladeTrailConfig.enabled));
                // EFFECT_NAMES is a LinkedHashMap, so effects print in insertion order.
                // effectStored shows each stored toggle, not whether the master switch lets the
                // effect run.
                for (var en : BladeTrailConfig.EFFECT_NAMES.entrySet()) {
                    sb.append(", ").append(en.getValue()).append('=').append(on(BladeTrailConfig.effectStored(en.getKey())));
                }
                sb.append("\n焰魔刀光: 目标=").append(BladeTrailConfig.targets)
                    .append(", 残留=").append(String.format("%.2f秒", BladeTrailConfig.trailLifeSeconds))
                    .append(", 宽度=").append(String.format("%.2f格", BladeTrailConfig.trailWidth))
                    .append(", 待机余焰=").append(on(BladeTrailConfig.idleFlames))
                    .append("(密度").append(String.format("%.1f", BladeTrailConfig.idleFlameDensity)).append(")")
                    .append(", 剑尖=").append(BladeTrailConfig.useBladeTip ? "自动探测" : "骨骼原点");
                sb.append("\n  渲染通道=").append(BladeTrailRenderer.channelText())
                    .append(", 骨骼=").append(WeaponTracker.boneReport());
                sb.append("\n  本帧目标=").append(BladeTrailRenderer.trailPointCount())
                    .append(", 光带=").append(BladeTrailRenderer.lastQuadCount()).append("片")
                    .append("(黄批").append(BladeTrailRenderer.yellowQuadCount()).append("/蓝批").append(BladeTrailRenderer.soulQuadCount()).append(")");
                sb.append("\n  蓝光上色: 配置色=").append(BladeTrailRenderer.soulConfigColorText())
                    .append(" → 实际绘制色=").append(BladeTrailRenderer.soulDrawColorText())
                    .append(BladeTrailConfig.soulBright ? "(已对齐黄色亮度档,光影压不没)" : "(纯配置色)")
                    .append(", 光影=").append(BladeTrailRenderer.shaderState());
                sb.append("\n咒翼灵骸: 目标=").append(BladeTrailConfig.flameTargets)
                    .append(", 密度=").append(String.format("%.2f", BladeTrailConfig.cursedFlameDensity))
                    .append(", 附近=").append(BossEffectManager.targetSeen() ? "有" : "没有");
                sb.append("\n  当前武器=").append(weaponText(BossEffectManager.weaponValue()))
                    .append(", 骨骼=").append(WeaponTracker.boneReport());
                sb.append("\n  粒子=").append(particleText()).append(BossEffectManager.flameSource() == null ? "" : "(" + BossEffectManager.flameSource() + ")")
                    .append(", 末端速度=").append(String.format("%.1f格/秒", BossEffectManager.tipSpeed()))
                    .append(", 最近1秒生成=").append(BossEffectManager.emittedLastSecond()).append("个");
                sb.append("\n渲染: 连续失败=").append(BladeTrailRenderer.faultCount());
                String err = BladeTrailRenderer.lastError();
                sb.append(err == null ? " (无报错)" : ", 最近报错=" + err);
                sb.append("\n配置页面: 主菜单/暂停菜单 → Mods(模组列表) → 本模组 → 配置，或 /bladetrail gui");
                // 每行单独发一条聊天消息,并加上前缀。
                String[] lines = sb.toString().split("\n");
                for (String line : lines) {
                    ctx.getSource().sendSuccess(() -> Component.literal("[刀光] " + line).withStyle(ChatFormatting.YELLOW), false);
                }
                return 1;
            }))
            // ids: lists the entity ids near the player so you can find your boss for `targets`.
            .then(Commands.literal("ids").executes(ctx -> {
                Minecraft mc = Minecraft.getInstance();
                // With no level loaded there is nothing to scan, so the command returns 0 without
                // sending any message.
                if (mc.level == null) {
                    return 0;
                }
                // TreeMap sorts ids alphabetically and merge adds 1 per entity. Two zombies and a
                // skeleton print as minecraft:skeleton × 1, then minecraft:zombie × 2.
                Map<String, Integer> counts = new TreeMap<>();
                for (Entity e : mc.level.entitiesForRendering()) {
                    if (e instanceof Player) {
                        continue;
                    }
                    ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
                    if (id != null) {
                        counts.merge(id.toString(), 1, Integer::sum);
                    }
                }
                // When nothing is found, the forEach below prints nothing and the method returns
                // 0.
                if (counts.isEmpty()) {
                    ctx.getSource().sendSuccess(() -> Component.literal("[刀光] 附近没有非玩家实体"), false);
                }
                counts.forEach((id, n) -> ctx.getSource().sendSuccess(
                    () -> Component.literal("[刀光] " + id + " × " + n).withStyle(ChatFormatting.YELLOW), false));
                // Returns the number of distinct entity types, not the total entity count; that is
                // 2 in the example above.
                return counts.size();
            }))
        );
    }

    private static String on(boolean b) {
        return b ? "开" : "关";
    }

    /**
     * Labels the weapon code from BossEffectManager.weaponValue. Only 0, 1 and 2 have names; any
     * other value, including negatives, gets the default text.
     */
    private static String weaponText(int w) {
        return switch (w) {
            case 0 -> "歼灭战锤(双锤)";
            case 1 -> "灵弓(不冒焰)";
            case 2 -> "断魂战戟";
            default -> "读不到(改用骨骼可见性判断)";
        };
    }

    private static String particleText() {
        // Only -1 and 1 have their own texts; any other status, such as 0, reads as not yet tried.
        return switch (BossEffectManager.particleStatus()) {
            case -1 -> "灾变粒子没注册(灾变未安装?)";
            case 1 -> "诅咒焰已就绪";
            default -> "还没试过";
        };
    }
}
