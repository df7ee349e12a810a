/*
 * Shows the rooms of the selected project in a single-selection list, under a centred title and a
 * toolbar. The toolbar's add, edit and delete actions change three things together: AppState (the
 * stored rooms), the list model (what is shown) and GUIState (the current room and its index). A
 * selection listener keeps GUIState in step when the user picks a row. loadRoomList refills the
 * list from AppState for a given project, and updateRoomItem replaces one row in place. The
 * selectedIndex field carries the row being edited from the edit click to the dialog's accept
 * callback.
 */
package ui.rooms;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

import model.project.ProjectItem;
import model.room.RoomItem;
import model.room.RoomItemCellRenderer;

import ui.AppState;
import ui.GUIState;
import ui.ListToolbar;
import ui.MainFrame;

import utils.RelativeLayout;

public class RoomsPanel extends JPanel {
  /**
   * Backs the JList. A room's position here is the index that is handed to GUIState with it.
   */
  private DefaultListModel<RoomItem> listOfRoomsModel;
  /**
   * Shared GUIState instance. It supplies the theme and the AppState, and it holds the selected
   * project and room.
   */
  private GUIState lookManager = GUIState.getInstance();
  private AppState appState;

  private JLabel title;
  private ListToolbar toolbar;
  private JScrollPane listScrollPanel;
  private JList<RoomItem> listOfRooms;

  // Used with update
  private int selectedIndex;

  public RoomsPanel(MainFrame mainFrame) {
    setBorder(lookManager.getGUITheme().getDefaultBorder());
    appState = lookManager.getAppState();

    // Vertical layout
    RelativeLayout relativeLayout = new RelativeLayout(1);
    relativeLayout.setFill(true);
    // Room list label
    JPanel titlePanel = new JPanel();

    titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
    title = new JLabel("ESTANCIAS");
    title.setFont(new Font("MS Song", Font.BOLD, 18));
    title.setAlignmentX(Component.LEFT_ALIGNMENT);
    // Glue on both sides of the label splits the spare width evenly, which centres the title in
    // the X_AXIS box.
    titlePanel.add(Box.createHorizontalGlue());
    titlePanel.add(title);
    titlePanel.add(Box.createHorizontalGlue());
    // Room list toolbar
    toolbar = new ListToolbar(new ListToolbar.ToolbarListener() {

      @Override
      public void onAddClicked() {
        // You cant add if there is not a project selected
        if (lookManager.getProjectItemSelected() != null) {

          // Add passes null where edit passes the selected room. Nothing opens unless a project is
          // selected.
          new RoomItemDialog(mainFrame, true, lookManager, null,
              new RoomItemDialog.RoomItemDialogListener() {

                @Override
                public void onAccept(RoomItem roomItem) {
                  appState.addRoomItem(roomItem);
                  // The new room is appended, so its index is size() - 1. For example, with 3
                  // rooms it lands at index 3, which is then selected and sent to GUIState.
                  listOfRoomsModel.addElement(roomItem);
                  listOfRooms.setSelectedIndex(listOfRoomsModel.size() - 1);
                  lookManager.setRoomItemSelected(listOfRooms.getSelectedValue(), listOfRoomsModel.size() - 1);

                }
              });
        }
      }

      @Override
      public void onEditClicked() {

        // You cant edit if there is not a project selected
        if (lookManager.getProjectItemSelected() != null) {
          // An index of -1 means no row is selected, so edit does nothing.
          if (listOfRooms.getSelectedIndex() != -1) {
            selectedIndex=listOfRooms.getSelectedIndex();
            new RoomItemDialog(mainFrame, true, lookManager,
                listOfRooms.getSelectedValue(), new RoomItemDialog.RoomItemDialogListener() {

                  @Override
                  public void onAccept(RoomItem roomItem) {
                    appState.addRoomItem(roomItem);
                    // set keeps the room at its old position instead of appending it, so indices
                    // held elsewhere stay valid.
                    listOfRoomsModel.set(selectedIndex, roomItem);
                    listOfRooms.setSelectedIndex(selectedIndex);
                    lookManager.updateRoomItem(roomItem, selectedIndex);
                    lookManager.setRoomItemSelected(listOfRooms.getSelectedValue(), selectedIndex);

                  }
                });
          }
        }
      }

      @Override
      public void onDeleteClicked() {

        // A null value means no row is selected, so delete does nothing.
        if (listOfRooms.getSelectedValue() != null) {
          // The value and index are read while the row still exists. Removing it from the model
          // shifts later rows up by one and changes the selection.
          appState.removeRoomItem(listOfRooms.getSelectedValue());
          listOfRoomsModel.remove(listOfRooms.getSelectedIndex());
          // After a delete GUIState holds no room, which is the same pair that the listener sends
          // when the selection is cleared.
          lookManager.setRoomItemSelected(null, -1);
        }
      }

    });
    // Room list

    listOfRoomsModel = new DefaultListModel<>();
    listOfRooms = new JList<>(listOfRoomsModel);

    listOfRooms.setCellRenderer(new RoomItemCellRenderer());
    listOfRooms.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listOfRooms.setLayoutOrientation(JList.VERTICAL);
    listOfRooms.setVisibleRowCount(-1);
    listOfRooms.setBackground(Color.WHITE);
    listOfRooms.setForeground(Color.BLACK);

    ListSelectionListener listSelectionListener = e -> {
      // Only the final event of a change reaches GUIState: a mouse press fires adjusting events
      // first, the arrow keys and setSelectedIndex fire the final one alone.
      if (!e.getValueIsAdjusting()) {
        if (listOfRooms.getSelectedValue() != null) {
          System.out.println(listOfRooms.getSelectedValue().getName());
        }
        // With nothing selected this passes null and -1.
        lookManager.setRoomItemSelected(listOfRooms.getSelectedValue(), listOfRooms.getSelectedIndex());
      }
    };

    listOfRooms.addListSelectionListener(listSelectionListener);
    listScrollPanel = new JScrollPane(listOfRooms);
    listScrollPanel.setBackground(Color.RED);

    setLayout(relativeLayout);

    // The rigid areas add fixed vertical gaps of 15, 25 and 5 pixels between the title, toolbar
    // and list.
    add(Box.createRigidArea(new Dimension(0, 15)));
    add(titlePanel, new Float(2.0F));
    add(Box.createRigidArea(new Dimension(0, 25)));
    add(toolbar, new Float(2.0F));
    add(Box.createRigidArea(new Dimension(0, 5)));
    add(listScrollPanel, new Float(50.0F));

    setVisible(true);
  }
  
  /**
   * Does the same replacement as the edit callback but leaves GUIState alone. selectedIndex must
   * be between 0 and size() - 1, or DefaultListModel.set throws ArrayIndexOutOfBoundsException.
   */
  public void updateRoomItem(RoomItem roomItem,int selectedIndex) {
    appState.addRoomItem(roomItem);
    listOfRoomsModel.set(selectedIndex, roomItem);
    listOfRooms.setSelectedIndex(selectedIndex);
  }

  /**
   * The model is cleared first, so a null project leaves an empty list. Rooms are added in
   * AppState's order, so list indices follow that order.
   */
  public void loadRoomList(ProjectItem projectItem) {
    listOfRoomsModel.removeAllElements();
    if (projectItem != null) {
      List<RoomItem> rooms = appState.getRoomItemsForProject(projectItem);
      for (int i = 0; i < rooms.size(); i++) {
    	  listOfRoomsModel.addElement(rooms.get(i));
      }
    }
  }

}
