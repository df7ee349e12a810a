package com.ixvara.mementofx.client;

import com.ixvara.memento.client3.model.LibraryRightModel3;
import com.ixvara.memento.client3.model.RightConditionModel3;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.ObservableList;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The current user's rights on a library, which may depend on the selected entries. The owner may
 * do everything; anyone else has the right the cloud last reported (none until then). Codes: 1
 * allowed, 2 only the user's own entries, 3 only entries whose user field holds the user.
 */
public class LibraryAccessManager {
    private final LocalLibrary library;
    private final ObservableList<Entry> selectedEntries;
    private final ObjectProperty<LibraryRightModel3> right = new SimpleObjectProperty<>();

    public LibraryAccessManager(LocalLibrary library, ObservableList<Entry> selectedEntries) {
        this.library = library;
        this.selectedEntries = selectedEntries;
    }

    public ObservableBooleanValue canCreate() {
        return Bindings.createBooleanBinding(() -> library.isOwner() || right.get() != null && right.get().isCreate(), right);
    }

    /**
     * Whether every selected entry may be deleted.
     */
    public ObservableBooleanValue canDelete() {
        return canSelected(LibraryRightModel3::getDelete, "delete");
    }

    /**
     * Whether every selected entry may be edited.
     */
    public ObservableBooleanValue canEdit() {
        return canSelected(LibraryRightModel3::getWrite, "write");
    }

    /**
     * Whether some entry may be edited.
     */
    public ObservableBooleanValue canEditAny() {
        return Bindings.createBooleanBinding(() -> library.isOwner() || right.get() != null && right.get().getWrite() > 0, right);
    }

    private ObservableBooleanValue canSelected(ToIntFunction<LibraryRightModel3> code, String rightType) {
        return Bindings.createBooleanBinding(() -> library.isOwner() || right.get() != null
                && selectedEntries.stream().allMatch(e -> isAllowed(e, code.applyAsInt(right.get()), rightType)), right, selectedEntries);
    }

    private boolean isAllowed(Entry entry, int code, String rightType) {
        String login = MementoAPI.GET.getLogin();
        if(code == 2)
            return login.equals(entry.getAuthor());
        if(code == 3) {
            return right.get().getConditionsByRight(rightType).stream().map(RightConditionModel3::getCondition)
                    .anyMatch(number -> entry.getFields().stream().anyMatch(f -> String.valueOf(f.getTemplate().getNumber()).equals(number)
                            && f.getValue() != null && ArrayUtils.contains(StringUtils.split(f.getValue().toString(), ','), login)));
        }
        return code == 1;
    }

    public Map<String, FieldTemplate> visibleFields(Map<String, FieldTemplate> fields) {
        Map<String, FieldTemplate> visible = new LinkedHashMap<>();
        fields.forEach((uuid, field) -> {
            if(isFieldVisible(field))
                visible.put(uuid, field);
        });
        return visible;
    }

    /**
     * Fields the right marks with read 0 are hidden.
     */
    public boolean isFieldVisible(FieldTemplate field) {
        return library.isOwner() || right.get() == null || right.get().getFields() == null
                || right.get().getFields().stream().noneMatch(f -> f.mField == field.getNumber() && f.mRead == 0);
    }

    public void setRight(LibraryRightModel3 right) {
        this.right.set(right);
    }
}
