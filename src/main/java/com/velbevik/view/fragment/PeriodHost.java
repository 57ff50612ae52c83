/*
 * Activity contract that supplies the current period type and range and receives the chosen
 * period.
 */
package com.velbevik.view.fragment;

import com.velbevik.enums.DateMode;

import java.util.Date;

public interface PeriodHost {
   Date getEndDate();

   DateMode getPeriodType();

   Date getStartDate();

   void onPeriodSelected(DateMode type, Date start, Date end);
}
