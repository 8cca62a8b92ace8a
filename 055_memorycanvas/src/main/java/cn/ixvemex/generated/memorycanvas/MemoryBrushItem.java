/*
 * An item that, on the client side only, hands block use, air use and entity use to
 * MemoryBrushClient. The client returns field_5814 and the server returns field_5811. It also
 * claims both inventory click hooks and reports that it cannot mine. isBrush and openEntityCanvas
 * let other code test a stack or open an entity canvas directly.
 */
package cn.ixvemex.generated.memorycanvas;

import cn.ixvemex.generated.memorycanvas.client.MemoryBrushClient;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_5536;
import net.minecraft.class_5630;

import org.slf4j.LoggerFactory;

/**
 * 记忆之笔：在客户端对着方块、实体或空中使用时打开画布（{@link MemoryBrushClient}）。
 * 服务端一侧不做处理。
 */
public final class MemoryBrushItem extends class_1792 {

	public MemoryBrushItem(class_1792.class_1793 settings) {
		super(settings);
	}

	/** 该栈是否为记忆之笔 */
	public static boolean isBrush(class_1799 stack) {
		// The empty check runs first; a null stack would throw here.
		return !stack.method_7960() && stack.method_31574(GeneratedMod.MEMORY_BRUSH);
	}

	/** 对着方块使用：客户端打开画布。 */
	@Override
	public class_1269 method_7884(class_1838 context) {
		class_1937 world = context.method_8045();
		if (world.method_8608()) {
			MemoryBrushClient.onUseOnBlock(context);
			// On the server nothing is opened and field_5811 is returned instead.
			return class_1269.field_5814;
		}
		return class_1269.field_5811;
	}

	/** 空中右键：客户端打开画布。 */
	@Override
	public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		if (world.method_8608()) {
			MemoryBrushClient.onUse(world, user);
			return class_1269.field_5814;
		}
		return class_1269.field_5811;
	}

	/**
	 * 对着实体右键：始终保持原样的实体直接返回成功、不打开画布；否则客户端打开实体画布。
	 */
	@Override
	public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
		// This logs every call at info level, on both client and server.
		LoggerFactory.getLogger("memory_canvas")
			.info("[diag] MemoryBrushItem.useOnEntity 被调用 isClient={}", user.method_73183().method_8608());
		// This check comes before the side test, so such entities get field_5814 on both sides and
		// no canvas opens.
		if (GeneratedMod.isEntityAlwaysNormal(entity)) return class_1269.field_5814;
		if (user.method_73183().method_8608()) {
			MemoryBrushClient.onUseOnEntity(entity);
			return class_1269.field_5814;
		}
		return class_1269.field_5811;
	}

	/** 为任意实体打开画布。 */
	public static void openEntityCanvas(class_1297 entity) {
		// Unlike method_7847, this runs neither the always-normal check nor the side check before
		// calling the client code.
		MemoryBrushClient.onUseOnEntity(entity);
	}

	// 物品栏中的点击一律由本物品接管，使其不会被拿起或叠放交换。

	@Override
	public boolean method_31565(class_1799 stack, class_1735 slot, class_5536 clickType, class_1657 player) {
		return true;
	}

	@Override
	public boolean method_31566(class_1799 stack, class_1799 otherStack, class_1735 slot, class_5536 clickType, class_1657 player, class_5630 cursor) {
		return true;
	}

	/** 手持时不挖掘方块。 */
	@Override
	public boolean method_7885(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1309 miner) {
		return false;
	}

	@Override
	public void method_33261(class_1542 entity) {
	}
}
