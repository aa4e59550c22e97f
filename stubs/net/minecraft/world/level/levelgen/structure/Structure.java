// Stand-in for Minecraft's Structure: a structure kind and the biomes it may start in.
package net.minecraft.world.level.levelgen.structure;

import com.bobmowzie.mowziesmobs.server.world.feature.structure.WroughtChamberStructure;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Structure {
    private final List<String> biomes;

    public Structure(List<String> biomes) {
        this.biomes = List.copyOf(biomes);
    }

    public List<String> biomes() { return biomes; }

    // Builds a structure from its worldgen/structure json; "biomes" is one biome id or a list of them.
    public static Structure fromJson(Map<String, Object> json) {
        List<String> biomes = new ArrayList<>();
        Object value = json.get("biomes");
        if (value instanceof List<?> list) list.forEach(id -> biomes.add(String.valueOf(id)));
        else if (value != null) biomes.add(String.valueOf(value));
        if ("mowziesmobs:wrought_chamber".equals(json.get("type"))) return new WroughtChamberStructure(biomes);
        return new Structure(biomes);
    }
}
