package ui;

import java.util.List;

import model.device.DeviceItem;
import model.hagerdevice.HagerDeviceItem;
import model.project.ProjectItem;
import model.room.RoomItem;

import ui.detail.DetailPanel;
import ui.projects.ProjectsPanel;
import ui.rooms.RoomsPanel;

import utils.Utils;

/**
 * This class stores and handles everything related with the look and the state
 * of the GUI
 */

public class GUIState  {

    //Class unique instance
    private static final GUIState manager = new GUIState();

    //Theme manager
    private GUITheme theme;

    //Main panels
    private MenuPanel menuPanel;
    /**
     * The four panels stay null until init() runs. The selection setters below call roomsPanel and
     * detailPanel, so they must not run before init().
     */
    private ProjectsPanel projectsPanel;
    private RoomsPanel roomsPanel;
    private DetailPanel detailPanel;

    //AppState
    private static AppState appState;

    //Main window
    private MainFrame mainFrame;

    //Current selection
    private ProjectItem projectItemSelected;
    private RoomItem roomItemSelected;

    private DeviceItem deviceItemSelected;

    /**
     * An index of -1 means nothing is selected; every room or project change resets the device to
     * null and -1. The room index stays 0 until a room is first selected.
     */
    private int roomItemSelectedIndex;
    private int deviceItemSelectedIndex;

    /**
     * Init the GUIState set of settings
     */
    private GUIState() {
        // Only the theme is set here; databases and panels come from init().
        theme = GUITheme.LIGHT_THEME;
    }

    /**
     * Return the currently active theme
     *
     * @return GUI theme
     */
    public GUITheme getGUITheme() {
        return theme;
    }

    /**
     * Configure the theme
     *
     * @param theme
     */
    public void setGUITheme(GUITheme theme, MainFrame mainframe) {
        // This calls init() again, which reopens the databases and builds four new panels. Panels
        // already placed in a frame stay there, while the getters return the new ones.
        this.theme = theme;
        this.mainFrame = mainframe;
        init();
    }

    /**
     * Only way to get the instance of the GUI state
     *
     * @return GUI state
     */
    public static GUIState getInstance() {
        // Single instance, created when the class loads.
        return manager;
    }

    /**
     * Null until init() has run.
     */
    public AppState getAppState() {
        return appState;
    }

    /**
     * A new project reloads the room list and clears the details and the device selection.
     * Clearing the room list also clears a selected room through its selection listener.
     */
    public void setProjectItemSelected(ProjectItem projectItemSelected) {
        this.projectItemSelected = projectItemSelected;
        roomsPanel.loadRoomList(projectItemSelected);
        detailPanel.loadDetails(null);
        setDeviceITemSelected(null, -1);
    }

    /**
     * Selecting a room always reloads its details and clears the device selection.
     */
    public void setRoomItemSelected(RoomItem roomItemSelected, int index) {
        this.roomItemSelected = roomItemSelected;
        detailPanel.loadDetails(roomItemSelected);
        roomItemSelectedIndex = index;
        setDeviceITemSelected(null, -1);
    }

    public void setDeviceITemSelected(DeviceItem deviceITemSelected, int index) {
        this.deviceItemSelected = deviceITemSelected;
        this.deviceItemSelectedIndex = index;
    }

    public void saveProjectData(String name, String empresa, String phone, String email){
        getAppState().addProjectData(name,empresa,phone,email);
    }

    public DeviceItem getDeviceItemSelected() {
        return deviceItemSelected;
    }

    public ProjectItem getProjectItemSelected() {
        return projectItemSelected;
    }

    public RoomItem getRoomItemSelected() {
        return roomItemSelected;
    }

    public int getRoomItemSelectedIndex() {
        return roomItemSelectedIndex;
    }

