package ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import mdlaf.MaterialUIMovement;

/**
 * Toolbar for the devices list: a centred title above three centred buttons. Each button forwards
 * straight to the listener with no null check, so the listener must be non-null or every click
 * throws.
 */
public class DevicesToolbar extends JPanel {

    //Main interface
    private DevicesToolbarListener listener;

    //Main components of the view
    private JButton addItem;
    private JButton editItem;
    private JButton deleteItem;

    //Style handler
    private GUIState lookManager = GUIState.getInstance();

    /**
     * Create the toolbar of the devices panel.
     *
     */
    public DevicesToolbar(DevicesToolbarListener listener) {

        //Store the main interface
        this.listener = listener;

        //Panel to animate the buttons
        MaterialUIMovement animateButton = new MaterialUIMovement(lookManager.getGUITheme().getActiveBorderlessButtonBackground(), 5, 33);

        //Add Button
        addItem = new JButton("AÑADIR");
        addItem.setBackground(lookManager.getGUITheme().getInactiveBorderlessButtonBackground());
        addItem.setForeground(lookManager.getGUITheme().getBorderlessButtonText());
        addItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Inside the anonymous class, listener is the constructor parameter, which shadows
                // the field. Reassigning the field later does not change what the buttons call.
                listener.onAddClicked();
            }
        });
        // Buttons start at the inactive background and are registered with the movement helper,
        // which animates them towards the active background.
        animateButton.add(addItem);

        //Edit Button
        editItem = new JButton("EDITAR");
        editItem.setBackground(lookManager.getGUITheme().getInactiveBorderlessButtonBackground());
        editItem.setForeground(lookManager.getGUITheme().getBorderlessButtonText());
        editItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.onEditClicked();
            }
        });
        animateButton.add(editItem);

        //Delete Button
        deleteItem = new JButton("ELIMINAR");
        deleteItem.setBackground(lookManager.getGUITheme().getInactiveBorderlessButtonBackground());
        deleteItem.setForeground(lookManager.getGUITheme().getBorderlessButtonText());
        deleteItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.onDeleteClicked();
            }
        });
        animateButton.add(deleteItem);

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
        JLabel title = new JLabel("DISPOSITIVOS");
        title.setFont(new Font("MS Song", Font.BOLD, 18));
        title.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Glue on both sides keeps the title centred however wide the toolbar grows.
        titlePanel.add(Box.createHorizontalGlue());
        titlePanel.add(title);
        titlePanel.add(Box.createHorizontalGlue());


        //Panel to show device controls
        JPanel deviceControlsPanel = new JPanel();
        deviceControlsPanel.setLayout(new BoxLayout(deviceControlsPanel, BoxLayout.X_AXIS));
        // Matching glue at both ends centres the button row, with fixed 10px gaps between buttons.
        deviceControlsPanel.add(Box.createHorizontalGlue());
        deviceControlsPanel.add(addItem);
        deviceControlsPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        deviceControlsPanel.add(editItem);
        deviceControlsPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        deviceControlsPanel.add(deleteItem);
        deviceControlsPanel.add(Box.createHorizontalGlue());

        //Main panel configuration
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // 15px vertical gaps above the title and between the title and the buttons.
        add(Box.createRigidArea(new Dimension(0, 15)));
        add(titlePanel);
        add(Box.createRigidArea(new Dimension(0, 15)));
        add(deviceControlsPanel);
        setVisible(true);
    }

    /**
     * Class that acts as a listener of the devices toolbar
     */
    public interface DevicesToolbarListener {

        /**
         * Called when the add button is pressed by the user
         */
        void onAddClicked();

        /**
         * Called when the edit button is pressed by the user
         */
        void onEditClicked();

        /**
         * Called when the delete button is pressed by the user
         */
        void onDeleteClicked();
    }
}
