// Stand-in for ProjectE's EMCRemapEvent: posted on the game bus when the EMC values were mapped anew.
package moze_intel.projecte.api.event;

import net.neoforged.bus.api.Event;

public class EMCRemapEvent extends Event {
}
