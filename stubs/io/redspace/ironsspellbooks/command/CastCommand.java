// Stand-in for Iron's Spells' /cast command: /cast <casters> <spell> [level] runs the spell's cast path for each caster.
package io.redspace.ironsspellbooks.command;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "irons_spellbooks", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CastCommand {
    private CastCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("cast").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("arguments", StringArgumentType.greedyString())
                        .executes(context -> run(context.getSource(), StringArgumentType.getString(context, "arguments")))));
    }

    private static int run(CommandSourceStack source, String arguments) throws CommandSyntaxException {
        String[] parts = arguments.trim().split("\\s+");
        AbstractSpell spell = parts.length >= 2 ? SpellRegistry.getSpell(parts[1]) : SpellRegistry.none();
        if (spell == SpellRegistry.none() || parts.length > 3) {
            source.m_81352_(Component.m_237113_("Usage: /cast <casters> <spell> [level] (unknown spell or wrong arguments)"));
            return 0;
        }
        int level;
        try {
            level = parts.length == 3 ? Math.max(1, Integer.parseInt(parts[2])) : 1;
        } catch (NumberFormatException e) {
            source.m_81352_(Component.m_237113_("Invalid spell level " + parts[2]));
            return 0;
        }
        int cast = 0;
        for (ServerPlayer player : casters(source, parts[0])) {
            if (spell.attemptInitiateCast(player, level)) cast++;
        }
        return cast;
    }

    private static List<ServerPlayer> casters(CommandSourceStack source, String selector) throws CommandSyntaxException {
        // Here @p gives the source's own player rather than the nearest player. Any other selector
        // text is matched only as an exact player name, so @r or @e find nobody, unlike vanilla
        // selectors.
        if (selector.equals("@s") || selector.equals("@p")) return List.of(source.m_81375_());
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            if (selector.equals("@a") || player.m_36316_().getName().equals(selector)) found.add(player);
        }
        return found;
    }
}
