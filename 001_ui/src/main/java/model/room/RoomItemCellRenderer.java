/*
 * Draws each item of a Swing JList as a row with a 72 by 72 pixel icon beside two stacked labels,
 * the item's name and its getNumberOfDevices total. Swing calls getListCellRendererComponent for
 * each cell and paints this single panel each time. For that reason every call resets the texts,
 * icon, colors and border for the current item.
 */
package model.room;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import utils.Utils;

/**
 * An item renderer to show the accomodations on accomodation list
 */
public class RoomItemCellRenderer extends JPanel implements ListCellRenderer<RoomItem> {
    private JLabel roomName;
    private JLabel roomNumOfDevices;
    private JLabel roomIcon;

    public RoomItemCellRenderer(){
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // Placeholder icon shown until the first render call replaces it with the item's own icon.
        Image image = Utils.getImage("projects_accomodation.png");
        image = image.getScaledInstance(72, 72, Image.SCALE_SMOOTH);
        ImageIcon imageIcon = new ImageIcon(image);

        roomIcon = new JLabel("");
        roomIcon.setBorder(new EmptyBorder(3, 3, 3, 3));
        roomIcon.setIcon(imageIcon);
        roomIcon.setPreferredSize(new Dimension(75, 75));

        roomName = new JLabel("---");
        roomName.setFont(new Font("MS Song", Font.BOLD, 15));
        roomName.setAlignmentX(LEFT_ALIGNMENT);

        roomNumOfDevices = new JLabel("---");
        roomNumOfDevices.setFont(new Font("MS Song", Font.PLAIN, 12));

        JPanel infoPanel = new JPanel();
        // With a null background the panel reports its parent's background, so the selection
        // colour set on the outer panel also shows behind the labels.
        infoPanel.setBackground(null);
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));

        infoPanel.add(roomName);
        infoPanel.add(roomNumOfDevices);

        add(roomIcon);
        add(Box.createRigidArea(new Dimension(10, 0)));
        add(infoPanel);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends RoomItem> list, RoomItem value, int index, boolean isSelected, boolean cellHasFocus) {

        this.roomName.setText(value.getName());

        // Reloads and rescales the icon on every paint, because this one label is shared by all
        // cells and holds the previous item's icon.
        Image image = Utils.getImage(value.getIcon());
        image = image.getScaledInstance(72, 72, Image.SCALE_SMOOTH);
        ImageIcon imageIcon = new ImageIcon(image);
        this.roomIcon.setIcon(imageIcon);

        this.roomNumOfDevices.setText(String.format("%d dispositivos", value.getNumberOfDevices()));

        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        // The labels keep their own foreground and do not follow the panel's, so it is copied to
        // them after the selected or unselected colours are chosen.
        roomName.setForeground(getForeground());
        roomNumOfDevices.setForeground(getForeground());

        // Only a selected cell that also has focus gets the outline. Otherwise the border is
        // cleared, so it does not carry over to the next cell painted.
        if (isSelected && cellHasFocus) {
            setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
        } else {
            setBorder(null);
        }

        return this;
    }
}
