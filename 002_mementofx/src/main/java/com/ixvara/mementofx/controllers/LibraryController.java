/*
 * Shows one library's entries in a pluggable list, table, calendar or map view, with a side card
 * for the selected entry, and drives filtering, sorting, search, favorites, trash, comments and
 * script actions for that library. Every change to a query parameter is pushed into the load
 * service and the service is restarted; onLoadEntries then copies its result into the shared
 * entries list, fields map, UUID-to-position index and comments list, restores the selection,
 * rebuilds the card builder and recalculates aggregations. Local deletes, restores and reorders
 * patch the entries list and the index together so that positions stay in step without a reload.
 * FXML injection and initialize() run first, then setMainController and init(library, uuid),
 * before any menu, dialog or event-bus handler is used. Each @Handler method receives bus events
 * for all libraries and acts only when the event's library UUID matches this one.
 */
package com.ixvara.mementofx.controllers;

import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Longs;
import com.ixvara.droidbase.triggers.Trigger;
import com.ixvara.droidbase.triggers.TriggerMoments;
import com.ixvara.droidbase.triggers.TriggersPermissions;
import com.ixvara.memento.client3.model.EntryCommentModel3;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.aggr.AggrBuilder;
import com.ixvara.mementofx.aggr.CalcAggregationService;
import com.ixvara.mementofx.client.CopyEntryService;
import com.ixvara.mementofx.client.LibraryAccessManager;
import com.ixvara.mementofx.client.PullEntriesService;
import com.ixvara.mementofx.client.PushEntriesService;
import com.ixvara.mementofx.controllers.library.EntriesViewType;
import com.ixvara.mementofx.controllers.library.IEntriesView;
import com.ixvara.mementofx.crypto.LibraryCryptManager;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.LoadEntriesService;
import com.ixvara.mementofx.db.ValidationEntriesService;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.GroupOptions;
import com.ixvara.mementofx.db.models.LibraryFilter;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.db.models.PrefillEntry;
import com.ixvara.mementofx.db.models.SortOptions;
import com.ixvara.mementofx.dialogs.CSVExportDialog;
import com.ixvara.mementofx.dialogs.CSVImportDialog;
import com.ixvara.mementofx.dialogs.FilterDialog;
import com.ixvara.mementofx.dialogs.GroupDialog;
import com.ixvara.mementofx.dialogs.LibraryPermissionsDialog;
import com.ixvara.mementofx.dialogs.LibraryTriggersDialog;
import com.ixvara.mementofx.dialogs.PrefilledEntriesDialog;
import com.ixvara.mementofx.dialogs.SortDialog;
import com.ixvara.mementofx.events.AddCommentEvent;
import com.ixvara.mementofx.events.ChangeCommentEvent;
import com.ixvara.mementofx.events.ChangeEntryEvent;
import com.ixvara.mementofx.events.ChangeEntryOrderEvent;
import com.ixvara.mementofx.events.ChangeLibraryEvent;
import com.ixvara.mementofx.events.ChangeLibrarySortEvent;
import com.ixvara.mementofx.events.ChangeReportsEvent;
import com.ixvara.mementofx.events.PullEntriesEvent;
import com.ixvara.mementofx.events.PushEntriesCompleteEvent;
import com.ixvara.mementofx.events.RefreshLibraryEvent;
import com.ixvara.mementofx.events.SetLibraryQuickFilterEvent;
import com.ixvara.mementofx.events.ShowNotificationEvent;
import com.ixvara.mementofx.fields.ChoiceFieldControllerBase;
import com.ixvara.mementofx.fields.DateTimeFieldController;
import com.ixvara.mementofx.fields.LinkToEntryFieldController;
import com.ixvara.mementofx.fields.MapFieldController;
import com.ixvara.mementofx.history.EntryRevision;
import com.ixvara.mementofx.reports.ReportTemplatesStorage;
import com.ixvara.mementofx.resources.LibraryIconLoader;
import com.ixvara.mementofx.script.ScriptHelper;
import com.ixvara.mementofx.search.IIndexField;
import com.ixvara.mementofx.triggers.ActionScriptScope;
import com.ixvara.mementofx.triggers.TriggersManager;
import com.ixvara.mementofx.ui.EntryLayoutBuilder;
import com.ixvara.mementofx.utils.EntryOperationUtils;
import com.ixvara.mementofx.utils.ManualSortHelper;
import com.ixvara.mementofx.utils.TextUtils;
import com.ixvara.mementofx.utils.UIUtils;
import com.ixvara.resources.CommonStrings;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.CheckComboBox;
import org.controlsfx.control.NotificationPane;
import org.controlsfx.control.SegmentedButton;
import org.controlsfx.control.textfield.CustomTextField;
import org.controlsfx.dialog.ProgressDialog;
import org.jetbrains.annotations.NotNull;

public class LibraryController extends BorderPane implements Initializable, IMainMenuCustomizer, MainController.IMainControllerChildren {

    static final private Logger log = Logger.getLogger(LibraryController.class.getName());

    public NotificationPane notificationPane;

    public StackPane                    entriesContainer;

    public VBox aggregationLiteLimit;
    public Label loadEntriesError;
    public Button actionButton;
    public Separator actionButtonSeparator;
    public MenuButton actionMenuButton;
    public ToolBar entryActionToolbar;
    public VBox entryComments;
    public Button printButton;
    public MenuButton printButtonMenu;
    public ToolBar entryRevisionToolbar;
    public RadioMenuItem layerTypeList;
    public RadioMenuItem layerTypeMap;
    public RadioMenuItem layerTypeTable;
    public ToggleGroup layerTypeToggleGroup;
    public MenuButton layersButton;
    public RadioMenuItem layerTypeCalendar;
    public SplitPane splitPane;
    public BorderPane entriesPane;
    public BorderPane commentsPane;
    public Pane searchPane;
    public CustomTextField searchField;
    public ProgressIndicator searchProgress;
    public StackPane actionButtonPane;
    public Label quickFilterTitle;
    public HBox quickFilter;
    public VBox nonUniquePane;
    public CheckComboBox<Object> searchFieldsFilter;
    public VBox entryPane;
    public HBox filterTabsPane;
    public SegmentedButton filterTabsButtons;
    public MenuButton createEntryMenu;

    /**
     * Controller of the included nonUniquePane; init hands it the pane and the library UUID, and
     * every load or validation run replaces its list of non-unique fields.
     */
    @FXML
    NonUniqueEntriesController nonUniquePaneController;

    @FXML
    EntryActionToolbarController entryActionToolbarController;

    @FXML
    EntryRevisionToolbarController entryRevisionToolbarController;

    @FXML
    EntryCommentsController entryCommentsController;

    @FXML
    LibraryCommentsController commentsPaneController;

    @FXML
    Button createButton;

    @FXML
    FlowPane aggregationPane;

    @FXML
    TabPane statusFilterTabs;

    @FXML
    ProgressIndicator loadEntriesProgress;

    @FXML
    AnchorPane              entryContainer;

    @FXML
    Button                  sortButton;

    @FXML
    MenuButton              filterButton;

    /**
     * Set once in init. Every handler compares event UUIDs against it, so no handler may run
     * before init.
     */
    private LocalLibrary                            library;
    /**
     * Field templates keyed by UUID, replaced by each successful load. It stays null until the
     * first load succeeds, so entry creation, the filter, sort and group dialogs and aggregation
     * all depend on a completed load.
     */
    private Map<String, FieldTemplate>              fields;
    /**
     * Shared with the entries view, the validation service, the report buttons and the CSV export.
     * Position i here must match the value stored for that entry's UUID in entriesIndexMap.
     */
    private final ObservableList<Entry>             entries = FXCollections.observableArrayList();
    /**
     * Maps an entry UUID to its position in entries. Each load replaces it wholesale. Local
     * removals and moves patch it through updateEntriesPosIndex and direct puts. It is used to
     * restore the selection, to jump to an entry from a comment and to decide which comments are
     * shown.
     */
    private Map<String, Integer>                    entriesIndexMap = new HashMap<>();
    /**
     * Holds every query parameter (status, library filter, tab filter, quick filter, sort, search
     * text and search fields). A change takes effect only once restart() is called.
     */
    private LoadEntriesService                      loadService;

    private CalcAggregationService                  calcAggregationService;
    private EntryLayoutBuilder                      entryLayoutBuilder;
    /**
     * UUIDs of favorite entries for this library. Both favorite-visibility bindings list it as a
     * dependency, so adding or removing favorites updates the menu items at once.
     */
    private ObservableSet<String>                   favorites;

    private LibraryAccessManager                    accessManager;

    private IEntriesView                            entriesListView;

