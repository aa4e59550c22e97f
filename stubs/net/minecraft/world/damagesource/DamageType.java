// Stand-in for Minecraft's DamageType: a data-driven kind of damage (message id and hunger cost).
package net.minecraft.world.damagesource;

import java.util.Map;

public record DamageType(String msgId, float exhaustion) {
    // Builds a damage type from its parsed data/<ns>/damage_type/<name>.json object.
    public static DamageType fromJson(Map<String, Object> json) {
        Object exhaustion = json.get("exhaustion");
        return new DamageType(String.valueOf(json.get("message_id")),
                exhaustion instanceof Number number ? number.floatValue() : 0.0F);
    }
}
