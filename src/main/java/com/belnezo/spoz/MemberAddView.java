/*
 * The form's state is held in fields: the member being edited, the three birth date parts and the
 * unit flag. resetData sets these back to MemberData defaults after every save or cancel. A null
 * editData makes the save insert, and setData switches it to updating that member. Saving checks
 * the typed numbers, converts imperial input back to metric, encrypts the name and writes through
 * MemberDataDB. It then finds the member's index in the account list to pass to onChange. The
 * birth date is shown with slashes but stored as yyyy-MM-dd.
 */
package com.belnezo.spoz;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.service.SyncAreaMemberIntentService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Member form of the community profile. As the "add member" page (isAdd true) it stores a new
 * member of the logged-in account; as the edit view of MemberChangeView (isAdd false) it changes
 * the member given to setData. Either way the row is saved locally, marked for upload
 * (ins_upload 0) and SyncAreaMemberIntentService is started to send it with edit_member.
 * Height and weight are stored in cm and kg; with init(true) they are typed in inches and pounds.
 */
public class MemberAddView extends LinearLayout {

    /**
     * Called after a save or a cancel, and each of these has already cleared the form.
     */
    public interface OnMemberChangeListener {
        /**
         * position: the member's place in the account's member list (MemberDataDB.getDataByAccount).
         */
        void onChange(int position);

        void onCancel();
    }

    private Context context;
    /**
     * Set once at construction and used only for the title; whether saving inserts or updates
     * depends on editData.
     */
    private final boolean isAdd;
    private boolean isImperial = false;
    /**
     * Member given to setData; while null, the next save inserts a new row.
     */
    private MemberData editData;
    private OnMemberChangeListener onMemberChangeListener;

    private EditText nameEt;
    private RadioButton manRb;
    private RadioButton womanRb;
    private TextView birthdayTv;
    private EditText heightEt;
    private EditText weightEt;
    private TextView heightUnitTv;
    private TextView weightUnitTv;
    private DatePickerDialog datePickerDialog;

    /**
     * The month is 1-based here, while DatePickerDialog takes and returns it 0-based.
     */
    private int birthYear = MemberData.DEFAULT_BIRTHDAY_YEAR;
    private int birthMonth = MemberData.DEFAULT_BIRTHDAY_MONTH;
    private int birthDay = MemberData.DEFAULT_BIRTHDAY_DAY;

    public MemberAddView(Context context, boolean isAdd) {
        super(context);
        this.isAdd = isAdd;
        init(context);
    }

    /**
     * When inflated from XML it is always the add form.
     */
    public MemberAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.isAdd = true;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View layout = View.inflate(context, R.layout.layout_member_add, null);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView titleTv = layout.findViewById(R.id.member_add_title_tv);
        nameEt = layout.findViewById(R.id.member_add_name_et);
        manRb = layout.findViewById(R.id.member_add_man_rb);
        womanRb = layout.findViewById(R.id.member_add_woman_rb);
        birthdayTv = layout.findViewById(R.id.member_add_birthday_tv);
        heightEt = layout.findViewById(R.id.member_add_height_et);
        weightEt = layout.findViewById(R.id.member_add_weight_et);
        heightUnitTv = layout.findViewById(R.id.member_add_height_unit_tv);
        weightUnitTv = layout.findViewById(R.id.member_add_weight_unit_tv);
        TextView cancelTv = layout.findViewById(R.id.member_add_cancel_tv);
        TextView confirmTv = layout.findViewById(R.id.member_add_confirm_tv);

        if (!isAdd)
            titleTv.setText("Edit member");
        manRb.setText(R.string.member_man);
        womanRb.setText(R.string.member_woman);
        cancelTv.setText(R.string.member_cancel);
        confirmTv.setText(R.string.text_save);

        birthdayTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                resetData();
                if (onMemberChangeListener != null)
                    onMemberChangeListener.onCancel();
            }
        });
        confirmTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                saveMember();
            }
        });
        // Fills the fields with the defaults at construction; isImperial is still false, so the
        // values are metric.
        resetData();
    }

    public void setOnMemberChangeListener(OnMemberChangeListener listener) {
        onMemberChangeListener = listener;
    }

    /**
     * Units of the height and weight fields; the form is cleared.
     */
    public void init(boolean isImperial) {
        // Call this before setData, because setData's conversion reads this flag and this method
        // clears the form, including editData.
        this.isImperial = isImperial;
        heightUnitTv.setText(isImperial ? "in" : "cm");
        weightUnitTv.setText(isImperial ? "lb" : "kg");
        resetData();
    }

    /**
     * Fills the form with a member to edit; saving then changes that member.
     */
    public void setData(MemberData data) {
        editData = data;
        nameEt.setText(data.getName_Decode());
        manRb.setChecked(data.getGender());
        womanRb.setChecked(!data.getGender());
        setBirthday(data.getBirthday());
        // Stored cm and kg are shown rounded: 170 cm / 2.54 = 66.9 shows 67 in, and 70 kg ×
        // 2.20462 = 154.3 shows 154 lb.
        heightEt.setText(String.valueOf(isImperial ? Math.round(data.getHeight() / 2.54f) : data.getHeight()));
        weightEt.setText(String.valueOf(isImperial ? Math.round(data.getWeight() * 2.20462f) : data.getWeight()));
    }

    /**
     * Empty form with the default member values (male, born 1942-01-01, 160 cm, 60 kg).
     */
    public void resetData() {
        editData = null;
        nameEt.setText("");
        manRb.setChecked(true);
        womanRb.setChecked(false);
        birthYear = MemberData.DEFAULT_BIRTHDAY_YEAR;
        birthMonth = MemberData.DEFAULT_BIRTHDAY_MONTH;
        birthDay = MemberData.DEFAULT_BIRTHDAY_DAY;
        showBirthday();
        // Defaults go through the same conversion; for example 160 cm would show as 63 in (62.99
        // rounded).
        heightEt.setText(String.valueOf(isImperial ? Math.round(MemberData.DEFAULT_HEIGHT / 2.54f) : MemberData.DEFAULT_HEIGHT));
        weightEt.setText(String.valueOf(isImperial ? Math.round(MemberData.DEFAULT_WEIGHT * 2.20462f) : MemberData.DEFAULT_WEIGHT));
    }

    /**
     * Closes what the form has open (date picker, keyboard) when its activity goes away.
     */
    public void setCloseMemberAddView() {
        // Set to null after dismissing so that a second call leaves the old dialog alone.
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
            datePickerDialog = null;
        }
        hideKeyboard();
    }

    /**
     * Accepts "yyyy-MM-dd" or "yyyy/M/d"; anything else keeps the default date.
     */
    private void setBirthday(String birthday) {
        // Defaults come first, so a null, wrongly split or non-numeric string leaves the default
        // date and never a half-parsed one.
        birthYear = MemberData.DEFAULT_BIRTHDAY_YEAR;
        birthMonth = MemberData.DEFAULT_BIRTHDAY_MONTH;
        birthDay = MemberData.DEFAULT_BIRTHDAY_DAY;
        if (birthday != null) {
            // Splits on dashes or slashes, so "2001-7-15" and "2001/07/15" both give 2001, 7 and
            // 15; the parts are taken as they are, with no range check.
            String[] parts = birthday.split("[-/]");
            if (parts.length == 3) {
                try {
                    birthYear = Integer.parseInt(parts[0].trim());
                    birthMonth = Integer.parseInt(parts[1].trim());
                    birthDay = Integer.parseInt(parts[2].trim());
                } catch (NumberFormatException e) {
                    // Needed because an earlier part may already be assigned when a later one
                    // fails: "2001-x-3" sets the year before the month throws.
                    birthYear = MemberData.DEFAULT_BIRTHDAY_YEAR;
                    birthMonth = MemberData.DEFAULT_BIRTHDAY_MONTH;
                    birthDay = MemberData.DEFAULT_BIRTHDAY_DAY;
                }
            }
        }
        showBirthday();
    }

    private String getBirthday() {
        // Zero-padded: year 1990, month 3, day 7 gives "1990-03-07", and Locale.US keeps ASCII
        // digits whatever the device locale.
        return String.format(Locale.US, "%04d-%02d-%02d", birthYear, birthMonth, birthDay);
    }

    private void showBirthday() {
        birthdayTv.setText(getBirthday().replace("-", "/"));
    }

    private void showDatePicker() {
        datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                birthYear = year;
                // Picker months run from 0 to 11, so 1 is added here and 1 is taken off when the
                // picker opens.
                birthMonth = month + 1;
                birthDay = dayOfMonth;
                showBirthday();
            }
        }, birthYear, birthMonth - 1, birthDay);
        // Birth dates in the future cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void saveMember() {
        String name = nameEt.getText().toString().trim();
        int height;
        int weight;
        // Both fields share one try: if either is not a whole number, both become 0 and fail the
        // check below.
        try {
            height = Integer.parseInt(heightEt.getText().toString().trim());
            weight = Integer.parseInt(weightEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            height = 0;
            weight = 0;
        }
        // An empty name, or a height or weight that is not positive, stops the save with a toast
        // and the typed input stays in the form.
        if (name.isEmpty() || height <= 0 || weight <= 0) {
            Toast.makeText(context, "Please enter the name, height and weight", Toast.LENGTH_SHORT).show();
            return;
        }
        // Converted back to metric before storing: 67 in × 2.54 = 170.18 gives 170 cm and 154 lb /
        // 2.20462 = 69.85 gives 70 kg, so in this case a round trip returns the stored values.
        if (isImperial) {
            height = Math.round(height * 2.54f);
            weight = Math.round(weight / 2.20462f);
        }

        LoginDataDB loginDataDB = new LoginDataDB(context);
        // The new member is tied to the logged-in row's encoded account, and the same account
        // selects the list that is searched below.
        String account = loginDataDB.getData().getAccount_Encode();
        loginDataDB.close();

        MemberDataDB memberDataDB = new MemberDataDB(context);
        MemberData data;
        if (editData == null) {
            data = new MemberData();
            data.setAccount(account);
            // Stands for the member until edit_member returns the server's member code.
            data.setMemberCode(String.valueOf(System.currentTimeMillis()));
            data.setCommunityId("0");
            data.setPassword("");
            data.setLevel(0);
            data.setTotalIncome(0);
            data.setHeightUnit(MemberData.DEFAULT_HEIGHT_UNIT);
            data.setWeightUnit(MemberData.DEFAULT_WEIGHT_UNIT);
            data.setImperialUnit(isImperial);
            data.setLiveVideo(false);
            data.setOffline(true);
            data.setCurrent(false);
            data.setMember_status("");
            data.setIs_Able(1);
            data.setAdd(true);
            data.setUpload(false);
            data.setDelete(false);
        } else {
            // An edit changes the object given to setData in place.
            data = editData;
            // A member the server already has is sent as an update; one still waiting for its
            // first upload stays an add.
            if (data.getInsUpload() == 1) {
                data.setAdd(false);
                data.setUpload(true);
            }
        }
        // The name is stored encrypted, and setData shows it again through getName_Decode.
        data.setName(ApiEncrypt.encryptData(name));
        // 1 for man, 0 for woman.
        data.setGender(manRb.isChecked() ? 1 : 0);
        data.setBirthday(getBirthday());
        data.setHeight(height);
        data.setWeight(weight);
        data.setSyncTime(Calendar.getInstance().getTime());
        // Every save sets this to 0, so a second edit made before any upload leaves the add and
        // upload flags as they were.
        data.setInsUpload("0");
        if (editData == null)
            memberDataDB.insertData(data);
        else
            memberDataDB.updateDataByID(data);

        // Finds the saved member's index in the account's list by its encoded member code; it
        // stays -1 if no match is found.
        int position = -1;
        ArrayList<MemberData> members = memberDataDB.getDataByAccount(account);
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getMemberCode_Encode().equals(data.getMemberCode_Encode())) {
                position = i;
                break;
            }
        }
        memberDataDB.close();

        // Started only after the row has been written and the helper closed.
        context.startService(new Intent(context, SyncAreaMemberIntentService.class));
        // This also clears editData, so the next save inserts unless setData is called again.
        resetData();
        if (onMemberChangeListener != null)
            onMemberChangeListener.onChange(position);
    }
}
