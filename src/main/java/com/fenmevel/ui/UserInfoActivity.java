/*
 * Shows a user profile in one of two modes chosen by the "type" extra: with "host" it loads the
 * signed-in user's fields from shared preferences and lets them be edited and saved, otherwise it
 * shows a UserVo passed in the intent with the save button hidden. One onClick handles back, save,
 * sex and birthday. Saving compares the edited fields with the loaded ones and, only when
 * something changed and a network exists, runs UpdateProfileAsynTask. Its listener writes the
 * returned user back to the same preferences and closes the screen.
 */
package com.fenmevel.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.model.UserVo;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.TaskAdapter;
import com.fenmevel.task.TaskListener;
import com.fenmevel.task.TaskParams;
import com.fenmevel.task.UpdateProfileAsynTask;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;
import com.fenmevel.util.WordsLimitFilter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserInfoActivity extends BaseActivity {
    /**
     * Holds 0, 1 or 2, matching the three sex dialog items in order and the values stored under
     * the "sex" preference.
     */
    private int selectedSex;
	/**
	 * Values loaded in host mode; the save handler compares the edited fields against them to
	 * detect changes.
	 */
	private String username;
	private String sex;
	private String email;
	private String birthday;
	private String phone;
	private String bio;

	private String rating;

	private static final int BIO_TEXTLIMITCOUNT = 180;
	private static final int USER_NAME_TEXTLIMITCOUNT = 24;

	static final int DATE_DIALOG_ID = 0;

	private TextView mTitleNameTv;
	private Button mSexEt;
	private Button mBackBtn;
	private Button mPreserveBtn;
	private Button mBirthdayEt;
	private EditText mPhoneEt;
	private EditText mUsernameEt;
	private EditText mBioEt;
	private RatingBar mRatingRb;

	/**
	 * Date the picker starts from; mMonth is zero-based as in Calendar, so January is 0.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private SharedPreferences userSp;
	private AlertDialog mAlertDialog;
	private UpdateProfileAsynTask mUpdateProfileAsynTask;

	private static final int REQUEST_UNKOWN = 0;
	private static final int REQUEST_MALE = 1;
	private static final int REQUEST_FEMALE = 2;

	@Override
	public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                this.overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
                break;
            case R.id.btn_preserve:
                if (Utils.hasNetwork(this)) {
                    String mNewUsername = mUsernameEt.getText().toString();
                    // selectedSex becomes a string so it can be compared with the stored sex, e.g.
                    // 1 gives "1".
                    String mNewSex = String.valueOf(selectedSex);
                    String mNewBirthday = mBirthdayEt.getText().toString();
                    String mNewPhone = mPhoneEt.getText().toString();
                    String mNewBio = mBioEt.getText().toString();

                    // Any single changed field triggers a full update with all five values; the
                    // stored fields are only filled in host mode, the only mode where the save
                    // button is visible.
                    if (!username.equals(mNewUsername) || !sex.equals(mNewSex) || !birthday.equals(mNewBirthday)
                            || !phone.equals(mNewPhone) || !bio.equals(mNewBio)) {
                        doUpdateProfile(mNewUsername, mNewBio, mNewSex, mNewPhone, mNewBirthday);

                    } else {
                        showToast("个人信息没有任何更改");
                    }

                } else {
                    showToast(getString(R.string.net_unavailable));
                }
                break;

            case R.id.btn_sex:
                // Ignores taps while the sex dialog is still open, so a second one is not stacked
                // on it.
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    return;
                }
                mAlertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.choose_action)).setItems(
                    new String[] { getString(R.string.sex_privary), getString(R.string.sex_male), getString(R.string.sex_female),},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the item index, so the position in the array above doubles
                            // as the sex code.
                            switch (which) {
                                case 0:
                                    selectedSex = 0;
                                    mSexEt.setText(getString(R.string.sex_privary));
                                    break;
                                case 1:
                                    selectedSex = 1;
                                    mSexEt.setText(getString(R.string.sex_male));
                                    break;
                                case 2:
                                    selectedSex = 2;
                                    mSexEt.setText(getString(R.string.sex_female));
                                    break;
                            }
                        }
                    }).show();
                break;
            case R.id.btn_birthday:
                // showDialog creates the dialog through onCreateDialog on first use and reuses it
                // after that.
                this.showDialog(DATE_DIALOG_ID);
                break;
        }

    }

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_user_info);
	}

	@Override
	protected void findViewById() {
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mPreserveBtn = (Button) findViewById(R.id.btn_preserve);

		mTitleNameTv = (TextView) findViewById(R.id.tv_title_name);

		mUsernameEt = (EditText) findViewById(R.id.et_username);
		mSexEt = (Button) findViewById(R.id.btn_sex);
		mBirthdayEt = (Button) findViewById(R.id.btn_birthday);
		mPhoneEt = (EditText) findViewById(R.id.et_phone);
		mBioEt = (EditText) findViewById(R.id.et_bio);

		mRatingRb = (RatingBar) findViewById(R.id.rb_average_score);
	}

	@Override
	protected void setListener() {
		mBackBtn.setOnClickListener(this);
		mPreserveBtn.setOnClickListener(this);
		mSexEt.setOnClickListener(this);
		mBirthdayEt.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		mTitleNameTv.setText("资料");

		// Any value other than "host", including a missing extra, selects the read-only guest
		// mode.
		String type = getIntent().getStringExtra("type");
		if ("host".equals(type)) {
			userSp = this.getSharedPreferences(Constant.USERSHAREDPREFERENCES, MODE_PRIVATE);
			username = userSp.getString("username", "");
			email = userSp.getString("user_mail", "");
			sex = userSp.getString("sex", "0");
			birthday = userSp.getString("birth", "");
			phone = userSp.getString("phone", "");
			bio = userSp.getString("user_bio", "");
			// The stored sex must be a numeric string; the default "0" covers a missing key.
			selectedSex = Integer.parseInt(sex);

			rating = userSp.getString("user_flower", "");
			// An empty stored rating leaves the RatingBar at its layout value.
			if(!TextUtils.isEmpty(rating)) {
				mRatingRb.setRating(Float.parseFloat(rating));
			}
			if (sex.equals("1")) {
				mSexEt.setText(getString(R.string.sex_male));
			} else if (sex.equals("2")) {
				mSexEt.setText(getString(R.string.sex_female));
			} else {
				mSexEt.setText(getString(R.string.sex_privary));
			}

			mUsernameEt.setText(username);
			mBirthdayEt.setText(birthday);
			mPhoneEt.setText(phone);
			mBioEt.setText(bio);

			// The picker starts at today's date; only the year later decides whether a choice is
			// accepted.
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		} else {
			mPreserveBtn.setVisibility(View.GONE);
			// If the "user" extra is absent, no field is filled in and the save button stays
			// hidden.
			UserVo guestUser = (UserVo) this.getIntent().getSerializableExtra("user");
			String rating = getIntent().getStringExtra("rating");
			if (guestUser != null) {
				sex = guestUser.getSex();
				if ("1".equals(sex)) {
					mSexEt.setText(getString(R.string.sex_male));
				} else if ("2".equals(sex)) {
					mSexEt.setText(getString(R.string.sex_female));
				} else {
					mSexEt.setText(getString(R.string.sex_privary));
				}
				// Shown only when the "rating" extra is present; the value comes from the user
				// object's rate, which must be non-empty and parse as a float.
				if(!TextUtils.isEmpty(rating) && !TextUtils.isEmpty(guestUser.getRate())) {
					mRatingRb.setRating(Float.parseFloat(guestUser.getRate()));
				}
				mUsernameEt.setText(guestUser.getUsername());
				mBirthdayEt.setText(guestUser.getBorn_date());
				mPhoneEt.setText(guestUser.getPhone());
				mBioEt.setText(guestUser.getBio());

				// Clearing both flags keeps the fields from taking focus or input while viewing
				// another user.
				mUsernameEt.setClickable(false);
				mUsernameEt.setFocusable(false);
				mSexEt.setClickable(false);
				mSexEt.setFocusable(false);
				mBirthdayEt.setClickable(false);
				mBirthdayEt.setFocusable(false);
				mPhoneEt.setClickable(false);
				mPhoneEt.setFocusable(false);
				mBioEt.setClickable(false);
				mBioEt.setFocusable(false);
			}
		}

		// Filters are set in both modes; they act on later edits, not on the text already set
		// above.
		mUsernameEt.setFilters(new InputFilter[] { new WordsLimitFilter(USER_NAME_TEXTLIMITCOUNT) });
		mBioEt.setFilters(new InputFilter[] { new WordsLimitFilter(BIO_TEXTLIMITCOUNT) });
	}

	// 注册监听程序并返回一个对话框
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// The picker's choice is stored in mYear, mMonth and mDay before updateDisplay
			// validates it, so these fields hold the last picked date even when it is rejected.
			dialog = new DatePickerDialog(UserInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					updateDisplay();
				}
			}, mYear, mMonth, mDay);
			break;
		default:
			break;
		}
		// Returns null for any id other than DATE_DIALOG_ID.
		return dialog;
	}

	private void updateDisplay() {
		String myMonth;
		String myDay;
		// Months are zero-based, so values below 9 are one-digit months that get a leading zero:
		// mMonth 2 and mDay 5 give "-03-05".
		if (mMonth < 9) {
			myMonth = "0" + String.valueOf(mMonth + 1);
		} else {
			myMonth = String.valueOf(mMonth + 1);
		}
		if (mDay < 10) {
			myDay = "0" + String.valueOf(mDay);
		} else {
			myDay = String.valueOf(mDay);
		}
		// The text has the form year-MM-dd plus a trailing space, and that exact text is what the
		// button shows and what save sends as born_date.
		StringBuilder selectedBirthDay = new StringBuilder().append(mYear).append("-").append(myMonth).append("-")
				.append(myDay).append(" ");
		
		// A date outside the accepted age range is not shown; the button keeps its previous text.
		if(getTimeDiff(selectedBirthDay.toString())) {
			this.mBirthdayEt.setText(selectedBirthDay);
		} else {
			showToast(getString(R.string.age_range));
		}
		
	}

	/**
	 * 计算给出的时间和当前系统时间的年龄
	 * 
	 * @param specificTime
	 * @return
	 */
	private boolean getTimeDiff(String specificTime) {
		Calendar nowDate = Calendar.getInstance();
		Date specificTimeDateMode = null;
		// Only the leading four-digit year is parsed, stopping at the first '-', so each date is
		// measured from the first day of its year.
		DateFormat df = new SimpleDateFormat("yyyy");
		try {
			specificTimeDateMode = df.parse(specificTime);
			specificTimeDateMode.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Milliseconds from the start of the birth year to now.
		long diff = nowDate.getTime().getTime() - specificTimeDateMode.getTime();
		// 一年按 360 天计算
		if(diff > 360L*24*60*60*1000){
			// Whole 360-day periods, floored: a birth year 20 years back gives at least 7300 days,
			// over 20.2 periods, floored to 20.
			int dataDifferenceYears = (int)Math.floor(diff/(360L*24*60*60*1000));
			// Accepted ages run from 10 to 91 such periods inclusive; one period or less returns
			// false straight away.
			if(dataDifferenceYears >= 10 && dataDifferenceYears <= 91) {
				return true;
			}
			
		}
		return false;
	}

	private void doUpdateProfile(String username, String bio, String sex, String phone, String birthday) {
		// A new task starts only if none exists or the previous one has left the RUNNING state, so
		// taps during a submit are ignored.
		if (mUpdateProfileAsynTask == null || mUpdateProfileAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			mUpdateProfileAsynTask = new UpdateProfileAsynTask();
			mUpdateProfileAsynTask.setListener(mUpdateProfileTaskListener);
			TaskParams params = new TaskParams();
			// Keys are the request field names; the sex code travels in its string form.
			params.put("name", username);
			params.put("bio", bio);
			params.put("sex", sex);
			params.put("phone", phone);
			params.put("born_date", birthday);

			mUpdateProfileAsynTask.execute(params);
		}
	}

	/**
	 * A progress dialog covers the request, and the result's type decides the outcome.
	 */
	private TaskListener mUpdateProfileTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			showPD("正在提交...");
		}

		@Override
		public void onPostExecute(GenericTask task, Object result) {
			dismissPD();
			// A UserVo result means success: preferences are refreshed, a static flag on
			// UserCenterActivity is set, and the screen closes with the same animation as the back
			// button.
			if (result instanceof UserVo) {
				UserVo mUser = (UserVo) result;
				saveUserInfo(mUser);
				UserCenterActivity.isUserInfoUpdated = true;
				showToast("修改成功!");
				UserInfoActivity.this.finish();
				UserInfoActivity.this.overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
			} else if (result instanceof String) {
				String errorCode = (String) result;
				if ("20003".equals(errorCode)) {
					showToast("用户名已存在");
				}
			}
		}

		@Override
		public String getName() {
			return "updateProfile";
		}
	};

	private void saveUserInfo(UserVo mUser) {
		// userSp is set only in host mode, the only mode where saving can be reached; keys mirror
		// those read in processLogic, and email and rating are not written.
		SharedPreferences.Editor edit = userSp.edit();
		edit.putString("username", mUser.getUsername());
		edit.putString("birth", mUser.getBorn_date());
		edit.putString("sex", mUser.getSex());
		edit.putString("user_bio", mUser.getBio());
		edit.putString("phone", mUser.getPhone());
		// commit() writes synchronously on the calling thread.
		edit.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same transition as the back button and consumes
		// the event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
