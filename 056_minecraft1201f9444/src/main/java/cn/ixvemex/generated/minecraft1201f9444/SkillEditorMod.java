/*
 * Entry point whose constructor wires the mod together. It registers the debug stick item, places
 * it in a creative tab, registers the network messages, and hooks server start, command
 * registration and the skill engine's lifecycle listeners onto the Forge bus. The /skilleditor
 * tree lets sources with permission level 2 get the stick, reload profiles, list saved templates,
 * or remove one by entity type id. Each command that changes stored profiles then calls
 * SkillEngine.onProfileChanged so the engine picks up the new data.
 */
package cn.ixvemex.generated.minecraft1201f9444;

import cn.ixvemex.generated.minecraft1201f9444.skill.SkillEngine;
import cn.ixvemex.generated.minecraft1201f9444.skill.SkillStore;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Entity Skill Editor Forge 主入口。
 * 职责：注册技能调试棒（DeferredRegister）+ 各 Forge 事件。
 */
@Mod("visual_entity_skill_edit")
public final class SkillEditorMod {

    public static final String MOD_ID = "visual_entity_skill_edit";

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    /**
     * Stack size 1 and epic rarity. The item is created only when the deferred register fires, so
     * get() is valid only after item registration.
     */
    public static final RegistryObject<Item> SKILL_DEBUG_STICK = ITEMS.register("skill_debug_stick",
        () -> new SkillDebugStickItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * Runs once at load. Networking.init is called here so all four messages are registered before
     * any connection is made.
     */
    public SkillEditorMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // 物品注册
        ITEMS.register(modBus);
        // 创造模式物品栏
        modBus.addListener(this::buildCreativeTab);
        // 网络层注册
        Networking.init();

        // forge bus 事件
        IEventBus forge = MinecraftForge.EVENT_BUS;
        forge.addListener(this::onServerStarting);
        forge.addListener(this::onRegisterCommands);
        // 技能引擎生命周期
        forge.addListener(SkillEngine.INSTANCE::onJoin);
        forge.addListener(SkillEngine.INSTANCE::onLeave);
        forge.addListener(SkillEngine.INSTANCE::onHurt);
        forge.addListener(SkillEngine.INSTANCE::onTickEnd);
        forge.addListener(SkillEngine.INSTANCE::onServerStopping);
    }

    /** 服务端启动：预载磁盘上的技能配置。 */
    private void onServerStarting(ServerStartingEvent event) {
        SkillStore.ensureLoaded();
    }

    /** 把调试棒放入创造模式物品栏。 */
    private void buildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.accept(SKILL_DEBUG_STICK);
        }
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // requires on the root gates every subcommand at once, give included.
        dispatcher.register(Commands.m_82127_("skilleditor")
            .requires(src -> src.m_6761_(2))
            .then(Commands.m_82127_("give")
                .executes(ctx -> giveStick(ctx)))
            .then(Commands.m_82127_("reload")
                .executes(ctx -> {
                    // The store reloads before the engine is notified, so the engine sees the
                    // fresh data. The reported count is savedIds().size() taken after the reload.
                    SkillStore.reload();
                    // 通知技能引擎配置已变更。
                    SkillEngine.onProfileChanged();
                    int count = SkillStore.savedIds().size();
                    String dir = String.valueOf(SkillStore.profilesDir());
                    ctx.getSource().m_288197_(() -> Lang.cmd("reload",
                        "Skill config reloaded (%1$s templates, one file per mob type, in %2$s)", String.valueOf(count), dir), true);
                    return 1;
                }))
            .then(Commands.m_82127_("list")
                .executes(ctx -> {
                    // The command returns the number of templates listed. With an empty store it
                    // prints list_empty and returns 0.
                    int n = 0;
                    for (String id : SkillStore.savedIds()) {
                        String file = String.valueOf(SkillStore.profileFile(id).getFileName());
                        ctx.getSource().m_243053_(
                            Lang.cmd("list_line", "Saved skill template: %1$s  →  profiles/%2$s", id, file));
                        n++;
                    }
                    if (n == 0) {
                        ctx.getSource().m_243053_(Lang.cmd("list_empty", "No saved templates yet"));
                    }
                    return n;
                }))
            .then(Commands.m_82127_("clear")
                .then(Commands.m_82129_("entityTypeId", StringArgumentType.greedyString())
                    .executes(ctx -> {
                        String id = StringArgumentType.getString(ctx, "entityTypeId");
                        // The engine is notified only when a template was actually removed. The
                        // result is 1 for a removal and 0 when nothing matched.
                        boolean ok = SkillStore.removeProfile(id);
                        if (ok) SkillEngine.onProfileChanged();   // 通知技能引擎配置已变更
                        ctx.getSource().m_243053_(Lang.cmd(ok ? "cleared" : "not_found",
                            ok ? "Template removed: %1$s" : "No template found: %1$s", id));
                        return ok ? 1 : 0;
                    }))));
    }

    private static int giveStick(CommandContext<CommandSourceStack> ctx) {
        // A source with no player gets an error message and a result of 0.
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Lang.cmd("needs_player", "This command must be run by a player"));
            return 0;
        }
        player.m_150109_().m_36054_(new ItemStack(SKILL_DEBUG_STICK.get()));
        player.m_5661_(Lang.cmd("given", "Skill Debug Stick given"), true);
        return 1;
    }
}
