/*
 * Builds a dialog body from R.layout.dialog_set_ble_name and fills its bleList container with one
 * tappable row per string passed to addTextView. Tapping a row stores that row's text in
 * MacAddress. Init must run first, because it supplies the inflater and the container that
 * addTextView uses.
 */
package com.belnezo.spoz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnezo.spoz.R;

public class CustomBleLink extends View {
    private LinearLayout bleList;
    private LayoutInflater mInflater;


    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnCancel:
                    break;

                case R.id.btnEnter:
                    break;
            }
        }
    };

    /**
     * Holds the text of the row tapped most recently, and stays empty until a row is tapped.
     */
    private String MacAddress = "";

    public CustomBleLink(Context context) {
        super(context);
    }

    public CustomBleLink(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBleLink(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Returns the inflated layout instead of attaching it to this view, so the caller decides
     * where it appears. The layout is inflated with no parent.
     */
    public View Init(LayoutInflater inflater){
        mInflater = inflater;
        View v = inflater.inflate(R.layout.dialog_set_ble_name, null);
        bleList = v.findViewById(R.id.bleList);
        Button btnCancel = v.findViewById(R.id.btnCancel);
        Button btnEnter = v.findViewById(R.id.btnEnter);

        btnCancel.setOnClickListener(btnClick);
        btnEnter.setOnClickListener(btnClick);

        return v;
    }
    /**
     * Calling this before Init leaves mInflater and bleList null, and the call then throws
     * NullPointerException. Rows are appended in call order, and duplicates are kept.
     */
    public void addTextView(String text) {

        View view = mInflater.inflate(R.layout.dialog_set_ble_ui, null);

        TextView mac_tv = (TextView)view.findViewById(R.id.mac_tv);
        ImageView state_im = (ImageView)view.findViewById(R.id.state_im);
        mac_tv.setText(text);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text back from the tapped row itself, so the stored value is what that
                // row shows.
                TextView t = (TextView) v.findViewById(R.id.mac_tv);
                String string = t.getText().toString();
                MacAddress = string;
            }

        });
        bleList.addView(view);
    }

    public LinearLayout getLinearLayout(){
        return bleList;
    }

}
