/*
 * Registers the client-side /bladetrail command with three subcommands, each handled on the
 * client. reload re-reads the JSON config and then clears TrailManager's caches. toggle flips the
 * global enabled flag and writes it back to disk. ids lists the registry names of non-player
 * entities the client level knows about, so users can copy exact values into the target list. Each
 * handler reports through the command source and returns a count as the command result.
 */
package cn.ixvemex.generated.modmod1201modmod12;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 客户端命令 /bladetrail：reload / toggle / ids。
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = BladeTrailMod.MOD_ID)
public final class BladeTrailCommands {

    private BladeTrailCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterClientCommandsEvent event) {
        var dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_("bladetrail")
                // /bladetrail reload —— 重读配置
                .then(Commands.m_82127_("reload").executes(ctx -> {
                    // Load runs before the cache clear, so the clear happens after the new targets
                    // and patterns are in place; load swallows parse errors, so this still reports
                    // success when the file could not be read.
                    BladeTrailConfig.load();
                    TrailManager.clearCaches();
                    ctx.getSource().m_288197_(
                            () -> Component.m_237113_("[刀光] 配置已重新加载").m_130940_(ChatFormatting.GOLD), false);
                    return 1;
                }))
                // /bladetrail toggle —— 开关特效并保存到配置
                .then(Commands.m_82127_("toggle").executes(ctx -> {
                    // The flip happens in memory before save, so the written file holds the new
                    // value; save ignores write failures, so the toggle still takes effect for the
                    // session.
                    BladeTrailConfig.enabled = !BladeTrailConfig.enabled;
                    BladeTrailConfig.save();
                    ctx.getSource().m_288197_(
                            () -> Component.m_237113_(
                                    "[刀光] " + (BladeTrailConfig.enabled ? "已开启" : "已关闭"))
                                    .m_130940_(ChatFormatting.GOLD), false);
                    return 1;
                }))
                // /bladetrail ids —— 列出附近非玩家实体的注册名，方便填写准确的 targets
                .then(Commands.m_82127_("ids").executes(ctx -> {
                    Minecraft mc = Minecraft.m_91087_();
                    // Without a loaded client level there is nothing to scan, so the command
                    // returns 0.
                    if (mc.f_91073_ == null) return 0;
                    // TreeMap keeps registry names sorted, so output lines come out
                    // alphabetically; merge with Integer::sum folds duplicates, e.g. three zombies
                    // give one line ending in × 3.
                    Map<String, Integer> counted = new TreeMap<>();
                    for (Entity e : mc.f_91073_.m_104735_()) {
                        if (e instanceof Player) continue; // 跳过玩家
                        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
                        // Entity types the registry has no key for are left out of the list.
                        if (id == null) continue;
                        counted.merge(id.toString(), 1, Integer::sum);
                    }
                    if (counted.isEmpty()) {
                        ctx.getSource().m_288197_(
                                () -> Component.m_237113_("[刀光] 附近没有非玩家实体"), false);
                        return 0;
                    }
                    counted.forEach((id, count) -> ctx.getSource().m_288197_(
                            () -> Component.m_237113_("[刀光] " + id + " × " + count)
                                    .m_130940_(ChatFormatting.YELLOW), false));
                    // The result is the number of distinct entity types, not the total number of
                    // entities.
                    return counted.size();
                }))
        );
    }
}
