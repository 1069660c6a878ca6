package kd.bos.form.chart;

/** Stand-in for a side of a chart. */
public enum Position {
    right, top
}
