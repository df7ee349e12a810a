package ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import mdlaf.MaterialUIMovement;

/**
 * Class that represents a toolbar with basic actions
 */

public class ListToolbar extends JPanel implements ActionListener {

    //Main interface
    private ToolbarListener listener;

    //Main components of the view
    private JButton addItem;
    private JButton editItem;
    private JButton deleteItem;

    /**
     * Taken from the singleton; the theme is read only once, while the buttons are built.
     */
    private GUIState lookManager;

    /**
     * Create the toolbar.
     *
     */
    public ListToolbar(ToolbarListener listener) {

        //Store the main interface
        this.listener = listener;

        //Store the GUI state
        lookManager = GUIState.getInstance();

        //Panel to animate the buttons
        MaterialUIMovement animateButton = new MaterialUIMovement(lookManager.getGUITheme().getActiveBorderlessButtonBackground(), 5, 33);

        //Add Button
        addItem = new JButton("AÑADIR");
        addItem.setBackground(lookManager.getGUITheme().getInactiveBorderlessButtonBackground());
        addItem.setForeground(lookManager.getGUITheme().getBorderlessButtonText());
        // This toolbar is the single listener for all three buttons. actionPerformed tells them
        // apart by source.
        addItem.addActionListener(this);
        animateButton.add(addItem);

        //Edit Button
        editItem = new JButton("EDITAR");
        editItem.setBackground(lookManager.getGUITheme().getInactiveBorderlessButtonBackground());
        editItem.setForeground(lookManager.getGUITheme().getBorderlessButtonText());
        editItem.addActionListener(this);
        animateButton.add(editItem);

        //Delete Button
        deleteItem = new JButton("ELIMINAR");
        deleteItem.setBackground(lookManager.getGUITheme().getInactiveBorderlessButtonBackground());
        deleteItem.setForeground(lookManager.getGUITheme().getBorderlessButtonText());
        deleteItem.addActionListener(this);
        animateButton.add(deleteItem);

        //Main panel configuration
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // There is no glue here, so the buttons sit at the left with 10px gaps.
        add(addItem);
        add(Box.createRigidArea(new Dimension(10, 0)));
        add(editItem);
        add(Box.createRigidArea(new Dimension(10, 0)));
        add(deleteItem);
        setVisible(true);
    }

    /**
     * Class that acts as a listener of the toolbar
     */
    public interface ToolbarListener {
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

    /**
     * Sources are compared by reference; events from any other source are ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addItem) {
            // A null listener is allowed, and clicks then do nothing.
            if (listener != null) {
                listener.onAddClicked();
            }
        } else if (e.getSource() == editItem) {
            if (listener != null) {
                listener.onEditClicked();
            }
        } else if (e.getSource() == deleteItem) {
            if (listener != null) {
                listener.onDeleteClicked();
            }
        }
    }
}
