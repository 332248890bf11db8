package com.solmetro.launcher.controller;

/**
 * A section of another app shown among the quick actions.
 */
public class SectionDescriptorItem extends SectionItem {
    public SectionDescriptorItem(AppDescriptor section) {
        super(section);
    }

    @Override
    public int getKind() {
        return 2;
    }
}
