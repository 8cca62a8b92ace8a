package cn.ixvemex.generated.nbt6commandervotesta.core;

import cn.ixvemex.generated.nbt6commandervotesta.config.CommanderConfig;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端 → 服务端：轮盘动作。
 *
 * <p>两种模式由 {@code mode} 字节区分：</p>
 * <ul>
 *   <li>{@link #MODE_OPEN}：玩家按键请求弹出轮盘 UI —— 服务端回一份 {@link S2CWheelData}，
 *       {@code skill}/{@code data} 留空、不触发任何技能；</li>
 *   <li>{@link #MODE_USE}：玩家在 UI 里点选技能 —— 服务端校验指挥官身份后由 {@link SkillManager}
 *       执行，再回一份最新 {@link S2CWheelData}。</li>
 * </ul>
 * <p>收发口：{@link ModNetwork#CHANNEL}。处理结果通过 {@link ModNetwork#replyWheelData} 回写。</p>
 *
 * @param mode  {@link #MODE_OPEN} / {@link #MODE_USE}
 * @param skill 技能 id；MODE_OPEN 时留空
 * @param data  技能的具体参数；空串表示不传参。仅 MODE_USE 有意义
 */
public record C2SWheelAction(byte mode, String skill, String data) {

    /** 请求弹出轮盘（服务端回一份 {@link S2CWheelData}）。 */
    public static final byte MODE_OPEN = 0;
    /** 点选技能后请求使用（服务端校验后执行）。 */
    public static final byte MODE_USE = 1;

    public C2SWheelAction(FriendlyByteBuf buf) {
        // Limits of 64 and 128 characters must match those in encode, or reading and writing will
        // disagree.
        this(buf.readByte(), buf.m_130136_(64), buf.m_130136_(128));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(mode);
        buf.m_130072_(skill, 64);
        // A null data is sent as an empty string, so the receiver never sees null.
        buf.m_130072_(data == null ? "" : data, 128);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer sp = ctx.get().getSender();
        // Packets with no sending player are dropped.
        if (sp == null) return;
        if (mode == MODE_OPEN) {
            // 非指挥官先提示，但仍回一份数据，客户端据此不开轮盘。
            var opened = CommanderSavedData.get(sp.f_8924_);
            if (!opened.isCommander(sp.m_20148_())) {
                sp.m_213846_(CommanderConfig.line("§c" + CommanderConfig.INSTANCE.messages.notCommander));
            }
            // The reply is sent even to non-commanders, since the client decides from it whether
            // to open the wheel and stops waiting on it.
            ModNetwork.replyWheelData(sp, ctx);
            return;
        }
        // MODE_USE
        CommanderSavedData saved = CommanderSavedData.get(sp.f_8924_);
        String err;
        // The commander check is repeated on the server for every use, so the client-side gate is
        // never relied upon.
        if (!saved.isCommander(sp.m_20148_())) {
            err = CommanderConfig.INSTANCE.messages.notCommander;
        } else {
            err = SkillManager.useSkill(sp, skill, data);
        }
        // A null error means success; any error message is shown to the player, and the current
        // data is sent back either way.
        if (err != null) sp.m_213846_(CommanderConfig.line("§c" + err));
        ModNetwork.replyWheelData(sp, ctx);
    }
}
