// Stand-in for Iron's Spells' mana sync packet: carries a player's mana to his client.
package io.redspace.ironsspellbooks.network;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import net.minecraft.world.entity.player.Player;

public class SyncManaPacket {
    private final float mana;

    public SyncManaPacket(MagicData magicData) {
        this.mana = magicData.getMana();
    }

    public void handle(Player clientPlayer) {
        MagicData.getPlayerMagicData(clientPlayer).setManaFromServer(mana);
    }
}
