/*
 * Shows survey weeks as list rows, one per FormWeek, each with a title, a date range and a
 * coloured ball for the week's state. getView reuses rows through a holder kept in the view tag.
 * It also stores the week on the row under the R.string.survey key so a click handler can read it
 * back. The set of answered ids is fetched from the application state in the constructor and again
 * in reloadData, which then redraws the list, so the balls only change after reloadData.
 */
package com.aldadex.halmstad.surveys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.halmstad.R;
import com.aldadex.halmstad.global.HalmstadGlobal;
import com.aldadex.halmstad.ojbects.FormWeek;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class FormListTableAdapter extends ArrayAdapter<FormWeek> {
    
    private LayoutInflater mInflater;
    /**
     * The list that getView draws and getCount counts. The constructor casts the given List to
     * ArrayList, so callers must pass an ArrayList or get a ClassCastException. setData replaces
     * the list without redrawing it.
     */
    private ArrayList<FormWeek> formWeekList;
    private HalmstadGlobal appState;
    /**
     * Ids of answered weeks, fetched in the constructor and in reloadData. getView checks each
     * week's id against this set.
     */
    private HashSet<String> answeredFormIds;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public FormListTableAdapter(Context context, int resource, int textViewResourceId, List<FormWeek> objects) {
        super(context, resource, textViewResourceId, objects);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        formWeekList = (ArrayList<FormWeek>) objects;
        
        appState = (HalmstadGlobal) context.getApplicationContext();
        answeredFormIds = appState.getAnsweredSurveyIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FormWeekViewHolder holder;

        // A recycled row already carries its holder in the plain tag, so the three child lookups
        // run only once per inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cell_form_week, parent, false);
            
            holder = new FormWeekViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.cell_form_week_week_text);
            holder.date = (TextView) convertView.findViewById(R.id.cell_form_week_date_text);
            holder.imageBall = (ImageView) convertView.findViewById(R.id.cell_form_week_image_ball);
            
            convertView.setTag(holder);
        } else {
            holder = (FormWeekViewHolder) convertView.getTag();
        }
        
        FormWeek fw = formWeekList.get(position);
        
        // On Swedish devices the English word is swapped, e.g. "Week 12" is shown as "Vecka 12".
        if (HalmstadGlobal.sDefSystemLanguage.equals("sv")) {
            holder.title.setText(fw.getTitle().replace("Week", "Vecka"));
        } else {
            holder.title.setText(fw.getTitle());
        }
        
        holder.date.setText(sdf.format(fw.getStartDate()) + " - " + sdf.format(fw.getEndDate()));
        

        // Both bounds are exclusive. At exactly the start or end instant a week is neither open
        // nor closed here and falls through to the last branch.
        Date now = new Date();
        boolean open = false;
        if (now.after(fw.getStartDate()) && now.before(fw.getEndDate())) {
            open = true;
        }
        boolean closed = now.after(fw.getEndDate());
        boolean answered = answeredFormIds.contains(fw.getId());
        // Answered weeks are green, transparent once closed. Open unanswered weeks are orange, and
        // closed unanswered weeks transparent red. Any other case, such as a week not yet started,
        // is transparent orange.
        if (closed && answered) {
            holder.imageBall.setImageResource(R.drawable.cell_ball_green_transparent);
        } else if (open && answered) {
            holder.imageBall.setImageResource(R.drawable.cell_ball_green);
        } else if (open && !answered) {
            holder.imageBall.setImageResource(R.drawable.cell_ball_orange);
        } else if (closed && !answered) {
            holder.imageBall.setImageResource(R.drawable.cell_ball_red_transparent);
        } else {
            holder.imageBall.setImageResource(R.drawable.cell_ball_orange_transparent);
        }
        
        // FormsListView.formWeekOnClick reads the week back with this same key, so the two must
        // match.
        convertView.setTag(R.string.survey, fw);
        
        return convertView;
    }
    
    @Override
    public int getCount() {
        return formWeekList.size();
    }
    
    static class FormWeekViewHolder {
        TextView title;
        TextView date;
        ImageView imageBall;
    }
    
    public void setData(ArrayList<FormWeek> data) {
        formWeekList = data;
    }
    
    /**
     * Call this after the answered set may have changed, such as after a form is sent, so each
     * ball is recomputed against fresh ids.
     */
    public void reloadData() {
        answeredFormIds = appState.getAnsweredSurveyIds();
        notifyDataSetChanged();
    }
}
