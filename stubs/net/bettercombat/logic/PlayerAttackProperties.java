// Stand-in for Better Combat's PlayerAttackProperties (mixed into Player): the player's current combo count.
package net.bettercombat.logic;

import java.util.Map;
import java.util.WeakHashMap;

public interface PlayerAttackProperties {
    default int getComboCount() {
        return ComboCounts.get(this);
    }

    default void setComboCount(int comboCount) {
        ComboCounts.set(this, comboCount);
    }
}

final class ComboCounts {
    private static final Map<Object, Integer> COUNTS = new WeakHashMap<>();

    private ComboCounts() {
    }

    static synchronized int get(Object player) {
        return COUNTS.getOrDefault(player, 0);
    }

    static synchronized void set(Object player, int count) {
        COUNTS.put(player, count);
    }
}
