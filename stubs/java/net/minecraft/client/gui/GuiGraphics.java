// Stand-in for Minecraft's GuiGraphics: keeps the text drawn instead of rendering it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    public int drawString(Font font, String text, int x, int y, int color) {
        drawn.add(text);
        return x + text.length() * 6;
    }
}
