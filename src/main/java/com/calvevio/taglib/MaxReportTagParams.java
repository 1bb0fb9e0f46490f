/*
 * Tag that passes its name and value to the enclosing show tag.
 */
package com.calvevio.taglib;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * &lt;max:param name="..." value="..."/&gt; inside &lt;max:show&gt;: one parameter value for the report.
 */
public class MaxReportTagParams extends TagSupport {
	private String name;
	private String value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int doStartTag() {
		// Outside a show tag the pair is dropped; the show tag's start has already cleared its
		// map.
		MaxReportShowTag show = (MaxReportShowTag) findAncestorWithClass(this, MaxReportShowTag.class);
		if (show != null)
			show.addParam(name, value);
		return SKIP_BODY;
	}
}
