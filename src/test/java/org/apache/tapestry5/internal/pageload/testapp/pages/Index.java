/*
 * A plain bean that serves as the loaded page's core component. Only message is marked @CopyField,
 * which lets the tests tell copied from uncopied state.
 */
package org.apache.tapestry5.internal.pageload.testapp.pages;

import org.apache.tapestry5.internal.pageload.CopyField;

/**
 * The test application's one page. An instance of it is the core component handed to loadPage.
 */
public class Index {
	@CopyField
	private String message;

	private String note;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
