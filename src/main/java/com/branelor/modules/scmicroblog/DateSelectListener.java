/*
 * Receives a picked date, both as display text and as a Date.
 */
package com.branelor.modules.scmicroblog;

import java.util.Date;

interface DateSelectListener {
    void onDateSelected(String pDate, Date pDateObject);
}
