/*
 * Helpers that build alerts and menu items titled through CommonStrings, and that bind a menu
 * item's state to observable booleans.
 */
package com.ixvara.mementofx.utils;

import com.ixvara.resources.CommonStrings;

import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.Dialog;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCombination;
import javafx.stage.Stage;

public class UIUtils {

    public static Alert createDeleteConfirmationDialog() {
        Alert alert = createThemedDialog(Alert.AlertType.CONFIRMATION, CommonStrings.getString("delete"));
        // Removes the header that the confirmation type brings, so only the title, content and
        // buttons remain.
        alert.setHeaderText(null);
        return alert;
    }

    public static Alert createThemedDialog(Alert.AlertType type, String title) {
        Alert alert = new Alert(type);
        alert.setTitle(title);
        return alert;
    }

    public static void setDialogIcon(Dialog<?> dialog, Image icon) {
        // With a null icon the window keeps its icons; otherwise this single icon replaces them
        // all.
        if (icon != null)
            ((Stage) dialog.getDialogPane().getScene().getWindow()).getIcons().setAll(icon);
    }

    /**
     * A menu item titled by the string titleKey; accelerator may be null.
     */
    public static MenuItem createMenuItem(String titleKey, KeyCombination accelerator, EventHandler<ActionEvent> onAction) {
        // The title is looked up once, when the item is made.
        MenuItem item = new MenuItem(CommonStrings.getString(titleKey));
        // A null accelerator leaves the item without a shortcut.
        item.setAccelerator(accelerator);
        item.setOnAction(onAction);
        return item;
    }

    /**
     * As above; disable and visible, when not null, are bound to the item.
     */
    public static MenuItem createMenuItem(String titleKey, KeyCombination accelerator, EventHandler<ActionEvent> onAction,
                                          ObservableBooleanValue disable, ObservableBooleanValue visible) {
        MenuItem item = createMenuItem(titleKey, accelerator, onAction);
        // Once bound, the property can no longer be set directly; trying to set it throws.
        if (disable != null)
            item.disableProperty().bind(disable);
        if (visible != null)
            item.visibleProperty().bind(visible);
        return item;
    }

    public static MenuItem createSeparatorMenuItem(ObservableBooleanValue visible) {
        SeparatorMenuItem item = new SeparatorMenuItem();
        // Unlike createMenuItem, visible is bound with no null check, so it must be given.
        item.visibleProperty().bind(visible);
        return item;
    }
}
