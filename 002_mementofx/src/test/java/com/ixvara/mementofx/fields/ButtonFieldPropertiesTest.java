package com.ixvara.mementofx.fields;

import static com.ixvara.mementofx.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixvara.droidbase.triggers.ButtonActionType;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class ButtonFieldPropertiesTest {

    @Test
    void propertiesPaneSavesActionIntoOptions() throws Exception {
        FieldTemplate button = new FieldTemplate("lib", 1, "Go", "ft_button");
        FieldTemplate name = new FieldTemplate("lib", 0, "Name", "ft_map");
        ButtonFieldController controller = (ButtonFieldController) button.getController();
        onFx(() -> {
            Parent pane = (Parent) controller.createPropertiesExNode(button, new ILibraryFieldsGetter() {
                public List<FieldTemplate> getFields() {
                    return List.of(name, button);
                }

                public LocalLibrary getLibrary() {
                    return null;
                }

                public boolean isLibraryFields() {
                    return true;
                }
            });
            TextField url = (TextField) pane.lookup("#openUrl");
            url.setText("https://x/?q=");
            url.end();
            ((MenuButton) pane.lookup("#addFieldButton")).getItems().get(0).fire();
            ((ChoiceBox<ButtonActionType>) pane.lookup("#buttonAction")).setValue(ButtonActionType.SHARE);
            return null;
        });
        ButtonFieldController.ButtonFieldJsonOption options = (ButtonFieldController.ButtonFieldJsonOption) controller.getJsonOptions(button);
        assertEquals("https://x/?q=#{Name}", options.url);
        assertEquals(ButtonActionType.SHARE, options.getActionType());
    }
}
