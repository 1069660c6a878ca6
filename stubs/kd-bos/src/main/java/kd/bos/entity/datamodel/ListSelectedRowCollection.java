package kd.bos.entity.datamodel;

import java.util.ArrayList;

/** Stand-in for the rows the user selected in a list. */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
