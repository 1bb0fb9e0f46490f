/*
 * Adapts one TmaxSubmitData entry to MaxSubmitValueFace, exposing its key and its field name/value
 * pairs. The value array is captured once in the constructor. getFields and getValues return
 * parallel arrays in the same order, and both value getters turn each <B_R> marker into a newline.
 */
package com.app.submit;

import com.maxcontrol.maxsubmitdata.TmaxSubmitData;
import com.maxcontrol.maxsubmitdata.TmaxSubmitValue;
import com.calvevio.submitdata.MaxSubmitValueFace;
import com.torvemex.util.StringHelper2;

import java.util.ArrayList;
import java.util.List;

public class SubmitValueWrapper implements MaxSubmitValueFace {

	private TmaxSubmitData data = null;
	private TmaxSubmitValue[] values = null;
	

	/**
	 * values stays null here, so the field and value getters need the other constructor.
	 */
	public SubmitValueWrapper() {
		
	}

	public SubmitValueWrapper(TmaxSubmitData tsd) {
		this.data = tsd;
		if (this.data != null)
			this.values = data.getTmaxSubmitValueArray();
	}

	public String getKey() {
		return data.getKeyValue();
	}

	public String[] getFields() {
		List list = new ArrayList();
		for (int i = 0; i < this.values.length; i++) {
			list.add(this.values[i].getFieldName());
		}
		String[] fields = new String[list.size()];
		list.toArray(fields);
		return fields;

	}

	public String getValue(String fieldname) {
		if (fieldname == null || fieldname.length() <= 0)
			return null;
		for (int i = 0; i < this.values.length; i++) {
			// Matching ignores case and returns the first field found; a null or empty name, or no
			// match, gives null.
			if (fieldname.equalsIgnoreCase(this.values[i].getFieldName())) {
				String v = this.values[i].getFieldValue();
				v = StringHelper2.replaceString(v, "<B_R>", "\n");
				return v;
			}

		}
		return null;
	}

	public String[] getValues() {
		List list = new ArrayList();
		for (int i = 0; i < this.values.length; i++) {
			String v = this.values[i].getFieldValue();
			v = StringHelper2.replaceString(v, "<B_R>", "\n");
			list.add(v);
		}

		String[] nvalues = new String[list.size()];
		list.toArray(nvalues);
		return nvalues;

	}

}
