package kd.bos.form.control;

/** Stand-in for the grid of an entry: the rows the user selected. */
public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int[] rows) {
        this.selectRows = rows;
    }
}
