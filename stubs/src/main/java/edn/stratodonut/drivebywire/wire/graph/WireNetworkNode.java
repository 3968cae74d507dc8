// Stand-in for Drive By Wire's WireNetworkNode: the wire inputs arriving at one block face, keyed by source and channel.
package edn.stratodonut.drivebywire.wire.graph;

import java.util.LinkedHashMap;
import java.util.Map;

public class WireNetworkNode {
    private final Map<InputKey, Integer> inputs = new LinkedHashMap<>();

    /** Sets the value one wired source currently feeds into this face. */
    public void setInput(InputKey key, int value) {
        inputs.put(key, value);
    }

    /** The strongest of this face's inputs, 0 without any. */
    public int getSignal() {
        int best = 0;
        for (int v : inputs.values()) {
            best = Math.max(best, v);
        }
        return best;
    }

    /** A wire's upstream end: the source block (packed position) and the channel it sends on. */
    public record InputKey(long sourcePos, String channel) {
    }
}
