package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Stand-in for Cosmic's base of bill form plug-ins. */
public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
