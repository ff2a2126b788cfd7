/*
 * Shows each GroupTeamData as a row whose title and text come straight from the data and whose
 * picture is decoded from the app's files directory using the team's relative picture path. When
 * decoding gives nothing, the row shows no picture and the adapter asks GroupTeamDataDB to fetch
 * it. It remembers the team's pk so that later binds of the same team do not ask again.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.data.GroupTeamData;
import com.belnezo.spoz.db.GroupTeamDataDB;

import java.util.ArrayList;

/**
 * Team rows of a group: picture, title and text. A picture that is not on the device yet is
 * downloaded through the database helper, once per team; it shows the next time the row binds.
 */
public class GroupTeamAdapter extends RecyclerView.Adapter<GroupTeamAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<GroupTeamData> groupTeamDataList;
    private GroupTeamDataDB groupTeamDataDB;
    /**
     * Absolute files directory; picture paths in the data are relative to it.
     */
    private String path;
    /**
     * pk of the teams whose picture download has been started.
     */
    private ArrayList<Integer> waitDownloadPk = new ArrayList<>();

    public GroupTeamAdapter(Context context, ArrayList<GroupTeamData> groupTeamDataList, GroupTeamDataDB groupTeamDataDB) {
        mInflater = LayoutInflater.from(context);
        this.groupTeamDataList = groupTeamDataList;
        this.groupTeamDataDB = groupTeamDataDB;
        path = context.getFilesDir().getAbsolutePath();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_group_team, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        GroupTeamData data = groupTeamDataList.get(position);

        // decodeFile returns null when the file is missing or unreadable, and that null is set
        // anyway so a recycled row does not keep the previous team's picture.
        Bitmap bitmap = BitmapFactory.decodeFile(path + "/" + data.getPicturePath());
        holder.teamIv.setImageBitmap(bitmap);
        // The pk list only grows, so each team's download is requested at most once while this
        // adapter lives, whatever the result of that request.
        if (bitmap == null && !waitDownloadPk.contains(data.getPk())) {
            waitDownloadPk.add(data.getPk());
            groupTeamDataDB.downloadSpecifyPic(data);
        }
        holder.teamTitleTv.setText(data.getTeamTitle());
        holder.teamContentTv.setText(data.getTeamContent());
    }

    @Override
    public int getItemCount() {
        return groupTeamDataList == null ? 0 : groupTeamDataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView teamIv;
        TextView teamTitleTv;
        TextView teamContentTv;

        MyViewHolder(View view) {
            super(view);
            teamIv = view.findViewById(R.id.team_iv);
            teamTitleTv = view.findViewById(R.id.team_title_tv);
            teamContentTv = view.findViewById(R.id.team_content_tv);
        }
    }
}
