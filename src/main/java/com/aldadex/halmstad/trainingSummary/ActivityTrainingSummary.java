/*
 * Shows a line chart of total training duration per calendar day and, under it, a list of the
 * trainings for the day whose point the user taps. onCreate inflates the layout, reads the
 * application state and calls fillChart, which merges the app's trainings into one chart entry per
 * day and installs the selection listener. Selecting a point turns its x label back into a Date,
 * stores it in mCurrentDate and rebuilds the list through fillTrainingsForDate. onResume rebuilds
 * the list for mCurrentDate, which stays null until a point has been selected.
 */
package com.aldadex.halmstad.trainingSummary;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.ojbects.Training;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.XLabels;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ActivityTrainingSummary extends ActionBarActivity
{
    private HalmstadGlobal appState;
    private LineChart mChart;
    private LinearLayout trainingsLayout;
    /**
     * Day-level pattern used both to make the chart's x labels and to parse them back, so the time
     * of day is dropped and every training on one day shares a label.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Null until a chart value is selected, so onResume lists nothing before that.
     */
    private Date mCurrentDate;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_training_summary);

        appState = ((HalmstadGlobal)getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ActionBarHelper.setDropMenu(this);

        trainingsLayout = (LinearLayout)findViewById(R.id.training_summary_trainings_layout);
        mChart = (LineChart)findViewById(R.id.training_summary_chart);
        fillChart();
    }

    private void fillChart()
    {
        // The chart is sized to half the screen height in pixels before it is laid out.
        mChart.getLayoutParams().height = appState.getScreenPixelsY() / 2;


        mChart.setUnit("'");
        mChart.setDescription("");
        mChart.animateX(2000);

        // x-label
        XLabels xl = mChart.getXLabels();
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        xl.setCenterXLabelText(false);
        xl.setSpaceBetweenLabels(0);

        ArrayList<Entry> vals = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();

        ArrayList<Training> trainings = appState.getTrainings();
        // Sorting in place by date keeps trainings of the same day next to each other, which the
        // merge loop below relies on: it only ever adds to the last entry appended.
        Collections.sort(trainings, new Comparator<Training>()
        {
            @Override
            public int compare(Training t1, Training t2)
            {
                return t1.getDate().compareTo(t2.getDate());
            }
        });

        Calendar cal = Calendar.getInstance(), calCurr = Calendar.getInstance();
        cal.set(1990, 1, 1);
        // Position of the last appended entry; starting at -1 makes the first appended entry get x
        // index 0.
        int index = -1;
        boolean hasTrainings = false;
        // sum up the durations of all trainings on the same day into one entry
        for(int i = 0; i < trainings.size(); i++)
        {
            Training tr = trainings.get(i);
            // Trainings without a training type are left out of the chart and do not count towards
            // hasTrainings.
            if(tr.getTraining() != null)
            {
                hasTrainings = true;
                calCurr.setTime(tr.getDate());
                String dateStr = dateFormatter.format(calCurr.getTime());

                // Because of the sort, a label already present is always the last one added, so
                // vals.get(index) is that day's entry. Example: durations 30 and 45 on one day and
                // 20 on the next give entries (75, 0) and (20, 1).
                if(xVals.contains(dateStr))
                {
                    Entry entry = vals.get(index);
                    entry.setVal(entry.getVal() + tr.getDuration());
                    vals.set(index, entry);
                }
                else
                {
                    index++;
                    xVals.add(dateStr);
                    vals.add(new Entry(tr.getDuration(), index));
                }
            }
        }

        LineDataSet lds = new LineDataSet(vals, getString(R.string.activity));
        lds.setLineWidth(3f);
        lds.setColor(getResources().getColor(R.color.navigationBarBack));
        lds.setCircleSize(7f);
        lds.setCircleColor(getResources().getColor(R.color.navigationBarBack));

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(lds);

        // xVals and vals stay index-aligned, one label per entry, so entry x index i maps to label
        // i.
        LineData data = new LineData(xVals, dataSets);
        mChart.setData(data);

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
        {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex)
            {
                System.out.println("onValueSelected(), entry.val: " + entry.getVal() + ", entry.xIndex: " + entry.getXIndex());
                try
                {
                    // The label is parsed back to midnight of that day in the default time zone; a
                    // parse failure is only printed and the list is left unchanged.
                    Date date = dateFormatter.parse(mChart.getXValue(entry.getXIndex()));
                    // Kept so that onResume lists the selected day again.
                    mCurrentDate = date;
                    fillTrainingsForDate(date);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected()
            {
                System.out.println("onNothingSelected()");
            }
        });

        // The chart still receives its empty data set; the toast only tells the user no training
        // with a type was found.
        if(!hasTrainings)
        {
            Toast.makeText(this, getString(R.string.you_do_not_have_any_workouts), Toast.LENGTH_SHORT).show();
        }
    }

    private void fillTrainingsForDate(Date date)
    {
        // Guards the onResume call made before any point has been selected.
        if(date != null)
        {
            System.out.println("fillTrainingsForDate(): " + dateFormatter.format(date));
            // Clears the rows of the previously selected day before the new ones are added.
            trainingsLayout.removeAllViews();
            ArrayList<Training> trainings = appState.getTrainingsForDate(date);

            for (Training training : trainings)
            {
                if (training.getTraining() != null)
                {
                    // Each row reuses the cell_injury layout, with its image hidden below so only
                    // the text shows.
                    RelativeLayout addTraining = (RelativeLayout) getLayoutInflater().inflate(R.layout.cell_injury, null);
                    TextView trainingText = (TextView) addTraining.findViewById(R.id.text_view);
                    // Builds a row such as " <day>: 30' - <name>", using the training's own title
                    // when non-empty and otherwise the localized name of its training type.
                    String title = " " + dateFormatter.format(date) + ": " + training.getDuration() + "' - "
                            + (training.getTitle().length() > 0 ? training.getTitle() : training.getTraining().localized(appState));
                    trainingText.setText(title);
                    ImageView startTrainingImage = (ImageView) addTraining.findViewById(R.id.cell_injury_image);
                    startTrainingImage.setVisibility(View.GONE);
                    addTraining.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {

                        }
                    });
                    trainingsLayout.addView(addTraining);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        System.out.println("onOptionsItemSelected()");

        boolean handled = false;

        // The action bar's up button closes this screen instead of navigating elsewhere.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Re-lists the trainings of the last selected day each time the screen comes back to the
        // foreground.
        fillTrainingsForDate(mCurrentDate);
    }
}
