/*
 * Lets a signed-in user edit the stored profile: nickname, gender, birthday, height, weight,
 * stride length and profile picture. onCreate loads the UserModel row that matches the "email"
 * extra and fills the labels from it. Each row opens its own dialog, and that dialog's OK button
 * writes into the in-memory userModel and refreshes the label. The model is saved only by the main
 * OK button, which then finishes with RESULT_OK. The picture is the exception: it goes camera or
 * gallery, then an external crop activity, then a PNG in app storage, and SaveImage saves the
 * model at once.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavo.gofit2.DB.Items;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;
import com.shawnlin.numberpicker.NumberPicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AccountSettings extends AppCompatActivity {

    private static final String TAG = AccountSettings.class.getSimpleName();

    /**
     * Request code used by EnableRuntimePermission when asking for CAMERA; checked again in
     * onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 2;

    DisplayMetrics displayMetrics;
    int width;

    EditText nickName;

    CircleImageView profile;

    TextView txtGender, txtBirthday, txtHeight, txtWeight, txtStride;
    Context mContext;

    /**
     * Filled in onCreate from localized strings. Position 0/1 matches the ints stored in the
     * model: gender 0 male, 1 female; values and values1 hold cm/inch for height and stride units;
     * values2 holds kg/lb.
     */
    public String[] gender;
    String[] values, values1, values2;
    /**
     * Working selection for the gender dialog. key is copied into userModel.Gender only when that
     * dialog's OK is pressed.
     */
    int key = 0;
    String value = null;
    String Value1 = null;
    List<Items> contactList = new ArrayList<>();
    UserModel userModel;
    Toolbar tool;
    int selectedStrideMearsure = 0;
    RelativeLayout birthday, height, weight, stride, Gender;

    File file;
    Uri uri;
    Intent GalIntent, CamIntent, CropIntent;
    /**
     * Distinct request codes so onActivityResult can tell which external activity is returning:
     * gallery pick, camera capture or crop.
     */
    private static final int REQUEST_GETIMAGE_FROM_GALLERY = 21;
    private static final int REQUEST_GETIMAGE_FROM_CAMERA = 22;
    private static final int REQUEST_IMAGE_CROP = 23;
    Button ok;
    TextView txtCamera, txtAlubm;
    public byte[] imageInByte;
    public byte[] CircleimageInByte;


    /**
     * Process-wide static flags. In this class only isGenderChange is written, and it is set true
     * when the gender dialog's OK is pressed.
     */
    public static boolean isSetupCalled = false;
    public static boolean isGenderChange = false;
    public static boolean isUnitChange = false;

    /**
     * Opens the stride dialog: a number picker for the length and a second picker for the unit.
     * Nothing changes on the model until OK is pressed.
     */
    View.OnClickListener mstride = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Dialog mod = new Dialog(AccountSettings.this);
            mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mod.setContentView(R.layout.height_alert);
            TextView txtTitle = (TextView) mod.findViewById(R.id.text_info);
            txtTitle.setText(getString(R.string.set_stride));
            int stride = userModel.Stride;
            Log.e("stride", "" + stride);
            final NumberPicker np = mod.findViewById(R.id.number_picker);
            // Stride length is limited to 20..120. Wrapping lets the wheel go from 120 straight
            // back to 20.
            np.setMaxValue(120);
            np.setMinValue(20);
            np.setValue(stride);
            np.setWrapSelectorWheel(true);
            selectedFeetValue = np.getValue();
            np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    Log.i("SELECT_STRIDE", "" + newVal);
                    selectedFeetValue = picker.getValue();
                }
            });
            final NumberPicker np1 = mod.findViewById(R.id.number_picker2);
            // Unit picker indexes into values1: 0 is cm, 1 is inch. setDisplayedValues shows the
            // unit labels in place of the raw indices.
            np1.setMaxValue(values1.length - 1);
            np1.setMinValue(0);
            np1.setValue(userModel.StrideUnit);
            np1.setWrapSelectorWheel(true);
            np1.setDisplayedValues(values1);
            selectedStrideMearsure = np1.getValue();
            np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    Log.i("SELECT_STRIDE", "" + newVal);
                    selectedStrideMearsure = picker.getValue();
                }
            });
            Button btnOk = (Button) mod.findViewById(R.id.btn_yes);
            // On OK, reads both pickers directly and stores them in the model. The label is
            // rebuilt from the unit text, e.g. 75 with unit 0 shows "75 cm".
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mod.cancel();
                    userModel.Stride = np.getValue();
                    userModel.StrideUnit = np1.getValue();
                    txtStride.setText(String.format("%d %s", userModel.Stride, values[userModel.StrideUnit]));
                }
            });
            Button btnCancel = (Button) mod.findViewById(R.id.btn_no);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mod.cancel(); //dismiss the alertbox
                }
            });

            mod.show();
        }
    };
    private int selectedWeightMearsure = 0;
    /**
     * Static, so the last weight chosen is shared by every instance of this activity. It is
     * written both when the dialog opens and on each wheel change.
     */
    static int selectedWeightValue;
    /**
     * Opens the weight dialog, with weight limited to 10..130 and a kg/lb unit picker. It follows
     * the same OK/cancel pattern as the stride dialog.
     */
    View.OnClickListener mweight = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Dialog mod = new Dialog(AccountSettings.this);
            mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mod.setContentView(R.layout.weight_alert);
            TextView txtTitle = (TextView) mod.findViewById(R.id.text_info);
            txtTitle.setText(getString(R.string.set_weight));
            int weight = userModel.Weight;
            Log.e("Weight", "" + weight);
            final NumberPicker np = mod.findViewById(R.id.weight_pickerone);
            np.setMaxValue(130);
            np.setMinValue(10);
            np.setValue(weight);
            np.setWrapSelectorWheel(true);
            selectedWeightValue = np.getValue();
            np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    Log.i("SELECT_STRIDE", "" + newVal);
                    selectedWeightValue = picker.getValue();
                }
            });
            final NumberPicker np1 = mod.findViewById(R.id.weight_pickertwo);
            np1.setMaxValue(values2.length - 1);
            np1.setMinValue(0);
            np1.setWrapSelectorWheel(true);
            // Starts the unit wheel on the stored unit, so OK without touching the wheel keeps the
            // current unit.
            selectedWeightMearsure = userModel.WeightUnit;
            np1.setValue(selectedWeightMearsure);
            np1.setDisplayedValues(values2);
            selectedWeightMearsure = np1.getValue();
            np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    Log.i("SELECT_WEIGHT", "" + newVal);
                    selectedWeightMearsure = picker.getValue();
                }
            });
            Button btnOk = (Button) mod.findViewById(R.id.btn_yes);
            // Commits the values tracked by the change listeners, not the pickers' current state.
            // selectedWeightValue was seeded when the dialog opened, so an untouched wheel commits
            // the original weight.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mod.cancel();
                    Log.e("WEIGHT", "" + selectedWeightValue);
                    userModel.Weight = selectedWeightValue;
                    userModel.WeightUnit = selectedWeightMearsure;
                    txtWeight.setText(String.format("%d %s", userModel.Weight, values2[userModel.WeightUnit]));
                }
            });
            Button btnCancel = (Button) mod.findViewById(R.id.btn_no);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mod.cancel(); //dismiss the alertbox
                }
            });
            mod.show();
        }
    };


    DatePickerDialog.OnDateSetListener mbirthdayListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth);
            userModel.BirthDay = sdf.format(calendar.getTime());
            txtBirthday.setText(userModel.BirthDay);
        }
    };
    /**
     * Opens a date picker preset to the stored birthday. The chosen date is written back to the
     * model as "yyyy/MM/dd".
     */
    View.OnClickListener mbirthday = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("called", "" + mbirthday);
            final Calendar calendar = Calendar.getInstance();
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            // If BirthDay does not parse as "yyyy/MM/dd", the exception is only logged and the
            // calendar keeps the current date, so the picker opens on today.
            try {
                calendar.setTime(sdf.parse(userModel.BirthDay));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Picks a light Holo dialog look. Below API 23 it passes the AlertDialog theme
            // constant; otherwise it passes the dialog style resource.
            int theme = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                theme = AlertDialog.THEME_HOLO_LIGHT;
            } else {
                theme = android.R.style.Theme_Holo_Light_Dialog;
            }
            // Calendar.MONTH is zero-based, and DatePickerDialog uses the same convention, so
            // month passes through without adjustment.
            DatePickerDialog dialog = new DatePickerDialog(AccountSettings.this, theme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    Calendar calendar = Calendar.getInstance();
                    // Example: year 2000, month 0, day 5 formats as "2000/01/05", because
                    // SimpleDateFormat's MM prints the one-based month.
                    calendar.set(year, month, dayOfMonth);
                    userModel.BirthDay = sdf.format(calendar.getTime());
                    txtBirthday.setText(userModel.BirthDay);
                }
            }, year, month, day);
            dialog.show();
        }
    };

    private int selectedFeetValue = 0;
    int selectedHeightMearsure = 0;
    /**
     * Opens the height dialog. It reuses the stride layout, with height limited to 100..219 and a
     * cm/inch unit picker; OK commits the listener-tracked values.
     */
    View.OnClickListener mheight = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Dialog mod = new Dialog(AccountSettings.this);
            mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mod.setContentView(R.layout.height_alert);
            TextView txtTitle = (TextView) mod.findViewById(R.id.text_info);
            txtTitle.setText(getString(R.string.set_height));
            String nums[] = new String[150];
            for (int i = 0; i < nums.length; i++) {
            }
            int height = userModel.Height;
            Log.e("Height", "" + height);
            final NumberPicker np = mod.findViewById(R.id.number_picker);
            // Range 100..219 applies to the number only; switching the unit wheel does not convert
            // the value.
            np.setMaxValue(219);
            np.setMinValue(100);
            np.setValue(height);
            np.setWrapSelectorWheel(true);
            selectedFeetValue = np.getValue();
            np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    Log.i("SELECT_HEIGHT", "" + newVal);
                    selectedFeetValue = picker.getValue();
                }
            });
            final NumberPicker np1 = mod.findViewById(R.id.number_picker2);
            np1.setMaxValue(values.length - 1);
            np1.setMinValue(0);
            // The unit wheel starts on the stored unit, and selectedHeightMearsure is reset to it,
            // so a previous dialog's choice does not leak into OK.
            selectedHeightMearsure = userModel.HeightUnit;
            np1.setValue(selectedHeightMearsure);
            np1.setWrapSelectorWheel(true);
            np1.setDisplayedValues(values);
            np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    Log.i("SELECT_HEIGHT", "" + newVal);
                    selectedHeightMearsure = picker.getValue();
                }
            });
            Button btnOk = (Button) mod.findViewById(R.id.btn_yes);
            // Writes the tracked height and unit into the model only, with no database save here.
            // The change is kept only if the main OK button saves it later.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mod.cancel();
                    Log.e("HEIGHT", "" + selectedFeetValue);
                    userModel.Height = selectedFeetValue;
                    userModel.HeightUnit = selectedHeightMearsure;
                    // Example: Height 170 and HeightUnit 0 give "170 cm"; HeightUnit must be 0 or
                    // 1 to index values.
                    txtHeight.setText(String.format("%d %s", userModel.Height, values[userModel.HeightUnit]));
                }
            });
            Button btnCancel = (Button) mod.findViewById(R.id.btn_no);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mod.cancel(); //dismiss the alertbox
                }
            });
            mod.show();
        }
    };

    /**
     * Wraps the base context with the locale returned by SystemModel.GetLocale before the activity
     * attaches it. As a result, every getString call, including the unit and gender labels built
     * in onCreate, resolves in that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }

    /**
     * Builds the label arrays first, because the label text set below indexes into them. Then it
     * loads the user, wires each row to its dialog and fills every field from the model.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountsettting);
        gender = new String[]{getString(R.string.male), getString(R.string.female)};
        values = new String[]{getString(R.string.cm), getString(R.string.inch)};
        values1 = new String[]{getString(R.string.cm), getString(R.string.inch)};
        values2 = new String[]{getString(R.string.kg), getString(R.string.lb)};

        tool = (Toolbar) findViewById(R.id.toolbar_center);

        // Requires an "email" extra; getExtras() must not be null here.
        String email = getIntent().getExtras().getString("email");

        // Looks up the user by email and takes the first match. If no row matches, get(0) throws
        // and the activity cannot start.
        userModel = UserModel.find(UserModel.class, "Email = ?", email).get(0);
        setSupportActionBar(tool);
        TextView text = tool.findViewById(R.id.tool_center);
        text.setText(getString(R.string.toolbar_account_setting));

        // getStringExtra returns null when "fromSettings" is absent, so equals throws and the
        // empty catch skips the back button. The button appears only when the extra is exactly
        // "yes".
        try {
            if (getIntent().getStringExtra("fromSettings").equals("yes")) {
                Button btnBack = (Button) findViewById(R.id.btn_stg_back);
                btnBack.setVisibility(View.VISIBLE);
                btnBack.setOnClickListener(mBack);
            }
        } catch (Exception e) {
        }

        // Both the whole row layouts and some of the value labels get the same listeners, so a tap
        // on either opens the same dialog.
        birthday = (RelativeLayout) findViewById(R.id.pl_birthday);
        birthday.setOnClickListener(mbirthday);
        height = (RelativeLayout) findViewById(R.id.pl_height);
        height.setOnClickListener(mheight);
        weight = (RelativeLayout) findViewById(R.id.pl_weight);
        weight.setOnClickListener(mweight);
        stride = (RelativeLayout) findViewById(R.id.pl_stride);
        stride.setOnClickListener(mstride);
        Gender = (RelativeLayout) findViewById(R.id.pl_gender);
        Gender.setOnClickListener(mGender);

        nickName = (EditText) findViewById(R.id.editTextNickName);
        txtGender = (TextView) findViewById(R.id.text_Gender);
        txtGender.setOnClickListener(mGender);
        txtBirthday = (TextView) findViewById(R.id.text_dob);
        txtHeight = (TextView) findViewById(R.id.text_height);
        txtHeight.setOnClickListener(mheight);
        txtWeight = (TextView) findViewById(R.id.text_weight);
        txtStride = (TextView) findViewById(R.id.text_stride);

        // The stored unit and gender ints index the label arrays directly, so each must be 0 or 1.
        txtBirthday.setText(userModel.BirthDay);
        txtHeight.setText(String.format("%d %s", userModel.Height, values[userModel.HeightUnit]));
        txtWeight.setText(String.format("%d %s", userModel.Weight, values2[userModel.WeightUnit]));
        txtStride.setText(String.format("%d %s", userModel.Stride, values[userModel.StrideUnit]));
        txtGender.setText(gender[userModel.Gender]);

        profile = (CircleImageView) findViewById(R.id.image_user);
        profile.setOnClickListener(mProfileListener);
        ok = (Button) findViewById(R.id.btn_ok);
        // Shows the saved picture, if there is one, before the user picks a new one.
        DisplayProfileImage();
        nickName.setText(userModel.Name);
        // Main OK: copies the nickname, marks the account state as OK, then persists every pending
        // dialog edit with a single save before returning RESULT_OK.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userModel.Name = nickName.getText().toString();
                if(userModel.State != UserModel.ACCOUNT_STATE_OK) {
                    userModel.State = UserModel.ACCOUNT_STATE_OK;
                }
                userModel.save();
                setResult(RESULT_OK, null);
                finish();
            }
        });
    }

    /**
     * Gender dialog: a single-choice list of the two localized labels, each row drawn with its own
     * radio button. The choice is held in key until OK.
     */
    View.OnClickListener mGender = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Dialog mod = new Dialog(AccountSettings.this);
            mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mod.setContentView(R.layout.setup_alert);
            TextView txtTitle = (TextView) mod.findViewById(R.id.text_info);
            txtTitle.setText(getString(R.string.set_gender));
            ListView listView = (ListView) mod.findViewById(R.id.list_alert);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            ArrayList<String> arrayList = new ArrayList<>();
            Log.e("gender", "" + userModel.Gender);
            int selected;
            // Any non-zero stored gender is treated as female, both for the preselected row and
            // for key.
            if (userModel.Gender == 0) {
                value = "Male";
                key = 0;
                selected = 0;
                listView.setItemChecked(0, true);
            } else {
                value = "Female";
                key = 1;
                selected = 1;
                listView.setItemChecked(1, true);
            }

            arrayList.clear();
            arrayList.add(gender[0]);
            arrayList.add(gender[1]);

            // The adapter gets the starting selection so the right radio is checked when rows are
            // first drawn.
            GenderCustomList customlist = new GenderCustomList(AccountSettings.this, arrayList, selected);
            listView.setAdapter(customlist);
            // Item clicks update key/value and redraw the radio state by hand, because each row
            // owns its RadioButton rather than using the list's checked state.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        value = "Male";
                        key = 0;
                    } else {
                        value = "Female";
                        key = 1;
                    }
                    // Clears the radio in every child view, then checks only the tapped row, so
                    // exactly one radio stays visibly checked.
                    for (int i = 0; i < parent.getCount(); i++) {
                        View v = parent.getChildAt(i);
                        RadioButton radio = (RadioButton) v.findViewById(R.id.radioButton_check);
                        radio.setChecked(false);
                    }
                    RadioButton radio = (RadioButton) view.findViewById(R.id.radioButton_check);
                    radio.setChecked(true);
                }
            });
            Button btnOk = (Button) mod.findViewById(R.id.btn_ok);
            // Commits key to the model and raises the static gender-change flag; the label is
            // rebuilt from gender[key].
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mod.cancel();
                    AccountSettings.isGenderChange = true;
                    userModel.Gender = key;
                    txtGender.setText(gender[userModel.Gender]);
                }
            });
            Button btnCancel = (Button) mod.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mod.cancel(); //dismiss the alertbox
                }
            });

            mod.show();
        }
    };

    /**
     * Adapter for the gender list. Each row shows one label and a radio button that is checked
     * only when its position equals selectedPosition.
     */
    public class GenderCustomList extends BaseAdapter {

        Context context;
        ArrayList<String> arrayList;
        int selectedPosition = 0;

        GenderCustomList(Context context, ArrayList<String> arrayList, int selectedPosition) {
            this.context = context;
            this.arrayList = arrayList;
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a fresh row on every call instead of reusing convertView. With only two rows,
         * this keeps each radio's state set directly from selectedPosition.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listViewItem = mInflater.inflate(R.layout.setup_list_item_custom, null);
            TextView textView = (TextView) listViewItem.findViewById(R.id.text_item_name);
            RadioButton radioButton = (RadioButton) listViewItem.findViewById(R.id.radioButton_check);
            textView.setText(arrayList.get(position));
            radioButton.setChecked((position == selectedPosition) ?  true : false);
            return listViewItem;
        }
    }

    View.OnClickListener mBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Shows a chooser dialog for the profile picture. Camera or Album starts the matching capture
     * flow and closes the dialog; both buttons only close it.
     */
    View.OnClickListener mProfileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Dialog dialog = new Dialog(AccountSettings.this);
            dialog.setContentView(R.layout.profile_alert);
            dialog.show();
            txtCamera = (TextView) dialog.findViewById(R.id.camera);
            txtAlubm = (TextView) dialog.findViewById(R.id.album);
            txtCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickImageFromCamera();
                    dialog.dismiss();
                }
            });
            txtAlubm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GetImageFromGallery();
                    dialog.dismiss();
                }
            });
            Button bNo = (Button) dialog.findViewById(R.id.btn_no);
            Button bYes = (Button) dialog.findViewById(R.id.btn_yes);
            bNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel(); //dismiss the alertbox
                }
            });

            bYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
    };

    /**
     * Launches the camera app to write a full-size image to a timestamp-named JPEG in external
     * storage. The file's Uri is kept in uri so the crop step can read it when the result arrives.
     */
    public void ClickImageFromCamera() {
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File tmpFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        uri = Uri.fromFile(tmpFile);
        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(takeIntent, REQUEST_GETIMAGE_FROM_CAMERA);
    }


    /**
     * Opens a gallery picker through a chooser. The chosen image's Uri comes back in the result
     * Intent under REQUEST_GETIMAGE_FROM_GALLERY.
     */
    public void GetImageFromGallery() {
        GalIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(GalIntent, getString(R.string.sel_photo_msg)), REQUEST_GETIMAGE_FROM_GALLERY);
    }

    /**
     * Runs the picture pipeline: gallery or camera result, then crop, then save and display. Each
     * stage starts the next one with its own request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_GETIMAGE_FROM_GALLERY:
                // Gallery results are checked for a non-null Intent rather than RESULT_OK. The
                // picked Uri replaces uri before cropping.
                if (data != null) {
                    uri = data.getData();
                    ImageCropFunction();
                }
                break;
            // The camera returns no Uri; the crop reads the file Uri stored in
            // ClickImageFromCamera.
            case REQUEST_GETIMAGE_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    ImageCropFunction();
                }
                break;
            // The crop activity returns the cropped bitmap inside its extras under "data", because
            // it was asked for return-data.
            case REQUEST_IMAGE_CROP:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // Saves the bitmap to app storage first, then reloads the profile view
                            // from that file, so the view shows what was written.
                            final Bitmap bmp = bundle.getParcelable("data");
                            SaveProfileImage(bmp);
                            DisplayProfileImage();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Loads the image at the stored path when the path is non-empty and the file exists; otherwise
     * the current image view is left unchanged.
     */
    private void DisplayProfileImage() {
        if (!userModel.Picture.equals("")) {
            File imgFile = new File(userModel.Picture);
            if (imgFile.exists()) {
                Bitmap theImage = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                profile.setImageBitmap(theImage);
            }
        }
    }

    /**
     * Writes the bitmap as PNG to filePath, then records the path in the model and saves the model
     * right away, so a new picture is kept even if the screen's OK is never pressed.
     */
    private void SaveImage(Bitmap bitmap, String filePath) {
        Log.d(TAG, String.format("SaveImage - %s", filePath));
        FileOutputStream fileOutputStream = null;
        try {
            // The inner catch logs any failure from opening, compressing or saving. The outer
            // finally still closes the stream whenever it was opened.
            try {
                fileOutputStream = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                userModel.Picture = filePath;
                userModel.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // fileOutputStream stays null if the constructor threw, so the null check avoids
            // closing a stream that never opened.
            try {
                if(fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }

    /**
     * Always writes to the same profile.png under the app's files directory, so each new picture
     * overwrites the last.
     */
    private void SaveProfileImage(Bitmap bitmap) {
        String filePath = String.format("%s/profile.png", new ContextWrapper(getApplicationContext()).getFilesDir());
        SaveImage(bitmap, filePath);
    }

    /**
     * Sends uri to a system crop activity and asks for the image back as a bitmap extra. If no app
     * handles the crop action, it shows a toast instead.
     */
    public void ImageCropFunction() {
        try {
            CropIntent = new Intent("com.android.camera.action.CROP");
            CropIntent.setDataAndType(uri, "image/*");
            CropIntent.putExtra("crop", "true");
            // Requests a 180x180 output and a 3:4 aspect, with upscaling allowed when the source
            // is smaller.
            CropIntent.putExtra("outputX", 180);
            CropIntent.putExtra("outputY", 180);
            CropIntent.putExtra("aspectX", 3);
            CropIntent.putExtra("aspectY", 4);
            CropIntent.putExtra("scaleUpIfNeeded", true);
            CropIntent.putExtra("return-data", true);
            startActivityForResult(CropIntent, REQUEST_IMAGE_CROP);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(AccountSettings.this, getString(R.string.crop_error_msg), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * If Android says a rationale should be shown for CAMERA, this only shows a toast; otherwise
     * it asks for CAMERA with RequestPermissionCode.
     */
    public void EnableRuntimePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(AccountSettings.this,
                Manifest.permission.CAMERA)) {

            Log.e(TAG ,"=======AccountSettings=====EnableRuntimePermission==00==:");

            Toast.makeText(AccountSettings.this, getString(R.string.camera_permission_msg), Toast.LENGTH_LONG).show();

        } else {
            Log.e(TAG ,"=======AccountSettings=====EnableRuntimePermission==01==:");

            ActivityCompat.requestPermissions(AccountSettings.this, new String[]{Manifest.permission.CAMERA}, RequestPermissionCode);

        }
    }

    /**
     * Matches results for the request code sent by EnableRuntimePermission and tests whether the
     * first requested permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
        }
    }

    /**
     * Rounds a float to decimalPlace digits, rounding half up. Example: round(2.345f, 2) gives
     * 2.35.
     */
    public static BigDecimal round(float d, int decimalPlace) {
        // Building from Float.toString uses the short decimal text ("2.345") rather than the
        // float's exact binary expansion, so a value that prints as x.xx5 rounds up as written.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd;
    }

}
