package kd.bos.bill;

/** Stand-in for the status a Cosmic form is opened in. */
public enum OperationStatus {
    ADDNEW, EDIT
}
