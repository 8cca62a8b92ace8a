// Stand-in for Xaero's World Map HighlighterRegistry: the list of highlighters the map asks.
package xaero.map.highlight;

import java.util.ArrayList;
import java.util.List;

public class HighlighterRegistry {
    private List<AbstractHighlighter> highlighters = new ArrayList<>();

    public List<AbstractHighlighter> getHighlighters() {
        return highlighters;
    }
}
