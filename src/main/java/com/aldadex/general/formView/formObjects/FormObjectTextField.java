package com.aldadex.general.formView.formObjects;

/**
 * A free text answer (UITextField).
 */
public class FormObjectTextField extends FormObject {
}
