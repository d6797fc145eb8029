/*
 * Groups the six TextView references of one list row together.
 */
package com.pribedor.aiwuliu.Enterprise;

import android.widget.TextView;

	class ViewHolder {
		TextView enterprise,people,weight, Cph,type, Status;
	}
