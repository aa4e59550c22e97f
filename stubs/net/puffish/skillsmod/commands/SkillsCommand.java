// Stand-in for Pufferfish's /puffish_skills command: skills reset|unlock for players.
package net.puffish.skillsmod.commands;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.Skill;
import net.puffish.skillsmod.api.SkillsAPI;

@Mod.EventBusSubscriber(modid = "puffish_skills", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkillsCommand {
    private SkillsCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Only skills reset and skills unlock exist here, and their operands are one greedy string
     * rather than typed arguments.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("puffish_skills").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("skills").then(action("reset")).then(action("unlock"))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> action(String name) {
        return Commands.m_82127_(name).then(Commands.m_82129_("arguments", StringArgumentType.greedyString())
                .executes(context -> run(context.getSource(), "skills " + name,
                        StringArgumentType.getString(context, "arguments"))));
    }

    // arguments: <players> <category> [<skill>]
    private static int run(CommandSourceStack source, String action, String arguments) throws CommandSyntaxException {
        String[] parts = arguments.trim().split("\\s+");
        boolean needsSkill = action.equals("skills unlock");
        ResourceLocation categoryId = parts.length > 1 ? ResourceLocation.m_135820_(parts[1]) : null;
        Category category = categoryId == null ? null : SkillsAPI.getCategory(categoryId).orElse(null);
        if (category == null || parts.length != (needsSkill ? 3 : 2)) {
            source.m_81352_(Component.m_237113_("Usage: /puffish_skills " + action + " <players> <category>"
                    + (needsSkill ? " <skill>" : "") + " (unknown category or wrong arguments)"));
            return 0;
        }
        Skill skill = needsSkill ? category.getSkill(parts[2]).orElse(null) : null;
        if (needsSkill && skill == null) {
            source.m_81352_(Component.m_237113_("Unknown skill " + parts[2]));
            return 0;
        }
        List<ServerPlayer> players = players(source, parts[0]);
        for (ServerPlayer player : players) {
            if (needsSkill) skill.unlock(player);
            else category.resetSkills(player);
        }
        int count = players.size();
        source.m_288197_(() -> Component.m_237113_("Applied " + action + " of " + categoryId + " to " + count + " player(s)"), true);
        return count;
    }

    private static List<ServerPlayer> players(CommandSourceStack source, String selector) throws CommandSyntaxException {
        if (selector.equals("@s") || selector.equals("@p")) return List.of(source.m_81375_());
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            if (selector.equals("@a") || player.m_36316_().getName().equals(selector)) found.add(player);
        }
        return found;
    }
}
