// Stand-in for Minecraft's client: a screen with its size, font, client and widgets; init and rebuild clear and re-add them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        // Each screen gets a new, empty Font here, whereas in Minecraft the screen takes the
        // client's own font.
        this.font = new Font();
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        widgets.clear();
        focused = null;
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void setInitialFocus(AbstractWidget widget) {
        focused = widget;
    }

    public AbstractWidget getFocused() {
        return focused;
    }

    public List<AbstractWidget> widgets() {
        return widgets;
    }

    public Component getTitle() {
        return title;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        minecraft.setScreenAndShow(null);
    }
}
