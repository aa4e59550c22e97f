// Stand-in for Minecraft's StructureSet: structures sharing one placement rule.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public record StructureSet(List<StructureSet.StructureSelectionEntry> f_210003_, StructurePlacement f_210004_) {
    public record StructureSelectionEntry(Holder<Structure> f_210026_, int f_210027_) {}

    @SuppressWarnings("unchecked")
    public static StructureSet fromJson(Map<String, Object> json, Function<ResourceLocation, Holder<Structure>> structures) {
        List<StructureSelectionEntry> entries = new ArrayList<>();
        for (Object entry : (List<Object>) json.get("structures")) {
            Map<String, Object> map = (Map<String, Object>) entry;
            // Zero or negative weights are kept here, where Minecraft's codec rejects them.
            Object weight = map.getOrDefault("weight", 1);
            entries.add(new StructureSelectionEntry(structures.apply(new ResourceLocation((String) map.get("structure"))),
                    ((Number) weight).intValue()));
        }
        return new StructureSet(List.copyOf(entries), StructurePlacement.fromJson((Map<String, Object>) json.get("placement")));
    }
}
