/*
 * Keeps the application's saved projects, rooms and devices in one MapDB file, and reads the
 * bundled product catalogue and price list from read-only SQLite resources. One shared instance
 * works through static handles. startProjectItemDatabase must run first to open the file, and then
 * each open...Database method binds one named map; until that method runs, the methods for that
 * map find a null field. Rooms carry a project id and devices carry both a project id and a room
 * id, so removals cascade from project to rooms to devices by scanning those ids. Adding or
 * changing a device also adjusts the Marco counts of its room, and every write commits its own
 * transaction. The SQLite lookups open a new connection on each call and print the stack trace on
 * SQLException instead of throwing.
 */
package ui;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import model.device.DeviceItem;
import model.device.DeviceItemSerializer;
import model.hagerdevice.HagerDeviceItem;
import model.hagerdevice.HagerDeviceItemSerializer;
import model.hagerdeviceprice.HagerDevicePriceItem;
import model.project.ProjectItem;
import model.project.ProjectItemSerializer;
import model.room.RoomItem;
import model.room.RoomtItemSerializer;

import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.HTreeMap;
import org.mapdb.Serializer;

public class AppState {

    // Private attributes
    private static String DATABASE_NAME = "HagerConfiguradorSeries.db";
    /**
     * Set by startProjectItemDatabase. Every map below lives in this one file and every commit
     * goes through it, so it must be set before any other method touches storage.
     */
    private static DB database;
    /**
     * Each map field stays null until its open method runs. The string passed to hashMap is what
     * ties a field to data already in the file, so renaming it opens a new, empty map.
     */
    private static HTreeMap<Long, ProjectItem> projectsTreeMap;
    private static HTreeMap<Long, RoomItem> roomItemsTreeMap;
    private static HTreeMap<Long, DeviceItem> deviceItemHTreeMap;
    private static HTreeMap<Long, HagerDeviceItem> hagerDeviceItemTreeMap;
    /**
     * Holds at most the four fixed keys written by addProjectData.
     */
    private static HTreeMap<String, String> projectDataTreeMap;


    // Make class singleton
    private static final AppState appState = new AppState();
    /**
     * The private constructor and the eagerly created appState keep a single object. The storage
     * handles are static in any case, so all callers share them.
     */
    private AppState() {

    }
    /**
     * Returns the same instance on every call and does not open the database.
     */
    public static AppState getInstance() {
        return appState;
    }

    /**
     * Must run before any open method. With transactionEnable, writes become durable only at
     * commit. closeOnJvmShutdown closes the file when the JVM exits. The relative file name is
     * resolved against the working directory.
     */
    public void startProjectItemDatabase() {
        database = DBMaker.fileDB(DATABASE_NAME).transactionEnable().closeOnJvmShutdown().fileChannelEnable().make();
    }
    /**
     * After this the maps can't be used until startProjectItemDatabase and the open methods run
     * again.
     */
    public void closeDatabase() {
        database.close();
    }

    // region projectData methods
    public void openProjectDataDatabase() {
        // createOrOpen returns the map already stored under this name in the file, or a new empty
        // one if there is none.
        projectDataTreeMap = database.hashMap("ProjectDataMap")
                .keySerializer(Serializer.STRING)
                .valueSerializer(Serializer.STRING)
                .createOrOpen();
    }
    /**
     * Overwrites the previous values of the four keys, so only one set of contact data is kept.
     * The single commit after all four puts stores them together.
     */
    public void addProjectData(String name, String company, String phone, String email) {
        projectDataTreeMap.put("name",name);
        projectDataTreeMap.put("company", company);
        projectDataTreeMap.put("phone", phone);
        projectDataTreeMap.put("email", email);
        database.commit();
    }
    /**
     * Returns null for a key that was never written, which includes any key other than the four
     * above.
     */
    public String getProjectDataParam(String key) {
        return projectDataTreeMap.get(key);
    }
    // endregion

