/*
 * Draws a class skill tree as a centred panel of square node buttons in four rows, joined by
 * connector lines, with a points summary, a class reset button and hover tooltips. Node positions
 * are worked out when the widgets are added. Ranks, points, lock reasons and messages are read
 * from ClientClassTreeState on every draw, so the screen keeps no progress of its own. Clicking a
 * node or the reset button only sends a request through CoreNetwork, and every 40th call of
 * m_86600_ asks for the tree again so the snapshot stays current while the screen is open.
 * Swordsman trees get a smaller panel, smaller nodes and tighter spacing.
 */
package io.github.galsario.soulrisecore.client.tree;

import io.github.galsario.soulrisecore.network.CoreNetwork;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeDefinition;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeSkill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class ClassTreeScreen extends Screen {
    private final ClassTreeDefinition definition;
    /**
     * Side length in pixels of every node button; the layout, the connector lines and the icon
     * centring all use it.
     */
    private final int nodeSize;
    /**
     * Panel bounds, set during layout and reused by rendering and button placement.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    /**
     * Counts calls of m_86600_ and resets every 40, which paces the refresh requests.
     */
    private int refreshTicks;
    private Button respecButton;

    public ClassTreeScreen(ClassTreeDefinition definition) {
        super(Component.m_237113_(definition.title()));
        this.definition = definition;
        // Swordsman nodes are 36 px square and all other trees use 42 px.
        this.nodeSize = "swordsman".equals(definition.id()) ? 36 : 42;
    }

    /**
     * Lets ClientClassTreeState check whether the open screen already shows the packet's tree, so
     * the screen is not reopened needlessly.
     */
    ClassTreeDefinition definition() {
        return definition;
    }

    @Override
    protected void m_7856_() {
        boolean swordsman = "swordsman".equals(definition.id());
        // The panel keeps its preferred size but shrinks to fit the screen with a margin: a
        // non-swordsman panel on a 600 px wide screen becomes min(620, 600 - 16) = 584 wide.
        panelWidth = Math.min(swordsman ? 500 : 620, f_96543_ - (swordsman ? 20 : 16));
        panelHeight = Math.min(swordsman ? 330 : 410, f_96544_ - (swordsman ? 20 : 16));
        panelLeft = (f_96543_ - panelWidth) / 2;
        panelTop = (f_96544_ - panelHeight) / 2;

        // The button is 100 wide and placed 112 from the panel's right edge, which leaves a 12 px
        // gap. Its label here is only a placeholder, because rendering replaces it with the real
        // reset count.
        respecButton = m_142416_(Button.m_253074_(
                        Component.m_237113_("Class Reset: 0"),
                        button -> CoreNetwork.sendClassRespecRequest())
                .m_252987_(
                        panelLeft + panelWidth - 112,
                        panelTop + (swordsman ? 21 : 25),
                        100,
                        18)
                .m_253136_());

        int rows = 4;
        int contentTop = panelTop + (swordsman ? 48 : 58);
        // The row gap shares the spare height among the three gaps and is then clamped. For a full
        // 410 px panel that gives (410 - 100) / 3 = 103, clamped to 82; for a 330 px swordsman
        // panel it gives (330 - 78) / 3 = 84, clamped to 65.
        int rowGap = swordsman
                ? Math.max(47, Math.min(65, (panelHeight - 78) / (rows - 1)))
                : Math.max(51, Math.min(82, (panelHeight - 100) / (rows - 1)));
        for (int row = 1; row <= rows; row++) {
            final int currentRow = row;
            // Nodes keep their order from the definition within a row. Skills whose row falls
            // outside 1 to 4 are never placed.
            List<ClassTreeSkill> nodes = Arrays.stream(definition.skills())
                    .filter(skill -> skill.row() == currentRow)
                    .toList();
            // A lone node needs no spacing. For three nodes on a 620 px panel, (620 - 100) / 2 =
            // 260 is capped at 112.
            int spacing = nodes.size() <= 1
                    ? 0
                    : swordsman
                    ? 92
                    : Math.min(112, (panelWidth - 100) / (nodes.size() - 1));
            // This centres the row on the panel: with three nodes 112 apart, the first centre sits
            // 112 left of the panel midline.
            int left = panelLeft + panelWidth / 2 - spacing * (nodes.size() - 1) / 2;

            for (int index = 0; index < nodes.size(); index++) {
                addNode(nodes.get(index), left + index * spacing, contentTop + (row - 1) * rowGap);
            }
        }
    }

    private void addNode(ClassTreeSkill skill, int centerX, int centerY) {
        // The given point is the node's centre, so half the node size is taken off to get the
        // button's top-left corner.
        m_142416_(new SkillNodeButton(
                centerX - nodeSize / 2,
                centerY - nodeSize / 2,
                skill));
    }

    @Override
    public void m_86600_() {
        // Every 40 calls a refresh request is sent with false, so progress changed elsewhere shows
        // up without reopening the screen.
        refreshTicks++;
        if (refreshTicks >= 40) {
            refreshTicks = 0;
            CoreNetwork.sendSkillTreeRequest(false);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // A translucent dark fill, then a light 1 px rim on top and a darker one at the bottom.
        graphics.m_280509_(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, 0xE0151820);
        graphics.m_280509_(
                panelLeft,
                panelTop,
                panelLeft + panelWidth,
                panelTop + 1,
                0xFF9BA7B5);
        graphics.m_280509_(
                panelLeft,
                panelTop + panelHeight - 1,
                panelLeft + panelWidth,
                panelTop + panelHeight,
                0xFF56606B);

        ClientClassTreeState.Snapshot snapshot = ClientClassTreeState.get();
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, panelTop + (isSwordsman() ? 10 : 11), 0xFFF2E3C2);
        graphics.m_280056_(f_96547_,
                "Points: " + snapshot.available() + " available | "
                        + snapshot.spent() + "/" + snapshot.earned() + " spent/earned",
                panelLeft + (isSwordsman() ? 10 : 12), panelTop + (isSwordsman() ? 26 : 30), 0xFFD5D9DE, false);
        // The reset button's label and enabled state follow the snapshot each frame, and it is
        // disabled once no resets remain.
        if (respecButton != null) {
            respecButton.m_93666_(Component.m_237113_("Class Reset: " + snapshot.respecRemaining()));
            respecButton.f_93623_ = snapshot.respecRemaining() > 0;
        }

        // Connections are drawn before the widgets so the node buttons paint over the line ends.
        drawConnections(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        if (ClientClassTreeState.showMessage()) {
            // Only the exact text "Purchased." is shown in green; every other message is shown in
            // red.
            int messageColor = "Purchased.".equals(snapshot.message()) ? 0xFF72E39A : 0xFFFF8B7B;
            graphics.m_280137_(f_96547_, snapshot.message(), f_96543_ / 2,
                    panelTop + panelHeight - (isSwordsman() ? 15 : 16), messageColor);
        }

        // At most one tooltip is drawn, for the first hovered node found among the children.
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof SkillNodeButton node && node.m_5953_(mouseX, mouseY)) {
                graphics.m_280666_(f_96547_, tooltip(node.skill, snapshot), mouseX, mouseY);
                break;
            }
        }
    }

    /**
     * Connects each pair of neighbouring rows bus style: one horizontal line halfway between the
     * rows spans every node centre in both rows, and each node gets a vertical stub to that line.
     */
    private void drawConnections(GuiGraphics graphics) {
        List<SkillNodeButton> nodes = m_6702_().stream()
                .filter(SkillNodeButton.class::isInstance)
                .map(SkillNodeButton.class::cast)
                .toList();
        int lineColor = 0xFF596574;
        for (int row = 1; row < 4; row++) {
            final int rowIndex = row;
            List<SkillNodeButton> upper = nodes.stream().filter(node -> node.skill.row() == rowIndex).toList();
            List<SkillNodeButton> lower = nodes.stream().filter(node -> node.skill.row() == rowIndex + 1).toList();
            // A pair is skipped if either row has no nodes, so a missing row breaks the chain of
            // lines there.
            if (upper.isEmpty() || lower.isEmpty()) {
                continue;
            }
            // The first node's y stands for the whole row, because layout gives every node in a
            // row the same y.
            int upperBottom = upper.get(0).m_252907_() + nodeSize;
            int lowerTop = lower.get(0).m_252907_();
            int midY = (upperBottom + lowerTop) / 2;
            // Both lists are non-empty at this point, so the fallback of half of f_96543_ is never
            // used.
            int left = Math.min(
                    upper.stream().mapToInt(node -> node.m_252754_() + nodeSize / 2).min().orElse(f_96543_ / 2),
                    lower.stream().mapToInt(node -> node.m_252754_() + nodeSize / 2).min().orElse(f_96543_ / 2));
            int right = Math.max(
                    upper.stream().mapToInt(node -> node.m_252754_() + nodeSize / 2).max().orElse(f_96543_ / 2),
                    lower.stream().mapToInt(node -> node.m_252754_() + nodeSize / 2).max().orElse(f_96543_ / 2));
            graphics.m_280509_(left, midY, right + 1, midY + 1, lineColor);
            upper.forEach(node -> graphics.m_280509_(node.m_252754_() + nodeSize / 2, upperBottom,
                    node.m_252754_() + nodeSize / 2 + 1, midY + 1, lineColor));
            lower.forEach(node -> graphics.m_280509_(node.m_252754_() + nodeSize / 2, midY,
                    node.m_252754_() + nodeSize / 2 + 1, lowerTop + 1, lineColor));
        }
    }

    /**
     * Builds the hover text: title, current and maximum rank, one wrapped effect line per rank,
     * then the cost and lock reason while the skill can still rank up.
     */
    private List<Component> tooltip(ClassTreeSkill skill, ClientClassTreeState.Snapshot snapshot) {
        int rank = snapshot.rank(skill);
        // The maximum rank can depend on the chosen specialization, and an empty id is passed when
        // none is chosen.
        int maxRank = definition.maxRank(
                skill,
                snapshot.specialization() == null ? "" : snapshot.specialization().id());
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_(skill.title()).m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237113_("Rank " + rank + "/" + maxRank).m_130940_(ChatFormatting.GRAY));
        String selected = snapshot.specialization() == null ? "" : snapshot.specialization().id();
        for (int effectRank = 1; effectRank <= maxRank; effectRank++) {
            // Effects for ranks already reached are shown in green and later ones in white.
            int color = effectRank <= rank ? 0x8FD19A : 0xFFFFFF;
            addWrapped(lines, roman(effectRank) + ": "
                            + definition.displayEffect(skill, effectRank, selected),
                    color);
        }
        if (rank < maxRank) {
            lines.add(Component.m_237113_("Cost: " + skill.cost() + " point" + (skill.cost() == 1 ? "" : "s"))
                    .m_130940_(ChatFormatting.YELLOW));
        }
        String lockReason = snapshot.lockReason(skill);
        // Checking the rank as well hides the "Maximum rank reached." reason from fully ranked
        // skills.
        if (!lockReason.isBlank() && rank < maxRank) {
            lines.add(Component.m_237113_(lockReason).m_130940_(ChatFormatting.RED));
        }
        return lines;
    }

    /**
     * Wraps at the last space at or before the limit. For example, with a limit of 52 and a space
     * at index 48, the first line gets 48 characters and the rest is trimmed and wrapped again.
     */
    private void addWrapped(List<Component> lines, String text, int color) {
        int limit = isSwordsman() ? 52 : 62;
        String remaining = text;
        while (remaining.length() > limit) {
            int split = remaining.lastIndexOf(' ', limit);
            // If there is no usable space, or it is at index 0, the text is cut hard at the limit
            // so the loop still makes progress.
            if (split <= 0) {
                split = limit;
            }
            lines.add(Component.m_237113_(remaining.substring(0, split)).m_130938_(style -> style.m_178520_(color)));
            remaining = remaining.substring(split).trim();
        }
        if (!remaining.isEmpty()) {
            lines.add(Component.m_237113_(remaining).m_130938_(style -> style.m_178520_(color)));
        }
    }

    /**
     * Any rank of 3 or more is shown as III.
     */
    private static String roman(int rank) {
        return switch (rank) {
            case 1 -> "I";
            case 2 -> "II";
            default -> "III";
        };
    }

    private boolean isSwordsman() {
        return "swordsman".equals(definition.id());
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * One clickable square per skill. Its look and its purchasable flag are worked out from the
     * current snapshot each time it is drawn.
     */
    private final class SkillNodeButton extends AbstractButton {
        private final ClassTreeSkill skill;
        private boolean purchasable;

        private SkillNodeButton(int x, int y, ClassTreeSkill skill) {
            super(x, y, nodeSize, nodeSize, Component.m_237113_(skill.title()));
            this.skill = skill;
        }

        @Override
        public void m_5691_() {
            // This uses the purchasable flag from the last draw, so a click only sends an upgrade
            // that the client already judged possible.
            if (purchasable) {
                CoreNetwork.sendSkillUpgrade(skill.id());
            }
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            ClientClassTreeState.Snapshot snapshot = ClientClassTreeState.get();
            int rank = snapshot.rank(skill);
            String lockReason = snapshot.lockReason(skill);
            int maxRank = definition.maxRank(
                    skill,
                    snapshot.specialization() == null ? "" : snapshot.specialization().id());
            boolean learned = rank > 0;
            // A specialization skill counts as rejected when a different specialization skill
            // already has ranks.
            boolean rejected = skill.specialization()
                    && snapshot.specialization() != null
                    && snapshot.specialization() != skill;
            purchasable = rank < maxRank && lockReason.isBlank();
            // The button is always kept active so hover and clicks still reach it; whether a click
            // does anything depends only on purchasable.
            f_93623_ = true;

            // Fill priority runs rejected, then learned, then purchasable, then neutral. Border
            // priority puts the hover or focus highlight first, then learned, then rejected.
            int fill = rejected
                    ? 0xFF3B2226
                    : learned
                    ? 0xFF28573E
                    : purchasable
                    ? 0xFF263A51
                    : 0xFF242832;
            int border = m_198029_()
                    ? 0xFFFFD47A
                    : learned
                    ? 0xFF72E39A
                    : rejected
                    ? 0xFF9D4B55
                    : 0xFF65707C;
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, border);
            graphics.m_280509_(m_252754_() + 2, m_252907_() + 2, m_252754_() + f_93618_ - 2,
                    m_252907_() + f_93619_ - 2, fill);

            // If the icon string does not parse, the parse returns null and no icon is drawn.
            // Otherwise the 16 px item is centred: (42 - 16) / 2 = 13 px in from the left.
            ResourceLocation iconId = ResourceLocation.m_135820_(skill.icon());
            if (iconId != null) {
                graphics.m_280480_(
                        new ItemStack(BuiltInRegistries.f_257033_.m_7745_(iconId)),
                        m_252754_() + (f_93618_ - 16) / 2,
                        m_252907_() + 4);
            }
            // The current and maximum rank are shown near the node's bottom edge.
            graphics.m_280137_(
                    ClassTreeScreen.this.f_96547_,
                    rank + "/" + maxRank,
                    m_252754_() + f_93618_ / 2,
                    m_252907_() + f_93619_ - 11,
                    0xFFFFFFFF);
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            output.m_169146_(NarratedElementType.TITLE, m_6035_());
        }
    }
}
