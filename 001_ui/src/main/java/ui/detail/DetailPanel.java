/*
 * Swing panel that shows one room from the shared GUIState: its name, series and color with a
 * matching picture, and a wrapped list of the room's devices. loadDetails is the entry point for a
 * room, or for null to blank everything. It fills the labels, loads the picture and rebuilds the
 * device list from AppState. The buttons open room, frame and device dialogs whose accept
 * callbacks write back through GUIState or AppState and then refresh the list. Deleting a device
 * also rebalances the room's frame counts in removeFrames before the room is stored again, and a
 * list listener mirrors the device selection into GUIState.
 */
package ui.detail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

import mdlaf.MaterialUIMovement;

import model.device.DeviceItem;
import model.device.DeviceItemCellRenderer;
import model.room.RoomItem;

import ui.AppState;
import ui.DevicesToolbar;
import ui.GUIState;
import ui.MainFrame;
import ui.rooms.RoomItemDialog;

import utils.RelativeLayout;
import utils.Utils;

/**
 * The panel keeps no room of its own. Every action reads the current project, room and device from
 * GUIState when it is clicked, so the panel follows whatever selection was made elsewhere.
 */
public class DetailPanel extends JPanel {

    /**
     * Backing model of the device list. Its row order is the order AppState.getDevicesForRoom
     * returned for the room last loaded, and its row indexes are the ones passed to GUIState as
     * the device selection.
     */
    private final DefaultListModel<DeviceItem> listOfDevicesModel;
    private final JList<DeviceItem> listOfDevices;
    /**
     * Shared GUIState singleton that holds the selected project, room and device and supplies the
     * theme colors and border.
     */
    private GUIState lookManager;
    private JLabel title;
    private JLabel familyImage;
    private JLabel familySerieTag;
    private JLabel familySerieValue;
    private JButton changeSerie;
    private JButton changeFamilyValues;
    private JLabel familyColorTag;
    private JLabel familyColorValue;
    private JButton framesButton;
    private JButton addDeviceButton;
    /**
     * Side in pixels of the square family picture. Images are scaled to 200×200, and the label's
     * preferred size is set to the same square.
     */
    private int IMAGE_DIMENSION = 200;
    /**
     * Index recorded when a dialog is opened and read back in its accept callback. It holds the
     * room index for CAMBIAR and MARCOS and the device row for edit. It starts at -1 and is shared
     * by all three.
     */
    private int selectedIndex = -1;
    /**
     * Device and room storage taken from GUIState. Add, edit, delete, list reload and removeFrames
     * all read or write through it.
     */
    private AppState appState;

