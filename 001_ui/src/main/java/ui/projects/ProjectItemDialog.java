package ui.projects;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;

import model.project.ProjectItem;

import utils.Utils;

/**
 * Dialogo que muestra la información de un proyecto.
 */

public class ProjectItemDialog extends JDialog {

    /** Botón de aceptar */
    private final JButton accept;
    /**
     * Display order of the icon picker. The default icon given to a new project,
     * "projects_residential.png", must stay in this array or it will not be preselected.
     */
    private String[] projectIcons = new String[]{"projects_videocamera.png", "projects_factory.png", "projects_homeautomation.png",
            "projects_electricity_in_house.png", "projects_networkedhousing.png", "projects_ambientassistedliving.png",
            "projects_airregeneration_in_house.png", "projects_randd.png", "projects_residential.png"};
    /** Interfaz de devolución de llamada para ejecutar cuando se acepta el diálogo */
    private ProjectItemDialogListener listener;
    /** Un objeto ProjectItem */
    private ProjectItem projectItem;

    /**
     * Constructor de la clase.
     * Este diálogo contiene 2 campos de texto para introducir el nombre y la dirección del proyecto, y una lista para elegir su icono.
     *
     * @param frame                   La ventana principal
     * @param modal                   Un valor boolean, cierto si la ventana de diálogo debe ser modal, falso en caso contrario.
     * @param mProjectItem            El proyecto a editar, o null para crear uno nuevo.
     * @param projectItemDialogListener El oyente que se ejecutará cuando se acepte el diálogo.
     */
    public ProjectItemDialog(JFrame frame, boolean modal, ProjectItem mProjectItem, ProjectItemDialogListener projectItemDialogListener) {
        //Llamamos al constructor de la clase padre
        super(frame, modal);

        //Inicializamos el objeto
        // An existing project is edited as a copy, so Cancelar leaves the caller's object unchanged.
        if (mProjectItem != null)
            projectItem = new ProjectItem(mProjectItem.getId(), mProjectItem.getName(), mProjectItem.getAddress(), mProjectItem.getIcon(), mProjectItem.getDefaulfFamily());
        else
            projectItem = new ProjectItem(System.currentTimeMillis(), "Nombre del proyecto", "Dirección del proyecto", "projects_residential.png", "");

        //Obtenemos el objeto de devolución de llamada
        listener = projectItemDialogListener;

        //Creamos un contenedor y añadimos un poco de espacio
        JPanel panel = new JPanel();
        // BoxLayout stretches each child up to its maximum size. Components below that must not
        // grow get their maximum size pinned.
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        //En el primer contenedor añadimos los componentes necesarios para introducir en nombre del proyecto
        JPanel tagContainer1 = new JPanel();
        tagContainer1.setLayout(new BoxLayout(tagContainer1, BoxLayout.X_AXIS));
        JLabel projectNameTag = new JLabel("Nombre del proyecto");
        projectNameTag.setFont(new Font("MS Song", Font.BOLD, 15));
        projectNameTag.setAlignmentX(LEFT_ALIGNMENT);
        tagContainer1.add(projectNameTag);
        tagContainer1.add(Box.createHorizontalGlue());


        JTextField projectNameField = new JTextField(20);
        projectNameField.setFont(new Font("MS Song", Font.PLAIN, 15));
        projectNameField.setPreferredSize(new Dimension(350, 30));
        // Without this maximum, BoxLayout would stretch the field vertically to fill the panel's
        // spare height.
        projectNameField.setMaximumSize(new Dimension(350, 30));
        // Each keystroke writes straight into projectItem, the dialog's copy of an existing item.
        projectNameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                projectItem.setName(projectNameField.getText());
                chechIfEmptyFields();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                projectItem.setName(projectNameField.getText());
                chechIfEmptyFields();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                projectItem.setName(projectNameField.getText());
                chechIfEmptyFields();
            }
        });


        //En el segundo contenedor añadimos los componentes necesarios para introducir la dirección del proyecto
        JPanel tagContainer2 = new JPanel();
        tagContainer2.setLayout(new BoxLayout(tagContainer2, BoxLayout.X_AXIS));
        JLabel projectAddressTag = new JLabel("Dirección del proyecto");
        projectAddressTag.setFont(new Font("MS Song", Font.BOLD, 15));
        tagContainer2.add(projectAddressTag);
        tagContainer2.add(Box.createHorizontalGlue());

        JTextField projectAddressField = new JTextField(20);
        projectAddressField.setFont(new Font("MS Song", Font.PLAIN, 15));
        projectAddressField.setPreferredSize(new Dimension(350, 30));
        projectAddressField.setMaximumSize(new Dimension(350, 30));
        projectAddressField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                projectItem.setAddress(projectAddressField.getText());
                chechIfEmptyFields();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                projectItem.setAddress(projectAddressField.getText());
                chechIfEmptyFields();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                projectItem.setAddress(projectAddressField.getText());
                chechIfEmptyFields();
            }
        });

        //En el tercer contenedor mostramos la etiqueta para seleccionar un icono
        JPanel tagContainer3 = new JPanel();
        tagContainer3.setLayout(new BoxLayout(tagContainer3, BoxLayout.X_AXIS));
        JLabel projectIconTag = new JLabel("Seleccione un icono");
        projectIconTag.setFont(new Font("MS Song", Font.BOLD, 15));
        tagContainer3.add(projectIconTag);
        tagContainer3.add(Box.createHorizontalGlue());

        //En el cuarto contenedor mostramos los iconos
        JPanel tagContainer4 = new JPanel();
        tagContainer4.setLayout(new BoxLayout(tagContainer4, BoxLayout.X_AXIS));
        JList listOfIcons = new JList<>(projectIcons);
        // With VERTICAL_WRAP and -1, the list fills as many rows as the visible height allows and
        // then starts a new column. Each cell is 64 px (a 60 px image plus a 2 px border on each
        // side). The 152 px pane therefore holds 2 rows, and the 9 icons take 5 columns, 320 px,
        // inside the 323 px width.
        listOfIcons.setVisibleRowCount(-1);
        listOfIcons.setLayoutOrientation(JList.VERTICAL_WRAP);
        listOfIcons.setCellRenderer(new ImageCellRenderer());
        JScrollPane scrollPane = new JScrollPane(listOfIcons);
        scrollPane.setPreferredSize(new Dimension(323, 152));
        scrollPane.setMaximumSize(new Dimension(323, 152));
        // Rows are limited by height and columns by width, so no horizontal scrolling is needed.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Only the final event of a change updates the icon, from the mouse or the arrow keys.
        ListSelectionListener listSelectionListener = e -> {
            if (!e.getValueIsAdjusting() && listOfIcons.getSelectedValue() != null)
                projectItem.setIcon(listOfIcons.getSelectedValue().toString());
        };
        listOfIcons.addListSelectionListener(listSelectionListener);
        tagContainer4.add(scrollPane);
        tagContainer4.add(Box.createHorizontalGlue());

        //JPanel quinto donde incluimos los botones para guardar y cancelar
        JPanel tagContainer5 = new JPanel();
        tagContainer5.setLayout(new BoxLayout(tagContainer5, BoxLayout.X_AXIS));
        accept = new JButton("Guardar");
        // Starts disabled. Only chechIfEmptyFields enables it, once both name and address are
        // non-empty.
        accept.setEnabled(false);
        accept.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With a null listener, Guardar does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onAccept(projectItem);
                    dispose();
                }
            }
        });
        JButton cancelar = new JButton("Cancelar");
        cancelar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        tagContainer5.add(Box.createHorizontalGlue());
        tagContainer5.add(accept);
        tagContainer5.add(Box.createRigidArea(new Dimension(20, 0)));
        tagContainer5.add(cancelar);
        tagContainer5.add(Box.createHorizontalGlue());

        //Agregamos todos los componentes con padding
        panel.add(tagContainer1);
        panel.add(Box.createRigidArea(new Dimension(0, 5)));
        panel.add(projectNameField);

        panel.add(Box.createRigidArea(new Dimension(0, 20)));
        panel.add(tagContainer2);
        panel.add(Box.createRigidArea(new Dimension(0, 5)));
        panel.add(projectAddressField);

        panel.add(Box.createRigidArea(new Dimension(0, 20)));
        panel.add(tagContainer3);
        panel.add(Box.createRigidArea(new Dimension(0, 5)));
        panel.add(tagContainer4);

        panel.add(Box.createRigidArea(new Dimension(0, 20)));
        panel.add(tagContainer5);

        //Hacemos visible el panel
        panel.setVisible(true);

        //Agregamos los valores por defecto en caso de haber pasado un objecto
        projectNameField.setText(projectItem.getName());
        // Setting the text fires the document listeners, which call chechIfEmptyFields and touch
        // accept. That is why this runs after accept is created, and it is what enables Guardar
        // for a prefilled item.
        projectAddressField.setText(projectItem.getAddress());
        // The icon listener sets the same icon again. If the icon is not in projectIcons, nothing is
        // selected. The true argument scrolls the chosen icon into view.
        listOfIcons.setSelectedValue(projectItem.getIcon(), true);

        //Definimos sus propiedades
        setTitle("Datos del proyecto");
        setMinimumSize(new Dimension(350, 430));
        setResizable(false);
        setLocationRelativeTo(frame);
        setBackground(Color.white);
        add(panel);
        // When modal is true, this call blocks until the dialog is disposed, so the constructor
        // returns only after Guardar or Cancelar.
        setVisible(true);
    }

    /**
     * Verifica si existe algún campo vacío, y si es así, desactiva el botón de aceptar.
     */
    public void chechIfEmptyFields() {
        // String.isEmpty is used, so a name or address of only spaces still counts as filled in.
        if (projectItem.getName().isEmpty() || projectItem.getAddress().isEmpty())
            this.accept.setEnabled(false);
        else
            this.accept.setEnabled(true);
    }

    /**
     * Interfaz para manejar la devolución de llamada del cuadro de diálogo.
     */
    public interface ProjectItemDialogListener {
        /**
         * Si se hizo clic en el botón Aceptar, se llama a este método.
         *
         * @param projectItem El nuevo ProjectItem con los datos que el usuario eligió en el cuadro de diálogo.
         */
        void onAccept(ProjectItem projectItem);
    }

    /**
     * Clase que muestra una imagen en la lista de iconos.
     */
    public class ImageCellRenderer extends JLabel implements ListCellRenderer<String> {
        /**
         * One JLabel is reused to paint every cell. Border, icon, opacity and colours are
         * therefore set on every call, or a cell would keep the previous cell's look.
         */
        @Override
        public Component getListCellRendererComponent(JList list, String value, int index, boolean isSelected, boolean cellHasFocus) {
            //Obtenemos la imagen y la escalamos
            Image image = Utils.getImage(value);
            // Every source image is rescaled to 60x60 on each repaint, whatever its original size
            // or aspect ratio.
            image = image.getScaledInstance(60, 60, Image.SCALE_SMOOTH);

            //Creamos un nuevo icono para la imagen
            ImageIcon icon = new ImageIcon(image);

            //Creamos el borde del label
            setBorder(new EmptyBorder(2, 2, 2, 2));

            //Fijamos el icono que en este caso es la imagen
            setIcon(icon);

            //Verificamos si está seleccionado el elemento
            setOpaque(true);
            // Opaque is required for the background colour to show. The cyan background is the
            // only selection marker, since the label has no text.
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
