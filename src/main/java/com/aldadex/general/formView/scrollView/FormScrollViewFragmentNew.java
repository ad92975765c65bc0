/*
 * Builds the form at runtime from Global.getFormList. Each section gets a bold header. Each field
 * then gets either an image, or a question label and an input: radio buttons for ratings and
 * choices, an EditText otherwise. The send button reads the inputs back: isFormValid checks the
 * required fields, getFormAnswers copies each input into its FormObject, and sendFormOnClick
 * stores every answer in Global under getFormId and then closes the activity.
 */
package com.aldadex.general.formView.scrollView;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.formView.formObjects.FormObject;
import com.aldadex.general.formView.formObjects.FormObjectImage;
import com.aldadex.general.formView.formObjects.FormObjectMultiple;
import com.aldadex.general.formView.formObjects.FormObjectRating;
import com.aldadex.general.formView.formObjects.FormObjectTextField;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;

/**
 * Shows the plist form named by the "form_name" argument (form.plist when absent), section by
 * section with one input per form object, pre-filled with the answers stored for it. The
 * answers are kept per form id, and per pdf when the form belongs to one.
 */
public class FormScrollViewFragmentNew extends Fragment {
	protected Global appState;
	protected PdfObject pdf;
	protected String formName;
	protected int formType;			// 0 = form, 1 = quiz
	protected String formTitle;
	/**
	 * formObjects and inputs run in parallel: entry i of inputs is the view that answers entry i
	 * of formObjects, and images are in neither.
	 */
	private ArrayList<FormObject> formObjects = new ArrayList<FormObject>();
	private ArrayList<View> inputs = new ArrayList<View>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.form_scroll_view_fragment, container, false);
		appState = (Global) getActivity().getApplicationContext();

		Bundle bundle = getArguments();
		if (bundle != null) {
			formName = bundle.getString("form_name");
			formType = bundle.getInt("form_type", 0);
			formTitle = bundle.getString("form_title", "");
			// A subclass may have set the pdf before this runs; only a "pdf" argument replaces it.
			if (bundle.containsKey("pdf"))
				pdf = (PdfObject) bundle.get("pdf");
		}

		TextView title = (TextView) rootView.findViewById(R.id.form_scroll_view_title);
		// A missing or empty form_title hides the title view instead of leaving a blank line.
		if (formTitle != null && formTitle.length() > 0)
			title.setText(formTitle);
		else
			title.setVisibility(View.GONE);

		// Cleared because onCreateView can run again on the same instance when its view is
		// recreated, and stale entries would break the index pairing.
		formObjects.clear();
		inputs.clear();
		LinearLayout fields = (LinearLayout) rootView.findViewById(R.id.form_scroll_view_fields);
		for (FormSectionObject section : appState.getFormList(formName, appState.getProjectName())) {
			TextView header = new TextView(getActivity());
			header.setText(section.getTitle());
			header.setTextSize(20);
			header.setTypeface(null, Typeface.BOLD);
			header.setPadding(0, appState.getDip(16), 0, appState.getDip(8));
			fields.addView(header);

			for (FormObject fo : section.getFormObjects()) {
				// Images take no answer, so they get no question label and are kept out of
				// formObjects and inputs.
				if (fo instanceof FormObjectImage) {
					ImageView image = new ImageView(getActivity());
					image.setAdjustViewBounds(true);
					image.setImageBitmap(appState.getBitmapFromStringWithoutDefault(((FormObjectImage) fo).getImage(), appState.getProjectName()));
					fields.addView(image);
					continue;
				}

				TextView question = new TextView(getActivity());
				question.setText(fo.isRequired() ? fo.getTitle() + " *" : fo.getTitle());
				question.setPadding(0, appState.getDip(8), 0, 0);
				fields.addView(question);

				// Read under the same getFormId key that sendFormOnClick writes, so stored answers
				// come back separately for each pdf.
				String answer = appState.getFormAnswer(getFormId(fo), fo.getQuestionId());
				View input;
				if (fo instanceof FormObjectRating) {
					FormObjectRating rating = (FormObjectRating) fo;
					ArrayList<String> values = new ArrayList<String>();
					// With nbrOfComponents 5 the values run from "1" to "5"; with 0 or less there
					// are no buttons, and the scale line below prints "0:" for the high end.
					for (int i = 1; i <= rating.getNbrOfComponents(); i++)
						values.add(String.valueOf(i));
					input = createChoices(values, answer, LinearLayout.HORIZONTAL);
					fields.addView(input);

					TextView scale = new TextView(getActivity());
					// For 5 steps labelled Poor and Good this reads "1: Poor" and "5: Good" on two
					// lines.
					scale.setText("1: " + rating.getRatingLow() + "\n" + values.size() + ": " + rating.getRatingHigh());
					fields.addView(scale);
				} else if (fo instanceof FormObjectMultiple) {
					input = createChoices(((FormObjectMultiple) fo).getChoices(), answer, LinearLayout.VERTICAL);
					fields.addView(input);
				} else {
					EditText edit = new EditText(getActivity());
					if (fo instanceof FormObjectTextField) {
						// FormObjectTextField is free text, so it gets several lines; every other
						// field reaching the else below is single-line.
						edit.setMinLines(3);
					} else {
						edit.setSingleLine(true);
						// Only the exact type string "UITextFieldEmail" gets the email keyboard
						// variant.
						if (fo.getType().equals("UITextFieldEmail"))
							edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					}
					edit.setText(answer);
					input = edit;
					fields.addView(input);
				}
				// Both are added after the input exists, which keeps the two lists in step.
				formObjects.add(fo);
				inputs.add(input);
			}
		}

		// Set in code, so a subclass's override of sendFormOnClick is the one that runs.
		Button send = (Button) rootView.findViewById(R.id.form_scroll_view_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFormOnClick(v);
			}
		});

		return rootView;
	}

	/**
	 * The RadioGroup keeps the choice exclusive. An empty answer, or one that matches no choice,
	 * leaves no button checked.
	 */
	private RadioGroup createChoices(ArrayList<String> choices, String answer, int orientation) {
		RadioGroup group = new RadioGroup(getActivity());
		group.setOrientation(orientation);
		for (String choice : choices) {
			RadioButton button = new RadioButton(getActivity());
			button.setText(choice);
			group.addView(button);
			// Checked after addView: the group gives a button without an id a generated one when
			// it is added, and readAnswer finds the checked button by that id.
			if (choice.equals(answer))
				button.setChecked(true);
		}
		return group;
	}

	private String readAnswer(View input) {
		if (input instanceof RadioGroup) {
			RadioGroup group = (RadioGroup) input;
			// With nothing checked the id is -1, findViewById returns null and the answer is
			// empty.
			RadioButton checked = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
			return checked == null ? "" : checked.getText().toString();
		}
		// Text is trimmed, so an answer of only spaces counts as empty for a required field.
		return ((EditText) input).getText().toString().trim();
	}

	/**
	 * Answers to a form that belongs to a pdf are kept apart from those of other pdfs.
	 */
	protected String getFormId(FormObject fo) {
		if (pdf == null)
			return fo.getFormId();
		// For form id "f1" and pdf id "42" the key is "f1_42_".
		return fo.getFormId() + "_" + pdf.getId() + "_";
	}

	public boolean isFormValid() {
		for (int i = 0; i < formObjects.size(); i++) {
			// Stops at the first required field with an empty answer and shows one toast; fields
			// after it are not checked.
			if (formObjects.get(i).isRequired() && readAnswer(inputs.get(i)).length() == 0) {
				Toast.makeText(appState, R.string.message_must_fill_all, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Puts each input's answer into its form object and gives the objects that have one.
	 */
	public ArrayList<FormObject> getFormAnswers() {
		ArrayList<FormObject> answers = new ArrayList<FormObject>();
		for (int i = 0; i < formObjects.size(); i++) {
			FormObject fo = formObjects.get(i);
			// Overwrites the stored answer even with an empty string, so the object always
			// reflects the current input.
			fo.setAnswer(readAnswer(inputs.get(i)));
			if (fo.getAnswer().length() > 0)
				answers.add(fo);
		}
		return answers;
	}

	public void sendFormOnClick(View view) {
		if (isFormValid()) {
			// Called only for its side effect of writing each input's answer into formObjects,
			// which the loop then reads.
			getFormAnswers();
			for (FormObject fo : formObjects)
				appState.setFormAnswer(getFormId(fo), fo.getQuestionId(), fo.getAnswer());
			// Closes the hosting activity, which happens only when the form is valid.
			getActivity().finish();
		}
	}
}
