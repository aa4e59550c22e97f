// Stand-in for Iron's Spells 'n Spellbooks' mod class: loading the mod registers its mob effects and attributes.
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(IronsSpellbooks.MODID)
public class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";

    public IronsSpellbooks() {
        MobEffectRegistry.register();
        AttributeRegistry.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
