package com.aldadex.general.objects;

import com.aldadex.general.exhibitorView.ExhibitorObject;

import java.io.Serializable;

/**
 * The user's note on an event, a person or an exhibitor (or the general note, id "-1"). The id
 * tells which one, so a note is found again with a probe note built from the same object.
 */
public class Note implements Serializable {
	
	private String id;
	private String noteText;
	private String title;
	
	public Note(String id, String noteText, String title) {
		this.id = id;
		this.noteText = noteText;
		this.title = title;
	}
	
	public Note(PdfObject pdf, String noteText) {
		this("pdf_" + pdf.getId(), noteText, pdf.getTitle());
	}
	
	public Note(NameObject no, String noteText) {
		this("author_" + no.getId(), noteText, no.getFirstLastName());
	}
	
	public Note(ExhibitorObject eo, String noteText) {
		this("exhibitor_" + eo.getId(), noteText, eo.getTitle());
	}
	
	public String getNoteText() {
		return noteText;
	}
	
	public void setNoteText(String noteText) {
		this.noteText = noteText;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * The note on the same thing: the same id.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Note && ((Note) o).id.equals(id);
	}
}
