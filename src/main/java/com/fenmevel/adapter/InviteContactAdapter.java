/*
 * Lists phone contacts by name, each row with an invite button that counts the tap and then opens
 * a messaging app addressed to that contact with a fixed invitation text.
 */
package com.fenmevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.model.MobileContacts;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;

import java.util.List;

public class InviteContactAdapter extends BaseAdapter {
	/**
	 * Fixed invitation text placed in the SMS body.
	 */
	private final static String inviteText = "我正在使用#i时尚#。全球首家时尚社会化媒体平台,某公司2013年重磅推出！推荐你也来看看哦！http://app.example";

	List<MobileContacts> mobileContactsList = null;

	private Context context;

	public InviteContactAdapter(Context context, List<MobileContacts> mobileContactsList) {
		this.context = context;
		this.mobileContactsList = mobileContactsList;
	}

	@Override
	public int getCount() {
		return mobileContactsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mobileContactsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.adapter_mobile_contact_item, null);

			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.btnInvite = (Button) convertView.findViewById(R.id.btn_invite);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final MobileContacts mobileContacts = mobileContactsList.get(position);
		String name = mobileContacts.getName();
		// Final so that the click listener below can capture it.
		final String phoneNumber = mobileContacts.getPhoneNumber();
		// A contact with no name gets an empty label so a recycled row does not show someone
		// else's name.
		if (name != null) {
			viewHolder.nameTv.setText(name);
		} else {
			viewHolder.nameTv.setText("");
		}

		// A new listener is set on every bind, so a recycled row's button captures this position's
		// phone number, not the one the row showed before.
		viewHolder.btnInvite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Utils.setStatisticsClick("user", "inviteClick", "phone");
				// Counts invites in a shared static field; nothing here resets it.
				Constant.INVITE_CONTACT_COUNT += 1;
				// ACTION_SENDTO with an smsto URI opens a new message to this number, and the
				// sms_body extra fills in the text.
				Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body",inviteText);
				context.startActivity(mIntent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public TextView nameTv;
		public Button btnInvite;

	}

}