    private MainController                         mainController;
    /**
     * All comments of the loaded entries plus library-level ones. The entry comments panel uses
     * the full list, and the library comments pane uses a filtered, sorted view of it.
     */
    private final ObservableList<EntryCommentModel3> comments = FXCollections.observableArrayList();
    private ValidationEntriesService                validationEntriesService;
    /**
     * Prefill templates sorted in their natural order. Whether this list is empty decides whether
     * the plain create button or the create menu is shown.
     */
    private final ObservableList<PrefillEntry> prefilled = FXCollections.observableArrayList();
    /**
     * Non-null only while the script-permission dialog is showing. A load that completes meanwhile
     * only updates its text instead of opening a second dialog.
     */
    private Alert                                  requiredScriptPermissionsDialog = null;

    /**
     * True when the selection is not exactly one entry, or when the single selected entry is not a
     * favorite. With three entries selected, both this and visibleRemoveFromFavorite are true, so
     * both bulk menu items show.
     */
    private BooleanProperty                         visibleAddToFavorite = new SimpleBooleanProperty();
    private BooleanProperty                         visibleRemoveFromFavorite = new SimpleBooleanProperty();
    private BooleanProperty                         deleteEntriesDisable = new SimpleBooleanProperty();
    private BooleanProperty                         editEntriesDisable = new SimpleBooleanProperty();
    private BooleanProperty                         restoreEntriesDisable = new SimpleBooleanProperty();
    /**
     * True only when the library sorts manually and the user may edit at least one entry. It
     * controls the separator and the move up/down menu items.
     */
    private BooleanProperty                         manualSort = new SimpleBooleanProperty();
    /**
     * Re-entrancy guard. It is raised while this code changes the search-field checks itself, so
     * onSearchFieldsFilterChanged ignores those changes.
     */
    private boolean                                 ignoreFieldsFilterChangeEvents = false;

    public LibraryController() {
    }

