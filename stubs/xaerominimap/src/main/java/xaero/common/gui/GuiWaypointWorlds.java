// Stand-in for Xaero's Minimap's GuiWaypointWorlds: the waypoints screen's list of worlds and
// dimensions, by their keys; the current one ends in " (auto)".
package xaero.common.gui;

public class GuiWaypointWorlds {
    String[] options = {"overworld (auto)", "the_nether", "the_end"};
}
