/*
 * Per-event settings read from JSON: an optional enabled flag, named templates and named
 * parameters. Gson fills the fields using the keys named in SerializedName. merge layers several
 * configs into a new one in argument order, and later values win. Getters return read-only views
 * and setters copy the map they are given, so callers cannot alter the stored maps.
 */
package com.raltalor.purple.android.app.tracking;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A class containing the configuration of an event.
 */
public class EventConfig {

    /**
     * Null means the flag is unset, which lets merge keep the value from an earlier config.
     */
    @SerializedName(value = "enabled")
    private Boolean enabled;

    @SerializedName(value = "templates")
    private Map<String, String> templates;

    @SerializedName(value = "parameters")
    private Map<String, String> parameters;

    /**
     * Gson uses this constructor, so JSON that lacks templates or parameters leaves them as empty
     * maps rather than null.
     */
    public EventConfig() {
        templates = new HashMap<String, String>();
        parameters = new HashMap<String, String>();
    }

    /**
     * A null array and null entries are skipped. For A {enabled=true, templates {x:"a"}} followed
     * by B {enabled unset, templates {x:"b", y:"c"}}, the result has enabled=true and templates
     * {x:"b", y:"c"}. Parameters combine the same way.
     */
    public static EventConfig merge(final EventConfig... configs) {
        EventConfig result = new EventConfig();

        Map<String, String> combinedTemplates = new HashMap<String, String>();
        Map<String, String> combinedParameters = new HashMap<String, String>();

        if (configs != null) {
            for (EventConfig config : configs) {
                if (config != null) {
                    Boolean enabled = config.getEnabled();
                    if (enabled != null) {
                        result.setEnabled(enabled);
                    }
                    combinedTemplates.putAll(config.getTemplates());
                    combinedParameters.putAll(config.getParameters());
                }
            }
        }

        result.setTemplates(combinedTemplates);
        result.setParameters(combinedParameters);

        return result;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(final Boolean enabled) {
        this.enabled = enabled;
    }

    public Map<String, String> getTemplates() {
        return Collections.unmodifiableMap(templates);
    }

    public void setTemplates(final Map<String, String> templates) {
        // Copying keeps later changes to the caller's map out of this config.
        this.templates = new HashMap<String, String>(templates);
    }

    public Map<String, String> getParameters() {
        return Collections.unmodifiableMap(parameters);
    }

    public void setParameters(final Map<String, String> parameters) {
        this.parameters = new HashMap<String, String>(parameters);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final EventConfig that = (EventConfig) o;

        if (enabled != null ? !enabled.equals(that.enabled) : that.enabled != null) return false;
        return !(templates != null ? !templates.equals(that.templates) : that.templates != null);

    }

    @Override
    public int hashCode() {
        int result = enabled != null ? enabled.hashCode() : 0;
        result = 31 * result + (templates != null ? templates.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return String.format(
                "EventConfig{mEnabled=%s, mTemplates=%s, mParameters=%s}",
                enabled,
                templates,
                parameters
        );
    }
}
