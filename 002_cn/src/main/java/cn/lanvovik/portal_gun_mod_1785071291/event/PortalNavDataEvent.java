/*
 * Immutable carrier of a death location and a list of player position entries. The list reference
 * is stored as given, without copying, so later changes the caller makes to that list show through
 * players().
 */
package cn.lanvovik.portal_gun_mod_1785071291.event;

import cn.lanvovik.portal_gun_mod_1785071291.component.PlayerPositionInfo;
import cn.lanvovik.portal_gun_mod_1785071291.component.SavedCoordinate;

import java.util.List;

import net.neoforged.bus.api.Event;

/** 传送导航数据：死亡位置与玩家位置列表 */
public class PortalNavDataEvent extends Event {
    private final SavedCoordinate deathLocation;
    private final List<PlayerPositionInfo> players;

    public PortalNavDataEvent(SavedCoordinate deathLocation, List<PlayerPositionInfo> players) {
        this.deathLocation = deathLocation;
        this.players = players;
    }

    public SavedCoordinate deathLocation() { return deathLocation; }
    public List<PlayerPositionInfo> players() { return players; }
}
