package kd.bos.form.chart;

/** Stand-in for the type of a chart axis. */
public enum AxisType {
    category, value
}
