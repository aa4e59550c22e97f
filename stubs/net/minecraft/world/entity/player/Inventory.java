// Stand-in for Minecraft's Inventory: a player's 36 main slots (0-8 hotbar), armor and off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public ItemStack m_36056_() {
        return f_35974_.get(f_35977_);
    }

    /**
     * Counts only the 36 main slots; vanilla's size, 41, adds armor and off hand.
     */
    public int m_6643_() {
        return f_35974_.size();
    }

    public ItemStack m_8020_(int slot) {
        return f_35974_.get(slot);
    }

    // add: fills matching stacks first, then empty slots; true when all of the stack went in (its count drops to 0).
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Vanilla tries the selected slot and off hand first; this stub fills in slot order.
        for (int slot = 0; slot < f_35974_.size() && !stack.m_41619_(); slot++) {
            ItemStack held = f_35974_.get(slot);
            if (!held.m_41619_() && ItemStack.m_150942_(held, stack)) {
                int moved = Math.min(stack.m_41613_(), held.m_41741_() - held.m_41613_());
                if (moved > 0) {
                    held.m_41769_(moved);
                    stack.m_41774_(moved);
                }
            }
        }
        for (int slot = 0; slot < f_35974_.size() && !stack.m_41619_(); slot++) {
            if (f_35974_.get(slot).m_41619_()) {
                int moved = Math.min(stack.m_41613_(), stack.m_41741_());
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(moved);
                f_35974_.set(slot, placed);
                stack.m_41774_(moved);
            }
        }
        return stack.m_41619_();
    }
}
