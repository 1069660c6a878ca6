package kd.bos.form.chart;

/** Stand-in for a series of bars of a chart. */
public class BarSeries {
    private final String name;
    private String barWidth;
    private String color;
    private int animationDuration;
    private Number[] data = new Number[0];

    public BarSeries(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setBarWidth(String barWidth) {
        this.barWidth = barWidth;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public Number[] getData() {
        return data;
    }

    public void setData(Number[] data) {
        this.data = data;
    }
}
