/*
 * Tests the field-properties accordion that FieldPropertiesBuilder builds for a template. Each
 * test drives the accordion's controls and then reads back what the template's controller saved.
 * The setup helper hands over a fields getter that lists the map field "Name" next to the template
 * under test, so a pane can offer that field for insertion. The button test edits the first pane's
 * property sheet and the second pane's controls on the FX thread. The choice test edits the sheet
 * items and checks the filter tabs made from the saved values.
 */
package com.ixvara.mementofx.fields;

import static com.ixvara.mementofx.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvara.droidbase.triggers.ButtonActionType;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LibraryFilter;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.fields.properties.FieldPropertiesBuilder;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Accordion;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TextField;

import org.controlsfx.control.PropertySheet;
import org.junit.jupiter.api.Test;

class FieldPropertiesTest {
    /**
     * Sibling field that the getter returns first; the button test inserts it into the address as
     * #{Name}.
     */
    private final FieldTemplate name = new FieldTemplate("lib", 0, "Name", "ft_map");

    private Accordion setup(FieldTemplate template) {
        Accordion accordion = new Accordion();
        // The getter answers a null library, so these panes have only the field list to work from.
        FieldPropertiesBuilder.setupAccordion(template, accordion, new ILibraryFieldsGetter() {
            public List<FieldTemplate> getFields() {
                return List.of(name, template);
            }

            public LocalLibrary getLibrary() {
                return null;
            }

            public boolean isLibraryFields() {
                return true;
            }
        });
        return accordion;
    }

    @Test
    void buttonPanesSaveLabelAndActionIntoTemplate() throws Exception {
        FieldTemplate button = new FieldTemplate("lib", 1, "Go", "ft_button");
        onFx(() -> {
            Accordion accordion = setup(button);
            ((PropertySheet) accordion.getPanes().get(0).getContent()).getItems().get(0).setValue("Search");
            Parent pane = (Parent) accordion.getPanes().get(1).getContent();
            TextField url = (TextField) pane.lookup("#openUrl");
            url.setText("https://x/?q=");
            url.end();
            ((MenuButton) pane.lookup("#addFieldButton")).getItems().get(0).fire();
            ((ChoiceBox<ButtonActionType>) pane.lookup("#buttonAction")).setValue(ButtonActionType.SHARE);
            return null;
        });
        ButtonFieldController.ButtonFieldJsonOption options = (ButtonFieldController.ButtonFieldJsonOption) button.getController().getJsonOptions(button);
        assertEquals("Search", button.getHint());
        assertEquals("https://x/?q=#{Name}", options.url);
        assertEquals(ButtonActionType.SHARE, options.getActionType());
        // Reopened, the pane shows what was saved.
        assertEquals("https://x/?q=#{Name}", onFx(() -> ((TextField) ((Parent) setup(button).getPanes().get(1).getContent()).lookup("#openUrl")).getText()));
    }

    @Test
    void choiceValuesAreSplitAtCommasAndGiveFilterTabs() throws Exception {
        FieldTemplate color = new FieldTemplate("lib", 1, "Color", "ft_choice");
        List<PropertySheet.Item> items = onFx(() -> ((PropertySheet) setup(color).getPanes().get(0).getContent()).getItems());
        // Parts are trimmed and blank ones dropped: " red, ,blue " yields exactly red and blue, in
        // that order, one tab each.
        items.get(0).setValue(" red, ,blue ");
        // The second sheet item turns on automatic tabs, which isAutoTabs reports below.
        items.get(1).setValue(true);
        ChoiceFieldControllerBase choice = (ChoiceFieldControllerBase) color.getController();
        assertTrue(choice.isAutoTabs(color));
        List<LibraryFilter> tabs = choice.getAutoTabFilters(color);
        assertEquals(List.of("red", "blue"), tabs.stream().map(LibraryFilter::getName).collect(Collectors.toList()));
        Entry entry = Entry.createEmpty(List.of(color), "lib");
        entry.getFields().get(0).setValue("blue");
        // A tab's filter matches entries whose value equals the tab's name, so the entry holding
        // "blue" fails the red tab and passes the blue one.
        assertFalse(tabs.get(0).test(entry));
        assertTrue(tabs.get(1).test(entry));
    }
}
