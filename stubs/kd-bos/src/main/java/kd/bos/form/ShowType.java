package kd.bos.form;

/** Stand-in for where Cosmic opens a form. */
public enum ShowType {
    MainNewTabPage, Modal
}