    /**
     * Builds the whole layout once. mainFrame is used only as the owner passed to the dialogs the
     * buttons open.
     */
    public DetailPanel(MainFrame mainFrame) {
        lookManager = GUIState.getInstance();
        appState = lookManager.getAppState();

        setBorder(lookManager.getGUITheme().getDefaultBorder());
        // Both borderless buttons below are added to this one animator, built from the theme's
        // active borderless background.
        MaterialUIMovement animateButton = new MaterialUIMovement(
                lookManager.getGUITheme().getActiveBorderlessButtonBackground(),
                5, 33);

        RelativeLayout relativeLayout = new RelativeLayout(1);
        relativeLayout.setFill(true);

        JPanel roomDetailPanel = new JPanel();
        RelativeLayout roomDetailRelativeLayout = new RelativeLayout(1);
        roomDetailRelativeLayout.setFill(true);
        roomDetailPanel.setLayout(roomDetailRelativeLayout);

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
        // Placeholder text; loadDetails overwrites it with the room name or an empty string.
        title = new JLabel("NOMBRE DE LA ESTANCIA");
        title.setFont(new Font("MS Song", Font.BOLD, 18));
        title.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        // Glue on both sides centres the title within its row.
        titlePanel.add(Box.createHorizontalGlue());
        titlePanel.add(title);
        titlePanel.add(Box.createHorizontalGlue());

        JPanel infopanel = new JPanel();

        Image image = Utils.getImage("berker K.5aluminio.png");
        image = image.getScaledInstance(IMAGE_DIMENSION, IMAGE_DIMENSION, Image.SCALE_SMOOTH);
        ImageIcon imageIcon = new ImageIcon(image);

        // Starts with no icon. loadImage sets one when a room is loaded, and loadDetails(null)
        // clears it again.
        familyImage = new JLabel("");
        familyImage.setBackground(Color.BLUE);
        // A fixed preferred size keeps the 200×200 slot reserved even while the label has no icon.
        familyImage.setPreferredSize(new Dimension(IMAGE_DIMENSION, IMAGE_DIMENSION));

        JPanel textPanel = new JPanel();
        JPanel seriePanel = new JPanel();
        familySerieTag = new JLabel("Serie: ");
        familySerieTag.setFont(new Font("MS Song", Font.BOLD, 20));
        // Empty until loadDetails writes the room's series here.
        familySerieValue = new JLabel("");
        familySerieValue.setFont(new Font("MS Song", Font.PLAIN, 20));
        seriePanel.setLayout(new BoxLayout(seriePanel, BoxLayout.X_AXIS));
        seriePanel.add(familySerieTag);
        seriePanel.add(Box.createRigidArea(new Dimension(10, 0)));
        seriePanel.add(familySerieValue);
        seriePanel.add(Box.createHorizontalGlue());

        JPanel colorPanel = new JPanel();
        familyColorTag = new JLabel("Color: ");
        familyColorTag.setFont(new Font("MS Song", Font.BOLD, 20));
        // Empty until loadDetails writes the room's color here.
        familyColorValue = new JLabel("");
        familyColorValue.setFont(new Font("MS Song", Font.PLAIN, 18));
        colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.X_AXIS));
        colorPanel.add(familyColorTag);
        colorPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        colorPanel.add(familyColorValue);
        colorPanel.add(Box.createHorizontalGlue());

        // Opens RoomItemDialog for the selected room. Accepting replaces the room in GUIState at
        // the index recorded when the button was pressed.
        changeFamilyValues = new JButton("CAMBIAR");
        changeFamilyValues.setBackground(lookManager.getGUITheme().getInactiveBorderlessButtonBackground());
        changeFamilyValues.setForeground(lookManager.getGUITheme().getBorderlessButtonText());
        animateButton.add(changeFamilyValues);
        changeFamilyValues.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Acts only when both a project and a room are selected; otherwise the click does
                // nothing.
                if(lookManager.getProjectItemSelected() != null && lookManager.getRoomItemSelected() != null) {
                    // Captured now because the callback below uses this stored index rather than
                    // asking GUIState again.
                    selectedIndex = lookManager.getRoomItemSelectedIndex();
                    RoomItemDialog dialog = new RoomItemDialog(
                            mainFrame,
                            true,
                            lookManager,
                            lookManager.getRoomItemSelected(),
                            new RoomItemDialog.RoomItemDialogListener() {
                                @Override
                                public void onAccept(RoomItem roomItem) {
                                    lookManager.updateRoomItem(roomItem, selectedIndex);
                                }
                            }
                    );
                }
            }
        });

        // MARCOS gives FrameDialog the selected device, which may be null since only project and
        // room are checked, and gets a RoomItem back. The room index is recorded first, as for
        // CAMBIAR.
        framesButton = new JButton("MARCOS");
        framesButton.setBackground(lookManager.getGUITheme().getInactiveBorderlessButtonBackground());
        framesButton.setForeground(lookManager.getGUITheme().getBorderlessButtonText());
        animateButton.add(framesButton);
        framesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(lookManager.getProjectItemSelected() != null && lookManager.getRoomItemSelected() != null) {
                    selectedIndex = lookManager.getRoomItemSelectedIndex();
                    FrameDialog dialog = new FrameDialog(
                            mainFrame,
                            true,
                            lookManager,
                            lookManager.getDeviceItemSelected(),
                            new FrameDialog.FrameDialogListener() {
                                @Override
                                public void onAccept(RoomItem roomItem) {
                                    // A null result leaves the room untouched; any other result
                                    // replaces the room at the recorded index.
                                    if(roomItem != null) {
                                        lookManager.updateRoomItem(roomItem, selectedIndex);
                                    }
                                }
                            }
                    );
                }
            }
        });

        // Column of series row, color row and the two buttons, separated by fixed gaps of 20, 20
        // and 10 pixels.
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        textPanel.add(seriePanel);
        textPanel.add(Box.createRigidArea(new Dimension(0, 20)));
        textPanel.add(colorPanel);
        textPanel.add(Box.createRigidArea(new Dimension(0, 20)));
        textPanel.add(changeFamilyValues);
        textPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        textPanel.add(framesButton);

        // Picture on the left and text column on the right, 30 pixels apart, centred by glue at
        // both ends.
        JPanel auxPanel = new JPanel();
        auxPanel.setLayout(new BoxLayout(auxPanel, BoxLayout.X_AXIS));
        auxPanel.add(Box.createHorizontalGlue());
        auxPanel.add(familyImage);
        auxPanel.add(Box.createRigidArea(new Dimension(30, 0)));
        auxPanel.add(textPanel);
        auxPanel.add(Box.createHorizontalGlue());
        infopanel.add(auxPanel);

        // Toolbar callbacks that add, edit and delete the room's devices. Each checks the shared
        // selection first and does nothing when a required item is missing.
        DevicesToolbar devicesToolbar = new DevicesToolbar(new DevicesToolbar.DevicesToolbarListener() {
            @Override
            public void onAddClicked() {
                if(lookManager.getRoomItemSelected() != null && lookManager.getProjectItemSelected() != null) {
                    // A null device opens the dialog for a new item.
                    DetailDialog dialog = new DetailDialog(
                            mainFrame,
                            true,
                            lookManager,
                            null,
                            new DetailDialog.DetailDialogListener() {
                                @Override
                                public void onAccept(DeviceItem deviceItem) {
                                    // Store the item, rebuild the list from AppState, select the
                                    // last row of the rebuilt list, and then hand that row and its
                                    // index to GUIState.
                                    appState.addOrUpdateDeviceItem(lookManager.getRoomItemSelected(), deviceItem);
                                    loadDeviceList(lookManager.getRoomItemSelected());
                                    listOfDevices.setSelectedIndex(listOfDevicesModel.size() - 1);
                                    lookManager.setDeviceITemSelected(
                                            listOfDevices.getSelectedValue(),
                                            listOfDevices.getSelectedIndex()
                                    );
                                }
                            }
                    );
                }
            }

            @Override
            public void onEditClicked() {
                // Edit also needs a selected device, because the dialog is seeded with the list's
                // selected value.
                if(lookManager.getRoomItemSelected() != null && lookManager.getProjectItemSelected() != null && lookManager.getDeviceItemSelected() != null) {
                    // The device row is remembered before the dialog opens, because the list is
                    // rebuilt on accept and the same position is selected again afterwards.
                    selectedIndex = listOfDevices.getSelectedIndex();
                    DetailDialog dialog = new DetailDialog(
                            mainFrame,
                            true,
                            lookManager,
                            listOfDevices.getSelectedValue(),
                            new DetailDialog.DetailDialogListener() {
                                @Override
                                public void onAccept(DeviceItem deviceItem) {
                                    appState.addOrUpdateDeviceItem(lookManager.getRoomItemSelected(), deviceItem);
                                    // Rebuilding empties the model and with it the list selection,
                                    // so the stored row is selected again and passed to GUIState
                                    // with that same index.
                                    loadDeviceList(lookManager.getRoomItemSelected());
                                    listOfDevices.setSelectedIndex(selectedIndex);
                                    lookManager.setDeviceITemSelected(
                                            listOfDevices.getSelectedValue(),
                                            selectedIndex
                                    );
                                }
                            }
                    );
                }
            }

            @Override
            public void onDeleteClicked() {
                if(lookManager.getRoomItemSelected() != null && lookManager.getProjectItemSelected() != null && lookManager.getDeviceItemSelected() != null) {
                    // The room is read before anything changes; removeFrames adjusts it and stores
                    // it again.
                    RoomItem roomItem = lookManager.getRoomItemSelected();
                    // AppState is updated before removeFrames runs, because removeFrames recounts
                    // the room's devices from AppState.
                    appState.removeDeviceItem(
                            listOfDevices.getSelectedValue()
                    );
                    removeFrames(roomItem);
                    // The row is dropped from the model directly instead of reloading the list,
                    // using the selected index read here. The shared device selection is then
                    // cleared to null and -1.
                    listOfDevicesModel.remove(listOfDevices.getSelectedIndex());
                    lookManager.setDeviceITemSelected(null, -1);
                }
            }
        });

        listOfDevicesModel = new DefaultListModel<>();
        listOfDevices = new JList<>(listOfDevicesModel);
        listOfDevices.setCellRenderer(new DeviceItemCellRenderer());
        // HORIZONTAL_WRAP with a visible row count of -1 lays cells left to right and wraps them
        // into as many rows as the viewport width needs.
        listOfDevices.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        listOfDevices.setVisibleRowCount(-1);
        ListSelectionListener listSelectionListener = e -> {
            // Only the final event of a change reaches the shared selection: a mouse press fires
            // adjusting events first, the arrow keys and setSelectedIndex fire the final one alone.
            if(!e.getValueIsAdjusting()) {
                lookManager.setDeviceITemSelected(
                        listOfDevices.getSelectedValue(),
                        listOfDevices.getSelectedIndex()
                );
            }
        };
        listOfDevices.addListSelectionListener(listSelectionListener);


        JScrollPane listOfDevicesScrollPanel = new JScrollPane(listOfDevices);

        setLayout(relativeLayout);
        add(Box.createRigidArea(new Dimension(0, 15)));
        add(titlePanel, new Float(2));
        add(Box.createRigidArea(new Dimension(0, 25)));
        add(infopanel, new Float(25));
        add(Box.createRigidArea(new Dimension(0, 5)));
        add(devicesToolbar);
        add(Box.createRigidArea(new Dimension(0, 15)));
        add(listOfDevicesScrollPanel, new Float(40));

        setVisible(true);
    }

    /**
     * Brings the room's frame counts in line with its devices after a deletion. Capacity is the
     * sum, over each frame type with a non-empty reference, of count × slots, where slots run from
     * 1 to 5. Demand is the total quantity of devices with a non-empty mecanismo. A shortfall is
     * made up with single-element frames, a surplus is trimmed by the loop below, and the room is
     * stored through appState.addRoomItem either way.
     */
    private void removeFrames(RoomItem roomItem) {

        // This local list shadows the JList field of the same name inside this method.
        List<DeviceItem> listOfDevices = appState.getDevicesForRoom(roomItem);
        int activeDevices = 0;

        // Devices with an empty mecanismo take no slot. The rest count by quantity, so a device
        // with quantity 3 adds 3.
        for (int j = 0; j < listOfDevices.size(); j++) {
            if (!listOfDevices.get(j).getMecanismo().equals("")) {
                activeDevices += listOfDevices.get(j).getQuantity();
            }
        }
        int numberOfFrames = 0;
        if (roomItem != null) {

            // A frame type with an empty reference adds nothing even if its count is non-zero.
            // Example: marco1Elemento 1 and marco2EH 2 with references set give 1 + 2×2 = 5 slots.
            if (!roomItem.getMarco1ElementoRef().equals("")) {
                numberOfFrames += roomItem.getMarco1Elemento();
            }

            if (!roomItem.getMarco2EVRef().equals("")) {
                numberOfFrames = numberOfFrames + (roomItem.getMarco2EV() * 2);
            }

            if (!roomItem.getMarco2EHRef().equals("")) {
                numberOfFrames = numberOfFrames + (roomItem.getMarco2EH() * 2);
            }

            if (!roomItem.getMarco3EVRef().equals("")) {
                numberOfFrames = numberOfFrames + (roomItem.getMarco3EV() * 3);
            }

            if (!roomItem.getMarco3EHRef().equals("")) {
                numberOfFrames = numberOfFrames + (roomItem.getMarco3EH() * 3);
            }

            if (!roomItem.getMarco4EVRef().equals("")) {
                numberOfFrames = numberOfFrames + (roomItem.getMarco4EV() * 4);
            }

            if (!roomItem.getMarco4EHRef().equals("")) {
                numberOfFrames = numberOfFrames + (roomItem.getMarco4EH() * 4);
            }

            if (!roomItem.getMarco5EHRef().equals("")) {
                numberOfFrames = numberOfFrames + (roomItem.getMarco5EH() * 5);
            }

            if (!roomItem.getMarco5EVRef().equals("")) {
                numberOfFrames = numberOfFrames + (roomItem.getMarco5EV() * 5);
            }
        }
        // Example of a shortfall: 7 active devices against 5 slots raises marco1Elemento by 2.
        if (activeDevices > numberOfFrames) {
            roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() + (activeDevices - numberOfFrames));
        } else {
            // Example: 3 devices against 5 slots (one single frame, two horizontal doubles) gives
            // framesToRemove 2. The first pass drops the single frame, leaving 1. No double fits
            // in 1, so the loop breaks with one slot still spare.
            int framesToRemove = numberOfFrames - activeDevices;
            if (framesToRemove > 0) {
                // Frames are taken off one at a time in a fixed order: single frames first, then
                // two, three, four and five element frames, horizontal before vertical. Each
                // removal lowers framesToRemove by the frame's size; a frame larger than it is kept.
                do {
                    if (roomItem.getMarco1Elemento() > 0 && !roomItem.getMarco1ElementoRef().equals("")) {
                        roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() - 1);
                        framesToRemove--;
                    } else if (roomItem.getMarco2EH() > 0 && !roomItem.getMarco2EHRef().equals("") && framesToRemove >= 2) {
                        roomItem.setMarco2EH(roomItem.getMarco2EH() - 1);
                        framesToRemove -= 2;
                    } else if (roomItem.getMarco2EV() > 0 && !roomItem.getMarco2EVRef().equals("") && framesToRemove >= 2) {
                        roomItem.setMarco2EV(roomItem.getMarco2EV() - 1);
                        framesToRemove -= 2;
                    } else if (roomItem.getMarco3EH() > 0 && !roomItem.getMarco3EHRef().equals("") && framesToRemove >= 3) {
                        roomItem.setMarco3EH(roomItem.getMarco3EH() - 1);
                        framesToRemove -= 3;
                    } else if (roomItem.getMarco3EV() > 0 && !roomItem.getMarco3EVRef().equals("") && framesToRemove >= 3) {
                        roomItem.setMarco3EV(roomItem.getMarco3EV() - 1);
                        framesToRemove -= 3;
                    } else if (roomItem.getMarco4EH() > 0 && !roomItem.getMarco4EHRef().equals("") && framesToRemove >= 4) {
                        roomItem.setMarco4EH(roomItem.getMarco4EH() - 1);
                        framesToRemove -= 4;
                    } else if (roomItem.getMarco4EV() > 0 && !roomItem.getMarco4EVRef().equals("") && framesToRemove >= 4) {
                        roomItem.setMarco4EV(roomItem.getMarco4EV() - 1);
                        framesToRemove -= 4;
                    } else if (roomItem.getMarco5EH() > 0 && !roomItem.getMarco5EHRef().equals("") && framesToRemove >= 5) {
                        roomItem.setMarco5EH(roomItem.getMarco5EH() - 1);
                        framesToRemove -= 5;
                    } else if (roomItem.getMarco5EV() > 0 && !roomItem.getMarco5EVRef().equals("") && framesToRemove >= 5) {
                        roomItem.setMarco5EV(roomItem.getMarco5EV() - 1);
                        framesToRemove -= 5;
                    } else {
                        // Nothing left to remove
                        break;
                    }
                } while (framesToRemove > 0);
            }
        }
        // Reached in every branch, so the room is stored again even when no count changed.
        appState.addRoomItem(roomItem);
    }

    /**
     * Empties the model first, so a null room leaves the list empty; otherwise rows follow the
     * order AppState.getDevicesForRoom returns. Clearing the model also drops the list selection,
     * which the add and edit callbacks set again afterwards.
     */
    public void loadDeviceList(RoomItem roomItem) {
        listOfDevicesModel.removeAllElements();
        if(roomItem != null) {
            List<DeviceItem> devices = appState.getDevicesForRoom(roomItem);
            for(int i=0; i<devices.size(); i++) {
                listOfDevicesModel.addElement(devices.get(i));
            }
        }
    }

    /**
     * Fills the title, series, color, picture and device list from the room. For null it blanks
     * all of them, removes the icon and empties the list.
     */
    public void loadDetails(RoomItem roomItem) {

        if(roomItem != null) {
            title.setText(roomItem.getName());
            familySerieValue.setText(roomItem.getSerie());
            familyColorValue.setText(roomItem.getColor());
            loadImage(roomItem.getSerie(), roomItem.getColor());
            loadDeviceList(roomItem);
        } else {
            title.setText("");
            familySerieValue.setText("");
            familyColorValue.setText("");
            familyImage.setIcon(null);
            loadDeviceList(null);
        }
    }

    /**
     * The file name is the series and color joined with no separator, plus .png. Slashes become
     * underscores, and lowercase ó and í become o and i; for example, series S/1 and color Marrón
     * give S_1Marron.png. The loaded image is scaled to an IMAGE_DIMENSION square before it
     * becomes the label's icon.
     */
    private void loadImage(String serie, String color) {
        String imagePath = serie + color + ".png";
        imagePath = imagePath.replace('/', '_');
        imagePath = imagePath.replace("ó", "o");
        imagePath = imagePath.replace("í", "i");
        Image image = Utils.getImage(imagePath);
        image = image.getScaledInstance(IMAGE_DIMENSION, IMAGE_DIMENSION, Image.SCALE_SMOOTH);
        ImageIcon imageIcon = new ImageIcon(image);
        familyImage.setIcon(imageIcon);
        // The preferred size is set again with the same square as in the constructor, so the slot
        // stays 200×200 whatever image is shown.
        familyImage.setPreferredSize(new Dimension(IMAGE_DIMENSION, IMAGE_DIMENSION));
    }
}
