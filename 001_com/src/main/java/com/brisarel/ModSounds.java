/*
 * Registers ten sound events under the eternity namespace and offers two ways to play any of them:
 * playAt emits the sound into the entity's level at its position, while playTo sends a sound
 * packet straight to one server player. Both return without doing anything when the entity or
 * player, or the sound, is null.
 */
package com.brisarel;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
	public static final DeferredRegister<SoundEvent> SOUNDS =
			DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "eternity");

	public static final RegistryObject<SoundEvent> GUIXU_HARVEST = register("guixu_harvest");
	public static final RegistryObject<SoundEvent> CURSE_LIFTED = register("curse_lifted");
	public static final RegistryObject<SoundEvent> SCAR_APPLIED = register("scar_applied");
	public static final RegistryObject<SoundEvent> VOID_PIERCE = register("void_pierce");
	public static final RegistryObject<SoundEvent> AFFIX_OMEN = register("affix_omen");

	public static final RegistryObject<SoundEvent> BLACK_SUN_HURT = register("black_sun_hurt");
	public static final RegistryObject<SoundEvent> BLACK_SUN_SHATTER = register("black_sun_shatter");
	public static final RegistryObject<SoundEvent> BLACK_SUN_DEATH = register("black_sun_death");
	public static final RegistryObject<SoundEvent> SERAPH_CHARGE = register("seraph_charge");
	public static final RegistryObject<SoundEvent> SERAPH_PULSE = register("seraph_pulse");

	private static RegistryObject<SoundEvent> register(String name) {
		// The event's id and the registry name use the same string, so each entry's id matches its
		// registry key.
		ResourceLocation id = new ResourceLocation("eternity", name);
		return SOUNDS.register(name, () -> SoundEvent.m_262824_(id));
	}

	public static void playAt(Entity entity, RegistryObject<SoundEvent> sound, float volume, float pitch) {
		if (entity == null || sound == null) return;
		Level level = entity.m_9236_();
		// Passes null as the first argument and always uses SoundSource.PLAYERS, whatever kind of
		// entity is given.
		level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound.get(), SoundSource.PLAYERS, volume, pitch);
	}

	public static void playTo(ServerPlayer player, RegistryObject<SoundEvent> sound, float volume, float pitch) {
		if (player == null || sound == null) return;
		// The packet goes only through this player's f_8906_, so no one else receives it; it is
		// placed at the player's own coordinates and seeded with a value drawn from
		// player.m_217043_().
		player.f_8906_.m_9829_(new ClientboundSoundPacket(
				BuiltInRegistries.f_256894_.m_263177_(sound.get()),
				SoundSource.PLAYERS,
				player.m_20185_(), player.m_20186_(), player.m_20189_(),
				volume, pitch, player.m_217043_().m_188505_()));
	}

	private ModSounds() {
	}
}
