/*
 * Runs end-to-end tests against one shared MainFrame: start deletes the database files and builds
 * the frame, and each test then runs its steps on the event thread through edt. click presses a
 * button while a Swing Timer answers, in order, the modal dialogs it opens, and helpers such as
 * addProject, addRoom and addDevice chain these clicks to build a project, room and device tree.
 * State carries over between tests through the static gui and app objects, so each test creates
 * its own project and reads the current selection. OrderAnnotation runs the layout check first and
 * the restart test last; methods without @Order fall between them.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import javax.swing.*;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import model.device.DeviceItem;
import model.export.ExportItem;
import model.hagerdeviceprice.HagerDevicePriceItem;
import model.project.ProjectItem;
import model.room.RoomItem;
import ui.detail.DetailDialog;
import utils.PdfUtils;
import utils.RelativeLayout;

/**
 * Drives the program as a user would: the main window is built once (the database can be opened
 * once per process), buttons are clicked on the event thread and the modal dialogs they open are
 * answered from a timer. Runs with the working folder in target/ (see the pom).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfiguradorHagerTest {
    /**
     * The gui singleton is shared by every test, and app is read from it only after the frame
     * exists.
     */
    static final GUIState gui = GUIState.getInstance();
    static AppState app;
    static MainFrame frame;
    /**
     * One static folder serves the whole class, so each export in it uses its own file name.
     */
    @TempDir
    static File tmp;

    /**
     * Lets a step lambda throw checked exceptions, which Runnable would not allow.
     */
    interface Step {
        void run() throws Exception;
    }

    @BeforeAll
    static void start() throws Exception {
        // Removes the database file and any file whose name starts with it, so every run begins
        // with no saved projects, rooms or settings.
        for (File f : new File(".").listFiles((d, n) -> n.startsWith("HagerConfiguradorSeries.db"))) {
            f.delete();
        }
        // The frame is built on the event thread, and the app state is fetched afterwards because
        // it is reached through gui once the frame has set it up.
        edt(() -> frame = new MainFrame());
        app = gui.getAppState();
    }

    /** Runs the step on the event thread, as the listeners run; a step stuck there fails after 30 s. */
    static void edt(Step step) throws Exception {
        // Wrapping the step in a FutureTask carries any exception it throws back to the test
        // thread through get.
        FutureTask<Void> task = new FutureTask<>(() -> {
            step.run();
            return null;
        });
        SwingUtilities.invokeLater(task);
        try {
            // A TimeoutException is not caught here, so a step that blocks for longer than 30 s
            // fails the test.
            task.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Assertion failures are Errors, so they are rethrown as they are; anything else a
            // Callable can throw is an Exception and is rethrown unwrapped.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    /**
     * Depth-first search that adds each parent before its children, in component order. The
     * index-based helpers field, combo and list depend on this order.
     */
    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    /**
     * Matches the exact text and takes the first hit; if no button matches, orElseThrow throws
     * NoSuchElementException.
     */
    static JButton button(Container root, String text) {
        return all(root, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /**
     * Takes the i-th text field in tree order, so index 0 is the first field laid out in the
     * dialog or panel.
     */
    static JTextField field(Container root, int i) {
        return all(root, JTextField.class).get(i);
    }

    static JComboBox<?> combo(Container root, int i) {
        return all(root, JComboBox.class).get(i);
    }

    /**
     * Returns the first JList found, the main list of a panel or the icon list of a dialog.
     */
    static JList<?> list(Container root) {
        return all(root, JList.class).get(0);
    }

    /** Selects a row the way a mouse press does: adjusting events, then the final one. */
    static void select(Container root, int index) {
        // Setting adjusting to false fires a final selection event with getValueIsAdjusting false,
        // and this is the event that listeners waiting for a settled selection react to.
        JList<?> l = list(root);
        l.setValueIsAdjusting(true);
        l.setSelectedIndex(index);
        l.setValueIsAdjusting(false);
    }

    /**
     * Clicks the button (on the event thread). Each answer handles, in turn, the next dialog that
     * shows until the click returns; any further dialog is closed and fails the test.
     */
    @SafeVarargs
    static void click(Container root, String text, Consumer<JDialog>... answers) {
        // Answers are used in order. The seen set makes sure each dialog is handled once, even if
        // it is still showing on the next tick.
        Deque<Consumer<JDialog>> left = new ArrayDeque<>(Arrays.asList(answers));
        Set<Window> seen = new HashSet<>();
        // The counter sits in an array because a lambda can only capture effectively final locals.
        int[] unexpected = {0};
        // A Swing Timer fires on the event thread. While doClick is blocked inside a modal dialog,
        // that dialog's own event loop keeps dispatching, so the ticks still run and can answer or
        // close it.
        Timer timer = new Timer(50, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && seen.add(w)) {
                    if (left.isEmpty()) {
                        unexpected[0]++;
                        // Disposing an unexpected dialog ends its modal loop, so doClick can
                        // return and the assertion below can report it.
                        w.dispose();
                    } else {
                        // An answer may close its dialog itself, as with Guardar or
                        // approveSelection, and a later dialog is then taken by the next answer,
                        // as export does with the file chooser followed by the notice.
                        left.poll().accept((JDialog) w);
                    }
                }
            }
        });
        timer.start();
        button(root, text).doClick();
        // The timer stops before the check, so no tick can handle a dialog after the click has
        // returned.
        timer.stop();
        // A sum of zero means every answer was used and no extra dialog appeared. A click that
        // opens fewer dialogs than answers given also fails here.
        assertEquals(0, left.size() + unexpected[0], "dialogs not as expected after " + text);
    }

    /**
     * Returns whatever the projects panel has selected after saving; the tests rely on the new
     * project being the selection.
     */
    static ProjectItem addProject(String name) {
        click(gui.getProjectsPanel(), "AÑADIR", d -> {
            field(d, 0).setText(name);
            field(d, 1).setText("Calle Mayor 1");
            button(d, "Guardar").doClick();
        });
        return gui.getProjectItemSelected();
    }

    /**
     * The serie and colour combos are set by item value, then the room that is selected after
     * saving is returned.
     */
    static RoomItem addRoom(String name, String serie, String color) {
        click(gui.getRoomsPanel(), "AÑADIR", d -> {
            field(d, 0).setText(name);
            combo(d, 0).setSelectedItem(serie);
            combo(d, 1).setSelectedItem(color);
            button(d, "Guardar").doClick();
        });
        return gui.getRoomItemSelected();
    }

    /** Fills the device dialog; a null function keeps the one shown. */
    static void answerDevice(JDialog d, String function, int quantity) {
        if (function != null) {
            combo(d, 0).setSelectedItem(function);
        }
        // The quantity is typed as text, for example "2" for 2.
        field(d, 0).setText("" + quantity);
        // What the quantity field's key listener calls.
        ((DetailDialog) d).chechIfEmptyFields();
        button(d, "Guardar").doClick();
    }

    static void addDevice(String function, int quantity) {
        click(gui.getDetailPanel(), "AÑADIR", d -> answerDevice(d, function, quantity));
    }

    /**
     * Returns the first device of the room with that function, or null if there is none, which the
     * deletion checks rely on.
     */
    static DeviceItem device(RoomItem room, String function) {
        return app.getDevicesForRoom(room).stream().filter(x -> x.getFunction().equals(function)).findFirst().orElse(null);
    }

    /**
     * Searches the panel's list model, not app state, because the index passed to select must
     * match the row order on screen; returns -1 when the function is absent.
     */
    static int indexOf(Container root, String function) {
        ListModel<?> m = list(root).getModel();
        for (int i = 0; i < m.getSize(); i++) {
            if (((DeviceItem) m.getElementAt(i)).getFunction().equals(function)) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks EXPORTAR, saves under the name given and returns the text of the saved PDF. */
    static String export(String name) throws Exception {
        // A one-slot array so the second answer can hand the notice's message back out of the
        // lambda.
        Object[] message = {null};
        // Export shows two dialogs in turn: the file chooser, then a notice whose message ends
        // with the saved path.
        click(gui.getMenuPanel(), "EXPORTAR", d -> {
            JFileChooser chooser = all(d, JFileChooser.class).get(0);
            chooser.setSelectedFile(new File(tmp, name));
            chooser.approveSelection();
        }, d -> {
            message[0] = all(d, JOptionPane.class).get(0).getMessage();
            d.dispose();
        });
        // The name is given without an extension; the saved file is that name with ".pdf" added,
        // for example presupuesto.pdf.
        File pdf = new File(tmp, name + ".pdf");
        assertTrue(message[0].toString().endsWith(pdf.getAbsolutePath()));
        return text(pdf);
    }

    /** Closes the dialog shown and returns its title and message. */
    static String answer(JDialog d, String[] shown) {
        // The result is the title, a colon, then the message, so a dialog titled Error with a
        // message starting "No se ha podido" reads "Error: No se ha podido…". A dialog without an
        // option pane gives only the title and the colon.
        shown[0] = d.getTitle() + ": " + all(d, JOptionPane.class).stream().map(o -> "" + o.getMessage()).findFirst().orElse("");
        d.dispose();
        return shown[0];
    }

    /**
     * Every export must have exactly two pages, the quote followed by the serie PDF, and only page
     * 1's text is returned, so checks search the quote alone.
     */
    static String text(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        assertEquals(2, reader.getNumberOfPages(), "quote page, then the serie PDF");
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        return text;
    }

    /**
     * Runs first, before other tests add content. It checks that the four columns sit edge to
     * edge, the three right columns take the full content height, projects and rooms are equally
     * wide, and the detail column is twice as wide within 2 pixels to allow for rounding.
     */
    @Test
    @Order(1)
    void mainWindowShowsFourColumns() throws Exception {
        edt(() -> {
            assertTrue(frame.isShowing());
            Container content = (Container) frame.getContentPane().getComponent(0);
            List<Component> columns = Arrays.asList(content.getComponents());
            assertEquals(Arrays.asList(gui.getMenuPanel(), gui.getProjectsPanel(), gui.getRoomsPanel(), gui.getDetailPanel()), columns);
            for (int i = 1; i < 4; i++) {
                assertEquals(columns.get(i - 1).getX() + columns.get(i - 1).getWidth(), columns.get(i).getX());
                assertEquals(content.getHeight(), columns.get(i).getHeight());
            }
            assertEquals(columns.get(1).getWidth(), columns.get(2).getWidth());
            assertEquals(2 * columns.get(1).getWidth(), columns.get(3).getWidth(), 2);
        });
    }

    /**
     * Checks that Guardar is enabled only while both fields hold text: name empty gives false,
     * address empty gives false, both filled gives true.
     */
    @Test
    void projectsAddEditSelectDelete() throws Exception {
        edt(() -> {
            List<Boolean> saveEnabled = new ArrayList<>();
            click(gui.getProjectsPanel(), "AÑADIR", d -> {
                JButton save = button(d, "Guardar");
                field(d, 0).setText("");
                saveEnabled.add(save.isEnabled());
                field(d, 0).setText("Reforma");
                field(d, 1).setText("");
                saveEnabled.add(save.isEnabled());
                field(d, 1).setText("Calle Luna 3");
                saveEnabled.add(save.isEnabled());
                save.doClick();
            });
            assertEquals(Arrays.asList(false, false, true), saveEnabled);
            ProjectItem reforma = gui.getProjectItemSelected();
            // The row index is kept so the project can be selected again after another project
            // takes the selection.
            int index = list(gui.getProjectsPanel()).getSelectedIndex();
            addRoom("Baño", "berker S.1", "blanco");
            addDevice("Interruptor", 1);

            // Adding a second project selects it, and its room list starts empty.
            addProject("Otra");
            assertEquals(0, list(gui.getRoomsPanel()).getModel().getSize());
            select(gui.getProjectsPanel(), index);
            assertEquals(reforma.getId(), gui.getProjectItemSelected().getId());
            assertEquals(1, list(gui.getRoomsPanel()).getModel().getSize());
            // The arrow keys fire only the final selection event; ctrl-click on the row clears it.
            list(gui.getProjectsPanel()).setSelectedIndex(list(gui.getProjectsPanel()).getModel().getSize() - 1);
            // A plain setSelectedIndex, as an arrow key does, is enough to change the selected
            // project.
            assertEquals("Otra", gui.getProjectItemSelected().getName());
            JList<?> projects = list(gui.getProjectsPanel());
            // Clearing inside an adjusting pair leaves no project selected, and the selection
            // reads null.
            projects.setValueIsAdjusting(true);
            projects.clearSelection();
            projects.setValueIsAdjusting(false);
            assertNull(gui.getProjectItemSelected());
            projects.setSelectedIndex(index);
            assertEquals(reforma.getId(), gui.getProjectItemSelected().getId());

            // Cancel discards both the new name and the icon choice, in the selection and in the
            // stored project alike.
            click(gui.getProjectsPanel(), "EDITAR", d -> {
                field(d, 0).setText("Descartado");
                list(d).setSelectedIndex(0);
                button(d, "Cancelar").doClick();
            });
            assertEquals("Reforma", gui.getProjectItemSelected().getName());
            assertEquals("Reforma", app.getProjectItems().get(reforma.getId()).getName());

            click(gui.getProjectsPanel(), "EDITAR", d -> {
                field(d, 0).setText("Reforma 2");
                list(d).setSelectedIndex(0);
                button(d, "Guardar").doClick();
            });
            assertEquals("Reforma 2", app.getProjectItems().get(reforma.getId()).getName());
            // Icon 0 of the edit dialog's list is saved as projects_videocamera.png.
            assertEquals("projects_videocamera.png", app.getProjectItems().get(reforma.getId()).getIcon());

            // Deletion opens no dialog, as no answers are given, and takes the project's rooms and
            // devices with it.
            click(gui.getProjectsPanel(), "ELIMINAR");
            assertFalse(app.getProjectItems().containsKey(reforma.getId()));
            assertTrue(app.getRoomItemsForProject(reforma).isEmpty());
            assertTrue(app.getDevices().stream().noneMatch(x -> x.getProjectId() == reforma.getId()));
        });
    }

    /**
     * A new room gets frame references from the catalogue for its serie and colour; a serie with
     * no five-element horizontal frame gets "" for that type.
     */
    @Test
    void roomsAddSelectEditDelete() throws Exception {
        edt(() -> {
            addProject("Casa");
            RoomItem cocina = addRoom("Cocina", "berker S.1", "blanco");
            assertEquals("90313001", cocina.getMarco1ElementoRef());
            assertEquals("90313002", cocina.getMarco2EHRef());
            assertEquals("90313005", cocina.getMarco5EVRef());
            addDevice("Interruptor", 2);
            addRoom("Salón", "berker Q.1", "blanco");
            assertEquals("", gui.getRoomItemSelected().getMarco5EHRef());

            // Selects the first room without an adjusting pair, the path the arrow keys take.
            list(gui.getRoomsPanel()).setSelectedIndex(0);
            assertEquals(cocina.getId(), gui.getRoomItemSelected().getId());
            List<JLabel> labels = all(gui.getDetailPanel(), JLabel.class);
            assertTrue(labels.stream().anyMatch(l -> "berker S.1".equals(l.getText())));
            assertTrue(labels.stream().anyMatch(l -> "blanco".equals(l.getText())));
            assertTrue(labels.stream().anyMatch(l -> l.getIcon() != null));
            // The two Interruptor units show as a single row in the detail list.
            assertEquals(1, list(gui.getDetailPanel()).getModel().getSize());

            // Cancel keeps the old name and serie, and the device keeps the tecla of the old
            // serie.
            click(gui.getRoomsPanel(), "EDITAR", d -> {
                field(d, 0).setText("Descartada");
                combo(d, 0).setSelectedItem("berker R.8 (pared)");
                button(d, "Cancelar").doClick();
            });
            assertEquals("Cocina", gui.getRoomItemSelected().getName());
            assertEquals("berker S.1", app.getRoomItems().get(cocina.getId()).getSerie());
            assertEquals("90312001", device(cocina, "Interruptor").getTecla());

            click(gui.getRoomsPanel(), "EDITAR", d -> {
                field(d, 0).setText("Cocina nueva");
                // Icon 1 of the room dialog is saved as rooms_lighting.png.
                list(d).setSelectedIndex(1);
                button(d, "Guardar").doClick();
            });
            assertEquals("Cocina nueva", app.getRoomItems().get(cocina.getId()).getName());
            assertEquals("rooms_lighting.png", app.getRoomItems().get(cocina.getId()).getIcon());

            // Removing the room also removes its devices, and the other room stays in the list.
            click(gui.getRoomsPanel(), "ELIMINAR");
            assertFalse(app.getRoomItems().containsKey(cocina.getId()));
            assertTrue(app.getDevicesForRoom(cocina).isEmpty());
            assertEquals(1, list(gui.getRoomsPanel()).getModel().getSize());
        });
    }

    @Test
    void changeSerieMovesOrBlanksDevices() throws Exception {
        edt(() -> {
            addProject("Cambio");
            RoomItem room = addRoom("Pasillo", "berker S.1", "blanco");
            addDevice("Interruptor", 2);
            addDevice("Toma TV", 1);
            // Two Interruptor units and one Toma TV give 3 single frames, one per unit.
            assertEquals(3, room.getMarco1Elemento());
            DeviceItem first = device(room, "Interruptor");
            // A second Interruptor row with a new id is stored through app directly, skipping the
            // merge, so the serie change must update every row of the function.
            app.addDeviceItem(new DeviceItem(first.getId() + 1, room.getId(), room.getProjectItemId(), first.getMecanismo(), first.getMarco(), first.getTecla(), 1, "Interruptor"));

            click(gui.getDetailPanel(), "CAMBIAR", d -> {
                combo(d, 0).setSelectedItem("berker R.8 (pared)");
                button(d, "Guardar").doClick();
            });
            room = app.getRoomItems().get(room.getId());
            assertEquals("berker R.8 (pared)", room.getSerie());
            assertEquals("91313001", room.getMarco1ElementoRef());
            // The frame count of 3 carries over to the new serie, and only the reference changes.
            assertEquals(3, room.getMarco1Elemento());
            assertTrue(app.getDevicesForRoom(room).stream().filter(x -> x.getFunction().equals("Interruptor"))
                    .allMatch(x -> x.getTecla().equals("91312001")));
            DeviceItem tv = device(room, "Toma TV");
            // The new serie has no Toma TV match, so its mecanismo is cleared to "" and the row
            // stays.
            assertEquals("", tv.getMecanismo());
            assertTrue(all(gui.getDetailPanel(), JLabel.class).stream().anyMatch(l -> "berker R.8 (pared)".equals(l.getText())));
            @SuppressWarnings("unchecked")
            JList<DeviceItem> devices = (JList<DeviceItem>) list(gui.getDetailPanel());
            // Asks the renderer for the cell directly; a row with no mecanismo is drawn with a red
            // first label.
            Container cell = (Container) devices.getCellRenderer().getListCellRendererComponent(devices, tv, 0, false, false);
            assertEquals(Color.red, all(cell, JLabel.class).get(0).getForeground());
        });
    }

    @Test
    void framesEditorTurnsSingleFramesIntoBigOnesAndBack() throws Exception {
        edt(() -> {
            addProject("Marcos");
            RoomItem room = addRoom("Dormitorio", "berker S.1", "blanco");
            // 4 units give 4 single frames.
            addDevice("Interruptor", 4);
            click(gui.getDetailPanel(), "MARCOS", d -> {
                button(d, " + ").doClick();
                button(d, "Cancelar").doClick();
            });
            // Pressing + and then Cancel leaves the counts unchanged.
            assertEquals(0, gui.getRoomItemSelected().getMarco2EH());
            assertEquals(4, app.getRoomItems().get(room.getId()).getMarco1Elemento());
            click(gui.getDetailPanel(), "MARCOS", d -> {
                // The first " + " / " - " pair is the two-element horizontal row.
                JButton more = button(d, " + ");
                more.doClick();
                more.doClick();
                more.doClick();
                button(d, " - ").doClick();
                button(d, "Guardar").doClick();
            });
            room = app.getRoomItems().get(room.getId());
            // Three + and one − leave one two-element horizontal frame. It covers 2 of the 4
            // devices, so single frames drop from 4 to 2 while the device count stays 4.
            assertEquals(2, room.getMarco1Elemento());
            assertEquals(1, room.getMarco2EH());
            assertEquals(4, room.getNumberOfDevices());
        });
    }

    @Test
    void devicesAddEditDelete() throws Exception {
        edt(() -> {
            addProject("Dispositivos");
            RoomItem room = addRoom("Garaje", "berker S.1", "blanco");
            addDevice("Interruptor", 2);
            addDevice("Interruptor", 3);
            addDevice("Pulsador", 1);
            // A second add of the same function merges into its row, 2 + 3 = 5 units, so the room
            // holds two rows, Interruptor and Pulsador.
            assertEquals(2, app.getDevicesForRoom(room).size());
            assertEquals(5, device(room, "Interruptor").getQuantity());
            assertEquals("70000101", device(room, "Interruptor").getMecanismo());
            // 5 Interruptor units plus 1 Pulsador give 6 single frames.
            assertEquals(6, app.getRoomItems().get(room.getId()).getMarco1Elemento());

            select(gui.getDetailPanel(), indexOf(gui.getDetailPanel(), "Interruptor"));
            click(gui.getDetailPanel(), "EDITAR", d -> answerDevice(d, null, 1));
            assertEquals(1, device(room, "Interruptor").getQuantity());
            // Editing Interruptor down to 1 leaves 1 + 1 = 2 single frames.
            assertEquals(2, app.getRoomItems().get(room.getId()).getMarco1Elemento());

            list(gui.getDetailPanel()).setSelectedIndex(indexOf(gui.getDetailPanel(), "Pulsador"));
            click(gui.getDetailPanel(), "ELIMINAR");
            assertNull(device(room, "Pulsador"));
            // Deleting Pulsador removes its one single frame, leaving 1.
            assertEquals(1, app.getRoomItems().get(room.getId()).getMarco1Elemento());

            // Four devices in two two-element frames: a frame goes only while it leaves a slot
            // for each device left.
            addDevice("Pulsador", 3);
            // The frame counts are set by hand on the room object so that only two-element frames
            // are present when the edits below run.
            room.setMarco1Elemento(0);
            room.setMarco2EH(2);
            select(gui.getDetailPanel(), indexOf(gui.getDetailPanel(), "Pulsador"));
            click(gui.getDetailPanel(), "EDITAR", d -> answerDevice(d, null, 2));
            // Editing to 2 leaves 3 devices; removing a frame would leave 2 slots for 3, so both
            // frames stay.
            assertEquals(2, app.getRoomItems().get(room.getId()).getMarco2EH());
            select(gui.getDetailPanel(), indexOf(gui.getDetailPanel(), "Pulsador"));
            click(gui.getDetailPanel(), "ELIMINAR");
            // After the deletion 1 device is left, so one frame goes, and the remaining 2 slots
            // still cover it.
            assertEquals(1, app.getRoomItems().get(room.getId()).getMarco2EH());
            assertEquals(0, app.getRoomItems().get(room.getId()).getMarco1Elemento());
        });
    }

    @Test
    void settingsAreSavedAndPrintedOnTheQuote() throws Exception {
        edt(() -> {
            click(gui.getMenuPanel(), "AJUSTES", d -> {
                field(d, 0).setText(" Ana ");
                field(d, 1).setText("ACME");
                field(d, 2).setText("600100200");
                field(d, 3).setText("ana@acme.es");
                button(d, "Guardar").doClick();
            });
            // The name is stored trimmed of its surrounding spaces, as the field was filled with
            // spaces on both sides.
            assertEquals("Ana", app.getProjectDataParam("name"));
            assertEquals("ana@acme.es", app.getProjectDataParam("email"));
            addProject("Ajustes");
            addRoom("Aseo", "berker S.1", "blanco");
            addDevice("Interruptor", 1);
            String text = export("ajustes");
            // Each setting and the project name must appear on the quote page.
            for (String s : new String[] {"Ana", "ACME", "600100200", "ana@acme.es", "Ajustes"}) {
                assertTrue(text.contains(s), s);
            }
        });
    }

    @Test
    void exportSavesTheQuote() throws Exception {
        edt(() -> {
            addProject("Obra");
            addRoom("Entrada", "berker S.1", "blanco");
            addDevice("Interruptor", 2);
            addDevice("Pulsador", 1);
            String text = export("presupuesto");
            // Expected rows: mecanismo and tecla for 2 Interruptor and 1 Pulsador, plus 3 single
            // frames (2 + 1 units).
            String[][] rows = {{"70000101", "2"}, {"90312001", "2"}, {"70000103", "1"}, {"90312004", "1"}, {"90313001", "3"}};
            float total = 0;
            for (String[] row : rows) {
                HagerDevicePriceItem item = app.getAllFromDeviceWithReference(row[0]);
                float price = Float.valueOf(item.getPVP());
                float line = price * Integer.parseInt(row[1]);
                total += line;
                // A quote line reads units, family, reference, description, unit price and line
                // total, the prices formatted as the quote formats them.
                String expected = String.join(" ", row[1], item.getFamilia(), row[0], item.getDescripcion(),
                        PdfUtils.formatNumber(price), PdfUtils.formatNumber(line));
                assertTrue(text.contains(expected), expected + " in\n" + text);
            }
            // The total is the sum of the line amounts, each being the text PVP parsed as a float
            // times the units.
            assertTrue(text.contains("Total material " + PdfUtils.formatNumber(total)), text);
            // The serie PDF appended as page 2 must exist as a file.
            assertTrue(utils.Utils.getFile("berker S.1.pdf").isFile());

            // A target that can't be written, or a page that can't be made, is reported.
            String[] shown = {null};
            click(gui.getMenuPanel(), "EXPORTAR", d -> {
                JFileChooser chooser = all(d, JFileChooser.class).get(0);
                // The parent folders do not exist, so the save fails and an error notice follows
                // the chooser.
                chooser.setSelectedFile(new File(tmp, "no/such/folder/x"));
                chooser.approveSelection();
            }, d -> answer(d, shown));
            assertTrue(shown[0].startsWith("Error: No se ha podido exportar"), shown[0]);
            File exports = new File("src/exports"), moved = new File("src/exports-moved");
            // The exports folder is moved aside and an empty file put in its place; the finally
            // block undoes this so later exports work again.
            assertTrue(exports.renameTo(moved) && exports.createNewFile());
            try {
                // Only one dialog is answered: the page fails before any chooser opens, so the
                // error is the single dialog.
                click(gui.getMenuPanel(), "EXPORTAR", d -> answer(d, shown));
            } finally {
                exports.delete();
                moved.renameTo(exports);
            }
            assertTrue(shown[0].startsWith("Error: No se ha podido generar la página 1"), shown[0]);
        });
    }

    @Test
    void emailWritesThePdfUnderTheHomeFolder() throws Exception {
        String home = System.getProperty("user.home");
        // user.home points into the temp folder so the PDF is written there; the finally block
        // restores it even if a step fails.
        System.setProperty("user.home", new File(tmp, "home").getPath());
        try {
            edt(() -> {
                addProject("Correo");
                addRoom("Terraza", "berker S.1", "blanco");
                addDevice("Pulsador", 1);
                Object[] message = {null};
                click(gui.getMenuPanel(), "E-MAIL", d -> {
                    // Closing the notice skips the mail draft, which would open a mail client.
                    message[0] = all(d, JOptionPane.class).get(0).getMessage();
                    d.dispose();
                });
                // The notice carries the path after some text, so it is cut from the first '/',
                // which assumes an absolute path with forward slashes.
                File pdf = new File(message[0].toString().substring(message[0].toString().indexOf('/')));
                assertEquals(new File(tmp, "home/My Documents"), pdf.getParentFile());
                // The PDF is readable and holds the Pulsador mecanismo reference.
                assertTrue(text(pdf).contains("70000103"));

                // A home folder the PDF can't be written under is reported, and no mail is offered.
                File notAFolder = new File(tmp, "home-file");
                assertTrue(notAFolder.createNewFile());
                // With user.home set to a plain file, no folder can be made under it, so saving
                // fails and no mail notice follows.
                System.setProperty("user.home", notAFolder.getPath());
                String[] shown = {null};
                click(gui.getMenuPanel(), "E-MAIL", d -> answer(d, shown));
                assertTrue(shown[0].startsWith("Error: No se ha podido guardar"), shown[0]);
            });
        } finally {
            System.setProperty("user.home", home);
        }
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void everythingPersistsAcrossRestarts() throws Exception {
        edt(() -> {
            ProjectItem project = addProject("Persistente");
            RoomItem room = addRoom("Estudio", "berker S.1", "blanco");
            addDevice("Conmutador", 2);
            // Settings are saved through gui directly, without the dialog.
            gui.saveProjectData("Luis", "Obras SL", "911", "luis@obras.es");

            gui.close();
            gui.init();
            ListModel<?> projects = list(gui.getProjectsPanel()).getModel();
            assertTrue(IntStream.range(0, projects.getSize())
                    .anyMatch(i -> ((ProjectItem) projects.getElementAt(i)).getName().equals("Persistente")));
            // After the reload, 2 Conmutador units still give 2 single frames, and the quantity
            // and company setting also come back from storage.
            assertEquals(2, app.getRoomItemsForProject(project).get(0).getMarco1Elemento());
            assertEquals(2, app.getDevicesForRoom(room).get(0).getQuantity());
            assertEquals("Obras SL", app.getProjectDataParam("company"));
        });
    }

    @Test
    void framesFollowActiveDevicesAndStopWhenNoneLeftToRemove() throws Exception {
        edt(() -> {
            addProject("Recuento");
            RoomItem room = addRoom("Sala", "berker S.1", "blanco");
            addDevice("Toma TV", 3);
            room.setMarco1Elemento(0);
            room.setMarco2EH(1);
            // Two slots for three devices: one single frame is added.
            gui.updateRoomItem(room, gui.getRoomItemSelectedIndex());
            assertEquals(1, room.getMarco1Elemento());
            assertEquals(3, room.getNumberOfDevices());
            // No active device left: both frames go, and the count stops although a surplus remains.
            DeviceItem tv = device(room, "Toma TV");
            // An empty mecanismo makes the device inactive, so nothing is left to frame.
            tv.setMecanismo("");
            app.addDeviceItem(tv);
            gui.updateRoomItem(room, gui.getRoomItemSelectedIndex());
            // With no active device left, the count drops to 0.
            assertEquals(0, room.getNumberOfDevices());

            // Two devices in two two-element frames: one frame goes, not both.
            String mecanismo = app.getDeviceForSerieColorAndFunction("berker S.1", "blanco", "Toma TV").getMecanismo();
            tv.setMecanismo(mecanismo);
            tv.setQuantity(2);
            app.addDeviceItem(tv);
            room.setMarco2EH(2);
            gui.updateRoomItem(room, gui.getRoomItemSelectedIndex());
            // 2 devices in two two-element frames: one frame covers both, so only one goes, giving
            // {0, 1}.
            assertArrayEquals(new int[] {0, 1}, new int[] {room.getMarco1Elemento(), room.getMarco2EH()});
            // Three devices in two two-element frames, through a change of colour: both frames stay.
            tv.setQuantity(3);
            app.addDeviceItem(tv);
            room.setMarco2EH(2);
            click(gui.getDetailPanel(), "CAMBIAR", d -> {
                combo(d, 1).setSelectedItem("antracita");
                button(d, "Guardar").doClick();
            });
            room = app.getRoomItems().get(room.getId());
            // 3 devices need more than 2 slots, so both frames stay, and the reference changes to
            // the new colour's two-element frame.
            assertArrayEquals(new int[] {0, 2}, new int[] {room.getMarco1Elemento(), room.getMarco2EH()});
            assertEquals("90323002", room.getMarco2EHRef());
        });
    }

    /**
     * Runs on the test thread and calls app directly. Ids come from nanoTime so they do not clash
     * with rows made by other tests.
     */
    @Test
    void addOrUpdateDeviceItemAndRemoveMarcoQty() {
        long id = System.nanoTime();
        // This in-memory room has only a single-frame reference, so each unit adds one single
        // frame.
        RoomItem room = new RoomItem(id, "r", "rooms_meal.png", id, "blanco", "berker S.1");
        room.setMarco1ElementoRef("90313001");
        // A non-empty mecanismo marks the device as active, so its 2 units are counted.
        app.addOrUpdateDeviceItem(room, new DeviceItem(id, id, id, "m", "", "t", 2, "Interruptor"));
        assertEquals(2, room.getMarco1Elemento());
        // Same function, another device: its units join the first one.
        app.addOrUpdateDeviceItem(room, new DeviceItem(id + 1, id, id, "m", "", "t", 3, "Interruptor"));
        assertEquals(1, app.getDevicesForRoom(room).size());
        assertEquals(5, app.getDevicesForRoom(room).get(0).getQuantity());
        assertEquals(5, room.getMarco1Elemento());
        // Same device, fewer then more units: frames follow.
        app.addOrUpdateDeviceItem(room, new DeviceItem(id, id, id, "m", "", "t", 1, "Interruptor"));
        assertEquals(1, room.getMarco1Elemento());
        app.addOrUpdateDeviceItem(room, new DeviceItem(id, id, id, "m", "", "t", 3, "Interruptor"));
        assertEquals(3, room.getMarco1Elemento());

        // Types without a reference are skipped; removal stops when nothing is left.
        room.setMarco1ElementoRef("");
        room.setMarco2EH(2);
        room.setMarco2EHRef("X");
        room.setMarco3EV(1);
        room.setMarco3EVRef("Y");
        // Single frames have no reference and keep 3. Both two-element frames go, 4 slots; the
        // three-element frame needs 3 of the 2 slots left and stays.
        app.removeMarcoQty(room, 6);
        // Slots are counted: a frame larger than the slots left to remove stays.
        assertArrayEquals(new int[] {3, 0, 1}, new int[] {room.getMarco1Elemento(), room.getMarco2EH(), room.getMarco3EV()});
        // With 5 slots to remove, the three-element frame now fits and goes.
        app.removeMarcoQty(room, 5);
        assertEquals(0, room.getMarco3EV());
        // The stored room also has 3 single frames, so these calls saved the room.
        assertEquals(3, app.getRoomItems().get(id).getMarco1Elemento());

        // A device with no room is stored and no frame is counted.
        app.addOrUpdateDeviceItem(null, new DeviceItem(id + 2, id + 1, id, "m", "", "t", 2, "Pulsador"));
        app.addOrUpdateDeviceItem(null, new DeviceItem(id + 2, id + 1, id, "m", "", "t", 1, "Pulsador"));
        // A second call with the same id replaces the quantity instead of adding to it: 2, then 1.
        assertEquals(1, app.getDevices().stream().filter(x -> x.getId() == id + 2).findFirst().orElseThrow().getQuantity());
    }

    @Test
    @SuppressWarnings("unchecked")
    void frameReferencesAndPricesMakeQuoteRows() throws Exception {
        // Private members are reached by reflection, and exportItems is reset to an empty list so
        // only the rows added here are counted.
        MenuPanel menu = gui.getMenuPanel();
        Field items = MenuPanel.class.getDeclaredField("exportItems");
        items.setAccessible(true);
        items.set(menu, new ArrayList<ExportItem>());
        Method frameReference = MenuPanel.class.getDeclaredMethod("processFrameReference", String.class, int.class);
        Method reference = MenuPanel.class.getDeclaredMethod("addReference", String.class, int.class);
        frameReference.setAccessible(true);
        reference.setAccessible(true);
        // The "A#2 x B" form with 3 adds A for 3 units and B for 2 × 3 = 6 units.
        frameReference.invoke(menu, "91914002#2 x 91913001", 3);
        reference.invoke(menu, "91913001", 1);
        reference.invoke(menu, "Mecanismo incl.", 4);
        reference.invoke(menu, "", 4);
        reference.invoke(menu, "00000000", 4);
        List<ExportItem> rows = (List<ExportItem>) items.get(menu);
        // The other three references add no row, so only two rows remain.
        assertEquals(2, rows.size());
        assertEquals("91914002", rows.get(0).getReferencia());
        assertEquals(3, rows.get(0).getUnidades());
        assertEquals("91913001", rows.get(1).getReferencia());
        // The single unit of the same reference merges with the 6 from the frame string: 6 + 1 =
        // 7.
        assertEquals(7, rows.get(1).getUnidades());
        // The final price is units times the unit PVP, 7 × 4.95.
        assertEquals(7 * 4.95f, rows.get(1).getPvpFinal(), 0.001);
        assertEquals("Cubyko Componible", rows.get(1).getGrupo());
    }

    @Test
    void relativeLayoutSharesTheFreeSpaceByWeight() {
        // Fill is on, so every child takes the full height of the row.
        JPanel row = new JPanel(new RelativeLayout(0));
        ((RelativeLayout) row.getLayout()).setFill(true);
        Component fixed = Box.createRigidArea(new Dimension(100, 10));
        row.add(fixed);
        for (float weight : new float[] {8, 25, 25, 50}) {
            row.add(new JPanel(), Float.valueOf(weight));
        }
        row.setSize(1180, 60);
        row.doLayout();
        Component[] c = row.getComponents();
        // 1180 − 100 leaves 1080 free pixels over a weight of 108, giving 80, 250, 250 and 500;
        // the x positions add up from the fixed child's 100.
        assertArrayEquals(new int[] {100, 80, 250, 250, 500}, Arrays.stream(c).mapToInt(Component::getWidth).toArray());
        assertArrayEquals(new int[] {0, 100, 180, 430, 680}, Arrays.stream(c).mapToInt(Component::getX).toArray());
        assertEquals(60, c[0].getHeight());

        JPanel column = new JPanel(new RelativeLayout(1));
        // Adding fixed here takes it out of the row, since a component has only one parent.
        column.add(fixed);
        column.add(new JPanel(), Float.valueOf(1));
        column.setSize(300, 200);
        column.doLayout();
        // Without fill the fixed child keeps its preferred 100 × 10, as 100 fits the width of 300.
        assertEquals(new Dimension(100, 10), fixed.getSize());
        // The weighted child gets all that is left: 200 − 10 = 190.
        assertEquals(190, column.getComponent(1).getHeight());
    }
}
