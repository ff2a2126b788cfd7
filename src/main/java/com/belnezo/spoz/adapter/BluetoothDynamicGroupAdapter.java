/*
 * Lists BLEGroupItemData entries in a RecyclerView, each row showing a device label built from the
 * entry's index and a member name looked up in MemberDataDB by the entry's encoded member code.
 * setDatas has to run before rows bind, because it supplies the database handle that getUserName
 * queries. Debug logs under tag 0824 are written only when MyVariable.deBugMode is on.
 */
package com.belnezo.spoz.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;
import java.util.Locale;

public class BluetoothDynamicGroupAdapter extends RecyclerView.Adapter<BluetoothDynamicGroupAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private MemberDataDB db;

    /**
     * Starts as an empty list rather than null, so the adapter reports zero rows and binds nothing
     * before setDatas.
     */
    private ArrayList<BLEGroupItemData> ItemDataArrayList = new ArrayList<>();

    /**
     * The list and the database are set together, so every bind that follows has a database to
     * query.
     */
    public void setDatas(ArrayList<BLEGroupItemData> ItemDataArrayList, MemberDataDB db) {
        if (MyVariable.deBugMode) Log.d("0824", "ItemDataArrayList size" + ItemDataArrayList.size());
        this.ItemDataArrayList = ItemDataArrayList;
        this.db = db;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.dynamic_ll)
        LinearLayout dynamic_ll;
        @BindView(R.id.no_tv2)
        TextView no_tv;
        @BindView(R.id.name_tv2)
        TextView name_tv;
        public View itemView;
        MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (MyVariable.deBugMode) Log.d("0824", "取得資料");
        View view = mInflater.inflate(R.layout.item_dynamic_ble_group, viewGroup, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder( final MyViewHolder holder, final int position) {
        if (MyVariable.deBugMode) Log.d("0824", "取得資料位置："+position);
        final BLEGroupItemData data = this.ItemDataArrayList.get(position);
        //设备编号
        holder.no_tv.setText(getBLEName(data.getIndex()));
        // The database is queried on every bind, including rebinds of recycled rows.
        String name = getUserName(data.getMemberCode_Encode());
        holder.name_tv.setText(name);

    }

    @Override
    public long getItemId(int position) {
        // Defers to the base adapter, which returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return ItemDataArrayList == null ? 0 : ItemDataArrayList.size();
    }

    public BluetoothDynamicGroupAdapter(Context context) {
        if (MyVariable.deBugMode) Log.d("0824", "建置");
            mInflater = LayoutInflater.from(context);
    }

    /**
     * SP followed by at least two digits: index 3 gives SP03, 12 gives SP12, 123 gives SP123, and
     * -1 gives SP-1.
     */
    private String getBLEName (int index){
        String bleName = "SP";
        bleName += String.format(Locale.getDefault(), "%02d", index);
        return bleName;
    }

    /**
     * Returns the decoded name of the matching member, or an empty string when getMember returns
     * null, so the row shows a blank name.
     */
    private String getUserName (String memberCode){
        MemberData data = db.getMember(memberCode);
        if(data != null){
            return data.getName_Decode();
        }else{
            return "" ;
        }

    }


}
