/*
 * Builds a modal Swing dialog for editing how many frames of each size (1 to 5 elements,
 * horizontal or vertical) a room uses, working on a copy of the room selected in the GUI state.
 * The constructor lays out one label row and one value row per frame kind, shows a row only when
 * the room has a non-empty reference for that kind, and fills each value label from the copy.
 * Every +/- button shares one handler body that moves N single-element frames into or out of an
 * N-element count, so the weighted total of elements stays fixed. Guardar hands the edited copy to
 * the FrameDialogListener; Cancelar drops it.
 */
package ui.detail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import mdlaf.MaterialUIMovement;

import model.device.DeviceItem;
import model.project.ProjectItem;
import model.room.RoomItem;

import ui.GUIState;

/**
 * Dialog whose state lives in roomItem (the working copy) and in the value labels, which the +/-
 * handler reads back as integers; the two are kept in step on every click.
 */
public class FrameDialog extends JDialog {

    /**
     * Guardar button; its handler is the only path that passes the edited room out of the dialog.
     */
    private final JButton accept;
    /**
     * Shows the single-element count. It has no +/- buttons of its own and changes only as the
     * pool drawn on or refilled by the other rows' buttons.
     */
    private final JLabel marcos1EField;
    /**
     * The value labels hold the count as plain integer text. The handler parses them with
     * Integer.parseInt, so any non-numeric text put here would make the next click throw.
     */
    private final JLabel marcos2EHField;
    private final JLabel marcos2EVField;
    private final JLabel marcos3EHField;
    private final JLabel marcos3EVField;
    private final JLabel marcos4EHField;
    private final JLabel marcos4EVField;
    private final JLabel marcos5EHField;
    private final JLabel marcos5EVField;
    /**
     * Each kind has a "+" and "-" button. The shared handler tells them apart by comparing the
     * event source with these fields.
     */
    private JButton moreMarcos2EH;
    private JButton moreMarcos2EV;
    private JButton moreMarcos3EH;
    private JButton moreMarcos3EV;
    private JButton moreMarcos4EH;
    private JButton moreMarcos4EV;
    private JButton moreMarcos5EH;
    private JButton moreMarcos5EV;
    private JButton lessMarcos2EH;
    private JButton lessMarcos2EV;
    private JButton lessMarcos3EH;
    private JButton lessMarcos3EV;
    private JButton lessMarcos4EH;
    private JButton lessMarcos4EV;
    private JButton lessMarcos5EH;
    private JButton lessMarcos5EV;
    /**
     * Receives the edited room copy when Guardar is pressed; may be null, in which case Guardar
     * does nothing.
     */
    private FrameDialogListener listener;
    private DeviceItem deviceItem;
    private ProjectItem projectItem;
    private RoomItem roomItem;

