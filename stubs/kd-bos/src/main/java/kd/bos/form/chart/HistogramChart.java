package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

/** Stand-in for a bar chart control: its axes and bar series, sent to the page on refresh. */
public class HistogramChart extends Control {
    private final List<Axis> axes = new ArrayList<>();
    private final List<BarSeries> series = new ArrayList<>();
    private final Map<Position, String> margins = new LinkedHashMap<>();
    private boolean showTooltip;
    private String shown;

    public void clearData() {
        axes.clear();
        series.clear();
    }

    public Axis createXAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        axes.add(axis);
        return axis;
    }

    public Axis createYAxis(String name, AxisType type) {
        return createXAxis(name, type);
    }

    public BarSeries createBarSeries(String name) {
        BarSeries bars = new BarSeries(name);
        series.add(bars);
        return bars;
    }

    public void setMargin(Position position, String margin) {
        margins.put(position, margin);
    }

    public void setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
    }

    /** Sends the chart to the page: what the user then sees. */
    public void refresh() {
        // Unlike Cosmic, which sends the chart to the page, this stub only writes the axes and
        // series as text that getShown returns.
        StringBuilder text = new StringBuilder();
        for (Axis axis : axes) {
            text.append(axis.getName()).append(axis.getCategorys() == null ? "" : " " + axis.getCategorys()).append("; ");
        }
        for (BarSeries bars : series) {
            text.append(bars.getName()).append(' ').append(Arrays.toString(bars.getData())).append("; ");
        }
        shown = text.toString();
    }

    public String getShown() {
        return shown;
    }
}
