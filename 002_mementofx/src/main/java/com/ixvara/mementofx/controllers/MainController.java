package com.ixvara.mementofx.controllers;

/**
 * The main window, which shows the welcome screen or one library.
 */
public class MainController {

    /**
     * Returns true when the action may go on; in the Lite version it offers the upgrade instead.
     */
    public boolean checkLiteLimit() {
        throw new UnsupportedOperationException();
    }

    public void openUpgrade() {
        throw new UnsupportedOperationException();
    }

    /**
     * Rebuilds the library screen; null when no library is open.
     */
    public LibraryController reopenLibrary() {
        throw new UnsupportedOperationException();
    }

    public void gotoWelcome() {
        throw new UnsupportedOperationException();
    }

    public interface IMainControllerChildren {
        void setMainController(MainController mainController);
    }
}