    /**
     * Reads the selected project and room from the GUI state, builds the layout, fills the labels
     * and shows the dialog. Because setVisible(true) is the last call, a modal dialog blocks the
     * constructor until it is disposed.
     */
    public FrameDialog(final JFrame frame, boolean modal, final GUIState lookmanager, DeviceItem mDeviceItem, final FrameDialogListener frameDialogListener) {
        super(frame, modal);

        this.projectItem = lookmanager.getProjectItemSelected();
        // A copy, so Cancelar leaves the selected room unchanged.
        this.roomItem = new RoomItem(lookmanager.getRoomItemSelected());
        this.listener = frameDialogListener;

        // One animation helper, built from the theme's active button colour, is shared by all
        // sixteen +/- buttons through createButton.
        MaterialUIMovement animateButton = new MaterialUIMovement(lookmanager.getGUITheme().getActiveBorderlessButtonBackground(), 5, 33);
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));

        // Rows are stacked top to bottom; each label row and value row below is itself a
        // horizontal BoxLayout panel.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        /*
         * ETIQUETAS
         * --------------------------------------------------------------------------------------------
         */
        JPanel tagContainer1 = new JPanel();
        // The trailing horizontal glue pushes each caption to the left edge of its row.
        tagContainer1.setLayout(new BoxLayout(tagContainer1, BoxLayout.X_AXIS));
        JLabel marco1E = new JLabel("Marcos 1 elemento");
        tagContainer1.add(marco1E);
        tagContainer1.add(Box.createHorizontalGlue());

        JPanel tagContainer2 = new JPanel();
        tagContainer2.setLayout(new BoxLayout(tagContainer2, BoxLayout.X_AXIS));
        JLabel marco2EH = new JLabel("Marcos 2 elementos horizontal");
        tagContainer2.add(marco2EH);
        tagContainer2.add(Box.createHorizontalGlue());

        JPanel tagContainer3 = new JPanel();
        tagContainer3.setLayout(new BoxLayout(tagContainer3, BoxLayout.X_AXIS));
        JLabel marco2EV = new JLabel("Marcos 2 elementos vertical");
        tagContainer3.add(marco2EV);
        tagContainer3.add(Box.createHorizontalGlue());

        JPanel tagContainer4 = new JPanel();
        tagContainer4.setLayout(new BoxLayout(tagContainer4, BoxLayout.X_AXIS));
        JLabel marco3EH = new JLabel("Marcos 3 elementos horizontal");
        tagContainer4.add(marco3EH);
        tagContainer4.add(Box.createHorizontalGlue());

        JPanel tagContainer5 = new JPanel();
        tagContainer5.setLayout(new BoxLayout(tagContainer5, BoxLayout.X_AXIS));
        JLabel marco3EV = new JLabel("Marcos 3 elementos vertical");
        tagContainer5.add(marco3EV);
        tagContainer5.add(Box.createHorizontalGlue());

        JPanel tagContainer6 = new JPanel();
        tagContainer6.setLayout(new BoxLayout(tagContainer6, BoxLayout.X_AXIS));
        JLabel marco4EH = new JLabel("Marcos 4 elementos horizontal");
        tagContainer6.add(marco4EH);
        tagContainer6.add(Box.createHorizontalGlue());

        JPanel tagContainer7 = new JPanel();
        tagContainer7.setLayout(new BoxLayout(tagContainer7, BoxLayout.X_AXIS));
        JLabel marco4EV = new JLabel("Marcos 4 elementos vertical");
        tagContainer7.add(marco4EV);
        tagContainer7.add(Box.createHorizontalGlue());

        JPanel tagContainer8 = new JPanel();
        tagContainer8.setLayout(new BoxLayout(tagContainer8, BoxLayout.X_AXIS));
        JLabel marco5EH = new JLabel("Marcos 5 elementos horizontal");
        tagContainer8.add(marco5EH);
        tagContainer8.add(Box.createHorizontalGlue());

        JPanel tagContainer9 = new JPanel();
        tagContainer9.setLayout(new BoxLayout(tagContainer9, BoxLayout.X_AXIS));
        JLabel marco5EV = new JLabel("Marcos 5 elementos vertical");
        tagContainer9.add(marco5EV);
        tagContainer9.add(Box.createHorizontalGlue());


        /*
         * DATOS
         * --------------------------------------------------------------------------------------------
         */
        JPanel fieldContainer1 = new JPanel();
        fieldContainer1.setLayout(new BoxLayout(fieldContainer1, BoxLayout.X_AXIS));
        marcos1EField = new JLabel();
        // The single-element value is bold and only 50 px wide, since its row holds no buttons.
        marcos1EField.setFont(new Font("MS Song", Font.BOLD, 13));
        marcos1EField.setPreferredSize(new Dimension(50, 30));
        marcos1EField.setMaximumSize(new Dimension(50, 30));
        fieldContainer1.add(marcos1EField);
        fieldContainer1.add(Box.createHorizontalGlue());

        JPanel fieldContainer2 = new JPanel();
        fieldContainer2.setLayout(new BoxLayout(fieldContainer2, BoxLayout.X_AXIS));
        marcos2EHField = new JLabel();
        marcos2EHField.setFont(new Font("MS Song", Font.PLAIN, 13));
        // Fixed 350 px width followed by glue keeps the number on the left and the - / + pair on
        // the right.
        marcos2EHField.setPreferredSize(new Dimension(350, 30));
        marcos2EHField.setMaximumSize(new Dimension(350, 30));
        fieldContainer2.add(marcos2EHField);
        fieldContainer2.add(Box.createHorizontalGlue());

        // Each button is stored in its field before createButton attaches the listener, so the
        // handler's source comparisons can match it.
        this.moreMarcos2EH = new JButton(" + ");
        createButton(moreMarcos2EH, lookmanager, animateButton);
        this.lessMarcos2EH = new JButton(" - ");
        createButton(lessMarcos2EH, lookmanager, animateButton);

        // Order in the row is "-", a 10 px gap, then "+".
        fieldContainer2.add(lessMarcos2EH);
        fieldContainer2.add(Box.createRigidArea(new Dimension(10, 0)));
        fieldContainer2.add(moreMarcos2EH);

        JPanel fieldContainer3 = new JPanel();
        fieldContainer3.setLayout(new BoxLayout(fieldContainer3, BoxLayout.X_AXIS));
        marcos2EVField = new JLabel();
        marcos2EVField.setFont(new Font("MS Song", Font.PLAIN, 13));
        marcos2EVField.setPreferredSize(new Dimension(350, 30));
        marcos2EVField.setMaximumSize(new Dimension(350, 30));
        fieldContainer3.add(marcos2EVField);
        fieldContainer3.add(Box.createHorizontalGlue());

        this.moreMarcos2EV = new JButton(" + ");
        createButton(moreMarcos2EV, lookmanager, animateButton);
        this.lessMarcos2EV = new JButton(" - ");
        createButton(lessMarcos2EV, lookmanager, animateButton);

        fieldContainer3.add(lessMarcos2EV);
        fieldContainer3.add(Box.createRigidArea(new Dimension(10, 0)));
        fieldContainer3.add(moreMarcos2EV);

        JPanel fieldContainer4 = new JPanel();
        fieldContainer4.setLayout(new BoxLayout(fieldContainer4, BoxLayout.X_AXIS));
        marcos3EHField = new JLabel();
        marcos3EHField.setFont(new Font("MS Song", Font.PLAIN, 13));
        marcos3EHField.setPreferredSize(new Dimension(350, 30));
        marcos3EHField.setMaximumSize(new Dimension(350, 30));
        fieldContainer4.add(marcos3EHField);
        fieldContainer4.add(Box.createHorizontalGlue());

        this.moreMarcos3EH = new JButton(" + ");
        createButton(moreMarcos3EH, lookmanager, animateButton);
        this.lessMarcos3EH = new JButton(" - ");
        createButton(lessMarcos3EH, lookmanager, animateButton);

        fieldContainer4.add(lessMarcos3EH);
        fieldContainer4.add(Box.createRigidArea(new Dimension(10, 0)));
        fieldContainer4.add(moreMarcos3EH);

        JPanel fieldContainer5 = new JPanel();
        fieldContainer5.setLayout(new BoxLayout(fieldContainer5, BoxLayout.X_AXIS));
        marcos3EVField = new JLabel();
        marcos3EVField.setFont(new Font("MS Song", Font.PLAIN, 13));
        marcos3EVField.setPreferredSize(new Dimension(350, 30));
        marcos3EVField.setMaximumSize(new Dimension(350, 30));
        fieldContainer5.add(marcos3EVField);
        fieldContainer5.add(Box.createHorizontalGlue());

        this.moreMarcos3EV = new JButton(" + ");
        createButton(moreMarcos3EV, lookmanager, animateButton);
        this.lessMarcos3EV = new JButton(" - ");
        createButton(lessMarcos3EV, lookmanager, animateButton);

        fieldContainer5.add(lessMarcos3EV);
        fieldContainer5.add(Box.createRigidArea(new Dimension(10, 0)));
        fieldContainer5.add(moreMarcos3EV);

        JPanel fieldContainer6 = new JPanel();
        fieldContainer6.setLayout(new BoxLayout(fieldContainer6, BoxLayout.X_AXIS));
        marcos4EHField = new JLabel();
        marcos4EHField.setFont(new Font("MS Song", Font.PLAIN, 13));
        marcos4EHField.setPreferredSize(new Dimension(350, 30));
        marcos4EHField.setMaximumSize(new Dimension(350, 30));
        fieldContainer6.add(marcos4EHField);
        fieldContainer6.add(Box.createHorizontalGlue());

        this.moreMarcos4EH = new JButton(" + ");
        createButton(moreMarcos4EH, lookmanager, animateButton);
        this.lessMarcos4EH = new JButton(" - ");
        createButton(lessMarcos4EH, lookmanager, animateButton);

        fieldContainer6.add(lessMarcos4EH);
        fieldContainer6.add(Box.createRigidArea(new Dimension(10, 0)));
        fieldContainer6.add(moreMarcos4EH);

        JPanel fieldContainer7 = new JPanel();
        fieldContainer7.setLayout(new BoxLayout(fieldContainer7, BoxLayout.X_AXIS));
        marcos4EVField = new JLabel();
        marcos4EVField.setFont(new Font("MS Song", Font.PLAIN, 13));
        marcos4EVField.setPreferredSize(new Dimension(350, 30));
        marcos4EVField.setMaximumSize(new Dimension(350, 30));
        fieldContainer7.add(marcos4EVField);
        fieldContainer7.add(Box.createHorizontalGlue());

        this.moreMarcos4EV = new JButton(" + ");
        createButton(moreMarcos4EV, lookmanager, animateButton);
        this.lessMarcos4EV = new JButton(" - ");
        createButton(lessMarcos4EV, lookmanager, animateButton);

        fieldContainer7.add(lessMarcos4EV);
        fieldContainer7.add(Box.createRigidArea(new Dimension(10, 0)));
        fieldContainer7.add(moreMarcos4EV);

        JPanel fieldContainer8 = new JPanel();
        fieldContainer8.setLayout(new BoxLayout(fieldContainer8, BoxLayout.X_AXIS));
        marcos5EHField = new JLabel();
        marcos5EHField.setFont(new Font("MS Song", Font.PLAIN, 13));
        marcos5EHField.setPreferredSize(new Dimension(350, 30));
        marcos5EHField.setMaximumSize(new Dimension(350, 30));
        fieldContainer8.add(marcos5EHField);
        fieldContainer8.add(Box.createHorizontalGlue());

        this.moreMarcos5EH = new JButton(" + ");
        createButton(moreMarcos5EH, lookmanager, animateButton);
        this.lessMarcos5EH = new JButton(" - ");
        createButton(lessMarcos5EH, lookmanager, animateButton);

        fieldContainer8.add(lessMarcos5EH);
        fieldContainer8.add(Box.createRigidArea(new Dimension(10, 0)));
        fieldContainer8.add(moreMarcos5EH);

        JPanel fieldContainer9 = new JPanel();
        fieldContainer9.setLayout(new BoxLayout(fieldContainer9, BoxLayout.X_AXIS));
        marcos5EVField = new JLabel();
        marcos5EVField.setFont(new Font("MS Song", Font.PLAIN, 13));
        marcos5EVField.setPreferredSize(new Dimension(350, 30));
        marcos5EVField.setMaximumSize(new Dimension(350, 30));
        fieldContainer9.add(marcos5EVField);
        fieldContainer9.add(Box.createHorizontalGlue());

        this.moreMarcos5EV = new JButton(" + ");
        createButton(moreMarcos5EV, lookmanager, animateButton);
        this.lessMarcos5EV = new JButton(" - ");
        createButton(lessMarcos5EV, lookmanager, animateButton);

        fieldContainer9.add(lessMarcos5EV);
        fieldContainer9.add(Box.createRigidArea(new Dimension(10, 0)));
        fieldContainer9.add(moreMarcos5EV);

        /*
         * BOTONES
         * --------------------------------------------------------------------------------------------
         */
        JPanel tagContainer12 = new JPanel();

        tagContainer9.setLayout(new BoxLayout(tagContainer9, BoxLayout.X_AXIS));

        // Explicitly enabled; nothing else in the class disables it.
        accept = new JButton("Guardar");
        accept.setEnabled(true);
        accept.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (listener != null) {
                    // The copy taken when the dialog opened, as the +/- handler changed it.
                    listener.onAccept(roomItem);
                    dispose();
                }
            }
        });
        // Cancel button of the bottom row.
        JButton cancelar = new JButton("Cancelar");
        // Closing only. Counts changed with +/- are in the dialog's copy and are dropped.
        cancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // Glue on both sides centres the Guardar/Cancelar pair with a 20 px gap between them.
        tagContainer12.add(Box.createHorizontalGlue());
        tagContainer12.add(accept);
        tagContainer12.add(Box.createRigidArea(new Dimension(20, 0)));
        tagContainer12.add(cancelar);
        tagContainer12.add(Box.createHorizontalGlue());

        // Vertical glue at top and bottom lets spare height split evenly around the content.
        panel.add(Box.createVerticalGlue());
        panel.add(Box.createRigidArea(new Dimension(0, 5)));

        // A kind's caption and value rows are added only when the room copy has a non-empty
        // reference for it. Hidden rows still exist, and their labels are still filled and
        // updated.
        if(!roomItem.getMarco1ElementoRef().equals("")) {
            panel.add(tagContainer1);
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(fieldContainer1);
        }

        // Rows after the first are preceded by a 5 px spacer, so the first visible row sits closer
        // to the top spacer.
        if(!roomItem.getMarco2EHRef().equals("")) {
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(tagContainer2);
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(fieldContainer2);
        }

        if(!roomItem.getMarco2EVRef().equals("")) {
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(tagContainer3);
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(fieldContainer3);
        }

        if(!roomItem.getMarco3EHRef().equals("")) {
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(tagContainer4);
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(fieldContainer4);
        }

        if(!roomItem.getMarco3EVRef().equals("")) {
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(tagContainer5);
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(fieldContainer5);
        }

        if(!roomItem.getMarco4EHRef().equals("")) {
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(tagContainer6);
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(fieldContainer6);
        }

        if(!roomItem.getMarco4EVRef().equals("")) {
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(tagContainer7);
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(fieldContainer7);
        }

        if(!roomItem.getMarco5EHRef().equals("")) {
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(tagContainer8);
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(fieldContainer8);
        }

        if(!roomItem.getMarco5EVRef().equals("")) {
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(tagContainer9);
            panel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel.add(fieldContainer9);
        }

        // A 20 px gap separates the last frame row from the buttons.
        panel.add(Box.createRigidArea(new Dimension(0, 20)));
        panel.add(tagContainer12);
        panel.add(Box.createVerticalGlue());

        // Labels are filled from the copy as decimal text after all rows exist. This is the text
        // the handler parses on the first click, so it must match the model counts.
        marcos1EField.setText(roomItem.getMarco1Elemento() + "");
        marcos2EHField.setText(roomItem.getMarco2EH() + "");
        marcos2EVField.setText(roomItem.getMarco2EV() + "");
        marcos3EHField.setText(roomItem.getMarco3EH() + "");
        marcos3EVField.setText(roomItem.getMarco3EV() + "");
        marcos4EHField.setText(roomItem.getMarco4EH() + "");
        marcos4EVField.setText(roomItem.getMarco4EV() + "");
        marcos5EHField.setText(roomItem.getMarco5EH() + "");
        marcos5EVField.setText(roomItem.getMarco5EV() + "");
        /*
         * FRAME
         * --------------------------------------------------------------------------------------------
         */
        panel.setVisible(true);
        setTitle("Editor de marcos");
        // Minimum 350 x 620 with resizing off fixes the window at that size, enough room for all
        // nine kinds plus the buttons.
        setMinimumSize(new Dimension(350, 620));
        setResizable(false);
        // Centres the dialog over the owner frame.
        setLocationRelativeTo(frame);
        setBackground(Color.white);
        add(panel);
        // Showing the dialog comes last so every row, value and listener is in place before the
        // user can click.
        setVisible(true);

    }

    /**
     * Styles a +/- button with the theme's inactive colours at a fixed 60 x 30 size and registers
     * it for animation. It also attaches a new listener whose body handles all sixteen buttons,
     * picking the branch by event source.
     */
    private void createButton(JButton button, GUIState lookmanager, MaterialUIMovement animate) {
        button.setFont(new Font("MS Song", Font.BOLD, 15));
        button.setBackground(lookmanager.getGUITheme().getInactiveBorderlessButtonBackground());
        button.setForeground(lookmanager.getGUITheme().getBorderlessButtonText());
        button.setPreferredSize(new Dimension(60, 30));
        button.setMaximumSize(new Dimension(60, 30));
        // Adds the button to the shared animation helper created in the constructor.
        animate.add(button);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // "+" for a 2-element kind: capped at 99 and allowed only while at least 2
                // single-element frames remain (count > 1). Example: single 5, 2EH 0 → click → 2EH
                // 1, single 3 → click → 2EH 2, single 1 → click → refused because 1 is not > 1.
                if(e.getSource() == moreMarcos2EH) {
                    // The current count is read from the label, not from roomItem, so the label
                    // must always show the model value.
                    int qty = Integer.parseInt(marcos2EHField.getText());
                    if(qty < 99) {
                        if (roomItem.getMarco1Elemento() > 1) {
                            qty++;
                            // Subtracting 2 here and adding 2 in the "-" branch keeps single +
                            // 2·(2EH+2EV) + 3·(3EH+3EV) + 4·(…) + 5·(…) unchanged on every click.
                            roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() - 2);
                            roomItem.setMarco2EH(qty);
                            marcos2EHField.setText(qty + "");
                            marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                        }
                    }
                } else if (e.getSource() == lessMarcos2EH) {
                    int qty = Integer.parseInt(marcos2EHField.getText());
                    if(qty > 0) {
                        qty--;
                        // In "-" branches the label is updated before the model; both end holding
                        // the same value.
                        marcos2EHField.setText(String.valueOf(qty));
                        roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() + 2);
                        roomItem.setMarco2EH(qty);
                        marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                    }
                } else if (e.getSource() == moreMarcos2EV) {
                    int qty = Integer.parseInt(marcos2EVField.getText());
                    if(qty < 99) {
                        if (roomItem.getMarco1Elemento() > 1) {
                            qty++;
                            roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() - 2);
                            roomItem.setMarco2EV(qty);
                            marcos2EVField.setText(qty + "");
                            marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                        }
                    }
                } else if (e.getSource() == lessMarcos2EV) {
                    int qty = Integer.parseInt(marcos2EVField.getText());
                    if(qty > 0) {
                        qty--;
                        marcos2EVField.setText(String.valueOf(qty));
                        roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() + 2);
                        roomItem.setMarco2EV(qty);
                        marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                    }
                } else if (e.getSource() == moreMarcos3EH) {
                    int qty = Integer.parseInt(marcos3EHField.getText());
                    if(qty < 99) {
                        if (roomItem.getMarco1Elemento() > 2) {
                            qty++;
                            roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() - 3);
                            roomItem.setMarco3EH(qty);
                            marcos3EHField.setText(qty + "");
                            marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                        }
                    }
                } else if (e.getSource() == lessMarcos3EH) {
                    int qty = Integer.parseInt(marcos3EHField.getText());
                    if(qty > 0) {
                        qty--;
                        marcos3EHField.setText(String.valueOf(qty));
                        roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() + 3);
                        roomItem.setMarco3EH(qty);
                        marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                    }
                } else if (e.getSource() == moreMarcos3EV) {
                    int qty = Integer.parseInt(marcos3EVField.getText());
                    if(qty < 99) {
                        if (roomItem.getMarco1Elemento() > 2) {
                            qty++;
                            roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() - 3);
                            roomItem.setMarco3EV(qty);
                            marcos3EVField.setText(qty + "");
                            marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                        }
                    }
                } else if (e.getSource() == lessMarcos3EV) {
                    int qty = Integer.parseInt(marcos3EVField.getText());
                    if(qty > 0) {
                        qty--;
                        marcos3EVField.setText(String.valueOf(qty));
                        roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() + 3);
                        roomItem.setMarco3EV(qty);
                        marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                    }
                } else if (e.getSource() == moreMarcos4EH) {
                    int qty = Integer.parseInt(marcos4EHField.getText());
                    if(qty < 99) {
                        if (roomItem.getMarco1Elemento() > 3) {
                            qty++;
                            roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() - 4);
                            roomItem.setMarco4EH(qty);
                            marcos4EHField.setText(qty + "");
                            marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                        }
                    }
                } else if (e.getSource() == lessMarcos4EH) {
                    int qty = Integer.parseInt(marcos4EHField.getText());
                    if(qty > 0) {
                        qty--;
                        marcos4EHField.setText(String.valueOf(qty));
                        roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() + 4);
                        roomItem.setMarco4EH(qty);
                        marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                    }
                } else if (e.getSource() == moreMarcos4EV) {
                    int qty = Integer.parseInt(marcos4EVField.getText());
                    if(qty < 99) {
                        if (roomItem.getMarco1Elemento() > 3) {
                            qty++;
                            roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() - 4);
                            roomItem.setMarco4EV(qty);
                            marcos4EVField.setText(qty + "");
                            marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                        }
                    }
                } else if (e.getSource() == lessMarcos4EV) {
                    int qty = Integer.parseInt(marcos4EVField.getText());
                    if(qty > 0) {
                        qty--;
                        marcos4EVField.setText(String.valueOf(qty));
                        roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() + 4);
                        roomItem.setMarco4EV(qty);
                        marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                    }
                } else if (e.getSource() == moreMarcos5EH) {
                    int qty = Integer.parseInt(marcos5EHField.getText());
                    if(qty < 99) {
                        if (roomItem.getMarco1Elemento() > 4) {
                            qty++;
                            roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() - 5);
                            roomItem.setMarco5EH(qty);
                            marcos5EHField.setText(qty + "");
                            marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                        }
                    }
                } else if (e.getSource() == lessMarcos5EH) {
                    int qty = Integer.parseInt(marcos5EHField.getText());
                    if(qty > 0) {
                        qty--;
                        marcos5EHField.setText(String.valueOf(qty));
                        roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() + 5);
                        roomItem.setMarco5EH(qty);
                        marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                    }
                } else if (e.getSource() == moreMarcos5EV) {
                    int qty = Integer.parseInt(marcos5EVField.getText());
                    if(qty < 99) {
                        if (roomItem.getMarco1Elemento() > 4) {
                            qty++;
                            roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() - 5);
                            roomItem.setMarco5EV(qty);
                            marcos5EVField.setText(qty + "");
                            marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                        }
                    }
                } else if (e.getSource() == lessMarcos5EV) {
                    int qty = Integer.parseInt(marcos5EVField.getText());
                    if(qty > 0) {
                        qty--;
                        marcos5EVField.setText(String.valueOf(qty));
                        roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() + 5);
                        roomItem.setMarco5EV(qty);
                        marcos1EField.setText(String.valueOf(roomItem.getMarco1Elemento()));
                    }
                }
            }
        });
    }

    /**
     * Callback for the dialog's owner. It is invoked only from Guardar, just before the dialog
     * disposes itself.
     */
    public interface FrameDialogListener {
        /**
         * Gets the dialog's own room copy with all +/- changes applied; the room in the GUI state
         * is left as it was.
         */
        void onAccept(RoomItem roomItem);

    }
}
