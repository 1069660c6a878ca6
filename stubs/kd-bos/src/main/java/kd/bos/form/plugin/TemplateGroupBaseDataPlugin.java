package kd.bos.form.plugin;

import kd.bos.list.plugin.AbstractTreeListPlugin;

/** Stand-in for Cosmic's plug-in of a base-data list grouped in a tree. */
public class TemplateGroupBaseDataPlugin extends AbstractTreeListPlugin {
}
