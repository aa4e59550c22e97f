// Stand-in for Minecraft's CommandSourceStack: who runs a command (output, server, level, entity, permission level).
package net.minecraft.commands;

import java.util.function.Supplier;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final ServerLevel level;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, ServerLevel level, int permissionLevel, MinecraftServer server, Entity entity) {
        this(source, level, permissionLevel, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, ServerLevel level, int permissionLevel, MinecraftServer server, Entity entity,
                               boolean silent) {
        this.source = source;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** getServer */
    public MinecraftServer m_81377_() { return server; }

    public ServerLevel getLevel() { return level; }

    public Entity getEntity() { return entity; }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** withPermission */
    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(source, this.level, level, server, entity, silent);
    }

    /** withSuppressedOutput */
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(source, level, permissionLevel, server, entity, true);
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored; in Minecraft a true value can also send the message to
        // operators and the server log.
        if (!silent && source.acceptsSuccess()) source.m_213846_(message.get());
    }

    /** sendFailure: shown in red */
    public void m_81352_(Component message) {
        if (!silent && source.acceptsFailure()) source.m_213846_(Component.m_237119_().append(message).m_130940_(ChatFormatting.RED));
    }
}
