/*
 * Lets the user create or edit a room by filling in a name, an icon, a serie and a colour, and
 * returns the result through RoomItemDialogListener.onAccept when Guardar is pressed. All controls
 * write into one working roomItem. When a room is passed in, roomItem is a copy of it; otherwise
 * it is a new room. Changing the serie reloads the colour choices from the app state. Each serie
 * or colour change also reloads the preview image and reruns updateRoomItem, which rebuilds the
 * room's frame references and fits the frame counts to the number of active devices. Only Guardar
 * runs updateDeviceItem, which rewrites the room's devices for the chosen serie and colour, before
 * the listener is called and the dialog closes.
 */
package ui.rooms;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import model.device.DeviceItem;
import model.hagerdevice.HagerDeviceItem;
import model.project.ProjectItem;
import model.room.RoomItem;

import ui.GUIState;

import utils.Utils;

public class RoomItemDialog extends JDialog {
    /**
     * Side in pixels of the square preview: images are scaled to 150×150, and the label's
     * preferred size matches.
     */
    private static final int IMAGE_DIMENSION = 150;
    private final JLabel familyImage;
    private final JButton accept;
    /**
     * File names shown in the icon list. The selected name is stored unchanged as the room's icon,
     * and the renderer loads each name as an image. The default icon for a new room,
     * rooms_meal.png, is the first entry.
     */
    private String[] roomIcons = {"rooms_meal.png",
            "rooms_lighting.png",
            "rooms_metering.png",
            "rooms_shutter.png",
            "rooms_lock.png",
            "rooms_audiovideocontrol.png",
            "rooms_glass.png",
            "rooms_bed.png",
            "rooms_document.png",
            "rooms_settings.png",
            "rooms_animal_compatible.png"
    };
    /**
     * Receives the edited room on Guardar; when it is null, Guardar does nothing and the dialog
     * stays open.
     */
    private RoomItemDialogListener listener;
    /**
     * Working room that every control writes into. It is assigned in the constructor before the
     * first listener call, and it reaches the listener only on Guardar.
     */
    private RoomItem roomItem;
    private ProjectItem projectItem;
    private JComboBox colorComboBox = null;
    /**
     * Always the model installed in colorComboBox, because each place that replaces it calls
     * setModel right after. The listeners can therefore read the colour selection from this field.
     */
    private DefaultComboBoxModel colorModel = null;
    private JComboBox serieComboBox = null;
    private DefaultComboBoxModel serieModel = null;

