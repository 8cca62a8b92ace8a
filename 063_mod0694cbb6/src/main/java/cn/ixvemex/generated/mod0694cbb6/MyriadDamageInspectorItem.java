/*
 * Item that, when used on a Myriad sword boss, prints that boss's damage ledger to the player's
 * chat in pages of six kill entries. The work is done where f_46443_ is false. It reads the boss's
 * MyriadDamageStats and works out the page with MyriadDamageStats.page from a cursor kept in the
 * player's persistent data. It then stores the new cursor and sends the title, totals, the page's
 * lines and a closing note.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class MyriadDamageInspectorItem extends Item {
	private static final int PAGE_SIZE = 6;
	private static final String CURSOR = "BrainholeMyriadInspectorCursor";
	private static final String MESSAGE = "message.slashblade_brainhole_sa_se.myriad_damage.";

	public MyriadDamageInspectorItem() {
		super(new Properties().m_41487_(1));
	}

	@Override
	public InteractionResult m_6880_(ItemStack stack, Player player,
			LivingEntity target, InteractionHand hand) {
		MyriadSwordBoss boss = MyriadBossCombat.boss(target);
		// Any other target only gets a wrong_target message; both branches return
		// InteractionResult.m_19078_ of the same f_46443_ flag.
		if (boss == null) {
			if (!player.m_9236_().f_46443_) {
				player.m_5661_(Component.m_237115_(MESSAGE + "wrong_target"), true);
			}
			return InteractionResult.m_19078_(player.m_9236_().f_46443_);
		}
		if (!player.m_9236_().f_46443_) show(player, boss);
		return InteractionResult.m_19078_(player.m_9236_().f_46443_);
	}

	private static void show(Player player, MyriadSwordBoss boss) {
		MyriadDamageStats stats = boss.damageStats();
		List<MyriadDamageStats.Kill> kills = stats.kills();
		CompoundTag cursor = player.getPersistentData().m_128469_(CURSOR);
		// The cursor remembers the last inspected boss UUID. Using the item again on that boss
		// with player.m_6144_() true moves to the next page; anything else restarts at page 0.
		boolean sameTarget = cursor.m_128403_("Target")
				&& cursor.m_128342_("Target").equals(boss.m_20148_());
		int page = MyriadDamageStats.page(cursor.m_128451_("Page"), sameTarget,
				player.m_6144_(), kills.size(), PAGE_SIZE);
		cursor.m_128362_("Target", boss.m_20148_());
		cursor.m_128405_("Page", page);
		// Written back under CURSOR so the updated target and page are kept for the next use.
		player.getPersistentData().m_128365_(CURSOR, cursor);
		// Ceiling division: 13 kills give 3 pages, and an empty ledger still counts as 1 page.
		int pages = Math.max(1, (kills.size() + PAGE_SIZE - 1) / PAGE_SIZE);

		player.m_213846_(Component.m_237110_(MESSAGE + "title", boss.m_7755_())
				.m_130940_(ChatFormatting.GOLD));
		player.m_213846_(Component.m_237110_(MESSAGE + "total", number(stats.totalDamage()),
				Long.toString(stats.totalKills())).m_130940_(ChatFormatting.AQUA));
		if (kills.isEmpty()) {
			player.m_213846_(Component.m_237115_(MESSAGE + "empty")
					.m_130940_(ChatFormatting.GRAY));
		} else {
			player.m_213846_(Component.m_237110_(MESSAGE + "page", page + 1, pages)
					.m_130940_(ChatFormatting.YELLOW));
			// Example: with 13 kills, page index 2 shows only entry 12, the remainder after two
			// full pages.
			int end = Math.min(kills.size(), (page + 1) * PAGE_SIZE);
			for (int i = page * PAGE_SIZE; i < end; i++) {
				MyriadDamageStats.Kill kill = kills.get(i);
				player.m_213846_(Component.m_237110_(MESSAGE + "entry", name(kill),
						Long.toString(kill.count()), number(kill.damage())));
			}
		}
		player.m_213846_(Component.m_237115_(MESSAGE + "note")
				.m_130940_(ChatFormatting.DARK_GRAY));
	}

	private static Component name(MyriadDamageStats.Kill kill) {
		ResourceLocation id = ResourceLocation.m_135820_(kill.type());
		EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
		Component label = type == null ? Component.m_237113_(kill.type()) : type.m_20676_();
		// An unparseable or unregistered type falls back to its raw string; a non-blank name is
		// shown as the name followed by the type label in full-width brackets.
		return kill.name().isBlank() ? label
				: Component.m_237113_(kill.name()).m_130946_("（")
					.m_7220_(label).m_130946_("）");
	}

	private static String number(double value) {
		// Values below 1e12 use grouping and two decimals, so 1234.5 becomes "1,234.50"; larger
		// values switch to three-decimal scientific form.
		return String.format(Locale.ROOT, value >= 1.0e12 ? "%.3e" : "%,.2f", value);
	}

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.m_237115_("tooltip.slashblade_brainhole_sa_se.myriad_damage_inspector")
				.m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237115_("tooltip.slashblade_brainhole_sa_se.myriad_damage_inspector_pages")
				.m_130940_(ChatFormatting.DARK_GRAY));
	}
}
