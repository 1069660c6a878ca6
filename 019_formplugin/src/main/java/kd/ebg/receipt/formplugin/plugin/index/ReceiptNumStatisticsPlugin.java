/*
 * Draws a histogram of daily receipt-download counts over a date range of at most seven days. The
 * start and end dates come from the parent page's cache, or default to a recent week when none is
 * stored. Date edits are written back to that cache, so a later refresh restores the user's range.
 * Each draw builds the axes and one category per day in the range. It then queries
 * "receipt_download_task" once per day for four summed counts and adds one bar series per
 * ReceiptNumGroup. A change to the end date redraws the chart unless the span is over six days.
 */
package kd.ebg.receipt.formplugin.plugin.index;

import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.Position;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.framework.service.bank.BankVersionService;
import kd.ebg.egf.common.model.bank.BankListEntity;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.receipt.formplugin.pojo.receipt.ReceiptNumGroup;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class ReceiptNumStatisticsPlugin extends AbstractFormPlugin {
    private BankVersionService bankVersionService = BankVersionService.getInstance();

    @Override
    public void afterCreateNewData(EventObject e) {
        // Dates must be in the model before drawing, because getDateList reads them from there.
        this.fillDefaultValue();
        this.drawChart();
    }

    public void customEvent(CustomEventArgs e) {
        // The parent can ask for a redraw with this custom event key; the dates are reread from
        // the parent cache first.
        if ("refreshFromGridContainer".equals(e.getKey())) {
            this.fillDefaultValue();
            this.drawChart();
        }
    }

    private void fillDefaultValue() {
        String startDateStr = this.getFromParentPageCache("startdate");
        String endDateStr = this.getFromParentPageCache("enddate");
        // The cache holds epoch milliseconds as strings, so both must be present to be used. If
        // either is blank, both fall back to the defaults.
        if (!StringUtils.isBlank(startDateStr) && !StringUtils.isBlank(endDateStr)) {
            this.getModel().setValue("startdate", new Date(Long.parseLong(startDateStr)));
            this.getModel().setValue("enddate", new Date(Long.parseLong(endDateStr)));
        } else {
            // The default end is DateUtil.getLastDay(now, 1) and the start is six more days back,
            // which keeps the range within the six-day limit checked in propertyChanged.
            Date defaultEndDate = DateUtil.getLastDay(new Date(), 1);
            Date defaultStartDate = DateUtil.getLastDay(defaultEndDate, 6);
            this.getModel().setValue("startdate", defaultStartDate);
            this.getModel().setValue("enddate", defaultEndDate);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        if ("startdate".equals(key) || "enddate".equals(key)) {
            Date date = (Date) this.getModel().getValue(key);
            // A cleared field is not cached, so the previous value stays in the parent cache.
            if (date != null) {
                this.putIntoParentPageCache(key, String.valueOf(date.getTime()));
            }
        }

        // Only an end-date change validates and redraws; changing just the start date leaves the
        // chart as it is.
        if ("enddate".equals(key)) {
            // With start on the 1st and end on the 8th the difference is 7, so a tip is shown and
            // the old chart stays; the 1st to the 7th gives 6 and redraws.
            if (DateUtil.getDayDiff((Date) this.getModel().getValue("startdate"), (Date) this.getModel().getValue("enddate")) > 6L) {
                this.getView().showTipNotification(ResManager.loadKDString("时间跨度不允许超过7天。", "ReceiptNumStatisticsPlugin_0", "ebg-receipt-formplugin", new Object[0]));
            } else {
                this.drawChart();
            }
        }
    }

    private void drawChart() {
        HistogramChart customchart = (HistogramChart)this.getControl("histogramchartap");
        // Earlier data is cleared so that each draw rebuilds the axes and series from scratch.
        customchart.clearData();
        Axis categoryAxis = this.createCategoryAxis(ResManager.loadKDString("日期", "ReceiptNumStatisticsPlugin_1", "ebg-receipt-formplugin", new Object[0]), true);
        this.createValueAxis(ResManager.loadKDString("数量/笔", "ReceiptNumStatisticsPlugin_2", "ebg-receipt-formplugin", new Object[0]), false);
        List<Date> dates = this.getDateList();
        // Labels are added in the same order as the dates passed to getData, so the i-th value of
        // each series lines up with the i-th label.
        List<String> categorys = new ArrayList(16);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dates.forEach((monthStartDate) -> {
            categorys.add(format.format(monthStartDate));
        });
        categoryAxis.setCategorys(categorys);
        // The result is a HashMap, so series are added in hash order rather than in the order
        // getDefaultGroups returns.
        Map<ReceiptNumGroup, List<Number>> sortedData = this.getData(dates);
        sortedData.forEach((group, data) -> {
            this.createBarSeries(group.groupName, data, group.color);
        });
        customchart.setMargin(Position.right, "50px");
        customchart.setMargin(Position.top, "30px");
        customchart.refresh();
    }

    private Map<ReceiptNumGroup, List<Number>> getData(List<Date> dates) {
        // Slots 0 and 1 are the tenant and its bank versions and stay fixed. Slot 2 holds the day
        // range and is replaced for each date.
        QFilter[] qFilters = new QFilter[3];
        String customID = RequestContext.get().getTenantId();
        qFilters[0] = new QFilter("custom_id", "=", customID);
        List<Long> bankVersionIdList = this.getAllEnableBankVersionIds(customID);
        qFilters[1] = new QFilter("bank_version.id", "in", bankVersionIdList);
        List<ReceiptNumGroup> groups = this.getReceiptNumGroups();
        Map<ReceiptNumGroup, List<Number>> summaryResult = Maps.newHashMapWithExpectedSize(16);
        Iterator groupIterator = groups.iterator();

        while(groupIterator.hasNext()) {
            ReceiptNumGroup group = (ReceiptNumGroup)groupIterator.next();
            // Each group gets an empty list that will hold one value per date, in date order.
            List<Number> initialBillCountList = new ArrayList(dates.size());
            summaryResult.put(group, initialBillCountList);
        }

        Iterator dateIterator = dates.iterator();

        while(dateIterator.hasNext()) {
            Date date = (Date)dateIterator.next();
            // Limits the query to one calendar day, from its first to its last time.
            qFilters[2] = QFilter.of("trans_date>= ? and trans_date<=?", new Object[]{LocalDateUtil.getFirstTimeByDate(date), LocalDateUtil.getLastTimeByDate(date)});
            // The sums make the query return a single aggregate row for the day, or no row at all.
            DynamicObjectCollection statistics = QueryServiceHelper.query("receipt_download_task", "sum(receipt_num) as receipt_num, sum(detail_num) as detail_num, sum(match_num) as match_num, sum(upload_num) as upload_num", qFilters);
            Iterator summaryIterator = groups.iterator();

            // Each group reads its own summed field from that row, or 0 when there is no row. For
            // example, seven dates mean seven queries and seven values per group.
            while(summaryIterator.hasNext()) {
                ReceiptNumGroup group = (ReceiptNumGroup)summaryIterator.next();
                ((List)summaryResult.get(group)).add(statistics.size() > 0 ? ((DynamicObject)statistics.get(0)).getInt(group.fieldName) : 0);
            }
        }

        return summaryResult;
    }

    /**
     * Returns null rather than an empty list when the tenant has no bank versions. Ids are stored
     * as strings and parsed to Long, so a non-numeric id throws NumberFormatException.
     */
    private List<Long> getAllEnableBankVersionIds(String customId) {
        List<BankListEntity> bankVersionList = this.bankVersionService.findByCustomId(customId);
        if (CollectionUtils.isEmpty(bankVersionList)) {
            return null;
        } else {
            List<Long> bankVersionIdList = new ArrayList(16);
            Iterator bankVersionIterator = bankVersionList.iterator();

            while(bankVersionIterator.hasNext()) {
                BankListEntity bankListEntity = (BankListEntity)bankVersionIterator.next();
                bankVersionIdList.add(Long.parseLong(bankListEntity.getId()));
            }

            return bankVersionIdList;
        }
    }

    private List<ReceiptNumGroup> getReceiptNumGroups() {
        return ReceiptNumGroup.getDefaultGroups();
    }

    private List<Date> getDateList() {
        Date startDate = (Date)this.getModel().getValue("startdate");
        Date endDate = (Date)this.getModel().getValue("enddate");
        // Defaults apply only when both dates are null. If just one is null, the loop below stops
        // at once and the chart has no categories.
        if (startDate == null && endDate == null) {
            endDate = DateUtil.getLastDay(new Date(), 1);
            startDate = DateUtil.getLastDay(endDate, 6);
        }

        List<Date> dates = new ArrayList(16);
        // Both ends are included, so the 1st to the 7th gives seven dates. If the start's time of
        // day is later than the end's, the final day is left out.
        for(Date date = startDate; date != null && endDate != null && date.getTime() <= endDate.getTime(); date = DateUtil.getNextDay(date, 1)) {
            dates.add(date);
        }

        return dates;
    }

    private HistogramChart getMainChart() {
        return (HistogramChart)this.getControl("histogramchartap");
    }

    private Axis createCategoryAxis(String name, boolean isX) {
        Axis axis = null;
        if (isX) {
            axis = this.getMainChart().createXAxis(name, AxisType.category);
        } else {
            axis = this.getMainChart().createYAxis(name, AxisType.category);
        }

        //分类轴设置
        Map<String, Object> axisTick = Maps.newHashMapWithExpectedSize(16);
        axisTick.put("interval", 0);
        axisTick.put("show", Boolean.FALSE);
        ((Axis)axis).setPropValue("axisTick", axisTick);
        this.setLineColor((Axis)axis, "#999999");
        return (Axis)axis;
    }

    private Axis createValueAxis(String name, boolean isX) {
        Axis axis = null;
        if (isX) {
            axis = this.getMainChart().createXAxis(name, AxisType.value);
        } else {
            axis = this.getMainChart().createYAxis(name, AxisType.value);
        }


        //数值轴设置
        Map<String, Object> axisTick = Maps.newHashMapWithExpectedSize(16);
        axisTick.put("show", Boolean.FALSE);
        axis.setPropValue("axisTick", axisTick);
        Map<String, Object> splitLine = Maps.newHashMapWithExpectedSize(16);
        Map<String, Object> lineStyle = Maps.newHashMapWithExpectedSize(16);
        lineStyle.put("type", "dotted");
        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle", lineStyle);
        axis.setPropValue("splitLine", splitLine);
        this.setLineColor(axis, "#999999");
        // Turning on the tooltip happens here as a side effect of building the value axis.
        this.getMainChart().setShowTooltip(true);
        return (Axis)axis;
    }



    private void createBarSeries(String name, List<Number> values, String color) {
        BarSeries barSeries = this.getMainChart().createBarSeries(name);
        barSeries.setBarWidth("8px");
        barSeries.setColor(color);
        barSeries.setAnimationDuration(2000);

        // The values are in date order, which matches the category labels set in drawChart.
        barSeries.setData((Number[])values.toArray(new Number[0]));//柱子
    }

    private void setLineColor(Axis axix, String color) {
        Map<String, Object> axisLineMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, Object> lineStyleMap = Maps.newHashMapWithExpectedSize(16);
        lineStyleMap.put("color", color);
        axisLineMap.put("lineStyle", lineStyleMap);
        axix.setPropValue("axisLine", axisLineMap);
    }

    /**
     * Keys are prefixed with the class's simple name, such as
     * "ReceiptNumStatisticsPlugin-startdate". Without a parent view this returns null, which leads
     * to the default dates.
     */
    private String getFromParentPageCache(String key) {
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            IPageCache pageCache = (IPageCache)parentView.getService(IPageCache.class);
            return pageCache.get(this.getClass().getSimpleName() + "-" + key);
        } else {
            return null;
        }
    }

    /**
     * Without a parent view the value is dropped and nothing is stored.
     */
    private void putIntoParentPageCache(String key, String value) {
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            IPageCache pageCache = (IPageCache)parentView.getService(IPageCache.class);
            pageCache.put(this.getClass().getSimpleName() + "-" + key, value);
        }

    }


}