    /**
     * lookmanager supplies the selected project, whose id a new room takes. It also supplies the
     * app state, which is queried for series, colours, frames and the room's devices.
     */
    public RoomItemDialog(JFrame frame, boolean modal, GUIState lookmanager, RoomItem mRoomItem, RoomItemDialogListener roomItemDialogListener) {
        super(frame, modal);

        projectItem = lookmanager.getProjectItemSelected();
        listener = roomItemDialogListener;

        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JPanel tagContainer1 = new JPanel();
        tagContainer1.setLayout(new BoxLayout(tagContainer1, BoxLayout.X_AXIS));
        JLabel roomNameTag = new JLabel("Nombre de la estancia");
        roomNameTag.setFont(new Font("MS Song", Font.BOLD, 15));
        roomNameTag.setAlignmentX(Component.LEFT_ALIGNMENT);
        tagContainer1.add(roomNameTag);
        tagContainer1.add(Box.createHorizontalGlue());


        JTextField roomNameField = new JTextField(20);
        roomNameField.setFont(new Font("MS Song", Font.PLAIN, 15));
        roomNameField.setPreferredSize(new Dimension(387, 30));
        roomNameField.setMaximumSize(new Dimension(387, 30));
        // Each text change copies the whole text into the room name and rechecks Guardar,
        // including the setText done after roomItem is built. Because roomItem is assigned before
        // that setText, the first call already finds a room.
        roomNameField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                roomItem.setName(roomNameField.getText());
                chechIfEmptyFields();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                roomItem.setName(roomNameField.getText());
                chechIfEmptyFields();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                roomItem.setName(roomNameField.getText());
                chechIfEmptyFields();
            }
        });

        JPanel tagContainer3 = new JPanel();
        tagContainer3.setLayout(new BoxLayout(tagContainer3, BoxLayout.X_AXIS));
        JLabel projectIconTag = new JLabel("Seleccione un icono");
        projectIconTag.setFont(new Font("MS Song", Font.BOLD, 15));
        tagContainer3.add(projectIconTag);
        tagContainer3.add(Box.createHorizontalGlue());

        JPanel tagContainer4 = new JPanel();
        tagContainer4.setLayout(new BoxLayout(tagContainer4, BoxLayout.X_AXIS));
        JList listOfIcons = new JList(roomIcons);
        // With VERTICAL_WRAP, a visible row count of -1 makes the list fill its visible height
        // with cells and then wrap into further columns.
        listOfIcons.setVisibleRowCount(-1);
        listOfIcons.setLayoutOrientation(JList.VERTICAL_WRAP);
        listOfIcons.setCellRenderer(new ImageCellRenderer());
        JScrollPane scrollPane = new JScrollPane(listOfIcons);
        scrollPane.setPreferredSize(new Dimension(387, 152));
        scrollPane.setMaximumSize(new Dimension(387, 152));
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        ListSelectionListener listSelectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips events while the selection is still changing, and skips a cleared (null)
                // selection, so only a settled choice is stored.
                if (!e.getValueIsAdjusting() && listOfIcons.getSelectedValue() != null) {
                    roomItem.setIcon(listOfIcons.getSelectedValue().toString());
                }
            }
        };
        listOfIcons.addListSelectionListener(listSelectionListener);

        tagContainer4.add(scrollPane);
        tagContainer4.add(Box.createHorizontalGlue());


        JPanel tagContainer7 = new JPanel();
        tagContainer7.setLayout(new BoxLayout(tagContainer7, BoxLayout.X_AXIS));
        JLabel serieTag = new JLabel("Seleccione una serie");
        serieTag.setFont(new Font("MS Song", Font.BOLD, 15));
        tagContainer7.add(serieTag);
        tagContainer7.add(Box.createHorizontalGlue());

        JPanel tagContainer5 = new JPanel();
        tagContainer5.setLayout(new BoxLayout(tagContainer5, BoxLayout.X_AXIS));
        // A DefaultComboBoxModel built from a non-empty array starts with its first entry
        // selected. With no series it is empty, and its selection is null.
        List<String> series = lookmanager.getAppState().getAllFamiliesNames();
        serieModel = new DefaultComboBoxModel(series.toArray());
        serieComboBox = new JComboBox(serieModel);
        serieComboBox.setPreferredSize(new Dimension(387, 30));
        serieComboBox.setMaximumRowCount(5);
        serieComboBox.setMaximumSize(new Dimension(387, 30));
        tagContainer5.add(serieComboBox);
        tagContainer5.add(Box.createHorizontalGlue());

        JPanel tagContainer8 = new JPanel();
        tagContainer8.setLayout(new BoxLayout(tagContainer8, BoxLayout.X_AXIS));
        JLabel colorTag = new JLabel("Seleccione un color");
        colorTag.setFont(new Font("MS Song", Font.BOLD, 15));
        tagContainer8.add(colorTag);
        tagContainer8.add(Box.createHorizontalGlue());

        JPanel tagContainer6 = new JPanel();
        tagContainer6.setLayout(new BoxLayout(tagContainer6, BoxLayout.X_AXIS));

        // Starts empty and is replaced below by the selected serie's colours, so the colour passed
        // when a new room is built is null.
        colorModel = new DefaultComboBoxModel();
        colorComboBox = new JComboBox(colorModel);
        colorComboBox.setPreferredSize(new Dimension(387, 30));
        colorComboBox.setMaximumRowCount(5);
        colorComboBox.setMaximumSize(new Dimension(387, 30));

        JPanel imageContainer = new JPanel();
        imageContainer.setLayout(new BoxLayout(imageContainer, BoxLayout.X_AXIS));
        familyImage = new JLabel("");
        familyImage.setBackground(Color.BLUE);
        familyImage.setPreferredSize(new Dimension(IMAGE_DIMENSION, IMAGE_DIMENSION));
        imageContainer.add(Box.createHorizontalGlue());
        imageContainer.add(familyImage);
        imageContainer.add(Box.createHorizontalGlue());
        tagContainer6.add(colorComboBox);
        tagContainer6.add(Box.createHorizontalGlue());

        JPanel tagContainer9 = new JPanel();
        tagContainer9.setLayout(new BoxLayout(tagContainer9, BoxLayout.X_AXIS));
        accept = new JButton("Guardar");
        // Disabled until chechIfEmptyFields sees a non-empty name, which can first happen when the
        // name field is filled below.
        accept.setEnabled(false);
        accept.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Order matters: devices are rewritten first, then the listener gets the room,
                // then the dialog closes. Without a listener none of this happens.
                if (listener != null) {
                    // The room's devices follow the chosen serie and colour only once it is saved.
                    updateDeviceItem(lookmanager);
                    listener.onAccept(roomItem);
                    dispose();
                }
            }
        });
        JButton cancelar = new JButton("Cancelar");
        cancelar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only closes the dialog. The working copy is dropped, and the room's devices are
                // untouched because updateDeviceItem runs only on Guardar.
                dispose();
            }
        });
        tagContainer9.add(Box.createHorizontalGlue());
        tagContainer9.add(accept);
        tagContainer9.add(Box.createRigidArea(new Dimension(20, 0)));
        tagContainer9.add(cancelar);
        tagContainer9.add(Box.createHorizontalGlue());

        // Rows are stacked top to bottom with fixed gaps: name label and field, icon label and
        // list, preview image, serie label and combo, colour label and combo, then the buttons.
        panel.add(tagContainer1);
        panel.add(Box.createRigidArea(new Dimension(0, 5)));
        panel.add(roomNameField);
        panel.add(Box.createRigidArea(new Dimension(0, 30)));
        panel.add(tagContainer3);
        panel.add(Box.createRigidArea(new Dimension(0, 5)));
        panel.add(tagContainer4);
        panel.add(Box.createRigidArea(new Dimension(0, 5)));
        panel.add(imageContainer);
        panel.add(Box.createRigidArea(new Dimension(0, 5)));
        panel.add(tagContainer7);
        panel.add(Box.createRigidArea(new Dimension(0, 5)));
        panel.add(tagContainer5);
        panel.add(Box.createRigidArea(new Dimension(0, 10)));
        panel.add(tagContainer8);
        panel.add(Box.createRigidArea(new Dimension(0, 5)));
        panel.add(tagContainer6);
        panel.add(Box.createRigidArea(new Dimension(0, 20)));
        panel.add(tagContainer9);

        if (mRoomItem != null) {
            // A copy, so Cancelar leaves the caller's room unchanged.
            roomItem = new RoomItem(mRoomItem);
        } else {
            // A new room gets the current time in milliseconds as its id, the default name, the
            // first icon and the selected project's id. The serie and colour given here are set
            // again below whenever series exist.
            roomItem = new RoomItem(System.currentTimeMillis(), "Nombre de la estancia", "rooms_meal.png", projectItem.getId(), (String) colorModel.getSelectedItem(), (String) serieModel.getSelectedItem());
        }

        // Runs the name listener, which stores the name back and enables Guardar when the name is
        // non-empty.
        roomNameField.setText(roomItem.getName());
        // Selecting the room's icon runs the list listener, which writes the same name back.
        // ensureIndexIsVisible then scrolls the list so that icon shows.
        listOfIcons.setSelectedValue(roomItem.getIcon(), false);
        listOfIcons.ensureIndexIsVisible(listOfIcons.getSelectedIndex());

        if (mRoomItem == null) {
            //Update combo color model according to selected serie
            if (serieModel.getSize() > 0) {
                // The first serie is selected explicitly and written into the room, so the room,
                // the colour list and the preview agree from the start.
                serieModel.setSelectedItem(serieModel.getElementAt(0));
                roomItem.setSerie((String) serieModel.getSelectedItem());
                List<String> colors = lookmanager.getAppState().getColorsForSerie((String) serieModel.getSelectedItem());
                colorModel = new DefaultComboBoxModel(colors.toArray());
                colorComboBox.setModel(colorModel);
                if (colorModel.getSize() > 0) {
                    colorModel.setSelectedItem(colorModel.getElementAt(0));
                    roomItem.setColor((String) colorModel.getSelectedItem());
                }
            }
        } else {
            if (serieModel.getSize() > 0) {
                // Restores the room's saved serie, so the colours offered are that serie's
                // colours.
                serieModel.setSelectedItem(roomItem.getSerie());
                roomItem.setSerie((String) serieModel.getSelectedItem());
                List<String> colors = lookmanager.getAppState().getColorsForSerie((String) serieModel.getSelectedItem());
                colorModel = new DefaultComboBoxModel(colors.toArray());
                colorComboBox.setModel(colorModel);
                if (colorModel.getSize() > 0) {
                    // Restores the saved colour. If the serie has no colours, this step is
                    // skipped: the room keeps its saved colour and the colour combo shows nothing.
                    colorModel.setSelectedItem(roomItem.getColor());
                    roomItem.setColor((String) colorModel.getSelectedItem());
                }
            }
        }
        // The preview file name is serie, then colour, then .png, with every '/' turned into '_'
        // and ó and í turned into o and i. Example: serie "X" and colour "Y/Z" give "XY_Z.png". A
        // null selection is concatenated as the text "null".
        String imagePath = (String) serieModel.getSelectedItem() + (String) colorModel.getSelectedItem() + ".png";
        imagePath = imagePath.replace('/', '_');
        imagePath = imagePath.replace("ó", "o");
        imagePath = imagePath.replace("í", "i");
        System.out.println("---> imagepath: " + imagePath);
        Image image = Utils.getImage(imagePath);
        // When no image is found, the label stays without an icon.
        if (image != null) {
            image = image.getScaledInstance(IMAGE_DIMENSION, IMAGE_DIMENSION, Image.SCALE_SMOOTH);
            ImageIcon imageIcon = new ImageIcon(image);
            familyImage.setIcon(imageIcon);
        }
        // Runs once on opening, so the frame refs and counts match the current serie and colour
        // even if Guardar is pressed without touching the combos.
        updateRoomItem(lookmanager);

        // These listeners are attached only after the initial selection is set, so setting up the
        // combos does not run them.
        serieComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The new serie decides the colour list, and its first colour is selected. If the
                // serie has no colours, the room's colour becomes null rather than keeping the
                // previous serie's colour.
                JComboBox cb = (JComboBox) e.getSource();
                List<String> colors = lookmanager.getAppState().getColorsForSerie((String) cb.getSelectedItem());
                colorModel = new DefaultComboBoxModel(colors.toArray());
                colorComboBox.setModel(colorModel);
                if (colorModel.getSize() > 0) {
                    colorModel.setSelectedItem(colorModel.getElementAt(0));
                }

                // Serie and colour are written only after the colour model is replaced, so
                // updateRoomItem looks up frames for the new pair.
                roomItem.setSerie((String) serieModel.getSelectedItem());
                roomItem.setColor((String) colorModel.getSelectedItem());

                //Update image
                loadImage((String) serieModel.getSelectedItem(), (String) colorModel.getSelectedItem());
                updateRoomItem(lookmanager);
            }
        });

        colorComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox) e.getSource();
                // Reads both selections from the fields rather than from cb; this works because
                // colorModel always matches the model shown by colorComboBox.
                roomItem.setSerie((String) serieModel.getSelectedItem());
                roomItem.setColor((String) colorModel.getSelectedItem());
                //Update image
                loadImage((String) serieModel.getSelectedItem(), (String) colorModel.getSelectedItem());
                updateRoomItem(lookmanager);
            }
        });

        panel.setVisible(true);
        setTitle("Datos de la estancia");
        // The minimum width of 415 fits the 387-pixel rows plus the 10-pixel border on each side,
        // 407 pixels in all.
        setMinimumSize(new Dimension(415, 650));
        setResizable(false);
        setLocationRelativeTo(frame);
        setBackground(Color.white);
        add(panel);
        // For a modal dialog this call blocks until the dialog is closed, so the constructor
        // returns only after Guardar, Cancelar or closing the window.
        setVisible(true);
    }

    /**
     * Enables Guardar exactly when the room name is non-empty; a name made only of spaces counts
     * as non-empty. The name field's listener calls it on every change.
     */
    public void chechIfEmptyFields() {
        if (!roomItem.getName().isEmpty()) {
            accept.setEnabled(true);
        } else {
            accept.setEnabled(false);
        }
    }

    /**
     * Recomputes the room's frame references and counts for its current serie and colour. If that
     * pair has no functions, or the first function has no device, nothing changes and the old refs
     * and counts stay.
     */
    private void updateRoomItem(GUIState lookmanager) {
        List<String> functionsForSerie = lookmanager.getAppState().getFunctionsForSerie(roomItem.getSerie(), roomItem.getColor());
        if (functionsForSerie != null && functionsForSerie.size() > 0) {
            // Only the first function's device is used; its marco elements become the ref for
            // single frames.
            HagerDeviceItem hagerDeviceItem = lookmanager.getAppState().getDeviceForSerieColorAndFunction(roomItem.getSerie(), roomItem.getColor(), functionsForSerie.get(0));
            if (hagerDeviceItem != null) {
                if (roomItem != null) {
                    this.roomItem.setMarco1ElementoRef(Utils.getElements(hagerDeviceItem.getMarco()));
                }

                // Each entry is matched by its funcion text against the eight multi-element frame
                // types. Any other text falls through the switch and changes nothing.
                List<HagerDeviceItem> devicesForFamily = lookmanager.getAppState().getMarcosForFamily(roomItem.getSerie(), roomItem.getColor());
                if (devicesForFamily != null) {
                    if (roomItem != null) {
                        // The flags record which of the eight types this serie and colour offer. A
                        // type left false gets an empty ref below, and an empty ref makes its
                        // count ignored later.
                        boolean m2EH = false;
                        boolean m2EV = false;
                        boolean m3EH = false;
                        boolean m3EV = false;
                        boolean m4EH = false;
                        boolean m4EV = false;
                        boolean m5EH = false;
                        boolean m5EV = false;
                        for (int i = 0; i < devicesForFamily.size(); i++) {
                            // The ref joins the tecla, mecanismo and marco elements with '#'.
                            // Empty parts leave doubled or leading separators, which the next
                            // lines collapse. Example: "", "", "M" become "##M", then "#M", then
                            // "M"; "T", "", "M" become "T#M". If all three parts are empty, the
                            // ref ends up empty.
                            String ref = Utils.getElements(devicesForFamily.get(i).getTecla()) + "#" + Utils.getElements(devicesForFamily.get(i).getMecanismo()) + "#" + Utils.getElements(devicesForFamily.get(i).getMarco());
                            ref = ref.replace("##", "#");
                            if (ref.charAt(0) == '#') {
                                ref = ref.substring(1);
                            }
                            // When two entries share a funcion, the later entry's ref wins.
                            switch (devicesForFamily.get(i).getFuncion()) {
                                case "Marco 2 elementos horizontal":
                                    m2EH = true;
                                    roomItem.setMarco2EHRef(ref);
                                    break;
                                case "Marco 2 elementos vertical":
                                    m2EV = true;
                                    roomItem.setMarco2EVRef(ref);
                                    break;
                                case "Marco 3 elementos horizontal":
                                    m3EH = true;
                                    roomItem.setMarco3EHRef(ref);
                                    break;
                                case "Marco 3 elementos vertical":
                                    m3EV = true;
                                    roomItem.setMarco3EVRef(ref);
                                    break;
                                case "Marco 4 elementos horizontal":
                                    m4EH = true;
                                    roomItem.setMarco4EHRef(ref);
                                    break;
                                case "Marco 4 elementos vertical":
                                    m4EV = true;
                                    roomItem.setMarco4EVRef(ref);
                                    break;
                                case "Marco 5 elementos horizontal":
                                    m5EH = true;
                                    roomItem.setMarco5EHRef(ref);
                                    break;
                                case "Marco 5 elementos vertical":
                                    m5EV = true;
                                    roomItem.setMarco5EVRef(ref);
                                    break;
                            }
                        }

                        // An empty ref excludes its type from the slot count and from removal
                        // below, but the type's count is left as it is.
                        if (!m2EH) {
                            roomItem.setMarco2EHRef("");
                        }

                        if (!m2EV) {
                            roomItem.setMarco2EVRef("");
                        }

                        if (!m3EH) {
                            roomItem.setMarco3EHRef("");
                        }

                        if (!m3EV) {
                            roomItem.setMarco3EVRef("");
                        }

                        if (!m4EH) {
                            roomItem.setMarco4EHRef("");
                        }

                        if (!m4EV) {
                            roomItem.setMarco4EVRef("");
                        }

                        if (!m5EH) {
                            roomItem.setMarco5EHRef("");
                        }

                        if (!m5EV) {
                            roomItem.setMarco5EVRef("");
                        }

                        // Active devices are the sum of quantities of room devices whose mecanismo
                        // is non-empty.
                        List<DeviceItem> listOfDevices = lookmanager.getAppState().getDevicesForRoom(roomItem);
                        int activeDevices = 0;
                        for (int j = 0; j < listOfDevices.size(); j++) {
                            if (!listOfDevices.get(j).getMecanismo().equals("")) {
                                activeDevices += listOfDevices.get(j).getQuantity();
                            }
                        }

                        // Slots are each frame type's count times its element count (1 to 5),
                        // summed only over types with a non-empty ref. Example: one single frame
                        // and two 3H frames, all with refs, give 1 + 2×3 = 7 slots.
                        int numberOfFrames = 0;
                        if (roomItem != null) {
                            if (!roomItem.getMarco1ElementoRef().equals("")) {
                                numberOfFrames += roomItem.getMarco1Elemento();
                            }

                            if (!roomItem.getMarco2EVRef().equals("")) {
                                numberOfFrames += roomItem.getMarco2EV() * 2;
                            }

                            if (!roomItem.getMarco2EHRef().equals("")) {
                                numberOfFrames += roomItem.getMarco2EH() * 2;
                            }

                            if (!roomItem.getMarco3EVRef().equals("")) {
                                numberOfFrames += roomItem.getMarco3EV() * 3;
                            }

                            if (!roomItem.getMarco3EHRef().equals("")) {
                                numberOfFrames += roomItem.getMarco3EH() * 3;
                            }

                            if (!roomItem.getMarco4EVRef().equals("")) {
                                numberOfFrames += roomItem.getMarco4EV() * 4;
                            }

                            if (!roomItem.getMarco4EHRef().equals("")) {
                                numberOfFrames += roomItem.getMarco4EH() * 4;
                            }

                            if (!roomItem.getMarco5EHRef().equals("")) {
                                numberOfFrames += roomItem.getMarco5EH() * 5;
                            }

                            if (!roomItem.getMarco5EVRef().equals("")) {
                                numberOfFrames += roomItem.getMarco5EV() * 5;
                            }
                        }

                        // Devices beyond the available slots are covered by adding single frames.
                        // Example: 5 active devices and one 2H frame (2 slots) add 3 single
                        // frames, giving 5 slots.
                        if (activeDevices > numberOfFrames) {
                            roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() + (activeDevices - numberOfFrames));
                        } else {
                            int framesToRemove = numberOfFrames - activeDevices;
                            if (framesToRemove > 0) {
                                // Frames are taken away one at a time in a fixed order: single
                                // frames first, then 2H, 2V, 3H, 3V, 4H, 4V, 5H, 5V. Only types
                                // with a non-zero count and a non-empty ref are touched. Each
                                // removal lowers framesToRemove by the size of the frame taken,
                                // and a frame larger than framesToRemove is kept. Example: 3
                                // active devices and two 2H frames give 4 slots, so framesToRemove
                                // is 1, and both 2H frames stay.
                                do {
                                    // Single frames free one slot each, so they are used up first.
                                    // Example: 2 active devices, 3 single frames and one 3H frame
                                    // give 6 slots and 4 to remove. The three single frames go,
                                    // leaving 1 to remove, which is less than 3, so the 3H frame
                                    // stays and the loop ends.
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
                                        // No frames left to remove
                                        break;
                                    }
                                } while (framesToRemove > 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps each room device onto the chosen serie and colour by its function. A device whose
     * function that pair lacks has its mecanismo, tecla and marco cleared, so updateRoomItem no
     * longer counts it as active. Cleared and updated devices alike are passed to addDeviceItem.
     */
    private void updateDeviceItem(GUIState lookmanager) {
        //Si existe el mismo tipo de función en el nuevo tipo de dispositivo que existía
        //ha marco durante el cambio de color actualizar el elemento
        List<DeviceItem> devices = lookmanager.getAppState().getDevicesForRoom(roomItem);
        for (int i = 0; i < devices.size(); i++) {
            // Looks up the part for this device's own function in the new serie and colour; null
            // means that pair does not offer the function.
            HagerDeviceItem hagerDeviceItem = lookmanager.getAppState().getDeviceForSerieColorAndFunction(roomItem.getSerie(), roomItem.getColor(), devices.get(i).getFunction());
            int index = -1;
            if (hagerDeviceItem != null) {
                for (int j = 0; j < devices.size(); j++) {
                    if (devices.get(j).getFunction().equals(hagerDeviceItem.getFuncion())) {
                        index = j;
                        break;
                    }
                }
            }
            if (hagerDeviceItem == null) {
                DeviceItem deviceItem = devices.get(i);
                deviceItem.setMecanismo("");
                deviceItem.setTecla("");
                deviceItem.setMarco("");
                lookmanager.getAppState().addDeviceItem(deviceItem);
            } else {
                // Each room device takes the parts of its own function in the new serie.
                DeviceItem deviceItem = devices.get(i);
                deviceItem.setMecanismo(hagerDeviceItem.getMecanismo());
                deviceItem.setTecla(hagerDeviceItem.getTecla());
                deviceItem.setMarco(hagerDeviceItem.getMarco());
                lookmanager.getAppState().addDeviceItem(deviceItem);
            }
        }
    }

    /**
     * Uses the same file-name rule as the constructor's preview. When no image is found, the label
     * keeps the image it already shows.
     */
    private void loadImage(String serie, String color) {
        String imagePath = serie + color + ".png";
        imagePath = imagePath.replace('/', '_');
        imagePath = imagePath.replace("ó", "o");
        imagePath = imagePath.replace("í", "i");
        Image image = Utils.getImage(imagePath);
        if (image != null) {
            image = image.getScaledInstance(IMAGE_DIMENSION, IMAGE_DIMENSION, Image.SCALE_SMOOTH);
            ImageIcon imageIcon = new ImageIcon(image);
            familyImage.setIcon(imageIcon);
            familyImage.setPreferredSize(new Dimension(IMAGE_DIMENSION, IMAGE_DIMENSION));
        }
    }


    /**
     * Callback for Guardar. onAccept receives the working copy after its devices have been
     * rewritten, and it is never called on Cancelar.
     */
    public interface RoomItemDialogListener {
        void onAccept(RoomItem roomItem);
    }

    /**
     * One label instance paints every cell: each call sets its icon and colours, then returns the
     * label itself. The image is loaded and scaled to 60×60 on every call, and no text is set, so
     * only the icon shows.
     */
    class ImageCellRenderer extends JLabel implements ListCellRenderer<String> {

        @Override
        public Component getListCellRendererComponent(JList list, String value, int index, boolean isSelected, boolean cellHasFocus) {

            Image image = Utils.getImage(value);
            image = image.getScaledInstance(60, 60, Image.SCALE_SMOOTH);
            ImageIcon icon = new ImageIcon(image);
            setBorder(new EmptyBorder(2, 2, 2, 2));
            setIcon(icon);
            // A JLabel is not opaque by default, so this is needed for the cyan or white
            // background to be painted.
            setOpaque(true);
            if (isSelected) {
                setBackground(Color.cyan);
                setForeground(Color.cyan);
            } else {
                setBackground(Color.white);
                setForeground(Color.white);
            }
            return this;
        }
    }
}
