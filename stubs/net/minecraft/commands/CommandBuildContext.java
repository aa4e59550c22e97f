// Stand-in for Minecraft's CommandBuildContext: registry access for argument types while building commands.
package net.minecraft.commands;

public interface CommandBuildContext {
}
