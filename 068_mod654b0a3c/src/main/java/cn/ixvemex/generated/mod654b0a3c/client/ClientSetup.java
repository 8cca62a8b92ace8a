/*
 * Registers two key mappings on the mod bus and handles them each client tick through the nested
 * InGame subscriber. On each tick it tells the server when the temporary Shift chain turns on or
 * off, and drops key presses while a screen is open. Otherwise it flips the chain switch or opens
 * the config screen for the block being looked at. chainActiveClient applies the same Shift rule
 * for client-side checks such as the outline preview.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.ModNetwork;
import cn.ixvemex.generated.mod654b0a3c.TempChainPacket;
import cn.ixvemex.generated.mod654b0a3c.VeinConfig;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "better_chain_destruction_north_grass", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientSetup {
    // 客户端判断连锁是否生效：总开关开启时生效；否则启用临时连锁、无界面且按住 Shift 时生效。
    public static boolean chainActiveClient(net.minecraft.client.Minecraft mc) {
        // With the main switch on, Shift is not needed; otherwise the temporary mode applies only
        // while Shift is held with no screen open.
        if (VeinConfig.ENABLE.get()) return true;
        return VeinConfig.TEMP_CHAIN.get() && mc.player != null && mc.screen == null && mc.options.keyShift.isDown();
    }

    private ClientSetup() {}

    /**
     * By default V opens the config screen and the grave key toggles chain mining; both are listed
     * under one category in the controls menu.
     */
    public static final KeyMapping OPEN_CONFIG = new KeyMapping(
            "key.chainminer.open", InputConstants.KEY_V, "key.categories.chainminer");

    public static final KeyMapping TOGGLE_CHAIN = new KeyMapping(
            "key.chainminer.toggle", InputConstants.KEY_GRAVE /* ` */, "key.categories.chainminer");

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CONFIG);
        event.register(TOGGLE_CHAIN);
    }

    @EventBusSubscriber(modid = "better_chain_destruction_north_grass", value = Dist.CLIENT)
    public static final class InGame {
        private InGame() {}

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            LocalPlayer player = mc.player;
            if (player == null || mc.level == null) return;

            // 临时连锁：开关开 + 无界面 + 按住 Shift。仅在状态变化时发包。
            boolean temp = VeinConfig.TEMP_CHAIN.get() && mc.screen == null && mc.options.keyShift.isDown();
            // lastTempSent starts false, so the first packet goes out when Shift is first held
            // with temporary chain enabled. After that, one packet is sent per change rather than
            // every tick. The flag is updated before sending, and any exception from the send is
            // swallowed.
            if (temp != lastTempSent) {
                lastTempSent = temp;
                try { ModNetwork.sendToServer(new TempChainPacket(temp)); } catch (Exception ignored) {}
            }

            // 有界面打开时丢弃积攒的按键点击，不做处理。
            if (mc.screen != null) {
                // Each consumeClick call takes one queued press, so looping empties the queue and
                // presses made inside a menu do not fire once it closes.
                while (OPEN_CONFIG.consumeClick()) { }
                while (TOGGLE_CHAIN.consumeClick()) { }
                return;
            }

            // Every queued toggle press is handled, so two presses in one tick flip the switch
            // twice and end where they started.
            while (TOGGLE_CHAIN.consumeClick()) {
                toggleChain(player);
            }
            while (OPEN_CONFIG.consumeClick()) {
                // The config screen receives the registry id of the block under the crosshair, or
                // null.
                mc.setScreen(new ConfigScreen(currentLookingBlock(mc)));
            }
            ChainHudRenderer.tick(mc);
        }

        /** 翻转总开关并同步到服务端，在动作栏提示当前状态（绿 开/红 关）与开关键。 */
        private static void toggleChain(LocalPlayer player) {
            // The flipped value is applied to the local config first and then synced, so the
            // client preview and the server agree.
            cn.ixvemex.generated.mod654b0a3c.ConfigData data = cn.ixvemex.generated.mod654b0a3c.ConfigData.snapshot();
            data.enable = !data.enable;
            data.applyToConfig();
            ModNetwork.syncToServer(data);
            boolean on = data.enable;
            net.minecraft.network.chat.Component state = net.minecraft.network.chat.Component
                    .translatable(on ? "msg.chainminer.state_on" : "msg.chainminer.state_off")
                    .withStyle(on ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.RED);
            // The final true argument shows the message in the action bar instead of chat.
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "msg.chainminer.toggled", state, TOGGLE_CHAIN.getTranslatedKeyMessage()), true);
        }

        /**
         * Returns the registry id, such as minecraft:stone, of the block under the crosshair, or
         * null when no block or only air is targeted.
         */
        private static String currentLookingBlock(Minecraft mc) {
            net.minecraft.world.phys.HitResult hit = mc.hitResult;
            if (mc.level == null || hit == null || hit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) {
                return null;
            }
            net.minecraft.world.phys.BlockHitResult bhr = (net.minecraft.world.phys.BlockHitResult) hit;
            BlockState state = mc.level.getBlockState(bhr.getBlockPos());
            if (state.isAir()) return null;
            return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        }

        // 上次发送的临时连锁状态（变化时才发包）。
        private static boolean lastTempSent = false;
    }
}