    // region projectItem methods
    public void openProjectITemDatabase() {
        ProjectItemSerializer projectItemSerializer = new ProjectItemSerializer();
        projectsTreeMap = database.hashMap("ProjectItemMap")
                .keySerializer(Serializer.LONG)
                .valueSerializer(projectItemSerializer)
                .createOrOpen();
    }
    /**
     * Keyed by getId, so a project whose id is already present replaces the stored one.
     */
    public void addProjecItem(ProjectItem projectItem) {
        projectsTreeMap.put(projectItem.getId(), projectItem);
        database.commit();
    }
    /**
     * Cascades: the project is removed first, then each of its rooms through removeRoomItem, which
     * also deletes that room's devices. Each helper commits on its own, so a failure part-way
     * leaves the earlier removals committed. The final commit covers a project that has no rooms.
     */
    public void removeProjectItem(ProjectItem projectItem) {
        projectsTreeMap.remove(projectItem.getId());
        List<RoomItem> roomItems = getRoomItemsForProject(projectItem);
        for (int i = 0; i < roomItems.size(); i++) {
            if (roomItems.get(i).getProjectItemId() == projectItem.getId()) {
                removeRoomItem(roomItems.get(i));
                // Devices are matched on both project id and room id, so a room id reused in
                // another project is not touched.
                List<DeviceItem> deviceItems = getDevicesForRoom(roomItems.get(i));
                for (int j = 0; j < deviceItems.size(); j++) {
                    if (deviceItems.get(j).getProjectId() == projectItem.getId() && deviceItems.get(j).getRoomId() == roomItems.get(i).getId()) {
                        removeDeviceItem(deviceItems.get(j));
                    }
                }
            }
        }
        database.commit();
    }
    /**
     * Copies every entry into a new HashMap, so adding or removing keys in the result does not
     * change the stored map.
     */
    public HashMap<Long, ProjectItem> getProjectItems() {
        HashMap<Long, ProjectItem> listOfItems = new HashMap<>();
        Iterator it = projectsTreeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            listOfItems.put((Long) pair.getKey(), (ProjectItem) pair.getValue());
        }
        return listOfItems;
    }
    // endregion

    // region deviceItem methods
    public void openDeviceItemDatabase() {
        DeviceItemSerializer deviceItemSerializer = new DeviceItemSerializer();
        deviceItemHTreeMap = database.hashMap("DeviceItemMap")
                .keySerializer(Serializer.LONG)
                .valueSerializer(deviceItemSerializer)
                .createOrOpen();
    }

    // endregion

    // region roomItem methods
    public void addRoomItem(RoomItem roomItem) {
        // Replaces any room with the same id; addMarcoQty and removeMarcoQty save updated counts
        // this way.
        roomItemsTreeMap.put(roomItem.getId(), roomItem);
        database.commit();
    }
    /**
     * Deletes the room, then every device whose project id and room id match it, with one commit
     * per device and one more at the end. The device scan still works after the room is gone
     * because getDevicesForRoom reads only the passed object, not the store.
     */
    public void removeRoomItem(RoomItem roomItem) {
        roomItemsTreeMap.remove(roomItem.getId());
        List<DeviceItem> deviceItems = getDevicesForRoom(roomItem);
        for (int i = 0; i < deviceItems.size(); i++) {
            removeDeviceItem(deviceItems.get(i));
        }
        database.commit();
    }
    public HashMap<Long, RoomItem> getRoomItems() {
        HashMap<Long, RoomItem> listOfItems = new HashMap<>();
        Iterator it = roomItemsTreeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            listOfItems.put((Long) pair.getKey(), (RoomItem) pair.getValue());
        }
        return listOfItems;
    }
    /**
     * Scans every stored room, so the cost grows with the total number of rooms, not the
     * project's. Returns an empty list when the project has none.
     */
    public List<RoomItem> getRoomItemsForProject(ProjectItem projectItem) {
        List<RoomItem> result = new ArrayList<>();
        HashMap<Long, RoomItem> listOfRooms = getRoomItems();
        Iterator it = listOfRooms.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            RoomItem item = (RoomItem) pair.getValue();
            if  (item.getProjectItemId()== projectItem.getId()){
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Removing an id that is not stored leaves the map unchanged but still commits.
     */
    public void removeDeviceItem(DeviceItem deviceItem) {
        deviceItemHTreeMap.remove(deviceItem.getId());
        database.commit();
    }

    /**
     * Must run before addRoomItem, removeRoomItem and the room lookups, all of which use
     * roomItemsTreeMap.
     */
    public void openRoomItemDatabase() {
        RoomtItemSerializer roomItemSerializer = new RoomtItemSerializer();
        roomItemsTreeMap = database.hashMap("RoomItemMap")
                .keySerializer(Serializer.LONG)
                .valueSerializer(roomItemSerializer)
                .createOrOpen();
    }


    /**
     * Goes through an intermediate HashMap keyed by id, so the list follows that map's iteration
     * order, not insertion or id order.
     */
    public ArrayList<DeviceItem> getDevices() {
        HashMap<Long, DeviceItem> listOfDevices = new HashMap<>();
        Iterator it = deviceItemHTreeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            listOfDevices.put((Long)pair.getKey(), (DeviceItem)pair.getValue());
        }
        return new ArrayList<DeviceItem>(listOfDevices.values());
    }

    /**
     * Keeps devices whose project id equals the room's project id and whose room id equals the
     * room's id. The room itself need not be stored.
     */
    public List<DeviceItem> getDevicesForRoom(RoomItem roomItem) {
        List<DeviceItem> result = new ArrayList<>();
        List<DeviceItem> allDevices = getDevices();
        for (int i = 0; i < allDevices.size(); i++) {
            if (allDevices.get(i).getProjectId() == roomItem.getProjectItemId() && allDevices.get(i).getRoomId() == roomItem.getId()) {
                result.add(allDevices.get(i));
            }
        }
        return result;
    }

    /**
     * Looks for a stored device in the same project and room, taken from deviceItem rather than
     * roomItem, with an equal function, and takes the first one in getDevices order. If there is
     * none, the new device is stored and its quantity is added to the room's Marco1Elemento. If
     * there is one, the quantities are reconciled and the Marco counts adjusted as traced below.
     * The stored device, possibly merged, is returned, so callers should use the return value
     * rather than their argument.
     */
    public DeviceItem addOrUpdateDeviceItem(RoomItem roomItem ,DeviceItem deviceItem) {
        List<DeviceItem> allDevices = getDevices();
        List<DeviceItem> allDevicesRoom = new ArrayList<>();
        for (int i = 0; i < allDevices.size(); i++) {
            if (allDevices.get(i).getProjectId() == deviceItem.getProjectId() && allDevices.get(i).getRoomId() == deviceItem.getRoomId()) {
                allDevicesRoom.add(allDevices.get(i));
            }
        }
        DeviceItem found = null;
        for (int j = 0; j < allDevicesRoom.size(); j++) {
            // Only the function is compared here; the device id is checked later to choose between
            // an update and a merge.
            if (allDevicesRoom.get(j).getFunction().equals(deviceItem.getFunction())) {
                found = allDevicesRoom.get(j);
                break;
            }
        }
        //  Device not found
        if (found == null){
            this.addDeviceItem(deviceItem);
            this.addMarcoQty(roomItem,deviceItem.getQuantity());
            return deviceItem;
        } // Device found
        else{
            //  Same device id = update quantity
            if (deviceItem.getId() == found.getId()){
                // Add more frames if needed
                if (deviceItem.getQuantity() > found.getQuantity()){
                    int qtyToAdd = Math.abs(deviceItem.getQuantity()-found.getQuantity());
                    this.addMarcoQty(roomItem,qtyToAdd);
                } else {
                    // Remove frames if needed
                    int qtyToAdd = deviceItem.getQuantity()-found.getQuantity() ;
                    this.removeMarcoQty(roomItem,Math.abs(qtyToAdd));
                }
                found.setQuantity(deviceItem.getQuantity());
            } else {
                // Same function, different device: add quantity to the existing one
                found.setQuantity(deviceItem.getQuantity() + found.getQuantity());
                // Example: stored 2 and incoming 3 gives the stored device 5 and adds 3 to
                // Marco1Elemento. The incoming device is never stored under its own id.
                this.addMarcoQty(roomItem,deviceItem.getQuantity());
            }
            // Saves the new quantity in both branches. The room was already committed by
            // addMarcoQty or removeMarcoQty.
            this.addDeviceItem(found);
            return found;
        }
    }

    /**
     * Inserts or replaces by id and commits at once.
     */
    public void addDeviceItem(DeviceItem deviceItem) {
        deviceItemHTreeMap.put(deviceItem.getId(), deviceItem);
        database.commit();
    }

    /**
     * Only Marco1Elemento grows, whatever the device. Example: 2 plus 3 gives 5, then stored
     * through addRoomItem. A null room means nothing is counted or stored.
     */
    public void addMarcoQty(RoomItem roomItem, int qtyToAdd) {
        if (roomItem != null) {
            roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() + qtyToAdd);
            this.addRoomItem(roomItem);
        }
    }

    /**
     * qtyToRemove counts slots. Frames are taken off one at a time, always in this order:
     * single-element frames first, then 2EH, 2EV, 3EH and so on up to 5EV. A frame type is used
     * only while its count is above zero, its reference string is not empty and its size is not
     * above the slots still to remove. For example, with Marco1Elemento=1 and Marco2EH=2 (both with
     * references), removing 3 leaves Marco1Elemento=0 and Marco2EH=1. If no type fits, the loop
     * stops early, so fewer slots than asked may be removed. The room is stored and committed even
     * when nothing changed; a null room is left alone.
     */
    public void removeMarcoQty(RoomItem roomItem, int qtyToRemove) {
        if (roomItem == null) {
            return;
        }
        int framesToRemove = qtyToRemove;
        while (framesToRemove > 0) {
            // The single-element branch needs no size check, because the loop only runs while at
            // least one slot remains.
            if (roomItem.getMarco1Elemento() > 0 && !(roomItem.getMarco1ElementoRef().equals(""))) {
                roomItem.setMarco1Elemento(roomItem.getMarco1Elemento() - 1);
                framesToRemove -= 1;
            } else if (roomItem.getMarco2EH() > 0 && !(roomItem.getMarco2EHRef().equals("")) && framesToRemove >= 2) {
                roomItem.setMarco2EH(roomItem.getMarco2EH() - 1);
                framesToRemove -= 2;
            } else if (roomItem.getMarco2EV() > 0 && !(roomItem.getMarco2EVRef().equals("")) && framesToRemove >= 2) {
                roomItem.setMarco2EV(roomItem.getMarco2EV() - 1);
                framesToRemove -= 2;
            } else if (roomItem.getMarco3EH() > 0 && !(roomItem.getMarco3EHRef().equals("")) && framesToRemove >= 3) {
                roomItem.setMarco3EH(roomItem.getMarco3EH() - 1);
                framesToRemove -= 3;
            } else if (roomItem.getMarco3EV() > 0 && !(roomItem.getMarco3EVRef().equals("")) && framesToRemove >= 3) {
                roomItem.setMarco3EV(roomItem.getMarco3EV() - 1);
                framesToRemove -= 3;
            } else if (roomItem.getMarco4EH() > 0 && !(roomItem.getMarco4EHRef().equals("")) && framesToRemove >= 4) {
                roomItem.setMarco4EH(roomItem.getMarco4EH() - 1);
                framesToRemove -= 4;
            } else if (roomItem.getMarco4EV() > 0 && !(roomItem.getMarco4EVRef().equals("")) && framesToRemove >= 4) {
                roomItem.setMarco4EV(roomItem.getMarco4EV() - 1);
                framesToRemove -= 4;
            } else if (roomItem.getMarco5EH() > 0 &&  !(roomItem.getMarco5EHRef().equals("")) && framesToRemove >= 5) {
                roomItem.setMarco5EH(roomItem.getMarco5EH() - 1);
                framesToRemove -= 5;
            } else if (roomItem.getMarco5EV() > 0 && !(roomItem.getMarco5EVRef().equals("")) && framesToRemove >= 5) {
                roomItem.setMarco5EV(roomItem.getMarco5EV() - 1);
                framesToRemove -= 5;
            } else {
                // No frames left to remove
                break;
            }
        }
        this.addRoomItem(roomItem);
    }
    // endregion

    // region hagerDeviceItem methods
    public void openHagerDeviceItemDatabase() {
        HagerDeviceItemSerializer hagerDeviceItemSerializer = new HagerDeviceItemSerializer();
        // Only this method fills hagerDeviceItemTreeMap. The catalogue lookups below read the
        // SQLite files and don't use it.
        hagerDeviceItemTreeMap = database.hashMap("HagerDeviceItemMap")
                .keySerializer(Serializer.LONG)
                .valueSerializer(hagerDeviceItemSerializer)
                .createOrOpen();
    }

    public HashMap<Long, HagerDeviceItem> getHagerDeviceItems() {
        HashMap<Long, HagerDeviceItem> listOfItems = new HashMap<>();
        Iterator it = hagerDeviceItemTreeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            listOfItems.put((Long) pair.getKey(), (HagerDeviceItem) pair.getValue());
        }
        return listOfItems;
    }

    /**
     * Reads the whole devices table from the SQLite file bundled on the classpath, on a new
     * connection. If the query fails, the initial empty list is returned.
     */
    public List<HagerDeviceItem> getAllHagerDeviceItems() {
        List<HagerDeviceItem> hagerDeviceItems = new ArrayList<>();
        try {
            // getResource yields a URL string, and the driver's resource: prefix loads the
            // database from that classpath location rather than from the working directory.
            String srt = getClass().getResource("/resources/databases/hagerdb.sqlite").toString();
            Connection connection = DriverManager.getConnection("jdbc:sqlite::resource:" + srt);
            PreparedStatement statement = connection.prepareStatement("SELECT * FROM devices;");
            ResultSet resultSet = statement.executeQuery();
            hagerDeviceItems = resultToArray(resultSet);
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hagerDeviceItems;
    }

    /**
     * A fixed list of 19 series names, not read from the database. The lookups below compare Serie
     * with =, so these strings must match the column exactly. A new list is built on each call, so
     * callers may change it.
     */
    public List<String> getAllFamiliesNames() {
        List<String> hagerSeries = new ArrayList<>();
        hagerSeries.add("Lumina intense");
        hagerSeries.add("Lumina soul");
        hagerSeries.add("berker S.1");
        hagerSeries.add("berker B.3");
        hagerSeries.add("berker B.7");
        hagerSeries.add("berker Q.1");
        hagerSeries.add("berker Q.3");
        hagerSeries.add("berker Q.7");
        hagerSeries.add("berker K.1");
        hagerSeries.add("berker K.5");
        hagerSeries.add("berker R.1");
        hagerSeries.add("berker R.3");
        hagerSeries.add("berker R.8 (pared)");
        hagerSeries.add("berker R.8 (yeso)");
        hagerSeries.add("serie R.classic");
        hagerSeries.add("serie 1930");
        hagerSeries.add("serie Glas");
        hagerSeries.add("Cubyko Monobloc");
        hagerSeries.add("Cubyko Componible");
        return hagerSeries;
    }

    /**
     * DISTINCT gives each color once, and an unknown serie gives an empty list. The serie is bound
     * as a parameter, so its text is never parsed as SQL.
     */
    public List<String> getColorsForSerie(String serie) {
        List<String> hagerColors = new ArrayList<>();
        try {
            String srt = getClass().getResource("/resources/databases/hagerdb.sqlite").toString();
            Connection connection = DriverManager.getConnection("jdbc:sqlite::resource:" + srt);
            PreparedStatement statement = connection.prepareStatement("SELECT DISTINCT Color FROM devices WHERE Serie = ?;");
            statement.setString(1,serie);
            ResultSet resultSet = statement.executeQuery();
            hagerColors = resultToStringParam(resultSet,"Color");
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hagerColors;
    }

    public List<String> getFunctionsForSerie(String serie, String color) {
        List<String> hagerFunctions = new ArrayList<>();
        try {
            String srt = getClass().getResource("/resources/databases/hagerdb.sqlite").toString();
            Connection connection = DriverManager.getConnection("jdbc:sqlite::resource:" + srt);
            // NOT LIKE '' with no wildcard drops empty Mecanismo values. Rows with a null
            // Mecanismo or Funcion also drop out, because the comparison yields null. Any Funcion
            // containing Marco, in any ASCII case, is excluded and is served by getMarcosForFamily
            // instead.
            PreparedStatement statement = connection.prepareStatement("SELECT DISTINCT Funcion FROM devices WHERE Serie = ? AND Color = ? AND Mecanismo NOT LIKE '' AND Mecanismo NOT LIKE 'Serie no disp.' AND Funcion NOT LIKE '%Marco%';");
            statement.setString(1,serie);
            statement.setString(2,color);
            ResultSet resultSet = statement.executeQuery();
            hagerFunctions = resultToStringParam(resultSet,"Funcion");
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hagerFunctions;
    }

    /**
     * LIMIT 1 means the loop runs at most once, and the result is null when nothing matches.
     * Unlike getFunctionsForSerie, this query does not exclude an empty Mecanismo.
     */
    public HagerDeviceItem getDeviceForSerieColorAndFunction(String serie, String color, String funcion) {
        HagerDeviceItem result = null;
        try {
            String srt = getClass().getResource("/resources/databases/hagerdb.sqlite").toString();
            Connection connection = DriverManager.getConnection("jdbc:sqlite::resource:" + srt);
            PreparedStatement statement = connection.prepareStatement("SELECT * FROM devices WHERE Serie = ? AND Color = ? AND Funcion = ? AND Mecanismo NOT LIKE 'Serie no disp.' AND Funcion NOT LIKE '%Marco%' LIMIT 1;");
            statement.setString(1,serie);
            statement.setString(2,color);
            statement.setString(3,funcion);
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()){
                result = new HagerDeviceItem(resultSet.getInt("id"),
                        resultSet.getString("Serie"),
                        resultSet.getString("Color"),
                        resultSet.getString("Funcion"),
                        resultSet.getString("Base"),
                        resultSet.getString("Mecanismo"),
                        resultSet.getString("Tecla"),
                        resultSet.getString("Marco"));
            }
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns only rows whose Funcion contains Marco, and drops those whose Marco column is 'Color
     * no disp.' or 'Serie no disp.'. A null Marco also fails the != test and is dropped.
     */
    public List<HagerDeviceItem> getMarcosForFamily(String serie, String color) {
        List<HagerDeviceItem> result = new ArrayList<>();
        try {
            String srt = getClass().getResource("/resources/databases/hagerdb.sqlite").toString();
            Connection connection = DriverManager.getConnection("jdbc:sqlite::resource:" + srt);
            PreparedStatement statement = connection.prepareStatement("SELECT * FROM devices WHERE Serie = ? AND Color = ? AND Funcion LIKE '%Marco%' AND Marco != 'Color no disp.' AND Marco != 'Serie no disp.';");
            statement.setString(1,serie);
            statement.setString(2,color);
            ResultSet resultSet = statement.executeQuery();
            result = resultToArray(resultSet);
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the same filter as getFunctionsForSerie but returns full rows, so one function may
     * appear in several rows.
     */
    public List<HagerDeviceItem> getAllFromDeviceFromSerieAndColor(String serie, String color) {
        List<HagerDeviceItem> result = new ArrayList<>();
        try {
            String srt = getClass().getResource("/resources/databases/hagerdb.sqlite").toString();
            Connection connection = DriverManager.getConnection("jdbc:sqlite::resource:" + srt);
            PreparedStatement statement = connection.prepareStatement("SELECT * FROM devices WHERE Serie = ? AND Color = ? AND Mecanismo NOT LIKE '' AND Mecanismo NOT LIKE 'Serie no disp.' AND Funcion NOT LIKE '%Marco%';");
            statement.setString(1,serie);
            statement.setString(2,color);
            ResultSet resultSet = statement.executeQuery();
            result = resultToArray(resultSet);
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Reads the result set to its end; it is closed only through the caller's connection.close.
     */
    private List<String> resultToStringParam(ResultSet  resultSet, String param) throws SQLException {
        List<String> result = new ArrayList<>();
        while (resultSet.next()) {
            result.add(resultSet.getString(param));
        }
        return result;
    }

    /**
     * Builds one item per row from the same columns, in the same order, as
     * getDeviceForSerieColorAndFunction, so a change to the table's columns must be made in both
     * places.
     */
    private List<HagerDeviceItem> resultToArray(ResultSet  resultSet) throws SQLException {
        List<HagerDeviceItem> result = new ArrayList<>();
        while (resultSet.next()) {

            result.add(new HagerDeviceItem(resultSet.getInt("id"),
                    resultSet.getString("Serie"),
                    resultSet.getString("Color"),
                    resultSet.getString("Funcion"),
                    resultSet.getString("Base"),
                    resultSet.getString("Mecanismo"),
                    resultSet.getString("Tecla"),
                    resultSet.getString("Marco")));
        }
        return result;
    }

    /**
     * Maps the price table with the same column list as getAllFromDeviceWithReference. PVP is read
     * as text, not as a number.
     */
    private List<HagerDevicePriceItem> resultToPricesArray(ResultSet  resultSet) throws SQLException {
        List<HagerDevicePriceItem> result = new ArrayList<>();
        while (resultSet.next()) {

            result.add(new HagerDevicePriceItem(
                    resultSet.getInt("id"),
                    resultSet.getString("Referencia"),
                    resultSet.getString("RefTarifa"),
                    resultSet.getString("EAN"),
                    resultSet.getString("Descripcion"),
                    resultSet.getString("Embalaje"),
                    resultSet.getString("PVP"),
                    resultSet.getString("Familia")));
        }
        return result;
    }

    /**
     * Reads the separate bundled price database, table devicesPrices, in full, and returns an
     * empty list if the query fails.
     */
    public List<HagerDevicePriceItem> getAllHagerDevicePriceItems() {
        List<HagerDevicePriceItem> result = new ArrayList<>();
        try {
            String srt = getClass().getResource("/resources/databases/pricesdb.sqlite").toString();
            Connection connection = DriverManager.getConnection("jdbc:sqlite::resource:" + srt);
            PreparedStatement statement = connection.prepareStatement("SELECT * FROM devicesPrices");
            ResultSet resultSet = statement.executeQuery();
            result = resultToPricesArray(resultSet);
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches the RefTarifa column, not Referencia, and takes the first row. Returns null when no
     * row matches.
     */
    public HagerDevicePriceItem getAllFromDeviceWithReference(String referencia) {
        HagerDevicePriceItem result = null;
        try {
            String srt = getClass().getResource("/resources/databases/pricesdb.sqlite").toString();
            Connection connection = DriverManager.getConnection("jdbc:sqlite::resource:" + srt);
            PreparedStatement statement = connection.prepareStatement("SELECT * FROM devicesPrices WHERE RefTarifa = ? LIMIT 1");
            statement.setString(1,referencia);
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()){
                result = new HagerDevicePriceItem(
                        resultSet.getInt("id"),
                        resultSet.getString("Referencia"),
                        resultSet.getString("RefTarifa"),
                        resultSet.getString("EAN"),
                        resultSet.getString("Descripcion"),
                        resultSet.getString("Embalaje"),
                        resultSet.getString("PVP"),
                        resultSet.getString("Familia"));
            }
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    // endregion


}
