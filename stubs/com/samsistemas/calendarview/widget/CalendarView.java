// Stand-in for samsistemas CalendarView: a month grid of day cells; a tap on a day goes to the date-click listener (b). The app calls it with the obfuscated member names a(Calendar), a(Date) and b.
package com.samsistemas.calendarview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarView extends LinearLayout {
    /** Date-click listener. */
    public interface b {
        void onDateClick(Date date);
    }

    private final TextView month;
    private final GridLayout days;
    private int firstDayOfWeek = Calendar.SUNDAY;
    private Date currentDay = new Date();
    private b listener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month = new TextView(context);
        addView(month);
        days = new GridLayout(context);
        days.setColumnCount(7);
        addView(days);
    }

    public void setFirstDayOfWeek(int day) {
        firstDayOfWeek = day;
    }

    public void setIsOverflowDateVisible(boolean visible) {
    }

    public void setCurrentDay(Date date) {
        currentDay = date;
    }

    public void setBackButtonColor(int colorRes) {
    }

    public void setNextButtonColor(int colorRes) {
    }

    public void setOnDateClickListener(b listener) {
        this.listener = listener;
    }

    /** Shows the month of the calendar. */
    public void a(Calendar calendar) {
        month.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(calendar.getTime()));
        days.removeAllViews();
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = (c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7; i > 0; i--) {
            days.addView(new TextView(getContext()));
        }
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= last; d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            final Date date = c.getTime();
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(d));
            cell.setTag(date);
            cell.setSelected(sameDay(date, currentDay));
            cell.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDateClick(date);
                    }
                }
            });
            days.addView(cell);
        }
    }

    /** The cell of the day in the month shown, or null. */
    public View a(Date date) {
        for (int i = 0; i < days.getChildCount(); i++) {
            Object tag = days.getChildAt(i).getTag();
            if (tag instanceof Date && sameDay((Date) tag, date)) {
                return days.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean sameDay(Date x, Date y) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return f.format(x).equals(f.format(y));
    }
}
