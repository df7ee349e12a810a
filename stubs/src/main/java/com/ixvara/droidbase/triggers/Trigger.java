// Stand-in for the droidbase library's Trigger: written from its callers in 002_mementofx.
package com.ixvara.droidbase.triggers;

import com.ixvara.memento.client3.model.FieldTemplateModel3;

import java.util.ArrayList;
import java.util.List;

/**
 * A script and when it runs, stored as JSON through Gson.
 */
public class Trigger {
    private String name;
    private String event;
    private String moment;
    private String script;
    private List<String> jsLibs = new ArrayList<>();
    private String icon;
    private List<FieldTemplateModel3> arguments = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getMoment() {
        return moment;
    }

    public void setMoment(String moment) {
        this.moment = moment;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public List<String> getJsLibs() {
        return jsLibs;
    }

    public void setJsLibs(List<String> jsLibs) {
        this.jsLibs = jsLibs;
    }

    /**
     * The values the user gives before the script runs, described as fields.
     */
    public List<FieldTemplateModel3> getArguments() {
        return arguments;
    }

    public String getIcon() {
        return icon;
    }
}