    /**
     * Rebuilds the frame references for the room's serie and colour, then balances frame slots
     * against active devices. roomItem must be non-null, because getSerie() is called on the first
     * line. The list row is refreshed and re-selected even when no functions are found.
     */
    public void updateRoomItem(RoomItem roomItem, int selectedIndex) {

        //First we need to get the default device for a single element frame
        //To do that we get the list of functions for this series and color
        List<String> functionsForSerie = getAppState().getFunctionsForSerie(roomItem.getSerie(), roomItem.getColor());

        //Now we have to create a marco with only 1 element

        //To achieve this we get the device with this serie, color, and first function
        if (functionsForSerie != null && functionsForSerie.size() > 0) {
            // The device for the first listed function supplies the single-element frame
            // reference.
            HagerDeviceItem hagerDeviceItem = getAppState().getDeviceForSerieColorAndFunction(roomItem.getSerie(), roomItem.getColor(), functionsForSerie.get(0));

            if(hagerDeviceItem != null){

                if (roomItem != null) {
                    roomItem.setMarco1ElementoRef(Utils.getElements(hagerDeviceItem.getMarco()));
                }

                //Now we have to store every marco associated with the serie and color
                List<HagerDeviceItem> devicesForFamily = getAppState().getMarcosForFamily(roomItem.getSerie(), roomItem.getColor());

                if (devicesForFamily != null) {

                    if(roomItem != null) {
                        boolean m2EH = false;
                        boolean m2EV = false;
                        boolean m3EH = false;
                        boolean m3EV = false;
                        boolean m4EH = false;
                        boolean m4EV = false;
                        boolean m5EH = false;
                        boolean m5EV = false;

                        for (int i = 0; i < devicesForFamily.size(); i++) {


                            String ref = Utils.getElements(devicesForFamily.get(i).getTecla());
                            String mecanismo = Utils.getElements(devicesForFamily.get(i).getMecanismo());
                            String marco = Utils.getElements(devicesForFamily.get(i).getMarco());

                            // Joins tecla, mecanismo and marco with '#' and removes gaps left by
                            // empty parts. Example: "T", "", "F" gives "T##F", then "T#F". "", "",
                            // "F" gives "##F", then "#F", then "F". A trailing '#' is kept: "T",
                            // "M", "" gives "T#M#".
                            ref = ref + "#" + mecanismo + "#" + marco;

                            ref = ref.replace("##", "#");

                            if (ref.charAt(0) == '#') {
                                ref = ref.substring(1);
                            }

                            //We need to extract the data for every possible marco and choose the right one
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
                                default:
                                    break;
                            }
                        }

                        //Now if there is no marco of certain type we put an empty string in the data
                        if (!m2EH)
                            roomItem.setMarco2EHRef("");
                        if (!m2EV)
                            roomItem.setMarco2EVRef("");
                        if (!m3EH)
                            roomItem.setMarco3EHRef("");
                        if (!m3EV)
                            roomItem.setMarco3EVRef("");
                        if (!m4EH)
                            roomItem.setMarco4EHRef("");
                        if (!m4EV)
                            roomItem.setMarco4EVRef("");
                        if (!m5EH)
                            roomItem.setMarco5EHRef("");
                        if (!m5EV)
                            roomItem.setMarco5EVRef("");

                        //Now we have to make the calcs about devices/frames in the room
                        List<DeviceItem> listOfDevices = getAppState().getDevicesForRoom(roomItem);


                        // Only devices with a non-empty mecanismo count, weighted by quantity.
                        int activeDevices = 0;
                        for (int j = 0; j < listOfDevices.size(); j++) {
                            //if there are actives items get the number of devices activates
                            if (!listOfDevices.get(j).getMecanismo().equals("")) {
                                activeDevices = activeDevices + listOfDevices.get(j).getQuantity();
                            }
                        }

                        //Now we count the frame slots already set in the item
                        int numberOfFrames = 0;

                        if (roomItem != null) {
                            if (!roomItem.getMarco1ElementoRef().equals("")) {
                                numberOfFrames = numberOfFrames + roomItem.getMarco1Elemento();
                            }
                            if (!roomItem.getMarco2EVRef().equals("")) {
                                numberOfFrames = numberOfFrames + roomItem.getMarco2EV() * 2;
                            }
                            if (!roomItem.getMarco2EHRef().equals("")) {
                                numberOfFrames = numberOfFrames + +roomItem.getMarco2EH() * 2;
                            }
                            if (!roomItem.getMarco3EVRef().equals("")) {
                                numberOfFrames = numberOfFrames + roomItem.getMarco3EV() * 3;
                            }
                            if (!roomItem.getMarco3EHRef().equals("")) {
                                numberOfFrames = numberOfFrames + roomItem.getMarco3EH() * 3;
                            }
                            if (!roomItem.getMarco4EVRef().equals("")) {
                                numberOfFrames = numberOfFrames + roomItem.getMarco4EV() * 4;
                            }
                            if (!roomItem.getMarco4EHRef().equals("")) {
                                numberOfFrames = numberOfFrames + roomItem.getMarco4EH() * 4;
                            }
                            if (!roomItem.getMarco5EHRef().equals("")) {
                                numberOfFrames = numberOfFrames + roomItem.getMarco5EH() * 5;
                            }
                            if (!roomItem.getMarco5EVRef().equals("")) {
                                numberOfFrames = numberOfFrames + roomItem.getMarco5EV() * 5;
                            }
                        }

                        // Surplus devices are covered with single frames. Example: 10 active
                        // devices and 8 slots add 2 to Marco1Elemento.
                        if (activeDevices > numberOfFrames) {
                            //Now we have to set this number of frames to marco1elemento
                            //So add to the current marco1element the difference between devices and frames
                            roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() + (activeDevices - numberOfFrames));
                        } else {
                            //Now we have to remove frames according to the difference
                            //between the frames and the active devices

                            int differenceWithFrames = numberOfFrames - activeDevices;

                            //Safe mode
                            if (differenceWithFrames > 0) {


                                //Now we have to try to reduce the number of frames
                                do {

                                    // Removes one frame per pass, in this order: single, 2H, 2V,
                                    // 3H, 3V, 4H, 4V, 5H, 5V. The first type with a positive count
                                    // and a reference is used. Each removal lowers the difference
                                    // by the frame's size; a frame larger than it is kept.
                                    if (roomItem.getMarco1Elemento() > 0 && !roomItem.getMarco1ElementoRef().equals("")) {
                                        roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() - 1);
                                        differenceWithFrames--;
                                        continue;
                                    }
                                    if (roomItem.getMarco2EH() > 0 && !roomItem.getMarco2EHRef().equals("") && differenceWithFrames >= 2) {
                                        roomItem.setMarco2EH(roomItem.getMarco2EH() - 1);
                                        differenceWithFrames -= 2;
                                        continue;
                                    }
                                    if (roomItem.getMarco2EV() > 0 && !roomItem.getMarco2EVRef().equals("") && differenceWithFrames >= 2) {
                                        roomItem.setMarco2EV(roomItem.getMarco2EV() - 1);
                                        differenceWithFrames -= 2;
                                        continue;
                                    }
                                    if (roomItem.getMarco3EH() > 0 && !roomItem.getMarco3EHRef().equals("") && differenceWithFrames >= 3) {
                                        roomItem.setMarco3EH(roomItem.getMarco3EH() - 1);
                                        differenceWithFrames -= 3;
                                        continue;
                                    }
                                    if (roomItem.getMarco3EV() > 0 && !roomItem.getMarco3EVRef().equals("") && differenceWithFrames >= 3) {
                                        roomItem.setMarco3EV(roomItem.getMarco3EV() - 1);
                                        differenceWithFrames -= 3;
                                        continue;
                                    }
                                    if (roomItem.getMarco4EH() > 0 && !roomItem.getMarco4EHRef().equals("") && differenceWithFrames >= 4) {
                                        roomItem.setMarco4EH(roomItem.getMarco4EH() - 1);
                                        differenceWithFrames -= 4;
                                        continue;
                                    }
                                    if (roomItem.getMarco4EV() > 0 && !roomItem.getMarco4EVRef().equals("") && differenceWithFrames >= 4) {
                                        roomItem.setMarco4EV(roomItem.getMarco4EV() - 1);
                                        differenceWithFrames -= 4;
                                        continue;
                                    }
                                    if (roomItem.getMarco5EH() > 0 && !roomItem.getMarco5EHRef().equals("") && differenceWithFrames >= 5) {
                                        roomItem.setMarco5EH(roomItem.getMarco5EH() - 1);
                                        differenceWithFrames -= 5;
                                        continue;
                                    }
                                    if (roomItem.getMarco5EV() > 0 && !roomItem.getMarco5EVRef().equals("") && differenceWithFrames >= 5) {
                                        roomItem.setMarco5EV(roomItem.getMarco5EV() - 1);
                                        differenceWithFrames -= 5;
                                        continue;
                                    }
                                    // No frames left to remove
                                    break;
                                }
                                while (differenceWithFrames > 0);
                            }

                        }
                    }

                }

            }


        }

        // The list row is refreshed first. Re-selecting it then reloads the details and clears the
        // device selection.
        roomsPanel.updateRoomItem(roomItem, selectedIndex);
        setRoomItemSelected(roomItem, selectedIndex);
    }

    /**
     * Opens the databases and creates the main panels
     */
    public void init() {

        //Get the app state and start the project database
        appState = AppState.getInstance();
        // The project database is started before the four databases are opened. The panels are
        // built after that, so they find open databases.
        appState.startProjectItemDatabase();

        //Open the databases
        appState.openProjectITemDatabase();
        appState.openRoomItemDatabase();
        appState.openDeviceItemDatabase();
        appState.openProjectDataDatabase();

        //Load main panels
        menuPanel = new MenuPanel(mainFrame);
        // Panels receive the stored mainFrame, which is null unless setGUITheme has run before.
        projectsPanel = new ProjectsPanel(mainFrame);
        roomsPanel = new RoomsPanel(mainFrame);
        detailPanel = new DetailPanel(mainFrame);
    }

    /**
     * Handles the closing of the Application
     */
    public void close() {
        // Requires init() first, since appState is set only there.
        appState.closeDatabase();
    }

    public MenuPanel getMenuPanel() {
        return menuPanel;
    }

    public ProjectsPanel getProjectsPanel() {
        return projectsPanel;
    }


    public RoomsPanel getRoomsPanel() {
        return roomsPanel;
    }

    public DetailPanel getDetailPanel() {
        return detailPanel;
    }
}
