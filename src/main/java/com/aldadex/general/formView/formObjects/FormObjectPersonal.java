package com.aldadex.general.formView.formObjects;

/**
 * A one-line personal detail such as a name or an email address (UITextFieldSimple,
 * UITextFieldEmail).
 */
public class FormObjectPersonal extends FormObject {
}
