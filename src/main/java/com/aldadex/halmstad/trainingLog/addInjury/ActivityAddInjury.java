/*
 * Screen for adding or editing an injury entry, stored as a Training object in the
 * application-wide HalmstadGlobal state. onCreate reads an optional date and an optional existing
 * record from the intent extras, sizes and fills seven enum spinners, preselects an existing
 * record's values, and copies its title and note into the text fields. The save action checks that
 * every spinner holds a defined value, then either adds a new record or edits the existing one.
 * The delete action is shown only when editing and asks for confirmation first. Both actions close
 * the screen after changing the shared state.
 */
package com.aldadex.halmstad.trainingLog.addInjury;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.ojbects.Injury;
import com.aldadex.halmstad.ojbects.InjuryTypeBodyPart;
import com.aldadex.halmstad.ojbects.InjuryTypeCause;
import com.aldadex.halmstad.ojbects.InjuryTypeContact;
import com.aldadex.halmstad.ojbects.InjuryTypeMechanism;
import com.aldadex.halmstad.ojbects.InjuryTypeReInjury;
import com.aldadex.halmstad.ojbects.InjuryTypeSide;
import com.aldadex.halmstad.ojbects.InjuryTypeTypeNew;
import com.aldadex.halmstad.ojbects.Training;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActivityAddInjury extends ActionBarActivity {
    private HalmstadGlobal appState;
    /**
     * Date passed in as the "date" extra. It stays null when the intent has none, and it is
     * applied only to records that saveInjury creates.
     */
    private Date date;
    /**
     * Record being edited, taken from the "injury" extra. Null means a new injury is being added,
     * and that decides the delete item's visibility, the spinner preselection and whether
     * saveInjury adds or edits. saveInjury assigns a new Training here when it was null.
     */
    private Training injury;

    private Spinner spinnerBodyPart;
    private Spinner spinnerSide;
    private Spinner spinnerInjury;
    private Spinner spinnerReInjury;
    private Spinner spinnerCause;
    private Spinner spinnerContact;
    private Spinner spinnerMechanism;
    private EditText titleText;
    private EditText noteText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_injury);
        // Application-wide state that holds the training list and the screen size used below.
        appState = (HalmstadGlobal) getApplicationContext();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("date")) {
            date = (Date) bundle.get("date");
        }
        if(bundle != null && bundle.containsKey("injury")) {
            injury = (Training) bundle.get("injury");
        }

        // Setup actionbar back navigation and drop menu
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setDropMenu(this);

        // Init
        spinnerBodyPart = (Spinner) findViewById(R.id.injury_spinner_body_part);
        spinnerSide = (Spinner) findViewById(R.id.injury_spinner_side);
        spinnerInjury = (Spinner) findViewById(R.id.injury_spinner_injury);
        spinnerReInjury = (Spinner) findViewById(R.id.injury_spinner_re_injury);
        spinnerCause = (Spinner) findViewById(R.id.injury_spinner_cause);
        spinnerContact = (Spinner) findViewById(R.id.injury_spinner_contact);
        spinnerMechanism = (Spinner) findViewById(R.id.injury_spinner_mechanism);
        titleText = (EditText) findViewById(R.id.add_activity_title);
        noteText = (EditText) findViewById(R.id.add_injury_note);

        // Set width of spinners depending on device
        int width = appState.getScreenPixelsX()/2;
        // Each spinner gets half the screen width in pixels; for example, a screen 1080 px wide
        // gives 540 px per spinner.
        spinnerBodyPart.getLayoutParams().width = width;
        spinnerSide.getLayoutParams().width = width;
        spinnerInjury.getLayoutParams().width = width;
        spinnerReInjury.getLayoutParams().width = width;
        spinnerCause.getLayoutParams().width = width;
        spinnerContact.getLayoutParams().width = width;
        spinnerMechanism.getLayoutParams().width = width;

        // Fill data
        fillInjurySpinners();
        // Only an existing record has a title and note to copy; its spinner values were already
        // preselected inside fillInjurySpinners.
        if(injury != null) {
            fillInjuryData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_injury, menu);
        ActionBarHelper.setImageFilter(menu, this);

        // Only show delete button when editing an existing injury
        if(injury == null) {
            menu.findItem(R.id.action_delete_injury).setVisible(false);
        }
        else {
            menu.findItem(R.id.action_delete_injury).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("onOptionsItemSelected()");
        boolean result = true;
        // Up navigation closes the screen without saving. Handled items return true so the
        // framework does not process them further.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        else if (item.getItemId() == R.id.action_delete_injury) {
            deleteInjury();
        }
        else if (item.getItemId() == R.id.action_save_injury) {
            saveInjury();
        }
        else {
            // If we did not handle it, let Android handle it.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    // Private Methods

    private void fillInjurySpinners() {
        // The three arrays are parallel: index k pairs an enum class, its spinner and the value to
        // preselect. Their orders must stay in step: body part, side, type, re-injury, cause,
        // contact, mechanism.
        Class<?>listEnums[] = {
                InjuryTypeBodyPart.class,
                InjuryTypeSide.class,
                InjuryTypeTypeNew.class,
                InjuryTypeReInjury.class,
                InjuryTypeCause.class,
                InjuryTypeContact.class,
                InjuryTypeMechanism.class
        };
        Spinner[] spinnerArray = {
                spinnerBodyPart,
                spinnerSide,
                spinnerInjury,
                spinnerReInjury,
                spinnerCause,
                spinnerContact,
                spinnerMechanism
        };
        // Defaults used for a new injury; each is the "not defined" constant of its enum.
        Injury[] injuriesChosen = {
                InjuryTypeBodyPart.FHInjuryBodyPartNotDefined,
                InjuryTypeSide.FHInjurySideTypeNotDefined,
                InjuryTypeTypeNew.FHInjuryTypeNewNotDefined,
                InjuryTypeReInjury.FHInjuryReInjuryTypeNotDefined,
                InjuryTypeCause.FHInjuryCauseTypeNotDefined,
                InjuryTypeContact.FHInjuryContactTypeNotDefined,
                InjuryTypeMechanism.FHInjuryMechanismTypeNotDefined
        };
        if(injury != null) {
            // When editing, the stored values replace the defaults, in the same order as above.
            injuriesChosen = new Injury[] {
                    injury.getInjuryBodyPart(),
                    injury.getInjurySide(),
                    injury.getInjuryTypeNew(),
                    injury.getInjuryReInjury(),
                    injury.getInjuryCause(),
                    injury.getInjuryContact(),
                    injury.getInjuryMechanism()
            };
        }

        for(int k = 0; k < listEnums.length; k++) {
            final Spinner spinner = spinnerArray[k];
            // getEnumConstants returns the constants in declaration order. The cast to Injury[]
            // relies on each of these enums implementing Injury.
            Injury[] injuryTypeArray = (Injury[]) listEnums[k].getEnumConstants();
            ArrayList<Injury> injuryList = new ArrayList<Injury>();
            int itemIndex = -1;
            for(int i = 0; i < injuryTypeArray.length; i++) {
                Injury injuryType = injuryTypeArray[i];
                injuryList.add(injuryType);
                // Enum constants are singletons, so an identity comparison finds the stored value.
                // If that value is not among the constants (for example null), itemIndex stays -1
                // and the spinner keeps its default first position.
                if(injuriesChosen[k] == injuryType) {
                    itemIndex = i;
                }
            }
            ArrayAdapter<Injury> spinnerAdapter = new ArrayAdapter<Injury>(this, android.R.layout.simple_spinner_item, injuryList);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
            if(itemIndex != -1) {
                // For example, a stored value at index 3 of its enum selects the fourth row.
                spinner.setSelection(itemIndex, true);
            }

            // Skip the first ("not defined") entry when it gets selected
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Whenever position 0 is reported as selected, the selection moves to position
                    // 1, so the first row cannot remain chosen. Passing false skips the selection
                    // animation.
                    if(pos == 0) {
                        spinner.setSelection(1, false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    return;
                }
            });
        }
    }

    /**
     * Dialog fragment showing a time picker that starts at the current hour and minute and follows
     * the device's 12- or 24-hour setting. As a static nested class, the framework can recreate it
     * without an activity instance.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        }
    }

    private void fillInjuryData() {
        // Copies only the text fields of the record being edited; fillInjurySpinners restores the
        // enum fields instead.
        if(injury != null) {
            titleText.setText(injury.getTitle());
            noteText.setText(injury.getNote());
        }
    }

    private void saveInjury() {
        // These casts rely on each spinner's adapter holding constants of the matching enum, as
        // set up in fillInjurySpinners.
        InjuryTypeBodyPart part = (InjuryTypeBodyPart) spinnerBodyPart.getSelectedItem();
        InjuryTypeCause cause = (InjuryTypeCause) spinnerCause.getSelectedItem();
        InjuryTypeContact contact = (InjuryTypeContact) spinnerContact.getSelectedItem();
        InjuryTypeMechanism mechanism = (InjuryTypeMechanism) spinnerMechanism.getSelectedItem();
        InjuryTypeReInjury reinjury = (InjuryTypeReInjury) spinnerReInjury.getSelectedItem();
        InjuryTypeSide side = (InjuryTypeSide) spinnerSide.getSelectedItem();
        InjuryTypeTypeNew newInjury = (InjuryTypeTypeNew) spinnerInjury.getSelectedItem();
        // Saving requires all seven categories to differ from their "not defined" constant. If any
        // one is undefined, nothing changes and a message asks the user to fill in everything.
        if(     part != InjuryTypeBodyPart.FHInjuryBodyPartNotDefined &&
                cause != InjuryTypeCause.FHInjuryCauseTypeNotDefined &&
                contact != InjuryTypeContact.FHInjuryContactTypeNotDefined &&
                mechanism != InjuryTypeMechanism.FHInjuryMechanismTypeNotDefined &&
                reinjury != InjuryTypeReInjury.FHInjuryReInjuryTypeNotDefined &&
                side != InjuryTypeSide.FHInjurySideTypeNotDefined &&
                newInjury != InjuryTypeTypeNew.FHInjuryTypeNewNotDefined)
        {
            String title = titleText.getText().toString();
            String note = noteText.getText().toString();
            boolean isNew = false;
            // A new record takes its date from the intent extras; an existing record keeps its own
            // date.
            if(injury == null) {
                injury = new Training();
                injury.setDate(date);
                isNew = true;
            }
            injury.setInjuryBodyPart(part);
            injury.setInjuryCause(cause);
            injury.setInjuryContact(contact);
            injury.setInjuryMechanism(mechanism);
            injury.setInjuryReInjury(reinjury);
            injury.setInjurySide(side);
            injury.setInjuryTypeNew(newInjury);
            // Entries saved here are always marked as not absent.
            injury.setAbsent(false);
            injury.setTitle(title);
            injury.setNote(note);
            // isNew was captured before injury was assigned. From here on injury is non-null, so
            // it could no longer tell adding from editing.
            if(isNew) {
                appState.addTraining(injury);
                Toast.makeText(appState, getString(R.string.injury_added), Toast.LENGTH_SHORT).show();
            }
            else {
                // The boolean result of editTraining is only printed; the screen shows the edited
                // message and closes either way.
                boolean resInjury = appState.editTraining(injury, true);
                System.out.println("Edited: " + resInjury);
                Toast.makeText(appState, getString(R.string.injury_edited), Toast.LENGTH_SHORT).show();
            }
            // The screen closes only after the check above passes; otherwise it stays open with
            // the user's choices intact.
            finish();
        }
        else {
            Toast.makeText(appState, getString(R.string.message_must_fill_all), Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteInjury() {
        // Asks for confirmation before deleting. The menu item is visible only when editing, so
        // injury refers to an existing record here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.confirm_delete_injury);

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Removes the record from the shared state, then closes the screen, since there is
                // nothing left to edit.
                appState.deleteTraining(injury);
                Toast.makeText(appState, getString(R.string.injury_edited), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Declining only closes the dialog and leaves the record and the screen as they
                // were.
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
