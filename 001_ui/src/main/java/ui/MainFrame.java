package ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

import ui.detail.DetailPanel;
import ui.projects.ProjectsPanel;
import ui.rooms.RoomsPanel;

import utils.RelativeLayout;
import utils.Utils;

/**
 * Main Window
 */

public class MainFrame extends JFrame {

    //Style manager
    private GUIState lookManager;

    //Storage manager
    private AppState appState;


    /**
     * Creates and open the main window
     */
    public MainFrame() {
        super("Configurador series Hager");

        lookManager = GUIState.getInstance();
        // Calls init() directly rather than setGUITheme, so the panels get whatever frame GUIState
        // already holds. The panels must exist before configureComponents reads them.
        lookManager.init();

        //Configure and open the window
        configureWindow();
    }

    /**
     * Configure and set visible the component
     */
    private void configureWindow() {

        //Load the sizes
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        //Proportion based on the screen size, overridden by a fixed size
        double proportionHeigh = screenSize.height * 0.6;
        double proportionWidth = screenSize.width * 0.6;
        // The 60% screen values are overwritten. The window is always 1280x720, which also matches
        // the minimum size, so it cannot shrink below its starting size.
        proportionHeigh = 720;
        proportionWidth = 1280;

        //Configure sizes
        setSize((int) proportionWidth, (int) proportionHeigh);
        setPreferredSize(new Dimension((int) proportionWidth, (int) proportionHeigh));
        setMinimumSize(new Dimension(1280, 720));
        Image image = Utils.getImage("app_logo_small.png");
        setIconImage(image);

        //Rendering optimization
        System.setProperty("sun.awt.noerasebackground", "true");
        System.setProperty("sun.java2d.noddraw", "true");
        System.setProperty("sun.java2d.opengl", "true");
        System.setProperty("sun.java2d.noddraw", "true");
        System.setProperty("sun.java2d.dpiaware", "false");

        //Font support
        System.setProperty("awt.useSystemAAFontSettings", "off");
        System.setProperty("swing.aatext", "false");

        //White modal background
        new UIManager();

        UIManager.put("OptionPane.background", Color.white);
        UIManager.put("Panel.background", Color.white);
        //Set the close operation and the location
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Centred on screen using the 1280x720 size set above.
        setLocationRelativeTo(null);

        //Add a little listener to detect the closing of the window
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                quitProgram();
            }
        });

        //Configure the components
        JPanel mainContentPanel = configureComponents();

        //Add the content panel and show the window
        add(mainContentPanel);

        pack();
        setVisible(true);

    }

    /**
     * Configure and organize the shown components
     *
     * @return JPanel
     */
    private JPanel configureComponents() {

        //Horizontal layout
        RelativeLayout relativeLayout = new RelativeLayout(0);
        relativeLayout.setFill(true);

        JPanel content = new JPanel(relativeLayout);
        content.setBackground(Color.white);


        MenuPanel menu = lookManager.getMenuPanel();
        ProjectsPanel projects = lookManager.getProjectsPanel();
        RoomsPanel rooms = lookManager.getRoomsPanel();
        DetailPanel detail = lookManager.getDetailPanel();

        // Relative weights for RelativeLayout. They sum to 108, not 100.
        content.add(menu, new Float(8));
        content.add(projects, new Float(25));
        content.add(rooms, new Float(25));
        content.add(detail, new Float(50));

        return content;
    }


    /**
     * Method to handle the closing of the window.
     */
    private void quitProgram() {
        // Databases are closed before the window is disposed. System.exit then ends the JVM.
        lookManager.close();
        dispose();
        System.exit(0);
    }
}
