// Stand-in for Iron's Spells' PlayerRecasts: spells with recasts left, each with a window that runs out.
package io.redspace.ironsspellbooks.capabilities.magic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayerRecasts {
    private final Map<String, int[]> recasts = new LinkedHashMap<>();

    public boolean hasRecastForSpell(String spellId) {
        return recasts.containsKey(spellId);
    }

    // Counts one cast of a recast spell; returns true when its recasts are used up.
    public boolean useRecast(String spellId, int totalRecasts, int windowTicks) {
        int[] recast = recasts.get(spellId);
        if (recast == null) {
            recasts.put(spellId, new int[] {totalRecasts - 1, windowTicks});
            return false;
        }
        recast[0]--;
        recast[1] = windowTicks;
        if (recast[0] > 0) return false;
        recasts.remove(spellId);
        return true;
    }

    // Runs the windows down by one tick; returns the spells whose window ran out.
    public List<String> tick() {
        List<String> expired = new ArrayList<>();
        recasts.forEach((id, recast) -> {
            if (--recast[1] <= 0) expired.add(id);
        });
        expired.forEach(recasts::remove);
        return expired;
    }
}
