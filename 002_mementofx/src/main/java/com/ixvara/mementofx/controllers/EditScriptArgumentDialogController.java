/*
 * Holds the contents of a dialog that edits one script argument, which is kept as a FieldTemplate.
 * It sets up the title field and the property accordion. It acts as its own ILibraryFieldsGetter
 * and reports no fields, a null library and false for isLibraryFields.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.fields.ILibraryFieldsGetter;
import com.ixvara.mementofx.fields.properties.FieldPropertiesBuilder;

import java.util.Collections;
import java.util.List;

import javafx.scene.control.Accordion;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public class EditScriptArgumentDialogController extends VBox implements ILibraryFieldsGetter {
    public TextField title;
    public Accordion propertiesAccordion;
    public Label titleLabel;

    private FieldTemplate argument;

    public void init(FieldTemplate argument) {
        this.argument = argument;
        this.title.setText(argument.getTitle());
        FieldPropertiesBuilder.setupAccordion(argument, propertiesAccordion, this);
    }

    /**
     * The edited title is copied into the argument only when this method is called, so closing the
     * dialog without calling it leaves the title as it was.
     */
    public FieldTemplate getArgument() {
        argument.setTitle(title.getText());
        return argument;
    }

    @Override
    public List<FieldTemplate> getFields() {
        return Collections.emptyList();
    }

    @Override
    public LocalLibrary getLibrary() {
        return null;
    }

    @Override
    public boolean isLibraryFields() {
        return false;
    }
}
