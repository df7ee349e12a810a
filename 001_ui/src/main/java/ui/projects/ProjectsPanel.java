/*
 * Builds the projects screen: a centred title, an add, edit and delete toolbar, and a
 * single-selection list of ProjectItem objects loaded from AppState. Each toolbar action opens a
 * modal ProjectItemDialog or removes a row. It then keeps three places in step: appState, the list
 * model and the project selected in GUIState. Any final selection change in the list is also
 * passed to GUIState, so other views read the chosen project from there.
 */
package ui.projects;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
import model.project.ProjectItemCellRenderer;

import ui.AppState;
import ui.GUIState;
import ui.ListToolbar;
import ui.MainFrame;

import utils.RelativeLayout;

public class ProjectsPanel extends JPanel {

    // Modelo con el listado de proyectos
    private DefaultListModel<ProjectItem>      listOfProjectsModel;
    /**
     * Shared GUIState instance. It supplies the border theme and the AppState, and it holds the
     * currently selected project.
     */
    private GUIState lookManager = GUIState.getInstance();
    private AppState appState;
    private JLabel title;
    private ListToolbar toolbar;
    private JScrollPane listScrollPanel;
    private JList<ProjectItem> listOfProjects;

    public ProjectsPanel(MainFrame mainFrame) {
        // Set border
        setBorder(lookManager.getGUITheme().getDefaultBorder());

        //Obtenemos el estado del app
        appState = lookManager.getAppState();

        // Customised layout, vertical axis
        RelativeLayout relativeLayout = new RelativeLayout(1);
        relativeLayout.setFill(true);

        // 1 row - projects title
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
        title = new JLabel("PROYECTOS");
        title.setFont(new Font("MS Song", Font.BOLD, 18));
        title.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        titlePanel.add(Box.createHorizontalGlue());
        titlePanel.add(title);
        titlePanel.add(Box.createHorizontalGlue());

        // 2 row - toolbar for add, edit and remove
        toolbar = new ListToolbar(new ListToolbar.ToolbarListener() {
            // The row being edited is saved here when the dialog opens, so onAccept writes back
            // into that same row.
            private int selectedIndex;

            @Override
            public void onAddClicked() {
                // With null, the dialog builds a new item with placeholder name, address and icon
                // and an id taken from the current time. Because the dialog is modal, this call
                // blocks until Guardar or Cancelar closes it. Only Guardar calls onAccept.
                new ProjectItemDialog(mainFrame, true, null, new ProjectItemDialog.ProjectItemDialogListener() {
                    @Override
                    public void onAccept(ProjectItem projectItem) {
                        //Añadimos el nuevo proyecto
                        appState.addProjecItem(projectItem);

                        //Actualizamos el listado y seleccionamos el último proyecto
                        listOfProjectsModel.addElement(projectItem);
                        // A new item always goes at the end of the model, so the last index is its
                        // row.
                        listOfProjects.setSelectedIndex(listOfProjectsModel.size() - 1);
                        lookManager.setProjectItemSelected(listOfProjects.getSelectedValue());
                    }
                });

            }

            @Override
            public void onEditClicked() {
                // Edit does nothing when no row is selected.
                if (listOfProjects.getSelectedValue() != null) {
                    selectedIndex = listOfProjects.getSelectedIndex();
                    new ProjectItemDialog(mainFrame, true, listOfProjects.getSelectedValue(), new ProjectItemDialog.ProjectItemDialogListener() {
                        @Override
                        public void onAccept(ProjectItem projectItem) {
                            // Adding and editing both use the same AppState call, passing the
                            // dialog's copy rather than the object shown in the list.
                            appState.addProjecItem(projectItem);
                            // The dialog edited a copy. set() on the model puts it in the row and
                            // fires a change event so the row repaints with the new data.
                            listOfProjectsModel.set(selectedIndex, projectItem);
                            listOfProjects.setSelectedIndex(selectedIndex);
                            lookManager.setProjectItemSelected(listOfProjects.getSelectedValue());
                        }
                    });
                }
            }

            @Override
            public void onDeleteClicked() {
                // The item is taken from the selection and removed from appState first. The row is
                // then removed using the selected index. Both are read before removal, because
                // removing the row changes the selection.
                if (listOfProjects.getSelectedValue() != null) {
                    appState.removeProjectItem(listOfProjects.getSelectedValue());
                    listOfProjectsModel.remove(listOfProjects.getSelectedIndex());
                    // After a delete no project is selected, so GUIState is cleared explicitly.
                    lookManager.setProjectItemSelected(null);
                }
            }
        });

        // Lista de proyectos
        listOfProjectsModel     = new DefaultListModel<>();
        listOfProjects          = new JList<>(listOfProjectsModel);
        ProjectItemCellRenderer projectItemCellRenderer = new ProjectItemCellRenderer();
        listOfProjects.setCellRenderer(projectItemCellRenderer);
        listOfProjects.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listOfProjects.setLayoutOrientation(JList.VERTICAL);
        listOfProjects.setVisibleRowCount(-1);
        listOfProjects.setBackground(Color.WHITE);
        listOfProjects.setForeground(Color.BLACK);
        ListSelectionListener listSelectionListener = e -> {
            // Only the final event of a change counts: a mouse press fires adjusting events first,
            // the arrow keys and setSelectedIndex fire the final one alone.
            if (!e.getValueIsAdjusting()) {
                // The value is null when the selection is cleared, for example after a delete. In
                // that case null is passed on to GUIState.
                if (listOfProjects.getSelectedValue() != null) {
                    System.out.println(listOfProjects.getSelectedValue().getName());
                }
                lookManager.setProjectItemSelected(listOfProjects.getSelectedValue());
            }
        };
        listOfProjects.addListSelectionListener(listSelectionListener);
        listScrollPanel = new JScrollPane(listOfProjects);
        listScrollPanel.setBackground(Color.RED);

        //Cargamos los proyectos que están en el estado del sistema
        HashMap<Long, ProjectItem> projectItems = appState.getProjectItems();
        // projectItems is a HashMap, so rows appear in its iteration order, not the order in which
        // projects were added.
        Iterator it = projectItems.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            listOfProjectsModel.addElement((ProjectItem)pair.getValue());
        }


        // Add components into container (layout)
        setLayout(relativeLayout);
        // Rigid areas add fixed vertical gaps of 15, 25 and 5 pixels between the title, the
        // toolbar and the list.
        add(Box.createRigidArea(new Dimension(0, 15)));
        add(titlePanel, new Float(2));
        add(Box.createRigidArea(new Dimension(0, 25)));
        add(toolbar, new Float(2));
        add(Box.createRigidArea(new Dimension(0, 5)));
        add(listScrollPanel, new Float(50));
        setVisible(true);
    }
}
