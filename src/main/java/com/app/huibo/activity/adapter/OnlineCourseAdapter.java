/*
 * Shows online courses from JSON objects in a RecyclerView. BaseRecyclerViewAdapter asks
 * getDataCount for the size, createItemViewHolder for new rows and bindItemView for each row.
 * setCourses replaces the backing list and rebinds every row. A course cover loads as an image
 * with 5 dp rounded corners, and a course without a cover URL shows the loading placeholder.
 */
package com.app.huibo.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.ImageLoader;
import com.app.huibo.utils.TextStyler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnlineCourseAdapter extends BaseRecyclerViewAdapter {
    private Activity activity;
    /**
     * Starts empty so that getDataCount returns 0 before setCourses is called.
     */
    private List<JSONObject> courses = new ArrayList<>();

    public OnlineCourseAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getDataCount() {
        // The null check keeps the count at 0 if the list were ever null.
        return courses == null ? 0 : courses.size();
    }

    @Override
    public void bindItemView(DefaultViewHolder h, int viewType, int position) {
        // The cast holds because createItemViewHolder here returns only CourseViewHolder.
        CourseViewHolder holder = (CourseViewHolder) h;
        JSONObject course = courses.get(position);
        String coverUrl = course.optString("picture_url");
        if (TextUtils.isEmpty(coverUrl)) {
            // Recycled holders get their tag reset, so the tag always matches the cover this row
            // shows: "" for the placeholder, otherwise the URL.
            holder.coverView.setTag("");
            holder.coverView.setImageResource(R.mipmap.find_loading);
        } else {
            holder.coverView.setTag(coverUrl);
            // Corners are rounded by 5 dp, converted to pixels for the screen density.
            ImageLoader.getInstance().loadRoundedImage(activity, coverUrl, holder.coverView, R.mipmap.find_loading, CommonUtils.dp2px(5));
        }
        holder.nameView.setText(course.optString("course_name"));
        holder.teacherView.setText(course.optString(""));
        holder.priceView.setText(course.optString(""));
        holder.studiedView.setText(course.optString(""));
        TextStyler.setText(holder.gradeView, course.optString(""));
    }

    @Override
    protected DefaultViewHolder createItemViewHolder(ViewGroup parent) {
        return new CourseViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_online_course, parent, false));
    }

    public void setCourses(List<JSONObject> data) {
        // clear() empties whichever list was stored last, which can be a list the caller passed in
        // an earlier call.
        if (data == null || data.size() <= 0)
            this.courses.clear();
        else
            this.courses = data;

        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once, so each bind avoids repeated findViewById calls.
     */
    private class CourseViewHolder extends DefaultViewHolder {
        private ImageView coverView;
        private TextView nameView, teacherView, priceView, studiedView, gradeView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.riv_leftAdvImg);
            nameView = itemView.findViewById(R.id.tv_leftAdvName);
            teacherView = itemView.findViewById(R.id.tv_classTeacher);
            priceView = itemView.findViewById(R.id.tv_classPrice);
            studiedView = itemView.findViewById(R.id.tv_studied);
            gradeView = itemView.findViewById(R.id.tv_teacherGrade);
        }
    }
}
