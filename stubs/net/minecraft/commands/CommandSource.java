// Stand-in for Minecraft's CommandSource: where command feedback goes (a player's chat, the server log).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    /** NULL: drops all output */
    CommandSource NULL = new CommandSource() {
        @Override public void m_213846_(Component message) {}
        @Override public boolean acceptsSuccess() { return false; }
        @Override public boolean acceptsFailure() { return false; }
    };

    /** sendSystemMessage */
    void m_213846_(Component message);

    default boolean acceptsSuccess() { return true; }

    default boolean acceptsFailure() { return true; }
}
