package kd.bos.form.field;

import kd.bos.form.control.Control;

/** Stand-in for a text field control. */
public class TextEdit extends Control {
}
