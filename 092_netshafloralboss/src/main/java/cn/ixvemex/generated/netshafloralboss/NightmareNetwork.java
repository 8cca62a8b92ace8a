/*
 * Carries two message types over one Forge SimpleChannel. Effect packets go from server to client
 * and are handed to the replaceable receiver on the client's main thread. Password packets go from
 * client to server and are passed to FinaleStructures.password for the sending player. Both sides
 * accept only protocol version "8". send filters out disabled kinds and, once FinalDeparture.done,
 * most other kinds.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NightmareNetwork {
	/**
	 * kind holds one of the constants below, and text is limited to 256 characters on the wire.
	 */
	public record Effect(int kind, int duration, int variant, String text) {}
	public static final int CLEAR = 0;
	public static final int DISABLED_1 = 1;
	public static final int SILENCE = 2;
	public static final int GLITCH = 3;
	public static final int BLACKOUT = 4;
	public static final int THORNS = 5;
	public static final int WORDS = 6;
	public static final int WATCHED = 7;
	public static final int LETTER = 8;
	public static final int DISABLED_9 = 9;
	public static final int AWAKENING = 10;
	public static final int HIDDEN_WORDS = 11;
	public static final int COMBAT_WORDS = 12;
	public static final int FINAL_WORDS = 13;
	public static final int SHATTER = 14;
	public static final int POSSESSION = 15;
	public static final int PASSWORD = 16;
	public static final int DEPARTURE = 17;
	public static final int META_WARP = 18;
	public static final int META_END = 19;
	public static final int META_FRACTURE = 20;
	public static final int META_WORDS = 21;
	public static final int BATTLE_WORDS = 22;
	public static final int BLOOM_LETTER = 23;
	/**
	 * Defaults to a no-op, so effects that arrive before it is replaced are dropped.
	 */
	public static Consumer<Effect> receiver = effect -> {};
	private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
		new ResourceLocation("netsha_floral_boss", "nightmare"),
		() -> "8",
		version -> "8".equals(version),
		version -> "8".equals(version)
	);

	/**
	 * Must run once before any send. Ids 0 and 1 must match on client and server.
	 */
	public static void register() {
		CHANNEL.registerMessage(
			0,
			Effect.class,
			(e, b) -> {
				b.m_130130_(e.kind());
				b.m_130130_(e.duration());
				b.m_130130_(e.variant());
				b.m_130072_(e.text(), 256);
			},
			b -> new Effect(b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130136_(256)),
			(e, ctx) -> {
				NetworkEvent.Context c = ctx.get();
				// enqueueWork moves the handler off the network thread onto the main thread.
				c.enqueueWork(() -> receiver.accept(e));
				c.setPacketHandled(true);
			},
			Optional.of(NetworkDirection.PLAY_TO_CLIENT)
		);
		CHANNEL.registerMessage(
			1, Password.class,
			(message, buffer) -> buffer.m_130072_(message.code(), 10),
			buffer -> new Password(buffer.m_130136_(10)),
			(message, context) -> {
				NetworkEvent.Context c = context.get();
				c.enqueueWork(() -> {
					ServerPlayer player = c.getSender();
					// Packets with no sending player are ignored.
					if (player != null)
						FinaleStructures.password(player, message.code());
				});
				c.setPacketHandled(true);
			},
			Optional.of(NetworkDirection.PLAY_TO_SERVER)
		);
	}

	public record Password(String code) {}

	public static void submitPassword(String code) {
		CHANNEL.sendToServer(new Password(code));
	}

	public static void send(ServerPlayer player, int kind, int ticks, int variant, String text) {
		// Kinds 1 and 9 are never sent.
		if (kind == DISABLED_1 || kind == DISABLED_9) return;
		// After departure, only CLEAR, FINAL_WORDS, LETTER, BLOOM_LETTER and a zero-tick
		// POSSESSION get through; for example, GLITCH is dropped, as is POSSESSION with 40 ticks.
		if (FinalDeparture.done(player) && kind != CLEAR && kind != FINAL_WORDS && kind != LETTER && kind != BLOOM_LETTER && !(kind == POSSESSION && ticks == 0)) return;
		CHANNEL.send(
			PacketDistributor.PLAYER.with(() -> player),
			new Effect(kind, ticks, variant, text)
		);
	}

}
