/*
 * Orders private letters by creation date through the activity's compareDate.
 */
package com.quabenor.android.activity;

import com.quabenor.android.bean.PrivateLetterBean;

import java.util.Comparator;

class PrivateLetterDateComparator implements Comparator<PrivateLetterBean> {

    final PrivateLetterActivity activity;

    PrivateLetterDateComparator(PrivateLetterActivity activity) {
        this.activity = activity;
    }

    @Override
	public int compare(PrivateLetterBean o1, PrivateLetterBean o2) {
		return compareCreateDate(o1, o2);
	}

	public int compareCreateDate(PrivateLetterBean o1, PrivateLetterBean o2) {
		String d1 = o1.getCreatedate();
		String d2 = o2.getCreatedate();
		// A null or empty date on either side makes the pair compare as equal, so compareDate only
		// ever receives two non-empty strings.
		if (d1 == null || "".equals(d1) || d2 == null || "".equals(d2)) {
			return 0;
		} else {
			return this.activity.compareDate(d1, d2);
		}
	}
}
