package com.ixvara.mementofx.controllers.library;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.fields.MapFieldController;

import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Stand-in for a map view (no map renderer here): the entries as a list, each with the text of its
 * visible location fields.
 */
public class EntriesMapView extends EntriesListViewBase {

    @Override
    protected Node rowGraphic(Entry entry, Entry previous) {
        Label name = new Label(entry.getName());
        name.setStyle("-fx-font-weight: bold");
        return new VBox(2, name, new Label(location(entry)));
    }

    String location(Entry entry) {
        return entry.getFields().stream().filter(f -> f.getController() instanceof MapFieldController
                        && fields.containsKey(f.getTemplate().getUuid()) && accessManager.isFieldVisible(f.getTemplate())
                        && !f.getController().isEmptyValue(f))
                .map(EntryField::getStringValue).collect(Collectors.joining("; "));
    }
}
