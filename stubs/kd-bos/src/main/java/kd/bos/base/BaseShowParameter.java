package kd.bos.base;

import kd.bos.form.FormShowParameter;

/** Stand-in for the parameters Cosmic opens a base-data form with. */
public class BaseShowParameter extends FormShowParameter {
}
