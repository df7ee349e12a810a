package com.ixvara.mementofx.controllers;

import javafx.scene.control.Menu;

/**
 * A screen that adds its own items to the main menu.
 */
public interface IMainMenuCustomizer {
    void customizeMainMenu(Menu editMenu, Menu dataMenu, Menu viewMenu);
}
