package com.aldadex.general.objects;

import java.io.Serializable;

/**
 * One entry of favorites.txt: a favourited event, when it was last changed and whether it is
 * still a favourite (removed favourites stay with added false).
 */
public class Holder implements Serializable {
	
	private int id;
	private long time;
	private boolean added;
	private PdfObject pdfObject;
	
	public Holder(int id, long time, boolean added, PdfObject pdfObject) {
		this.id = id;
		this.time = time;
		this.added = added;
		this.pdfObject = pdfObject;
	}
	
	public int getId() {
		return id;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public boolean isAdded() {
		return added;
	}
	
	public void setAdded(boolean added) {
		this.added = added;
	}
	
	public PdfObject getPdfObject() {
		return pdfObject;
	}
	
	public void setPdfObject(PdfObject pdfObject) {
		this.pdfObject = pdfObject;
	}
	
	/**
	 * The holder of the same event: the same id, whether held by another Holder or the PdfObject
	 * itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof PdfObject)
			return ((PdfObject) o).getId() == id;
		return o instanceof Holder && ((Holder) o).id == id;
	}
}
