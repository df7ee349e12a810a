/*
 * Holds one fixed set of colours and a border for the panels to read. The constructor is private
 * and the class builds only LIGHT_THEME, so that constant is the one instance in use. Every field
 * is final and has a plain getter, so a theme never changes after it is built.
 */
package ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Colours and border shared by the panels. Bordered buttons are the menu ones, borderless buttons
 * the toolbar and dialog ones; the active background is the one the buttons fade to on hover.
 */
public class GUITheme {

    /**
     * Arguments follow the constructor order: a one-pixel light grey matte border on the right
     * edge only, then the active, inactive and text colours of bordered buttons, then the same
     * three for borderless buttons. The inactive bordered background and the borderless text share
     * the same dark blue, new Color(0, 64, 112).
     */
    public static final GUITheme LIGHT_THEME = new GUITheme(
            BorderFactory.createMatteBorder(0, 0, 0, 1, new Color(220, 220, 220)),
            new Color(30, 99, 134), new Color(0, 64, 112), Color.white,
            new Color(225, 235, 242), Color.white, new Color(0, 64, 112));

    /**
     * Only the right inset is non-zero, so it draws a single vertical line and no other edge.
     */
    private final Border defaultBorder;
    private final Color activeBorderedButtonBackground;
    private final Color inactiveBorderedButtonBackground;
    private final Color borderedButtonText;
    private final Color activeBorderlessButtonBackground;
    private final Color inactiveBorderlessButtonBackground;
    private final Color borderlessButtonText;

    private GUITheme(Border defaultBorder,
                     Color activeBorderedButtonBackground,
                     Color inactiveBorderedButtonBackground,
                     Color borderedButtonText,
                     Color activeBorderlessButtonBackground,
                     Color inactiveBorderlessButtonBackground,
                     Color borderlessButtonText) {
        this.defaultBorder = defaultBorder;
        this.activeBorderedButtonBackground = activeBorderedButtonBackground;
        this.inactiveBorderedButtonBackground = inactiveBorderedButtonBackground;
        this.borderedButtonText = borderedButtonText;
        this.activeBorderlessButtonBackground = activeBorderlessButtonBackground;
        this.inactiveBorderlessButtonBackground = inactiveBorderlessButtonBackground;
        this.borderlessButtonText = borderlessButtonText;
    }

    public Border getDefaultBorder() {
        return defaultBorder;
    }

    public Color getActiveBorderedButtonBackground() {
        return activeBorderedButtonBackground;
    }

    public Color getInactiveBorderedButtonBackground() {
        return inactiveBorderedButtonBackground;
    }

    public Color getBorderedButtonText() {
        return borderedButtonText;
    }

    public Color getActiveBorderlessButtonBackground() {
        return activeBorderlessButtonBackground;
    }

    public Color getInactiveBorderlessButtonBackground() {
        return inactiveBorderlessButtonBackground;
    }

    public Color getBorderlessButtonText() {
        return borderlessButtonText;
    }
}