    /**
     * Runs after FXML injection and before init. Binding managed to visible makes a hidden node
     * take no layout space.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    statusFilterTabs.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
        // Each status tab's user data must be the name of an EntriesStatusFilter constant; valueOf
        // throws for any other string.
        changeStatusFilter(EntriesStatusFilter.valueOf((String) newValue.getUserData()));
    });

    aggregationPane.managedProperty().bind(aggregationPane.visibleProperty());
    // The aggregation bar disappears whenever onCalcAggregations leaves it without children.
    aggregationPane.visibleProperty().bind(Bindings.isNotEmpty(aggregationPane.getChildren()));

    entryActionToolbar.managedProperty().bind(entryActionToolbar.visibleProperty());
    entryRevisionToolbar.managedProperty().bind(entryRevisionToolbar.visibleProperty());


    searchPane.managedProperty().bind(searchPane.visibleProperty());
    quickFilter.managedProperty().bind(quickFilter.visibleProperty());

    filterTabsPane.managedProperty().bind(filterTabsPane.visibleProperty());

    createEntryMenu.managedProperty().bind(createEntryMenu.visibleProperty());
    createButton.managedProperty().bind(createButton.visibleProperty());
    // The create button and the create menu are always opposite: the button shows with no prefill
    // templates, the menu with at least one.
    createButton.visibleProperty().bind(Bindings.isEmpty(prefilled));
    createEntryMenu.visibleProperty().bind(Bindings.isNotEmpty(prefilled));
}

    @Handler
    public void onChangeReportsEvent(ChangeReportsEvent e) {
        // Rebuilds the print button or menu for the new report templates and refreshes the report
        // button of the entry toolbar for the current selection.
        if(e.getLibUUID().equals(library.getUuid())) {
            optionReportsMenu();
            entryActionToolbarController.optionReportButton(library, entriesListView.getSelectedEntry());
        }
    }

    @Handler
    public void onAddCommentEvent(AddCommentEvent e) {
        // A new comment goes to the front of the list. The library comments pane re-sorts its view
        // by creation time anyway.
        if(e.getLibraryId().equals(library.getUuid()))
            comments.add(0, e.getComment());
    }

    @Handler
    public void onChangeCommentEvent(ChangeCommentEvent e) {
        if(e.getLibraryId().equals(library.getUuid())) {
            // The event applies its own change to the comment list, whether that is an edit or a
            // removal.
            e.update(comments);
        }
    }

        @Handler
        public void onChangeEntryOrderEvent(ChangeEntryOrderEvent e) {
        if(e.getEntry().getLibUUID().equals(library.getUuid())) {
            // Recomputes the manual-order time of the entry at the destination index from its
            // neighbours.
            ManualSortHelper.setOrderTimeBetween(entries, e.getTo());
            // Only positions from the lower end of the move onward can have shifted. Moving an
            // entry from 7 to 3 rewrites the index for positions 3 and above and leaves 0 to 2
            // untouched.
            updateEntriesPosIndex(Math.min(e.getFrom(), e.getTo()));
        }
    }

        @Handler
        public void onSetLibraryQuickFilterEvent(SetLibraryQuickFilterEvent e) {
        if(e.getLibUUID().equals(library.getUuid())) {
            // A non-null filter shows the quick-filter bar with the filter's name, and null hides
            // it. Either way the filter is handed to the load service, which reloads.
            if(e.getFilter() != null) {
                quickFilter.setVisible(true);
                quickFilterTitle.setText(e.getFilter().getName());
            }
            else {
                quickFilter.setVisible(false);
            }
            loadService.setQuickFilter(e.getFilter()).restart();
        }
    }

    @Handler
    public void onChangeEntryEvent(ChangeEntryEvent e) {
        if(e.getEntry().getLibUUID().equals(library.getUuid())) {
            // A full change reloads the list and asks the load to reselect the changed entry. A
            // list-only change just redraws that entry in place.
            if(!e.isOnlyRefreshList()) {
                loadService.setSelectEntryUUID(e.getEntry().getUUID());
                loadService.restart();
            }
            else {
                entriesListView.refresh(e.getEntry());
                // The card is redrawn only when the refreshed entry is the one that is selected.
                if(entriesListView.getSelectedEntry().get() != null && entriesListView.getSelectedEntry().get().equals(e.getEntry())) {
                    openViewEntry(e.getEntry());
                }
                // Uniqueness is revalidated when the library demands unique names or when the
                // changed field is marked unique.
                if(library.getOptions().mUniqueNames
                        || (e.getChangeField() != null && e.getChangeField().isUnique())) {
                    validationEntriesService.restart();
                }
            }
        }
        // Runs for entry changes in any library, because a link-to-entry field on the shown card
        // may point into another library.
        var entry = getSelectedEntry();
        if(entry != null && entryLayoutBuilder != null)
            LinkToEntryFieldController.processOnChangeEntryEvent(e, entry, entryLayoutBuilder);
    }

    @Handler
    public void onPushEntriesCompleteEvent(PushEntriesCompleteEvent e) {
        if(e.getLibUUID().equals(library.getUuid())) {
            // Refreshes the entry history panel, if it is open, so that it includes the revisions
            // just pushed.
            if(entryCommentsController != null)
                entryCommentsController.updateHistoryIfOpen();
        }
    }

    @Handler
    public void onRefreshLibraryEvent(RefreshLibraryEvent e) {
        if(e.getLibrary().getUuid().equals(library.getUuid())) {
            entriesListView.refresh();
        }
    }

    @Handler
    public void onPullEntriesEvent(PullEntriesEvent e) {
        if(!e.getLibUUID().equals(library.getUuid()))
            return;

        // A pull can bring a new access right. It is applied before the reload so that the
        // permission bindings are already current when the entries arrive.
        if(e.getRight() != null && accessManager != null) {
            accessManager.setRight(e.getRight());
        }
        loadService.restart();
    }

    @Handler
    public void onShowNotificationEvent(ShowNotificationEvent e) {
        // Shown for every notification event, with no library check.
        notificationPane.show(e.getMessage());
    }

    private void initEntriesListView() {
        // The view node is inserted at index 0 of the StackPane, so it lies beneath the
        // container's other children.
        var view = entriesListView.init(entries, library, accessManager);
        entriesContainer.getChildren().add(0, view);

        // Every selection change redraws the card, including null when the selection is cleared.
        entriesListView.getSelectedEntry().addListener((observable, oldValue, newValue) -> {
            openViewEntry(newValue);
        });
    }

    private IEntriesView obtainEntriesView(LocalLibrary library) {
        // The view type is stored per library in the database and chooses which view
        // implementation is created.
        return Database.DB.getEntriesViewType(library.getUuid()).createView(library);
    }

    public void init(LocalLibrary library, String selectEntryUUID) {
        // The view must exist first: the access manager is built on its selected-entries list, and
        // the toolbars bind to its selection.
        this.entriesListView = obtainEntriesView(library);
        this.library = library;

        loadPrefilledEntries(library);

        accessManager = new LibraryAccessManager(library, entriesListView.getSelectedEntries());
        favorites = FXCollections.observableSet(Database.DB.favorites(library.getUuid()));

        calcAggregationService = new CalcAggregationService(accessManager);
        // JavaFX runs Service success and failure handlers on the FX application thread, so these
        // callbacks may change the UI directly.
        calcAggregationService.setOnSucceeded(this::onCalcAggregations);

        loadService = new LoadEntriesService(library.getUuid(), library.getSortOptions(), getCurrentFilter());
        // During a load, only calculated fields accepted by isRecalculateField are recalculated.
        loadService.setCalcFieldFilter(this::isRecalculateField);
        loadService.setOnSucceeded((e) -> onLoadEntries());
        loadService.setOnFailed(this::onLoadEntriesFailed);

        // The error label shows whenever the last run of the load service ended with an exception.
        loadEntriesError.visibleProperty().bind(loadService.exceptionProperty().isNotNull());

        validationEntriesService = new ValidationEntriesService(library, entries);
        validationEntriesService.setOnSucceeded(this::onValidationEntries);

        if(selectEntryUUID != null) {
            // Read once by onLoadEntries through getAndClearSelectEntryUUID, so it affects only
            // the next completed load.
            loadService.setSelectEntryUUID(selectEntryUUID);
        }
        if(library.isEncrypted()) {
            // The encryptor is registered before loadService.start() below.
            LibraryCryptManager.INSTANCE.setEncryptor(library);
        }

        initEntriesListView();

        // Starts the first asynchronous load. The code below keeps wiring the UI while it runs.
        loadService.start();

        optionFiltersMenu();
        optionFilterTabs();
        optionReportsMenu();
        optionViewTypeMenu();
        optionCreateEntryMenu();

        printButton.managedProperty().bind(printButton.visibleProperty());
        printButtonMenu.managedProperty().bind(printButtonMenu.visibleProperty());

        // The print button and the print menu are always opposite; the report template setup
        // decides which one is visible.
        printButtonMenu.visibleProperty().bind(printButton.visibleProperty().not());

        // Recomputed whenever the selection or the favorites set changes. A single selected entry
        // that is already a favorite gives false.
        visibleAddToFavorite.bind(Bindings.createBooleanBinding(() -> {
            if(getSelectedEntries().size() != 1)
                return true;
            return getSelectedEntry() != null && !favorites.contains(getSelectedEntry().getUUID());
        }, getSelectedEntries(), favorites));

        visibleRemoveFromFavorite.bind(Bindings.createBooleanBinding(() -> {
            if(getSelectedEntries().size() != 1)
                return true;
            return getSelectedEntry() != null && favorites.contains(getSelectedEntry().getUUID());
        }, getSelectedEntries(), favorites));

        createButton.disableProperty().bind(Bindings.not(accessManager.canCreate()));
        createEntryMenu.disableProperty().bind(Bindings.not(accessManager.canCreate()));

        // Delete and restore are disabled when nothing is selected or the right is missing. Edit
        // also needs a non-empty selection plus the edit right.
        deleteEntriesDisable.bind(Bindings.or(bindingEntriesListEmpty(), Bindings.not(accessManager.canDelete())));
        editEntriesDisable.bind(Bindings.or(Bindings.isEmpty(getSelectedEntries()), Bindings.not(accessManager.canEdit())));
        restoreEntriesDisable.bind(bindingEntriesListEmpty().or(Bindings.not(accessManager.canEdit())));
        actionMenuButton.managedProperty().bind(actionMenuButton.visibleProperty());
        actionButton.managedProperty().bind(actionButton.visibleProperty());

        // The action area keeps layout space if either the single action button or the action menu
        // is visible.
        actionButtonPane.managedProperty().bind(actionButton.visibleProperty().or(actionMenuButton.visibleProperty()));

        optionEntryActionToolbar();
        optionEntryComments();

        // Shows library-level comments (entryId "root") and comments of entries in the current
        // result, oldest first. Because the predicate reads entriesIndexMap, onLoadEntries must
        // replace the map before it replaces the comments.
        commentsPaneController.init(library, comments
                .filtered((c) -> "root".equals(c.entryId) || entriesIndexMap.containsKey(c.entryId))
                .sorted((o1, o2) -> Longs.compare(o1.createTime, o2.createTime)), this);

        optionActionMenu();

        // Records when the library was last opened and commits that at once.
        Database.DB.librariesAccessTime().put(library.getUuid(), new Date().getTime());
        Database.DB.commit();

        // The divider is stored as a whole percentage, with 50 when nothing is stored. A stored 37
        // becomes position 0.37.
        double dividerPos = Database.DB.libraryOptionsInt(library.getUuid()).getOrDefault("library_layouts_divider_position", 50) / 100.0;

        var divider = splitPane.getDividers().get(0);
        divider.positionProperty().set(dividerPos);
        divider.positionProperty().addListener((observable, oldValue, newValue) -> {
            saveLayoutsDividerPosition(newValue.doubleValue());
        });

        searchField.textProperty().addListener((observable, oldValue, newValue) -> {
            // trimToNull turns blank or whitespace-only text into a null query. Every keystroke
            // calls the load service's restart(250) variant.
            loadService.setQuery(StringUtils.trimToNull(newValue)).restart(250);
        });

        searchProgress.visibleProperty().bind(loadService.runningProperty());
        // The cast picks the ListChangeListener overload of addListener; without it the method
        // reference would be ambiguous with the InvalidationListener overload.
        searchFieldsFilter.getCheckModel().getCheckedIndices().addListener((ListChangeListener<? super Integer>) this::onSearchFieldsFilterChanged);

        // The checklist holds both the "all fields" string and FieldTemplate items, so the
        // converter shows a template's title and falls back to toString for anything else.
        searchFieldsFilter.setConverter(TextUtils.creteStringConverter((o) -> {
            if(o instanceof FieldTemplate)
                return ((FieldTemplate) o).getTitle();
            return o != null ?  o.toString() : null;
        }));

        nonUniquePaneController.init(nonUniquePane, library.getUuid());

        entryPane.managedProperty().bind(entryPane.visibleProperty());
        entryPane.visibleProperty().addListener((observable, oldValue, newValue) -> {
            // A hidden card is squeezed to width 1 with no minimum, and a shown card gets a
            // minimum width of 300.
            entryPane.setMaxWidth(newValue ? Integer.MAX_VALUE : 1);
            entryPane.setMinWidth(newValue ? 300 : 0);
        });
        // Divider nodes exist only once the split pane's skin is built, hence runLater. While the
        // card is hidden the dividers ignore the mouse and cannot be dragged.
        Platform.runLater(() -> splitPane.lookupAll(".split-pane-divider")
                .forEach((div) -> div.mouseTransparentProperty().bind(entryPane.visibleProperty().not())));

        // Deferred because the scene may not be attached yet during init. If it is still null when
        // this runs, F5 is never bound.
        Platform.runLater(this::optionKeyAccelerators);
    }

    private void loadPrefilledEntries(LocalLibrary library) {
        // Clearing first lets the method run again after the prefill dialog without leaving
        // duplicate templates.
        prefilled.clear();
        prefilled.addAll(Database.DB.prefilled(library.getUuid()).values().stream().sorted().collect(Collectors.toList()));
    }

    private void optionKeyAccelerators() {
        if(entriesContainer.getScene() != null) {
            // F5 starts a pull from the server for this library and its slave libraries.
            entriesContainer.getScene().getAccelerators()
                    .put(new KeyCodeCombination(KeyCode.F5), this::pullEntries);
        }
    }

    private void saveLayoutsDividerPosition(double pos) {
        // Stored as a truncated percentage, so 0.456 becomes 45. lateCommit is used here, unlike
        // the commit used for the access time in init.
        Database.DB.libraryOptionsInt(library.getUuid()).put("library_layouts_divider_position", (int) (pos * 100));
        Database.DB.lateCommit();
    }

    private boolean isRecalculateField(FieldTemplate template) {
        // A calculated field is recalculated when the current grouping uses it, or when
        // AggrBuilder yields at least one aggregation item for it alone.
        return library.getGroupOptions().getFields().contains(template.getUuid()) ||  new AggrBuilder(Collections.singletonList(template)).getAggrItems().size() > 0;
    }

    public void optionEntryActionToolbar() {
        // The revision toolbar shows only when something is selected and the comments controller
        // is showing a revision.
        entryRevisionToolbar.visibleProperty().bind(Bindings.and(bindingEntriesListEmpty().not(), entryCommentsController.isVisibleRevision()));
        entryRevisionToolbarController.setRevertCallback(event -> EntryOperationUtils.revert(entryCommentsController.currentRevision().get()));

        // The action toolbar is the complement of the revision toolbar, so at most one of the two
        // is ever visible.
        entryActionToolbar.visibleProperty().bind(Bindings.and(bindingEntriesListEmpty().not(), entryRevisionToolbar.visibleProperty().not()));

        // The last argument is true when a single selected entry is already a favorite.
        entryActionToolbarController.init(
            library,
            accessManager,
            entriesListView.getSelectedEntry(),
            visibleAddToFavorite.not());

        entryRevisionToolbarController.init(accessManager);

        // Every toolbar callback wraps the single selected entry in a one-element list, so the
        // same bulk operations serve both the toolbar and the menus.
        entryActionToolbarController.setDeleteCallback(event -> deleteEntry(Collections.singletonList(getSelectedEntry())));
        entryActionToolbarController.setEditCallback(event -> MementoApp.app.openEditEntry(library, getSelectedEntry()));
        entryActionToolbarController.setRestoreCallback(event -> restoreEntry(Collections.singletonList(getSelectedEntry())));
        entryActionToolbarController.setCopyCallback(event -> copyEntry(getSelectedEntry()));
        entryActionToolbarController.setAddToFavoriteCallback((event) -> addToFavorites(Collections.singletonList(getSelectedEntry())));
        entryActionToolbarController.setRemoveFromFavoriteCallback((event) -> removeFromFavorites(Collections.singletonList(getSelectedEntry())));
    }

    public void optionEntryComments() {
        entryComments.visibleProperty().bind(bindingEntriesListEmpty().not());

        entryCommentsController.init(library, entriesListView.getSelectedEntry(), comments);

        ((TitledPane) entryComments.lookup("#commentsPane"))
                .minHeightProperty().bind(Bindings.max(200, ((Pane) entryComments.getParent()).heightProperty().multiply(0.4f)));

        // Choosing a revision replaces the card with that revision's layout. A null revision is
        // ignored here.
        entryCommentsController.currentRevision().addListener((observable, oldValue, newValue) -> {
            if(newValue != null) {
                showRevision(newValue);
            }
        });
    }

    private void showRevision(EntryRevision revision) {
        // Relies on entryLayoutBuilder, which first exists after a completed load.
        entryContainer.getChildren().setAll(entryLayoutBuilder.build(revision));
    }

    private void onLoadEntriesFailed(WorkerStateEvent event) {
        // The error label becomes visible through its binding to the service exception. Here the
        // progress indicator and the list view are hidden so that only the error shows.
        log.log(Level.SEVERE, "Can't load entries", event.getSource().getException());
        loadEntriesError.setText(String.format(CommonStrings.getString("load_entries_error"),
                event.getSource().getException().getMessage()));
        loadEntriesProgress.setVisible(false);
        entriesListView.setVisible(false);
    }

    private ObservableList<Entry> getSelectedEntries() {
        return entriesListView.getSelectedEntries();
    }

    private void onCalcAggregations(WorkerStateEvent workerStateEvent) {
        // The bar is rebuilt on every calculation. An encrypted library gets a lock icon with a
        // tooltip first.
        aggregationPane.getChildren().clear();
        if(library.isEncrypted()) {
            var lockImage = new ImageView("/images/toolbar/lock-16.png");
            Tooltip.install(lockImage, new Tooltip(CommonStrings.getString("encryption.tooltip")));
            aggregationPane.getChildren().add(lockImage);
        }
        aggregationPane.getChildren()
                .addAll(calcAggregationService.getValue().stream().limit(MementoApp.app.isLite() ? 1 : 100).map(Label::new).collect(Collectors.toList()));
        aggregationLiteLimit.setVisible(MementoApp.app.isLite() && calcAggregationService.getValue().size() > 1);
        aggregationLiteLimit.managedProperty().bind(aggregationLiteLimit.visibleProperty());
    }

    private void changeStatusFilter(EntriesStatusFilter filter) {
        // Clears the card and hides the view, with the progress indicator showing until the load
        // ends. Because the view is then hidden, onLoadEntries shows it again and also starts a
        // pull.
        openViewEntry(null);
        entriesListView.visible().set(false);
        entriesListView.onChangeStatusFilter();
        loadEntriesProgress.setVisible(true);
        loadService.setStatusFilter(filter);
        loadService.restart();
    }

    private LibraryFilter getCurrentFilter() {
        // Returns null when the library has no current filter; otherwise the stored filter with
        // that UUID.
        return library.getFilterUUID() != null ? Database.DB.filters(library.getUuid()).get(library.getFilterUUID()) : null;
    }

    private void optionActionMenu() {
        // Called from init and again after every load, so the list of library-context script
        // actions is refreshed each time.
        var actions = TriggersManager.INSTANCE.getLibraryActions(library.getUuid(), TriggerMoments.LIBRARY_CONTEXT);

        // No actions hides both controls, one action gets a plain button, and several get a menu
        // button.
        actionButton.setVisible(actions.size() == 1);
        actionMenuButton.setVisible(actions.size() > 1);

        if(actions.size() == 1) {
            actionButton.setTooltip(new Tooltip(actions.get(0).getName()));
            actionButton.setOnAction((event) -> runScriptAction(actions.get(0)));
            if(actions.get(0).getIcon() != null) {
                actionButton.setGraphic(new ImageView(LibraryIconLoader.GET.loadIconById(actions.get(0).getIcon(), 16)));
            }
        }
        else
        if(actions.size() > 1) {
            actionMenuButton.getItems().setAll(actions.stream().map(a -> {
                var mi = new MenuItem(a.getName());
                mi.setOnAction((event) -> runScriptAction(a));
                if(a.getIcon() != null) {
                    mi.setGraphic(new ImageView(LibraryIconLoader.GET.loadIconById(a.getIcon(), 16)));
                }
                return mi;
            }).collect(Collectors.toList()));
        }
    }

    private void runScriptAction(Trigger action) {
        // The script scope receives the entries currently selected in the view.
        var scriptScope = new ActionScriptScope(library);
        scriptScope.setSelectedEntries(entriesListView.getSelectedEntries());

        // Nothing runs when the manager returns no task. Task.run executes on the calling thread,
        // here the FX thread, and on success a ChangeLibraryEvent is posted at once.
        TriggersManager.INSTANCE.createScriptActionTask(scriptScope, action).ifPresent((ta) -> {
            ta.setOnSucceeded(event -> MementoApp.app.getEventBus().post(new ChangeLibraryEvent(library, true)).now());
            ta.run();
        });
    }

    private void optionReportsMenu() {
        // Chooses and fills either the single print button or the print menu for the current
        // entries.
        ReportTemplatesStorage.optionMenuButtons(library, entries, printButton, printButtonMenu);
    }

    private void optionFilterTabs() {
        // Tabs come from stored filters marked for tab use, sorted, followed by the automatic tabs
        // of choice fields that enable them.
        List<LibraryFilter> tabFilters = new ArrayList<>(Database.DB.filters(library.getUuid()).values().stream()
                .filter(LibraryFilter::isUseAsTab).sorted().collect(Collectors.toList()));

        ModelUtils.getFields(library.getUuid()).stream()
                .filter((f) -> f.getController() instanceof ChoiceFieldControllerBase)
                .filter((f) -> ((ChoiceFieldControllerBase) f.getController()).isAutoTabs(f))
                .flatMap((f) -> ((ChoiceFieldControllerBase) f.getController()).getAutoTabFilters(f).stream())
                .forEach(tabFilters::add);

        if(tabFilters.isEmpty()) {
            filterTabsPane.setVisible(false);
        }
        else {
            filterTabsPane.setVisible(true);
            // The buttons are rebuilt from scratch, and each button's selection is restored from
            // the tab filter the load service currently holds.
            filterTabsButtons.getButtons().clear();

            var allTab = new ToggleButton(CommonStrings.getString("filter.tab.all"));
            allTab.setMinWidth(100);
            allTab.getStyleClass().add("first");
            allTab.setUserData("all");
            allTab.setSelected(loadService.getTabFilter() == null);
            // Only selection counts; deselection is ignored because selecting another tab fires
            // that tab's own listener.
            allTab.selectedProperty().addListener((observable, oldValue, newValue) -> {
                if(newValue)
                    setCurrentTabFilter(null);
            });

            filterTabsButtons.getButtons().add(allTab);

            tabFilters.forEach((f) -> {
                var tab = new ToggleButton(f.getName());
                tab.setSelected(loadService.getTabFilter() != null && loadService.getTabFilter().getUuid().equals(f.getUuid()));
                tab.selectedProperty().addListener((observable, oldValue, newValue) -> {
                    if(newValue)
                        setCurrentTabFilter(f);
                });
                tab.setContextMenu(createFilterTabContextMenu(f));
                tab.setMinWidth(100);
                tab.setUserData(f.getUuid());

                // Before adding, the button count equals the all-tab plus the tabs added so far.
                // With three filters the counts are 1, 2 and 3, so only the third tab gets "last".
                tab.getStyleClass().add(filterTabsButtons.getButtons().size() == tabFilters.size() ? "last" : "middle");
                filterTabsButtons.getButtons().add(tab);
            });
        }
    }

    private ContextMenu createFilterTabContextMenu(LibraryFilter filter) {
        var contextMenu = new ContextMenu();
        var editItem = new MenuItem(CommonStrings.getString("edit"));
        // Editing from a tab saves the filter and reloads, but does not make it the current
        // library filter.
        editItem.setOnAction((event -> openEditFilterDialog(filter, false)));
        contextMenu.getItems().add(editItem);

        return contextMenu;
    }

    private void optionCreateEntryMenu() {
        // The first item creates an empty entry. After a separator, one item per prefill template
        // follows, in list order.
        createEntryMenu.getItems().clear();
        var createEmptyEntry = new MenuItem(CommonStrings.getString("create_entry"));
        createEmptyEntry.setOnAction((event) -> createEntry(event));
        createEntryMenu.getItems().add(createEmptyEntry);
        createEntryMenu.getItems().add(new SeparatorMenuItem());

        prefilled.forEach((p) -> {
            var item = new MenuItem(p.getName());
            item.setOnAction((event) -> createEntryByPrefilled(p));
            createEntryMenu.getItems().add(item);
        });
    }

    private void createEntryByPrefilled(PrefillEntry template) {
        // Needs the fields of a completed load. The template fills the new entry before the editor
        // opens it.
        var entry = Entry.createEmpty(fields.values(), library.getUuid());
        template.fill(entry);
        MementoApp.app.openEditEntry(library, entry);
    }

    private void optionFiltersMenu() {
        // Rebuilt in full each time. The edit and delete items act on the filter stored as user
        // data on the selected radio item.
        filterButton.getItems().clear();
        var filterToggle = new ToggleGroup();
        if(library.getFilterUUID() != null) {
            var editFilterItem = new MenuItem(CommonStrings.getString("filter.edit"));
            editFilterItem.setOnAction((event) -> openEditFilterDialog((LibraryFilter) filterToggle.getSelectedToggle().getUserData(), true));
            filterButton.getItems().add(editFilterItem);

            var deleteFilterItem = new MenuItem(CommonStrings.getString("filter.delete"));
            deleteFilterItem.setOnAction((event) -> deleteFilter((LibraryFilter) filterToggle.getSelectedToggle().getUserData()));
            filterButton.getItems().add(deleteFilterItem);
            filterButton.getItems().add(new SeparatorMenuItem());
        }
        Database.DB.filters(library.getUuid()).values().stream().sorted().forEach((f) -> {
            var filterItem = new RadioMenuItem(f.getName());
            filterItem.setOnAction((event) -> selectFilter(f));
            filterItem.setToggleGroup(filterToggle);
            filterItem.setUserData(f);
            filterButton.getItems().add(filterItem);

            // The stored current filter gets its radio item checked, and its name goes on the
            // button.
            if(library.getFilterUUID() != null && library.getFilterUUID().equals(f.getUuid())) {
                filterButton.setText(f.getName());
                filterItem.setSelected(true);
            }
        });
        if(filterButton.getItems().size() > 0)
            filterButton.getItems().add(new SeparatorMenuItem());

        var createItem = new MenuItem(CommonStrings.getString("new_filter"));
        // New filters are subject to the lite limit, and a saved new filter becomes the current
        // one.
        createItem.setOnAction((event) -> {
            if(mainController.checkLiteLimit())
                openEditFilterDialog(LibraryFilter.create(), true);
        });
        filterButton.getItems().add(createItem);
        // "No filter" is offered only while a filter is active.
        if(library.getFilterUUID() != null) {
            var noFilterItem = new MenuItem(CommonStrings.getString("filter.no"));
            noFilterItem.setOnAction((event -> selectFilter(null)));
            filterButton.getItems().add(noFilterItem);
        }
    }

    private void optionViewTypeMenu() {

        var entriesViewType = Database.DB.getEntriesViewType(library.getUuid());

        // Selections are set before the listeners below are added, so restoring the stored type
        // does not reopen the library.
        layerTypeMap.setSelected(entriesViewType == EntriesViewType.MAP);
        layerTypeList.setSelected(entriesViewType == EntriesViewType.LIST);
        layerTypeCalendar.setSelected(entriesViewType == EntriesViewType.CALENDAR);
        layerTypeTable.setSelected(entriesViewType == EntriesViewType.TABLE);

        Collection<FieldTemplate> fields = ModelUtils.getFields(library.getUuid());
        // The map and calendar choices show only if the library has a suitable visible field, or
        // if that view is already selected.
        layerTypeMap.setVisible(isSupportMapLayout(fields));
        layerTypeCalendar.setVisible(isSupportCalendarLayout(fields));

        layerTypeMap.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue)
                changeViewType(EntriesViewType.MAP);
        });

        layerTypeList.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue)
                changeViewType(EntriesViewType.LIST);
        });

        layerTypeCalendar.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue)
                changeViewType(EntriesViewType.CALENDAR);
        });
        layerTypeTable.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue)
                changeViewType(EntriesViewType.TABLE);
        });

        // The button shows the text of the selected layer item, or an empty string if none is
        // selected.
        layersButton.textProperty().bind(Bindings.createStringBinding(() -> {
            return layersButton.getItems().stream().filter(i -> ((RadioMenuItem) i).isSelected()).map(MenuItem::getText).findFirst().orElse("");
        }, layerTypeToggleGroup.selectedToggleProperty()));
    }

    private void changeViewType(EntriesViewType viewType) {
        // The new view type is stored first; reopening then builds a fresh controller that reads
        // it.
        Database.DB.setEntriesViewType(library.getUuid(), viewType);
        reopenLibrary();
    }

    private void reopenLibrary() {
        // The main controller builds a replacement controller. An open search pane and its text
        // carry over to it.
        var newController = mainController.reopenLibrary();
        if(newController != null && searchPane.isVisible()) {
            newController.searchField.setText(searchField.getText());
            newController.searchPane.setVisible(true);
        }
    }

    private void deleteFilter(LibraryFilter filter) {
        var alert = UIUtils.createDeleteConfirmationDialog();
        alert.setContentText(String.format(CommonStrings.getString("filter.delete_confirmation"), filter.getName()));
        // Only an OK answer deletes the filter. Afterwards no filter is current, which also
        // rebuilds the menu.
        if(alert.showAndWait().get() == ButtonType.OK) {
            Database.DB.filters(library.getUuid()).remove(filter.getUuid());
            selectFilter(null);
        }
    }

    private void selectFilter(LibraryFilter filter) {
        var prevFilterUUID = library.getFilterUUID();
        filterButton.setText(filter != null ? filter.getName() : "");
        setCurrentLibraryFilter(filter);
        // The menu is rebuilt only when switching to or from no filter, because only then do the
        // edit, delete and no-filter items appear or disappear.
        if(filter == null || prevFilterUUID == null) {
            optionFiltersMenu();
        }
    }

    private void openEditFilterDialog(LibraryFilter filter, boolean setAsCurrent) {

        // The dialog offers only fields this user may see.
        FilterDialog filterDialog = new FilterDialog(filter, accessManager.visibleFields(fields));
        Optional<LibraryFilter> result = filterDialog.showAndWait();

        if(result.isPresent()) {
            LibraryFilter resultFilter = result.get();
            Database.DB.filters(library.getUuid()).put(resultFilter.getUuid(), resultFilter);

            if(setAsCurrent) {
                // The cached filter definitions are invalidated before use, so the reload applies
                // the edited version.
                loadService.invalidateFilters();
                setCurrentLibraryFilter(resultFilter);
            }
            else {
                loadService.invalidateFilters();
                loadService.restart();
            }
            optionFiltersMenu();
            // The menu and tabs are rebuilt so that a renamed filter or a changed tab flag shows
            // up.
            optionFilterTabs();
        }
    }

    private void setCurrentTabFilter(LibraryFilter filter) {
        loadService.setTabFilter(filter);
        loadService.restart();
    }

    private void setCurrentLibraryFilter(LibraryFilter filter) {
        // The current filter is persisted on the library, so it survives reopening.
        library.setFilterUUID(filter != null ? filter.getUuid() : null);
        library.persist();
        loadService.setFilter(filter);
        loadService.restart();
    }


    public void refreshLocally(LocalLibrary changed) {
        if(changed.getUuid().equals(library.getUuid())) {
            // Copies the changed library's data into the instance this controller holds, refreshes
            // the tabs and reloads.
            library.copy(changed);
            optionFilterTabs();
            loadService.restart();
        }
    }

    public void pullEntries() {
        // Starts a pull for this library and one for each slave library, none awaited. The set
        // guards against duplicates and against a slave that is this library itself; UUIDs without
        // a stored library are skipped.
        var service = new PullEntriesService(library);
        service.start();

        Set<String> pullUUIDs = new HashSet<>();
        pullUUIDs.add(library.getUuid());
        for(String slaveLibUUID : ModelUtils.listSlaveLibrariesUUIDs(library.getUuid())) {
            if(pullUUIDs.contains(slaveLibUUID))
                continue;

            LocalLibrary slaveLib = Database.DB.libraries().get(slaveLibUUID);
            if(slaveLib != null) {
                service = new PullEntriesService(slaveLib);
                service.start();
            }
            pullUUIDs.add(slaveLibUUID);
        }

    }

    private void updateEntriesPosIndex(int from) {
        // Rewrites the index for positions from..end. Removed entries must be dropped from the map
        // separately: after removing position 2 of five entries, calling this with 0 maps the
        // former 3 and 4 to 2 and 3.
        for(int i = from; i < entries.size(); i++) {
            entriesIndexMap.put(entries.get(i).getUUID(), i);
        }
    }

    private void onLoadEntries() {
        // The view state is saved before its fields and rows change and restored after selection,
        // so that the view's own state is kept across reloads.
        Object listState = entriesListView.onSaveState();

        entriesListView.onSetupFields(loadService.getValue().getFields());
        //save prev selected entries
        List<String> prevSelected = getSelectedEntries().stream().map(Entry::getUUID).collect(Collectors.toList());
        //setup entries
        entries.setAll(loadService.getValue().getEntries());
        // Fields and the index map are taken from the same load result as the entries, which keeps
        // the positions consistent.
        fields = loadService.getValue().getFields();
        entriesIndexMap = loadService.getValue().getEntriesIndex();

        // Must follow the index map assignment, because the comments pane filter reads that map
        // when the comments are replaced.
        comments.setAll(loadService.getValue().getComments());

        manualSort.set(library.getSortOptions().isSortManually() && accessManager.canEditAny().get());

        // A fresh context menu is built on each load, so it shows the current script actions.
        ContextMenu contextMenu = new ContextMenu(createEntryControlMenuItems());

        entriesListView.onLoadEntries(contextMenu, favorites, fields, comments);

        //set selected entries
        String selectedEntryUUID = loadService.getAndClearSelectEntryUUID();
        // An explicitly requested entry wins. Otherwise the previous selection is restored in
        // reverse of its previous order, skipping entries that are no longer in the result.
        if(selectedEntryUUID == null && prevSelected.size() > 0) {//restore prev selected

            ImmutableList.copyOf(prevSelected).reverse().stream().filter(entriesIndexMap::containsKey)
                    .forEach(e -> entriesListView.select(entriesIndexMap.get(e), e));
        }
        else if(entriesIndexMap.containsKey(selectedEntryUUID)) {
            entriesListView.select(entriesIndexMap.get(selectedEntryUUID), selectedEntryUUID);
        }
        entriesListView.onRestoreState(listState);

        // True after the first load and after a status change. The view is shown again, the
        // progress indicator is hidden, and a pull is started.
        if(!entriesListView.visible().get()) {
            entriesListView.visible().set(true);
            loadEntriesProgress.setVisible(false);
            pullEntries();
        }
        // The builder is recreated on each load so that it uses the current library layout. Its
        // callback redraws whichever entry is selected when it fires.
        entryLayoutBuilder = new EntryLayoutBuilder(library, new EntryLayoutBuilder.ViewEntryFieldBuilder(),
                () -> openViewEntry(getSelectedEntry()), "view_entry_layout_type");
        entryLayoutBuilder.setActionToolbarController(entryActionToolbarController);

        optionActionMenu();
        calcAggregation();

        // Map and calendar availability is checked again against the loaded fields.
        layerTypeMap.setVisible(isSupportMapLayout(fields.values()));
        layerTypeCalendar.setVisible(isSupportCalendarLayout(fields.values()));

        var requiredPermissions = TriggersPermissions.fromJson(library.getOptions().mScriptsPermissions);
        // The dialog opens when the script permissions declared in the library options go beyond
        // what has been granted.
        if(TriggersManager.INSTANCE.getPermissions(library.getUuid()).isRequiredAdditionPermission(requiredPermissions)) {
            showRequiredScriptPermissionsDialog(requiredPermissions);
        }

        nonUniquePaneController.getNonUniqueFields().setAll(loadService.getValue().getNonUniqueFields());
    }

    private void onValidationEntries(WorkerStateEvent workerStateEvent) {
        // Replaces the non-unique field list with the result of the latest validation run.
        nonUniquePaneController.getNonUniqueFields().setAll(validationEntriesService.getValue());
    }

    private void showRequiredScriptPermissionsDialog(TriggersPermissions requiredPermissions) {
        // A dialog is already open, so only its text is updated with the latest required
        // permissions.
        if(requiredScriptPermissionsDialog != null) {
            requiredScriptPermissionsDialog.setContentText(CommonStrings.getString("scripts.permissions.required.dialog.text")
                    + "\n" + ScriptHelper.getScriptPermissionTitles(requiredPermissions));
            return;
        }
        requiredScriptPermissionsDialog = UIUtils.createThemedDialog(Alert.AlertType.WARNING, library.getTitle());
        UIUtils.setDialogIcon(requiredScriptPermissionsDialog,
                LibraryIconLoader.GET.loadLibraryIcon(Database.DB.libraries().get(library.getUuid()), 48));

        requiredScriptPermissionsDialog.setContentText(
                CommonStrings.getString("scripts.permissions.required.dialog.text") + "\n" + ScriptHelper.getScriptPermissionTitles(requiredPermissions));
        requiredScriptPermissionsDialog.setHeaderText(CommonStrings.getString("scripts.permissions.required.dialog.title"));
        var allowButton = new ButtonType(CommonStrings.getString("scripts.permissions.required.dialog.allow"));
        var denyButton = new ButtonType(CommonStrings.getString("scripts.permissions.required.dialog.deny"));
        requiredScriptPermissionsDialog.getButtonTypes().setAll(denyButton, allowButton);

        // Allow saves the permissions declared in the library. Deny leaves the library and goes to
        // the welcome screen. Either way the field is cleared so a later load can ask again.
        if(requiredScriptPermissionsDialog.showAndWait().get() == allowButton) {
            TriggersManager.INSTANCE.savePermissions(library.getUuid(),
                    TriggersPermissions.fromJson(library.getOptions().mScriptsPermissions));
            requiredScriptPermissionsDialog = null;
        }
        else {
            requiredScriptPermissionsDialog = null;
            mainController.gotoWelcome();
        }
    }

    private void calcAggregation() {
        // Aggregations are computed over whatever is currently in entries, so local deletes and
        // restores call it directly.
        calcAggregationService.calc(fields.values(), entries);
    }

    private Entry getSelectedEntry() {
        return entriesListView.getSelectedEntry().get();
    }

    private void openViewEntry(Entry entry) {
        // Does nothing until the first load has created the builder.
        if(entryLayoutBuilder != null) {
            entryLayoutBuilder.showEntry(entryContainer, entry);
        }
    }

    public void openViewEntryByComment(EntryCommentModel3 comment) {
        // The selection is cleared first. If the comment belongs to a loaded entry, that entry is
        // selected by its index.
        clearSelection();
        if(entriesIndexMap.containsKey(comment.entryId)) {
            int index = entriesIndexMap.get(comment.entryId);
            entriesListView.select(index, entries.get(index).getUUID());
        }
    }

    public void clearSelection() {
        openViewEntry(null);
        entriesListView.clearSelection();
    }

    public void openSortDialog(ActionEvent actionEvent) {
        SortDialog sortDialog = new SortDialog(accessManager.visibleFields(fields), library.getSortOptions());
        Optional<SortOptions> result = sortDialog.showAndWait();

        // The dialog's result only gates the change; the options applied are read from the dialog
        // itself.
        if(result.isPresent()) {
            setLibrarySortOptions(sortDialog.getSortOptions());
        }
    }

    private void setLibrarySortOptions(SortOptions sortOptions) {
        // The options are persisted and the service is given the library's options, not the
        // argument directly.
        library.setSortOptions(sortOptions);
        library.persist();
        loadService.setSortOptions(library.getSortOptions());
        loadService.restart();
    }

    @Handler
    public void onChangeLibrarySortEvent(ChangeLibrarySortEvent event) {
        if(library.getUuid().equals(event.getLibUUID())) {
            setLibrarySortOptions(event.getSortOptions());
        }
    }



    public void createEntry(ActionEvent actionEvent) {
        // Requires fields from a completed load. The editor opens an unsaved empty entry.
        MementoApp.app.openEditEntry(library,
                Entry.createEmpty(fields.values(), library.getUuid()));
    }

    private void copyEntry(Entry entry) {
        // The copy runs in a background service shown by a ControlsFX progress dialog. On success
        // the copy opens in the editor; on failure it is only logged.
        CopyEntryService s = new CopyEntryService(entry);
        s.setOnSucceeded(event -> MementoApp.app.openEditEntry(library, s.getValue()));
        s.setOnFailed((e) -> {
            log.log(Level.SEVERE, "Can't copy entry", s.getException());
        });

        ProgressDialog pd = new ProgressDialog(s);
        pd.setTitle(CommonStrings.getString("copy"));
        pd.setHeaderText(null);

        s.start();
    }

    protected boolean isCanEditLibraryStructure() {
        // Only the owner gets the library structure, permissions and scripts items in the Edit
        // menu.
        return library.isOwner();
    }

    @Override
    public void customizeMainMenu(Menu editMenu, Menu dataMenu, Menu viewMenu) {
        // The Edit menu gets the same entry commands as the context menu, then Ctrl+A select all,
        // the owner-only items and Ctrl+F find.
        editMenu.getItems().addAll(createEntryControlMenuItems());
        editMenu.getItems().addAll(
            new SeparatorMenuItem(),
            UIUtils.createMenuItem("select_all", new KeyCodeCombination(KeyCode.A, KeyCombination.CONTROL_DOWN), (event) -> {
                entriesListView.selectAll();
            })
        );
        if(isCanEditLibraryStructure()) {
            editMenu.getItems().addAll(
                    new SeparatorMenuItem(),
                    UIUtils.createMenuItem("edit_library", null, (event) ->
                            MementoApp.app.openEditLibrary(library)),
                    UIUtils.createMenuItem("library.permissions", null, (event) ->
                            (new LibraryPermissionsDialog(library)).show()),
                    UIUtils.createMenuItem("library.scripts", null, (event) ->
                        (new LibraryTriggersDialog(library)).show()));
        }

        editMenu.getItems().addAll(
                new SeparatorMenuItem(),
                UIUtils.createMenuItem("find", new KeyCodeCombination(KeyCode.F, KeyCombination.CONTROL_DOWN), this::openSearchPane));

        dataMenu.getItems().addAll(
            UIUtils.createMenuItem("import.csv", null, (event) -> {
                if(mainController.checkLiteLimit()) {
                    CSVImportDialog.open(entriesContainer.getScene().getWindow(), library, (e) -> {
                        loadService.restart();
                    });
                }
            }, createButton.disableProperty(), null),
            UIUtils.createMenuItem("export.csv", null, (event) -> {
                if(mainController.checkLiteLimit()) {
                    CSVExportDialog.open(entriesContainer.getScene().getWindow(), library, entries);
                }
            }, Bindings.isEmpty(entries), null)
        );

        // Checked once while the menu is built, not bound, so the prefill item reflects the right
        // held at that moment.
        if(accessManager.canCreate().get()) {
            dataMenu.getItems().addAll(
                    new SeparatorMenuItem(),
                    UIUtils.createMenuItem("prefilled", null, this::openPrefilledEntriesDialog));
        }

        RadioMenuItem listViewMenuItem = new RadioMenuItem(layerTypeList.getText());
        // View menu radio items are bound both ways to the toolbar layer items. Picking one in
        // either place runs the same reopen listener.
        listViewMenuItem.selectedProperty().bindBidirectional(layerTypeList.selectedProperty());

        RadioMenuItem calendarViewMenuItem = new RadioMenuItem(layerTypeCalendar.getText());
        calendarViewMenuItem.selectedProperty().bindBidirectional(layerTypeCalendar.selectedProperty());
        // Calendar and map stay in the menu but are disabled whenever the toolbar hides them.
        calendarViewMenuItem.disableProperty().bind(layerTypeCalendar.visibleProperty().not());

        RadioMenuItem mapViewMenuItem = new RadioMenuItem(layerTypeMap.getText());
        mapViewMenuItem.selectedProperty().bindBidirectional(layerTypeMap.selectedProperty());
        mapViewMenuItem.disableProperty().bind(layerTypeMap.visibleProperty().not());

        RadioMenuItem tableViewMenuItem = new RadioMenuItem(layerTypeTable.getText());
        tableViewMenuItem.selectedProperty().bindBidirectional(layerTypeTable.selectedProperty());

        viewMenu.getItems().addAll(listViewMenuItem, tableViewMenuItem, calendarViewMenuItem, mapViewMenuItem);

        CheckMenuItem displayEntryCard = new CheckMenuItem(CommonStrings.getString("view.display_entry_card"));
        // Stored as 1 or 0, with 1 when nothing is stored, so the card shows by default.
        displayEntryCard.setSelected(Database.DB.libraryOptionsInt(library.getUuid())
                .getOrDefault("library_display_entry_card", 1) == 1);
        displayEntryCard.selectedProperty().addListener((observable, oldValue, newValue) -> {
            Database.DB.libraryOptionsInt(library.getUuid()).put("library_display_entry_card", newValue ? 1 : 0);
            Database.DB.commit();

            // divider positions are fractions of the split pane width
            splitPane.getDividers().get(0).positionProperty().set(newValue ? 0.5 : 1.0);
        });
        // The card's visibility follows this check item from now on. The listener from init then
        // resizes the card to match.
        entryPane.visibleProperty().unbind();
        entryPane.visibleProperty().bind(displayEntryCard.selectedProperty());

        viewMenu.getItems().addAll(new SeparatorMenuItem(), displayEntryCard);
    }

    private void openPrefilledEntriesDialog(ActionEvent actionEvent) {

        // Blocks until the dialog closes, then reloads the templates and rebuilds the create menu
        // from them.
        new PrefilledEntriesDialog(library).showAndWait();
        loadPrefilledEntries(library);
        optionCreateEntryMenu();
    }

    private MenuItem[] createEntryControlMenuItems() {
        List<MenuItem> menuItems = new ArrayList<>();

        menuItems.addAll(Arrays.asList(
                UIUtils.createMenuItem("create_entry", new KeyCodeCombination(KeyCode.N, KeyCombination.CONTROL_DOWN), this::createEntry, createButton.disableProperty(), null),
                new SeparatorMenuItem()
        ));

        // Bulk script actions sit between create and the favorites items, followed by their own
        // separator.
        List<Trigger> actions = TriggersManager.INSTANCE.getLibraryActions(library.getUuid(), TriggerMoments.BULK_ACTIONS_CONTEXT);
        if(actions.size() > 0) {
            menuItems.addAll(actions.stream().map(this::createScriptActionMenuItem).collect(Collectors.toList()));
            menuItems.add(new SeparatorMenuItem());
        }

        menuItems.addAll(Arrays.asList(

                UIUtils.createMenuItem("add_to_favorites", null, (event) ->
                        addToFavorites(getSelectedEntries()), bindingEntriesListEmpty(), visibleAddToFavorite),

                UIUtils.createMenuItem("remove_from_favorites", null, (event) ->
                        removeFromFavorites(getSelectedEntries()), bindingEntriesListEmpty(), visibleRemoveFromFavorite),

                UIUtils.createMenuItem("open_in_new_window", null, (event) -> {
                    openInNewWindow(getSelectedEntries());
                }, bindingEntriesListEmpty(), null),

                UIUtils.createSeparatorMenuItem(manualSort),
                (UIUtils.createMenuItem("edit_library.field.up", null, (event) -> {
                    changeEntryOrder(getSelectedEntry(), -1);
                }, Bindings.or(Bindings.size(getSelectedEntries()).isNotEqualTo(1), Bindings.createBooleanBinding(() -> {
                    return entries.size() > 0 && entries.get(0) == getSelectedEntry();
                }, getSelectedEntries())), manualSort)),

                (UIUtils.createMenuItem("edit_library.field.down", null, (event) -> {
                    changeEntryOrder(getSelectedEntry(), 1);
                }, Bindings.or(Bindings.size(getSelectedEntries()).isNotEqualTo(1), Bindings.createBooleanBinding(() -> {
                    return entries.size() > 0 && entries.get(entries.size() - 1) == getSelectedEntry();
                }, getSelectedEntries())), manualSort)),

                new SeparatorMenuItem(),
                UIUtils.createMenuItem("edit", new KeyCodeCombination(KeyCode.E, KeyCombination.CONTROL_DOWN), (event) -> {
                    // A single selection opens the normal editor; several open the bulk editor
                    // with the loaded fields.
                    ObservableList<Entry> selected = getSelectedEntries();
                    if(selected.size() == 1) {
                        MementoApp.app.openEditEntry(library, getSelectedEntry());
                    }
                    else {
                        MementoApp.app.openBulkEditEntriesStage(library, selected, fields.values());
                    }
                }, editEntriesDisable, null),

                UIUtils.createMenuItem("copy", new KeyCodeCombination(KeyCode.C, KeyCombination.CONTROL_DOWN), (event) -> {
                    copyEntry(getSelectedEntry());
                }, createButton.disableProperty().or(Bindings.size(getSelectedEntries()).isNotEqualTo(1)), null),

                UIUtils.createMenuItem("restore", new KeyCodeCombination(KeyCode.R, KeyCombination.CONTROL_DOWN), (event) -> {
                    restoreEntry(getSelectedEntries());
                }, restoreEntriesDisable, Bindings.equal(EntriesStatusFilter.TRASH.ordinal(), statusFilterTabs.getSelectionModel().selectedIndexProperty())),

                UIUtils.createMenuItem("delete", new KeyCodeCombination(KeyCode.DELETE), (event) -> {
                    deleteEntry(getSelectedEntries());
                }, deleteEntriesDisable, null)));

        return menuItems.toArray(new MenuItem[0]);
    }

    private void changeEntryOrder(Entry entry, int delta) {
        // Swaps the entry with its neighbour in the given direction. Entry at 4 with delta -1:
        // newIndex 3, the entry at 3 moves to 4, and both index entries are updated. Callers
        // disable the move at the list ends, so newIndex stays in range.
        Integer index = entriesIndexMap.get(entry.getUUID());
        if(index != null) {
            int newIndex = index + delta;
            Entry entry2 = entries.get(newIndex);
            entries.remove((int) index);
            entries.add(newIndex, entry);
            entriesListView.clearSelection();
            entriesListView.select(newIndex, entry.getUUID());

            entriesIndexMap.put(entry.getUUID(), newIndex);
            entriesIndexMap.put(entry2.getUUID(), index);
            // Gives the moved entry a manual-order time between its new neighbours.
            ManualSortHelper.setOrderTimeBetween(entries, newIndex);
        }
    }

    @NotNull
    private MenuItem createScriptActionMenuItem(Trigger a) {
        var menuItem = new MenuItem(a.getName());
        // Bulk script actions are disabled while nothing is selected.
        menuItem.disableProperty().bind(bindingEntriesListEmpty());
        menuItem.setOnAction((event) -> runScriptAction(a));
        return menuItem;
    }

    private void openInNewWindow(ObservableList<Entry> selectedEntries) {
        // Each selected entry opens in its own window.
        selectedEntries.forEach(e -> {
            MementoApp.app.openViewEntry(library, e);
        });
    }

    private BooleanBinding bindingEntriesListEmpty() {
        // A new binding is built on every call. It is true when the selection, not the list, is
        // empty.
        return Bindings.size(getSelectedEntries()).isEqualTo(0);
    }

    private void addToFavorites(List<Entry> entries) {
        // Adding favorites is subject to the lite limit; removing them is not.
        if(mainController.checkLiteLimit()) {
            EntryOperationUtils.addToFavorites(entries, library, favorites);
            entriesListView.refresh();
        }
    }

    private void removeFromFavorites(List<Entry> entries) {
        EntryOperationUtils.removeFromFavorites(entries, library, favorites);
        entriesListView.refresh();
    }

    private void restoreEntry(List<Entry> entries) {
        // Each entry is set back to normal status, then removed from the list and the index, since
        // it no longer belongs to the trash view. Positions are rebuilt, aggregations recalculated
        // and changes pushed.
        for(Entry e : entries) {
            e.changeStatus(Entry.STATUS_NORMAL);
        }
        entries.forEach(e -> entriesIndexMap.remove(e.getUUID()));
        this.entries.removeAll(entries);
        updateEntriesPosIndex(0);
        calcAggregation();
        pushEntries();
    }

    private void deleteEntry(List<Entry> entries) {
        // Deletion is final when the trash tab is active. Only the entries the utility reports as
        // deleted are removed from the list and the index; an empty result changes nothing.
        List<Entry> deletedEntries = EntryOperationUtils.delete(entries, library, getStatusFilter() == EntriesStatusFilter.TRASH);
        if(deletedEntries.size() > 0) {
            deletedEntries.forEach(e -> entriesIndexMap.remove(e.getUUID()));
            this.entries.removeAll(deletedEntries);
            updateEntriesPosIndex(0);
            calcAggregation();
            pushEntries();
        }
    }

    private void pushEntries() {
        new PushEntriesService(library).start();
    }

    public EntriesStatusFilter getStatusFilter() {
        // Reads the enum constant name stored as the selected status tab's user data.
        return EntriesStatusFilter.valueOf(
                (String) statusFilterTabs.getSelectionModel().getSelectedItem().getUserData());
    }

    public void openGroupDialog(ActionEvent actionEvent) {
        // Grouping is subject to the lite limit. A confirmed change is persisted and the library
        // reopened, because grouping changes which fields are recalculated.
        if(!mainController.checkLiteLimit())
            return;

        GroupDialog groupDialog = new GroupDialog(accessManager.visibleFields(fields), library.getGroupOptions());
        Optional<GroupOptions> result = groupDialog.showAndWait();

        if(result.isPresent()) {
            library.setGroupOptions(result.get());
            library.persist();
            reopenLibrary();
        }
    }

    @Override
    public void setMainController(MainController mainController) {
        this.mainController = mainController;
    }

    public void onFullVersion(ActionEvent actionEvent) {
        mainController.openUpgrade();
    }

    public void openAllComments(ActionEvent actionEvent) {
        // Switches between the entries pane and the all-comments pane; the two are never shown
        // together by these handlers.
        commentsPane.setVisible(true);
        entriesPane.setVisible(false);
        commentsPaneController.onOpen();
    }

    public void onCloseCommentsPane(ActionEvent actionEvent) {
        commentsPane.setVisible(false);
        entriesPane.setVisible(true);
    }

    public void openSearchPane(ActionEvent actionEvent) {
        // Toggles the pane. Both opening and closing clear the field restriction and the text; the
        // text listener then restarts the load with a null query.
        searchPane.setVisible(!searchPane.isVisible());
        loadService.clearQueryFields();
        searchField.setText("");
        if(searchPane.isVisible()) {
            optionSearchFieldsFilter();
            searchField.requestFocus();
        }
    }

    private void optionSearchFieldsFilter() {
        // Index 0 is always the "all fields" entry, followed by the visible indexable fields in
        // sorted order.
        searchFieldsFilter.getItems().clear();
        searchFieldsFilter.getItems().add(CommonStrings.getString("search.all_fields"));
        searchFieldsFilter.getItems().addAll(accessManager.visibleFields(fields).values().stream()
                .filter(f -> f.getController() instanceof IIndexField)
                .sorted().collect(Collectors.toList()));

        // The guard keeps resetting the checks from restarting the load through the change
        // listener.
        ignoreFieldsFilterChangeEvents = true;
        searchFieldsFilter.getCheckModel().clearChecks();
        searchFieldsFilter.getCheckModel().check(0);
        ignoreFieldsFilterChangeEvents = false;
    }

    private void onSearchFieldsFilterChanged(ListChangeListener.Change<? extends Integer> change) {
        if(ignoreFieldsFilterChangeEvents)
            return;

        ignoreFieldsFilterChangeEvents = true;
        while (change.next()) {
            // Checking "all fields" clears every other check and searches all fields. Checking a
            // field unchecks "all fields" and searches only the checked fields. If "all" is
            // checked and the user checks Title, the field list becomes just Title's UUID.
            if (change.getAddedSubList().contains(0)) {
                searchFieldsFilter.getCheckModel().clearChecks();
                searchFieldsFilter.getCheckModel().check(0);
                loadService.clearQueryFields();
            } else {
                searchFieldsFilter.getCheckModel().clearCheck(0);
                // Only FieldTemplate items count. Unchecking the last field passes an empty list.
                loadService.setQueryFields(searchFieldsFilter.getCheckModel().getCheckedItems()
                                        .stream().filter(i -> i instanceof FieldTemplate)
                                        .map(t -> (FieldTemplate) t)
                                        .map(FieldTemplate::getUuid)
                                        .collect(Collectors.toList()));
            }
        }

        // Reloads once after all sub-changes are handled, then drops the guard.
        loadService.restart();
        ignoreFieldsFilterChangeEvents = false;
    }

    public void onCloseSearch(ActionEvent actionEvent) {
        searchPane.setVisible(false);
        // Clearing the text fires the search listener, which reloads with no query.
        searchField.setText("");
    }

    public void onCloseQuickFilter(ActionEvent actionEvent) {
        quickFilter.setVisible(false);
        // Hides the bar and reloads without the quick filter.
        loadService.setQuickFilter(null).restart();
    }

    public LocalLibrary getLibrary() {
        return library;
    }

    private boolean isSupportMapLayout(Collection<FieldTemplate> templates) {
        // True when a visible map field exists, or when the map view is already selected, so the
        // current choice is never hidden.
        return templates.stream().anyMatch(t -> t.getController() instanceof MapFieldController && accessManager.isFieldVisible(t)) || layerTypeMap.isSelected();
    }

    private boolean isSupportCalendarLayout(Collection<FieldTemplate> templates) {
        return templates.stream().anyMatch(t -> t.getController() instanceof DateTimeFieldController && accessManager.isFieldVisible(t)) || layerTypeCalendar.isSelected();
    }

    /**
     * Constant names must match the status tabs' user data. Their order must match the tab order,
     * since TRASH's ordinal is compared to the selected tab index.
     */
    public enum EntriesStatusFilter {
        NORMAL,
        FAVORITES,
        TRASH
    }

}
