package ca.melrara.actions;

import ca.melrara.dita.DitaType;

import java.io.File;

final class TemplateFilenameFilter implements java.io.FilenameFilter {

    private DitaType template;

    TemplateFilenameFilter(SaveTemplateAction source, DitaType template) {

        // get the template type for these nodes
        this.template = template;
    }

    /**
     * Selects templates for the current document type
     */
    @Override
    public final boolean accept(File folder, String name) {
        // A plain suffix match without the dot: "topic" accepts both "a.topic" and "mytopic".
        return name.endsWith(template.getPackageId());
    }

}
