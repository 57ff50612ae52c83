/*
 * Turns a ScheduleItem's opening hours or coupon validity into localized text with HTML font, bold
 * and line-break markup, and supplies small markup helpers. formatScheduleItem reads seven per-day
 * flags from the item and groups them with buildDayRanges. It then picks a layout from the
 * confirmation state and the OpeningType, and builds the pieces with appendDayNames,
 * formatDayRanges, formatTimeRange, formatDateRange and formatEveryDay. Every non-empty time text
 * passes through applyHighlightColor, which wraps it in a font tag in the theme colour.
 * currentLanguage is static state that each format call sets and formatTimeRange reads later.
 */
package com.velbevik.util;

import android.content.Context;

import com.velbevik.types.OpeningType;
import com.velbevik.model.ScheduleItem;
import com.quito.guide.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public final class HtmlUtils {
    
    private static final Pattern HEADER_PATTERN = Pattern.compile("<h2>(.+?)</h2>");
    
    /**
     * Indexed 0 = Monday to 6 = Sunday, in the same order as the weekDays array built in
     * formatScheduleItem; buildDayRanges stores these resource IDs rather than indexes, so later
     * code compares range ends against R.string.Mon, R.string.Fri and so on.
     */
    static final int[] DAY_NAME_IDS = { R.string.Mon, R.string.Tue, R.string.Wed, R.string.Thu, R.string.Fri, R.string.Sat, R.string.Sun };
    
	public static String FONT_COLOR_PREFIX= "<font color='";
	
	/**
	 * Static and shared by all calls: formatScheduleItem and formatCouponItem overwrite it, and
	 * formatTimeRange reads whichever value was set last.
	 */
	private static String currentLanguage = "en";
	
    public static String formatScheduleItem(Context context, ScheduleItem scheduleItem, String language) {
    	currentLanguage = language;
        // Seven flags, Monday to Sunday, taken from these item fields in this order;
        // buildDayRanges treats only the value 1 as an open day.
        int weekDays[] = new int[] {
                scheduleItem.hours, 
                scheduleItem.minutes, 
                scheduleItem.seconds, 
                scheduleItem.extraA,
                scheduleItem.extraB,
                scheduleItem.infantCount,
                scheduleItem.roomCount,};
        StringBuffer formattedText = new StringBuffer();
        SimpleDateFormat dateFormat;
        // The date pattern comes from a resource; if it is not a valid SimpleDateFormat pattern
        // the constructor throws IllegalArgumentException and the fixed "MMM d" pattern is used
        // instead.
        try {
            dateFormat = new SimpleDateFormat(context.getString(R.string.MMM_d), AppPreferences.getLocale(context));
        }
        catch(IllegalArgumentException exception) {
            dateFormat = new SimpleDateFormat("MMM d", AppPreferences.getLocale(context));
        }
        OpeningType openingHoursItem = scheduleItem.details;
        if(scheduleItem.isConfirmed()) {
            if(openingHoursItem == OpeningType.ALL_YEAR) {
                // A getTotal() of 7 takes the single every-day wording instead of a list of days.
                if(scheduleItem.getTotal()==7){
                    formattedText.append(formatEveryDay(context, scheduleItem));
                }
                else{
                    DayRanges dayRange = buildDayRanges(weekDays);
                    boolean areDaysAppended = appendDayNames(context, dayRange, formattedText);
                    // With no multi-day ranges only single day names were written, so the time
                    // follows them after a space, or the Open label when the item has no time at
                    // all.
                    if(dayRange.ranges.isEmpty()) {
                        if(areDaysAppended){
                            formattedText.append(" ");
                        }
                        String timeRange = formatTimeRange(context, scheduleItem);
                        if ( StringUtils.isBlank(timeRange)){
                        	formattedText.append(context.getString(R.string.Open));
                        }
                        else{
                        	formattedText.append(timeRange);
                        }
                    }
                    else {
                        // Single days come first, then the comma, then the ranges and the time;
                        // for example flags 1,1,1,0,0,1,0 give the single day Sat and the range
                        // Mon–Wed, so the text reads Sat, then the Mon–Wed range and the time.
                        if(areDaysAppended)
                            formattedText.append(", ");
                        formattedText.append(formatDayRanges(context, dayRange));
                        formattedText.append(" ");
                        formattedText.append(applyHighlightColor(formatTimeRange(context, scheduleItem), context));
                    }
                }
            }
            else if(openingHoursItem == OpeningType.ON_DATE) {
                // The time is appended first only to test whether there is any; if there is, the
                // date and a colon are put in front, otherwise the date is followed by the
                // highlighted Open label.
                formattedText.append(formatTimeRange(context, scheduleItem));
                if(formattedText.length() > 0)
                	formattedText =  new StringBuffer( dateFormat.format(scheduleItem.arrivalDate)+ ": " + formattedText.toString());
                else
                	formattedText =  new StringBuffer(dateFormat.format(scheduleItem.arrivalDate)+ " " + applyHighlightColor(context.getString(R.string.Open), context));
            }
            else if(openingHoursItem == OpeningType.FOR_PERIOD) {
                // formatDateRange yields a leading space, the two dates and a colon, or empty text
                // when either date is missing.
                formattedText.append(formatDateRange(context, scheduleItem, false));
                if(scheduleItem.getTotal()==7){
                    formattedText.append( applyHighlightColor(formatEveryDay(context, scheduleItem), context));
                }
                else{
                    DayRanges dayRanges = buildDayRanges(weekDays);
                    boolean areDaysAppended = appendDayNames(context, dayRanges, formattedText);
                    if(areDaysAppended)
                        formattedText.append(", ");
                    formattedText.append(formatDayRanges(context, dayRanges)).append(" ").append(formatTimeRange(context, scheduleItem)).append("\n");
                }
            }
        }
        else {
            if(openingHoursItem == OpeningType.ALL_YEAR) {
                // Only the ranges are shown for an unconfirmed all-year item; single days are not
                // added on this path.
                formattedText.append(applyHighlightColor(formatDayRanges(context, buildDayRanges(weekDays)),context));
                formattedText.append(" ");
                formattedText.append(formatTimeRange(context, scheduleItem));
                formattedText.append("\n");
                // The space and newline are always appended, so trim() decides: if text is left
                // after trimming, the Closed label and a colon go in front of it, otherwise the
                // label stands alone.
                formattedText =  new StringBuffer(formattedText.toString().trim().length()>0?(context.getString(R.string.Closed)+": "+ formattedText.toString()):context.getString(R.string.Closed));
            }
            else if(openingHoursItem == OpeningType.ON_DATE) {
                Calendar.getInstance().setTime(scheduleItem.arrivalDate);
                formattedText.append(dateFormat.format(scheduleItem.arrivalDate));
            }
            else if(openingHoursItem == OpeningType.FOR_PERIOD) {
                // A getTotal() of 0 prints the period, a bold Closed label and any time.
                if(scheduleItem.getTotal()==0){
                    formattedText.append(formatDateRange(context, scheduleItem, false));
                    formattedText.append(bold(context.getString(R.string.Closed))).append(" ");
                    formattedText.append(formatTimeRange(context, scheduleItem));
                }
                else{
                    DayRanges dayRanges = buildDayRanges(weekDays);
                    // With more than one range the period ends with <br>, so the ranges start on a
                    // new line.
                    formattedText.append(formatDateRange(context, scheduleItem, dayRanges.ranges != null && dayRanges.ranges.size() > 1));
                    formattedText.append("\n");
                    boolean areDaysAppended = appendDayNames(context, dayRanges, formattedText);
                    // A newline between the single-day names and the ranges is needed only when
                    // both are present.
                    if(areDaysAppended && !dayRanges.ranges.isEmpty())
                        formattedText.append("\n");
                    for(int ranges[] : dayRanges.ranges) {
                        int firstDay = ranges[0];
                        String firstDayName = context.getString(firstDay);
                        int lastDay = ranges[1];
                        String lastDayName = context.getString(lastDay);
                        // A Monday-to-Sunday range is shown as the highlighted Closed label
                        // instead of a day pair, and no newline follows it.
                        if(firstDay == R.string.Mon && lastDay == R.string.Sun) {
                            formattedText.append(applyHighlightColor(context.getString(R.string.Closed), context));
                            continue;
                        }
                        formattedText.append(context.getString(R.string.STRING_TIRET_STRING, firstDayName, lastDayName)).append("\n");
                    }
                }
            }
        }
        return formattedText.toString();
    }

    /**
     * Gives the "Valid from … to …" text in the long date style of the app locale, only for
     * FOR_PERIOD items that have both a departure and a closing date; every other case returns
     * empty text.
     */
    public static String formatCouponItem(Context context, ScheduleItem scheduleItem, String language) {
    	currentLanguage = language;
    	String text="";
        OpeningType openingHoursItem = scheduleItem.details;
        if(openingHoursItem == OpeningType.FOR_PERIOD) {
            Date departureDate = scheduleItem.departureDate;
            Date closingDate = scheduleItem.closingDate;
            if(departureDate != null && closingDate != null ) {
                java.text.DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, AppPreferences.getLocale(context));
                text= context.getString(
                        R.string.Valid_from_STRING_to_STRING, 
                        dateFormat.format(departureDate), 
                        dateFormat.format(closingDate));
            }
        }
        return text;
    }

    /**
     * Appends each single-day name followed by ", " and returns true when at least one was
     * written; callers use that flag to decide on the separator before the ranges. Example: single
     * days Fri and Sun give "Fri, Sun, ", trimmed to "Fri, Sun".
     */
    private static boolean appendDayNames(Context context, DayRanges dayRange, StringBuffer formattedText) {
        boolean added=false;
        for(Integer dayId: dayRange.singleDays) {
            formattedText.append(context.getString(dayId)).append(", ");
            if(!added)
                added = true;
        }
        // drop the trailing ", "
        int start = formattedText.length() - 1;
        // The test looks at the end of the whole buffer, not only at what this call wrote, so any
        // comma followed by one last character is removed; a buffer of one character or less is
        // left alone.
        if(start>0){
            if(formattedText.charAt(start-1)==','){
                formattedText.deleteCharAt(start);
                formattedText.deleteCharAt(start-1);
            }

        }
        return added;
    }

    private static String formatTimeRange(Context context, ScheduleItem item) {
    	String time = "";
        // endIndex:priority is printed as the opening time and startIndex:rank as the closing
        // time. Both 0 and -1 count as unset. When all four are unset the result is "".
        if((item.startIndex == 0 || item.startIndex == -1) && (item.rank == 0 || item.rank == -1) && (item.endIndex == 0 || item.endIndex == -1) && (item.priority == 0 || item.priority == -1));
        else{
	        // No closing time: the text runs from the opening time to the midnight label, and an
	        // opening minute of -1 with an hour above 0 prints as minute 0. Example: endIndex 9,
	        // priority -1, startIndex -1, rank -1 gives 9 and 0 through towDigitPattern, then
	        // midnight.
	        if((item.startIndex == 0 || item.startIndex == -1) && (item.rank == 0 || item.rank == -1)){
	            time = context.getString(R.string.from_STRING_to_STRING, context.getString(R.string.towDigitPattern,item.endIndex)+":"+context.getString(R.string.towDigitPattern,(item.endIndex>0 && item.priority==-1)?0:item.priority), context.getString(R.string.midnight));
	        }
	        else if((item.endIndex == 0 && item.priority == 0) && (item.startIndex != -1 && item.rank != -1)&&((item.startIndex==0&&item.rank==0)==false) && !currentLanguage.equalsIgnoreCase("no")){
	            // Reached when the opening time is 0:0 and the closing time is set, contains no -1
	            // and is not 0:0, for any language other than "no": the text runs from midnight to
	            // the closing time. For "no" the same item falls to the last case and prints 0:0
	            // as the opening time.
	            time = context.getString(R.string.from_STRING_to_STRING, context.getString(R.string.midnight), context.getString(R.string.towDigitPattern,item.startIndex)+":"+context.getString(R.string.towDigitPattern,item.rank > 0 ? item.rank : 0));
	        }else if(((item.endIndex > 0 || item.priority > 0) && (item.endIndex != -1 || item.priority != -1)) && (item.startIndex == -1 && item.rank == -1)){
	            time =context.getString(R.string.from__STRING_, context.getString(R.string.towDigitPattern,item.endIndex)+":"+context.getString(R.string.towDigitPattern,((item.endIndex>0 && item.priority==-1)?0:item.priority)));
	        }
	        else{
	            // Both times are printed; minutes below 1 become 0, while hours are printed as
	            // stored. Example: endIndex 8, priority 30, startIndex 17, rank -1 gives 8:30 to
	            // 17:0 before two-digit formatting.
	            time = context.getString(R.string.from_STRING_to_STRING, context.getString(R.string.towDigitPattern,item.endIndex)+":"+context.getString(R.string.towDigitPattern,item.priority > 0 ? item.priority : 0), context.getString(R.string.towDigitPattern,item.startIndex)+":"+context.getString(R.string.towDigitPattern,item.rank > 0 ? item.rank : 0));
	        }
        }
        // Only non-blank text is highlighted, so an item without times still returns "" and
        // callers can test it with isBlank.
        if( !StringUtils.isBlank(time) )
        	time = applyHighlightColor (time, context);
        return time;
    }

	/**
	 * Wraps the text in a font tag using the main theme color.
	 */
	public static String applyHighlightColor(String time, Context context) {
		// Masking with 0xFFFFFF drops the alpha byte of the ARGB colour, so %06X yields exactly
		// six hex digits; for example 0xFF3366CC becomes "#3366CC".
		return wrapFontColor(time, String.format("#%06X", (0xFFFFFF & context.getResources().getColor(R.color.TGMainColor))));
	}

    private static String formatDateRange(Context context, ScheduleItem item, boolean hasRange) {
        Date departureDate = item.departureDate;
        Date closingDate = item.closingDate;
        String dateRange = "";
        if(departureDate != null && closingDate != null) {
            // Unlike formatScheduleItem, there is no fallback pattern here, so an invalid MMM_d
            // resource makes the SimpleDateFormat constructor throw.
            SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.MMM_d), AppPreferences.getLocale(context));
            dateRange = context.getString(R.string.STRING_to_STRING, dateFormat.format(departureDate), dateFormat.format(closingDate));
            // The leading space separates the period from preceding text; hasRange switches the
            // ending from ":" to ":<br>".
            dateRange = " "+(hasRange?(dateRange+":<br>"):(dateRange+":"));
        }
        return dateRange;
    }

    private static String formatDayRanges(Context context, DayRanges dayRanges) {
        StringBuffer text = new StringBuffer();
        // Each range becomes the two day names joined by the STRING_TIRET_STRING resource and
        // followed by a comma, with a space before every range after the first. Example: ranges
        // Mon–Tue and Thu–Fri yield "Mon–Tue, Thu–Fri" once the last comma is dropped.
        int size = dayRanges.ranges.size();
        for(int i = 0; i < size; i++) {
            int ranges[] = dayRanges.ranges.get(i);
            // The three named spans end the loop; none can have a range after it, because Mon–Sun
            // and Sat–Sun reach the end of the week and Mon–Fri needs a closed Saturday, which
            // leaves at most a single Sunday.
            if(ranges[0] == R.string.Mon && ranges[1] == R.string.Sun) {
                text.append(context.getString(R.string.every_day));
                break;
            }
            if(ranges[0] == R.string.Mon && ranges[1] == R.string.Fri) {
                text.append(context.getString(R.string.weekdays));
                break;
            }
            if(ranges[0] == R.string.Sat && ranges[1] == R.string.Sun) {
                text.append(context.getString(R.string.on_weekends));
                break;
            }
            if(i > 0)
                text.append(" ");
            text.append(context.getString(R.string.STRING_TIRET_STRING, context.getString(ranges[0]), context.getString(ranges[1]))).append(",");
        }
        // Removes only the comma after the last printed range; an empty result stays empty.
        int start = text.length() - 1;
        if(start>=0){
            if(text.charAt(start)==','){
                text.deleteCharAt(start);
            }
        }
        return text.toString();
    }

    private static String formatEveryDay(Context context, ScheduleItem item) {
    	// Returns the every-day label, followed by the time range unless both endIndex and
    	// startIndex are -1 or all four time fields are 0. Example: endIndex 8 with startIndex -1
    	// takes this first branch and appends the time.
    	if ((item.endIndex == -1 || item.startIndex == -1) && (item.endIndex != -1 || item.startIndex != -1) ){
    		return context.getString(R.string.every_day) +" "+formatTimeRange(context, item);
    	}
    	else if((item.endIndex == -1 && item.startIndex == -1) ){
    		return context.getString(R.string.every_day);
    	}
        else if((item.endIndex == 0 && item.startIndex == 0) && item.rank == 0 && item.priority == 0)
            return context.getString(R.string.every_day);
        else
            return context.getString(R.string.every_day) +" "+formatTimeRange(context, item);
    }

    // groups consecutive open days into ranges; lone days go to singleDays
    private static DayRanges buildDayRanges(int weekDays[]) {
        DayRanges dayRanges = new DayRanges();
        // startDay and endDay hold the resource IDs of the current run, with -1 meaning none. A
        // run is flushed when a closed day follows it or when Sunday is reached, so nothing is
        // left pending after the loop. Example: 1,1,1,0,1,0,1 gives the range Mon–Wed and the
        // single days Fri and Sun.
        int startDay = -1;
        int endDay = -1;
        for(int dayIndex = 0; dayIndex < 7; dayIndex++)
            if(weekDays[dayIndex] == 1) {
                if(startDay == -1) {
                    startDay = DAY_NAME_IDS[dayIndex];
                    // A run that starts on Sunday still has endDay -1, because both values are
                    // reset together, so it is stored as a single day.
                    if(dayIndex == 6)
                        if(startDay != -1 && endDay != -1)
                            dayRanges.ranges.add(
                                    (new int[] {
                                            startDay, endDay
                            }));else
                            if(startDay != -1)
                                dayRanges.singleDays.add(Integer.valueOf(startDay));
                } else
                {
                    endDay = DAY_NAME_IDS[dayIndex];
                    // A run still open on Sunday ends there and is stored as a range.
                    if(dayIndex == 6)
                        if(startDay != -1 && endDay != -1)
                            dayRanges.ranges.add(
                                    (new int[] {
                                            startDay, endDay
                            }));else
                            if(startDay != -1)
                                dayRanges.singleDays.add(Integer.valueOf(startDay));
                }
            } else
                if(startDay != -1 && endDay != -1)
                {
                    dayRanges.ranges.add(
                            (new int[] {
                                    startDay, endDay
                    }));
                    // Both ends are reset so that the next open day starts a new run.
                    startDay = endDay = -1;
                } else
                    if(startDay != -1)
                    {
                        dayRanges.singleDays.add(Integer.valueOf(startDay));
                        startDay = endDay = -1;
                    }
        return dayRanges;
    }

    /**
     * A colour derived from a base colour ("#rrggbb" or "#aarrggbb" text): the "6" variant is the
     * base colour itself, any other variant the base colour mixed half-way with white (the lighter
     * second shade of the stars).
     */
    public static String deriveColor(String variant, String baseColor) {
        int color;
        try {
            // parseColor throws IllegalArgumentException on text it cannot read; any exception
            // gives empty text, which wrapFontColor treats as no colour.
            color = android.graphics.Color.parseColor(baseColor);
        } catch (Exception e) {
            return "";
        }
        if (!"6".equals(variant)) {
            // Each channel moves half-way to 255 with integer division; for example #3366CC
            // becomes 153, 178, 229, which is #99B2E5, and any alpha in the base colour is lost.
            int r = (android.graphics.Color.red(color) + 255) / 2;
            int g = (android.graphics.Color.green(color) + 255) / 2;
            int b = (android.graphics.Color.blue(color) + 255) / 2;
            color = android.graphics.Color.rgb(r, g, b);
        }
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static String bold(String string){
        return "<b>" + string + "</b>";
    }
    public static String wrapFontColor(String text, String color) {
		// A null or empty colour returns the text unchanged, without a font tag.
		return color!=null && color.length()>0?FONT_COLOR_PREFIX+color+ "'>"+text+"</font>":text;
	}

    public static String makeLink(String url, String text) {
        // The leading space separates the link from any preceding text.
        return " <a href=\""+url+"\" style=\"font-family:Arial, Helvetica, sans-serif;font-size: 10px;font-weight: normal;color: #999;text-decoration: underline;\">"+text+"</a>";
    }
}
