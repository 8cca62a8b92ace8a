/*
 * Registers the `/lanshan dimlabel` command tree and turns each subcommand into a call on the
 * label store or the network layer. The bare command opens the panel for the calling player.
 * `list`, `export` and `xaero` read `DimLabelStore` and report results as chat lines. Each
 * handler's int return is the command result: 1 or 0 for success or failure, and for `list` and
 * `xaero` a count.
 */
package cn.ixvemex.generated.dimlabelpanel;

import cn.ixvemex.generated.dimlabelpanel.network.DimLabelNetwork;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

/**
 * 指令入口：
 * - {@code /lanshan dimlabel} —— 打开标注面板
 * - {@code /lanshan dimlabel list} —— 在聊天框列出所有维度
 * - {@code /lanshan dimlabel export} —— 要求 2 级 OP：把中文名表导出为可"植入"的文件
 * - {@code /lanshan dimlabel xaero}     —— 检查 Xaero 适配（不弹界面，聊天框提示）
 */
public final class DimLabelCommands {

    public static final String COMMAND = "/lanshan dimlabel";

    private DimLabelCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The `export` branch carries a `requires` predicate with level 2, so sources that fail it
        // cannot run that subcommand. The other branches have no such check.
        dispatcher.register(Commands.m_82127_("lanshan")
                .then(Commands.m_82127_("dimlabel")
                        .executes(ctx -> openPanel(ctx.getSource()))
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> list(ctx.getSource())))
                        .then(Commands.m_82127_("export")
                                .requires(source -> source.m_6761_(2))
                                .executes(ctx -> export(ctx.getSource())))
                        .then(Commands.m_82127_("xaero")
                                .executes(ctx -> xaero(ctx.getSource())))));
    }

    // ===== 打开面板 =====

    private static int openPanel(CommandSourceStack source) {
        try {
            // Any exception, whether from getting the player or from `DimLabelNetwork.openPanel`,
            // is caught. The source then gets the in-game-only hint and the command returns 0.
            ServerPlayer player = source.m_81375_();
            DimLabelNetwork.openPanel(player);
            return 1;
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("要在游戏里当玩家用这条指令，才能弹出面板。"));
            return 0;
        }
    }

    // ===== 在聊天框列出所有维度 =====

    private static int list(CommandSourceStack source) {
        // The snapshot is taken once and captured by every lambda below. The header count and the
        // printed lines therefore always describe the same list.
        List<DimLabelStore.DimEntry> entries = DimLabelStore.snapshotEntries();
        source.m_288197_(() -> Component.m_237113_("扫描到 " + entries.size() + " 个维度：").m_130940_(ChatFormatting.GOLD), false);
        for (DimLabelStore.DimEntry entry : entries) {
            source.m_288197_(() -> Component.m_237113_(formatLine(entry)), false);
        }
        source.m_288197_(() -> Component.m_237113_("改标注：/lanshan dimlabel 打开面板，选中一行输入中文再点保存。").m_130940_(ChatFormatting.GRAY), false);
        // The result is the number of entries listed. It is never 0, because `snapshotEntries`
        // always includes the three vanilla dimensions.
        return entries.size();
    }

    // ===== 导出可植入的中文名表 =====

    private static int export(CommandSourceStack source) {
        // The path is reported even if the write failed. `saveJsonFile` only logs IO errors and
        // does not throw.
        Path file = DimLabelStore.exportForPlanting();
        source.m_288197_(() -> Component.m_237113_("已导出可植入文件：").m_130940_(ChatFormatting.GREEN)
                .m_7220_(Component.m_237113_(file.toAbsolutePath().toString()).m_130940_(ChatFormatting.WHITE)), false);
        return 1;
    }

    // ===== Xaero 适配检查 / 说明（不弹界面，聊天框提示）=====

    private static int xaero(CommandSourceStack source) {
        // Detection depends only on the mod id string. When it is absent, the command returns 0
        // without touching the store's maps beyond the count.
        boolean loaded = ModList.get().isLoaded("xaerominimap");
        int labeled = DimLabelStore.labeledCount();

        if (!loaded) {
            source.m_288197_(() -> Component.m_237113_("没检测到 Xaero 的小地图（xaerominimap），适配先不生效。").m_130940_(ChatFormatting.YELLOW), false);
            source.m_288197_(() -> Component.m_237113_("装上它之后，打开路径点界面就能看到「子世界/维度」那一栏显示中文名。").m_130940_(ChatFormatting.GRAY), false);
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("已检测到 Xaero 的小地图，可对照的中文标注 ")
                .m_7220_(Component.m_237113_(String.valueOf(labeled)).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" 条。").m_130940_(ChatFormatting.GREEN)), false);
        source.m_288197_(() -> Component.m_237113_("打开路径点界面（小地图设置里那个按键，默认在 M 菜单里），「子世界/维度」下拉里的 overworld、the_nether 这类英文 ID 会显示成主世界、下界，后面的 (auto) 会显示成 (当前)。").m_130940_(ChatFormatting.GRAY), false);
        source.m_288197_(() -> Component.m_237113_("没标过的维度保持原样；想改哪个名字，/lanshan dimlabel 打开面板改就行。").m_130940_(ChatFormatting.GRAY), false);
        // When the mod is loaded, the result is the labeled count, which can itself be 0.
        return labeled;
    }

    // ===== 单行格式化 =====

    private static String formatLine(DimLabelStore.DimEntry entry) {
        String tag;
        // Values outside the three known source constants, such as `SOURCE_NONE` or an unexpected
        // number from a received snapshot, fall to `[未标注]`.
        switch (entry.source) {
            case DimLabelStore.SOURCE_BUILTIN -> tag = "[内置]";
            case DimLabelStore.SOURCE_BUNDLED -> tag = "[已植入]";
            case DimLabelStore.SOURCE_CUSTOM -> tag = "[自定义]";
            default -> tag = "[未标注]";
        }
        // For example, source 1 with label 下界 and id `minecraft:the_nether` gives "[内置] 下界
        // minecraft:the_nether". An unlabeled `mymod:x` gives "[未标注] mymod:x".
        if (entry.label.isEmpty()) {
            return tag + " " + entry.id;
        }
        return tag + " " + entry.label + "  " + entry.id;
    }
}
