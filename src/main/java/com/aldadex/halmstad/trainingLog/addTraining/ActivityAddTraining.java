/*
 * Screen for creating a training entry, or editing one passed in, for a day taken from the launch
 * intent. onCreate reads the optional "date" and "training" extras, binds the form views, then
 * fills the type, duration, stress and freshness spinners and the text fields, seeding them from
 * the training when one was given. Tapping the date row opens the nested picker fragment, whose
 * callback writes the chosen day into the existing training or into the date field. Save checks
 * the form and adds or edits the training through the application object; delete asks for
 * confirmation first.
 */
package com.aldadex.halmstad.trainingLog.addTraining;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.ojbects.SpinnerItem;
import com.aldadex.halmstad.ojbects.Training;
import com.aldadex.halmstad.ojbects.TrainingType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActivityAddTraining extends ActionBarActivity {
	/**
	 * Application object, used here both for the screen width that sizes the spinners and to add,
	 * edit and delete trainings.
	 */
	private HalmstadGlobal appState;
	private Spinner trainingSpinner;
	private Spinner hourSpinner;
	private Spinner minuteSpinner;
	private Spinner stressedSpinner;
	private Spinner freshnessSpinner;
	private EditText titleText;
	private EditText noteText;
	private EditText placeText;
	private EditText distanceText;
	private TextView dateText;
	/**
	 * Null when creating a new entry; when set, it switches the spinners, the delete menu item and
	 * saveTraining into edit mode, and it is changed in place on save.
	 */
	private Training training;
	/**
	 * Day for a new entry, read from the "date" extra or set by the picker; it is ignored once a
	 * training exists.
	 */
	private Date date;
	/**
	 * Gives the same yyyy-MM-dd text that the picker callback builds by hand, so the date row
	 * looks alike before and after picking.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_training);
		
		// The cast throws if the running application object is not a HalmstadGlobal.
		this.appState = ((HalmstadGlobal) getApplicationContext());
		
		Bundle extras = getIntent().getExtras();
		// Both extras are read before any fill method runs, because each of them branches on
		// whether training is set.
		if(extras != null && extras.containsKey("date")) {
			date = (Date) extras.get("date");
		}
		if(extras != null && extras.containsKey("training")) {
			training = (Training) extras.get("training");
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		
		trainingSpinner = (Spinner) findViewById(R.id.add_training_spinner);
		hourSpinner = (Spinner) findViewById(R.id.add_training_hour_spinner);
		minuteSpinner = (Spinner) findViewById(R.id.add_training_minute_spinner);
		stressedSpinner = (Spinner) findViewById(R.id.add_training_stressed_spinner);
		freshnessSpinner = (Spinner) findViewById(R.id.add_training_freshness_spinner);
		titleText = (EditText) findViewById(R.id.add_training_title);
		noteText = (EditText) findViewById(R.id.add_training_note);
		placeText = (EditText) findViewById(R.id.add_training_location);
		distanceText = (EditText) findViewById(R.id.add_training_distance);
		dateText = (TextView) findViewById(R.id.add_training_date_text);
		
		RelativeLayout dateLayout = (RelativeLayout) this.findViewById(R.id.activity_edit_user_information_birthday_layout);
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	System.out.println("Choose date");
                DialogFragment newFragment = new DatePickerFragment();
                DatePickerDialog.OnDateSetListener odsl = new DatePickerDialog.OnDateSetListener()
                {
                    public void onDateSet(DatePicker view, int year, int month, int day)
                    {                    	
                    	// getInstance starts at the current moment and set replaces only year,
                    	// month and day, so the stored date keeps the current time of day.
                    	Calendar cal = Calendar.getInstance();
                    	cal.set(year, month, day);
                    	
                    	// Writing into the training when editing, or into the date field when
                    	// creating, is what lets saveTraining pick the chosen day up later.
                    	if(ActivityAddTraining.this.training != null) {
                    		training.setDate(cal.getTime());
                    	} else {
                    		date = cal.getTime();
                    	}
                    	// The picker's month is zero-based, so index 2 becomes 3 and is shown as
                    	// "03"; a day of 5 is padded to "05" in the same way.
                    	month += 1;
                    	dateText.setText(year + "-" + (month<10?"0"+month:month) + "-" + (day<10?"0"+day:day));
                    }
                };

                ((DatePickerFragment) newFragment).setOnDateSetListener(odsl);

                // The "datePicker" tag is the one the lookup below searches for.
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        // A picker restored after a rotation has lost its listener, so it is closed and opened
        // again with this screen's.
        DialogFragment restoredPicker = (DialogFragment) getSupportFragmentManager().findFragmentByTag("datePicker");
        if(restoredPicker != null) {
        	restoredPicker.dismiss();
        	dateLayout.performClick();
        }
		
		// The training spinner takes half the screen width and the two rating spinners a quarter
		// each.
		trainingSpinner.getLayoutParams().width = appState.getScreenPixelsX()/2;
		stressedSpinner.getLayoutParams().width = appState.getScreenPixelsX()/4;
		freshnessSpinner.getLayoutParams().width = appState.getScreenPixelsX()/4;
		
		// Every fill method reads training and the views found above, so this order must stay
		// after the extras and findViewById calls.
		fillTrainingSpinner();
		fillDurationSpinners();
		fillStressedSpinner();
		fillFreshnessSpinner();
		fillTrainingData();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_injury, menu);
		
		ActionBarHelper.setImageFilter(menu, this);
		
		// Delete is offered only when an existing training is being edited, since a new entry has
		// nothing to remove yet.
		if(this.training == null) {
			menu.findItem(R.id.action_delete_injury).setVisible(false);
		} else {
			menu.findItem(R.id.action_delete_injury).setVisible(true);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		System.out.println("onOptionsItemSelected()");
		// Menu items handled here report true; any other item falls through to the superclass
		// result.
		boolean b = true;
		if(item.getItemId() == android.R.id.home) {
			finish();
		} else if(item.getItemId() == R.id.action_delete_injury) {
			this.deleteTraining();
		} else if(item.getItemId() == R.id.action_save_injury) {
			this.saveTraining();
		} else {
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}
	
	private void fillTrainingSpinner() {
		// The spinner lists the enum constants in declaration order, so the loop index i is also
		// the spinner position of the matching type.
		TrainingType[] arr = TrainingType.class.getEnumConstants();
		ArrayList<TrainingType> trainings = new ArrayList<TrainingType>();
		int index = -1;
		for(int i = 0; i < arr.length; i++) {
			TrainingType train = arr[i];
			trainings.add(train);
			if(this.training != null) {
				if(this.training.getTraining().equals(train)) {
					index = i;
				}
			}
		}
		ArrayAdapter<TrainingType> adapter = new ArrayAdapter<TrainingType>(this, android.R.layout.simple_spinner_item, trainings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.trainingSpinner.setAdapter(adapter);
		// With no training, or no match, index stays -1 and the spinner keeps its first entry.
		if(index != -1) {
			this.trainingSpinner.setSelection(index, true);
		}
	}
	
	private void fillDurationSpinners() {
		ArrayList<Integer> hours = new ArrayList<Integer>();
		for(int i = 0; i < 24; i++) {
			hours.add(i);
		}
		ArrayList<Integer> minutes = new ArrayList<Integer>();
		for(int i = 0; i < 60; i+=5) {
			minutes.add(i);
		}
		ArrayAdapter<Integer> hourAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, hours);
		hourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.hourSpinner.setAdapter(hourAdapter);
		ArrayAdapter<Integer> minuteAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, minutes);
		minuteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.minuteSpinner.setAdapter(minuteAdapter);
		if(this.training != null) {
			// Hours are stored as minutes. Example: 95 minutes gives hour index 1 and minute index
			// (95 % 60) / 5 = 7, which is the value 35 in the 0, 5, ..., 55 list. Minutes that are
			// not a multiple of 5 round down.
			this.hourSpinner.setSelection(this.training.getDuration()/60);
			this.minuteSpinner.setSelection((this.training.getDuration()%60)/5);
		}
	} 
	
	private void fillStressedSpinner() {
		ArrayList<SpinnerItem> options = new ArrayList<SpinnerItem>();
		final SpinnerItem pickItem = new SpinnerItem(-1, getString(R.string.pick));
		int start;
		// A saved rating of 1 to 10 starts the list at the value 1, so position = rating - 1.
		// Otherwise a "pick" entry with value -1 goes first, and saveTraining rejects it until the
		// user chooses a real rating.
		if(training != null && training.getStressed() >= 1) {
			start = 0;
		} else {
			start = -1;
		}
		for(int i = start; i < 10; i++) {
			String title = "" + (i+1);
			if(i == 0) { title = (i + 1) + " - " + getString(R.string.not_stressed_at_all);
			} else if(i == 9) { title = (i + 1) + " - " + getString(R.string.extremely_stressed); }
			SpinnerItem stress;
			if(i == -1) {
				stress = pickItem;
			} else {
				stress = new SpinnerItem(i+1, title);
			}
			options.add(stress);
		}
		final ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(this, android.R.layout.simple_spinner_item, options);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.stressedSpinner.setAdapter(adapter);
		if(this.training != null) {
			// Example: a stored rating of 4 selects position 3, which is the item with value 4 in
			// the list without the pick entry.
			stressedSpinner.setSelection(this.training.getStressed() - 1, true);
		}
		this.stressedSpinner.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		       // The first touch removes the pick entry, so it can no longer be chosen; returning
		       // false lets the spinner still handle the touch and open its list.
		       adapter.remove(pickItem);
		      return false;
		    }
		 });
	}
	
	/**
	 * Built the same way as the stress spinner: values 1 to 10, with the ends labelled, and a
	 * leading "pick" entry of value -1 unless a rating of 1 or more is already stored.
	 */
	private void fillFreshnessSpinner() {
		ArrayList<SpinnerItem> options = new ArrayList<SpinnerItem>();
		final SpinnerItem pickItem = new SpinnerItem(-1, getString(R.string.pick));
		int start;
		if(training != null && training.getFreshness() >= 1) {
			start = 0;
		} else {
			start = -1;
		}
		for(int i = start; i < 10; i++) {
			String title = "" + (i+1);
			if(i == 0) { title = (i + 1) + " - " + getString(R.string.not_fresh_at_all);
			} else if(i == 9) { title = (i + 1) + " - " + getString(R.string.very_fresh); }
			SpinnerItem fresh;
			if(i == -1) {
				fresh = pickItem;
			} else {
				fresh = new SpinnerItem(i+1, title);
			}
			options.add(fresh);
		}
		final ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(this, android.R.layout.simple_spinner_item, options);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.freshnessSpinner.setAdapter(adapter);
		if(this.training != null) {
			freshnessSpinner.setSelection(this.training.getFreshness() - 1, true);
		}
		this.freshnessSpinner.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		       adapter.remove(pickItem);
		      return false;
		    }
	 	});
	}
	
	private void fillTrainingData() {
		if(this.training != null) {
			this.titleText.setText(this.training.getTitle());
			this.placeText.setText(this.training.getPlace());
			// A distance of zero or less leaves the field blank, and saving a blank field stores 0
			// again.
			if(this.training.getDistance() > 0) {
				this.distanceText.setText("" + this.training.getDistance());
			}
			this.noteText.setText(this.training.getNote());
			dateText.setText(this.dateFormatter.format(this.training.getDate()));
		} else {
			// With no training, the row shows the day from the "date" extra.
			dateText.setText(this.dateFormatter.format(this.date));
		}
	}
	
	private void saveTraining() {
		TrainingType trainType = (TrainingType) this.trainingSpinner.getSelectedItem();
    	String title = this.titleText.getText().toString();
    	String note = this.noteText.getText().toString();
    	String place = this.placeText.getText().toString();
    	int durationHours = (Integer) this.hourSpinner.getSelectedItem();
    	int durationMinutes = (Integer) this.minuteSpinner.getSelectedItem();
    	SpinnerItem stressness = (SpinnerItem) this.stressedSpinner.getSelectedItem();
    	SpinnerItem freshness = (SpinnerItem) this.freshnessSpinner.getSelectedItem();
    	double distance = 0;
    	// A blank distance counts as 0; text that does not parse stops the save with a message and
    	// leaves the training unchanged.
    	if(this.distanceText.getText().length() > 0) {
    		try {
    			distance = Double.parseDouble(this.distanceText.getText().toString());
    		} catch(NumberFormatException e) {
    			Toast.makeText(this, R.string.please_enter_distance, Toast.LENGTH_SHORT).show();
    			return;
    		}
    	}
    	
    	// Checks run in this order and only the first failing one is reported, so nothing is
    	// stored while any of them fails.
    	if(durationHours == 0 && durationMinutes == 0) {
    		Toast.makeText(this, R.string.duration_to_short, Toast.LENGTH_SHORT).show();
    	} else if(stressness.getValue() == -1) {
    		Toast.makeText(this, R.string.please_enter_stressed, Toast.LENGTH_SHORT).show();
    	} else if(freshness.getValue() == -1) {
    		Toast.makeText(this, R.string.please_enter_freshness, Toast.LENGTH_SHORT).show();
    	} else {
    		boolean newTraining = false;
    		// A new entry gets its day from the date field; an existing one keeps the date already
    		// set on it, including one chosen in the picker.
    		if(this.training == null) {
	    		this.training = new Training();
	    		if(this.date == null) {
	    			Toast.makeText(this, R.string.duration_to_short, Toast.LENGTH_SHORT).show();
	    			return;
	    		} else {
	    			this.training.setDate(this.date);
	    			newTraining = true;
	    		}
    		}
    		training.setTraining(trainType);
        	// Hours and minutes are folded back into total minutes, e.g. 1 hour and 35 minutes is
        	// stored as 95.
        	training.setDuration((durationHours*60) + durationMinutes);
        	training.setStressed(stressness.getValue());
        	training.setFreshness(freshness.getValue());
        	training.setTitle(title);
        	training.setPlace(place);
        	training.setDistance(distance);
        	training.setNote(note);
        	// New entries are added through the application object; existing ones are passed to
        	// editTraining, and the screen closes in both cases.
        	if(newTraining) {
        		this.appState.addTraining(training);
            	Toast.makeText(this.appState, this.getString(R.string.training_added), Toast.LENGTH_SHORT).show();
        	} else {
        		boolean edited = this.appState.editTraining(training, true);
        		System.out.println("Edited: " + edited);
        		Toast.makeText(this.appState, this.getString(R.string.training_edited), Toast.LENGTH_SHORT).show();
        	}
    		finish();
    	}
	}

	private void deleteTraining() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.delete);
		builder.setMessage(R.string.confirm_delete_training);
		// Only the Yes button deletes; the training is removed through the application object and
		// the screen closes, while No just closes the dialog.
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
    			ActivityAddTraining.this.appState.deleteTraining(ActivityAddTraining.this.training);
            	Toast.makeText(ActivityAddTraining.this.appState, ActivityAddTraining.this.getString(R.string.training_edited), Toast.LENGTH_SHORT).show();
            	ActivityAddTraining.this.finish();
            }
        });
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Hosts the system date picker and forwards its result to the listener that the outer screen
	 * set before showing it.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener 
	{
	    /**
	     * Set only by the outer screen before show; it is not kept when the fragment is recreated,
	     * which is why onCreate reopens a restored picker.
	     */
	    private DatePickerDialog.OnDateSetListener onDateSetListener;

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) 
	    {
	        // Use the current date as the default date in the picker
	        final Calendar c = Calendar.getInstance();
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);

	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), this, year, month, day);
	    }

	    /**
	     * Private, but the enclosing activity can still call it because the fragment is nested in
	     * it.
	     */
	    private void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener)
	    {
	        this.onDateSetListener = listener;
	    }

	    /**
	     * The picker calls this when the user confirms a day; the month arrives zero-based and is
	     * passed on unchanged.
	     */
	    public void onDateSet(DatePicker view, int year, int month, int day) 
	    {
	        onDateSetListener.onDateSet(view, year, month, day);
	    }
	}

}
