package cn.ixvemex.generated.sophisticatedplus.client;

import cn.ixvemex.generated.sophisticatedplus.GeneratedMod;
import cn.ixvemex.generated.sophisticatedplus.compat.OpenNthBackpackMessage;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * 「N」按键呼出第 2 个背包，客户端侧。
 *
 * <p>装配物：一个 {@link KeyMapping}（默认键 N、通用冲突上下文、背包分类）+ 一个 {@link TickEvent.ClientTickEvent}
 * 侦听，每 tick 末用 KeyMapping 的 {@code consumeClick} 轮询按键，每次点击发一次开背包请求。</p>
 *
 * <p>任何 GUI 打开时 N 键被禁用：每 tick 把键清成「未按下」并排空积累的点击。</p>
 *
 * <p>{@link RegisterKeyMappingsEvent} 位于 MOD 总线，故侦听器挂在传入的 modBus 上；tick 事件挂在
 * {@link MinecraftForge#EVENT_BUS}。</p>
 */
public final class PlusKeyBindings {

    /** 默认按键 N，可在「选项→按键绑定」里改键。 */
    public static final KeyMapping OPEN_SECOND_BACKPACK = new KeyMapping(
            "key.sophisticated_plus.open_second_backpack",
            KeyConflictContext.UNIVERSAL,
            InputConstants.m_84851_("key.keyboard.n"),
            "key.category.sophisticatedbackpacks.main"
    );

    /** 第 2 个背包的下标。 */
    private static final int SECOND_BACKPACK_INDEX = 1;

    private PlusKeyBindings() {
    }

    /**
     * 注册 MOD 总线上的 KeyMapping 注册器 + FORGE 总线上的 tick 侦听。
     *
     * @param modBus Forge 的 MOD 事件总线
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(PlusKeyBindings::onRegisterKeys);
        MinecraftForge.EVENT_BUS.addListener(PlusKeyBindings::onClientTick);
        GeneratedMod.LOGGER.info("[N键] 客户端键位已装配：默认键 N（任何 GUI 打开时禁用），tick 轮询检测，索引 {} → 打开第 2 个背包",
                SECOND_BACKPACK_INDEX);
    }

    /** 把 {@link #OPEN_SECOND_BACKPACK} 注册进「按键设置」列表。 */
    private static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SECOND_BACKPACK);
        GeneratedMod.LOGGER.info("[N键] KeyMapping 已注册进按键设置列表，可在 选项→按键绑定 里改键");
    }

    /**
     * 每 tick 末段：已打开任何 GUI 时把按键清成「未按下」并排空历史点击，
     * 无 GUI 时每个点击发一次开背包请求。
     */
    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires at START and END; handling only END keeps each click from being
        // processed twice per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // A non-null f_91080_ means a screen is open, so clicks then must not open a backpack.
        if (minecraft.f_91080_ != null) {
            // 任何 GUI 打开时把 N 键按下态清掉并排空历史点击。
            OPEN_SECOND_BACKPACK.m_7249_(false);
            while (OPEN_SECOND_BACKPACK.m_90859_()) {
                // 排空点击，避免关闭 GUI 后被连发。
            }
            return;
        }
        // Each queued click sends its own request, so two clicks within one tick send two
        // messages.
        while (OPEN_SECOND_BACKPACK.m_90859_()) {
            GeneratedMod.LOGGER.info("[N键] 无界面状态检测到 N 键点击");
            trySendOpenRequest("tick-poll");
        }
    }

    private static void trySendOpenRequest(String via) {
        // 需要已进入世界且有网络连接才能发包。
        Minecraft minecraft = Minecraft.m_91087_();
        // Any of these being null means there is no world or connection yet, so nothing can be
        // sent.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || minecraft.m_91403_() == null) {
            GeneratedMod.LOGGER.info("[N键] 忽略：当前不在可发送游戏包的状态（level/player/connection 为空）via={}", via);
            return;
        }
        // 所连服务器未安装本 mod 时没有对应的网络通道，不能向其发包。
        if (!GeneratedMod.NETWORK.isRemotePresent(minecraft.m_91403_().m_104910_())) {
            GeneratedMod.LOGGER.info("[N键] 忽略：所连服务器未安装 sophisticated_plus，不能发送未握手通道的包 via={}", via);
            return;
        }
        GeneratedMod.LOGGER.info("[N键] 发送 OpenNthBackpackMessage(index={}) → 服务端 via={}", SECOND_BACKPACK_INDEX, via);
        GeneratedMod.NETWORK.sendToServer(new OpenNthBackpackMessage(SECOND_BACKPACK_INDEX));
    }
}
