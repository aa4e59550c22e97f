// Stand-in for Minecraft's EntityArgument: a target, @s (the source) or an entity type id (the nearest entity of that type).
package net.minecraft.commands.arguments;

import java.util.Comparator;
import java.util.stream.StreamSupport;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<String> {
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));

    public static EntityArgument entity() { return new EntityArgument(); }

    @Override
    public String parse(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        Entity self = source.getEntity();
        if (target.equals("@s")) {
            if (self == null) throw NO_ENTITIES_FOUND.create();
            return self;
        }
        // Bare entity type ids pick the nearest living entity of that type; Minecraft's
        // EntityArgument reads player names, UUIDs and selectors such as @p and @e, not bare type
        // ids.
        ResourceLocation id = new ResourceLocation(target);
        Object type = BuiltInRegistries.f_256780_.m_7804_(id) ? BuiltInRegistries.f_256780_.m_7745_(id) : null;
        if (type == null || source.getLevel() == null) throw NO_ENTITIES_FOUND.create();
        return StreamSupport.stream(source.getLevel().entities().spliterator(), false)
                .filter(e -> e.m_6095_() == type && e.m_6084_())
                .min(Comparator.comparingDouble(e -> self == null ? e.m_20182_().m_82556_() : e.m_20280_(self)))
                .orElseThrow(NO_ENTITIES_FOUND::create);
    }
}
