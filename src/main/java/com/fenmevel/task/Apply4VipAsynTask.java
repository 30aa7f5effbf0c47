/*
 * Submits a membership verification request. Five values from the first TaskParams are posted to
 * the VIP application URL under the same keys they were read from. The outcome is a Boolean, true
 * only when the reply's result is "200"; an empty body, any other code and caught exceptions all
 * give false.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员认证
 * 
 */
public class Apply4VipAsynTask extends GenericTask {

	private static final String TAG = "UpdateProfileAsynTask";

	@Override
	protected Object _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		try {
			// 真实姓名
			String name = param.getString("username");
			// 手机号
			String bio = param.getString("mobile_phone");
			// 身份证
			String sex = param.getString("id_card");
			// 工作证照片源地址
			String phone = param.getString("work_card");
			// 确认信息
			String born_date = param.getString("confirmation");
			
			
			
			// Each local is put back under the key it was read from, whatever the local is named;
			// for example, the value read as "mobile_phone" is sent as "mobile_phone".
			RequestVo reqVo = new RequestVo();
			reqVo.requestDataMap = new HashMap<String, String>();
			reqVo.requestDataMap.put("username", name);
			reqVo.requestDataMap.put("mobile_phone", bio);
			reqVo.requestDataMap.put("id_card", sex);
			reqVo.requestDataMap.put("work_card", phone);
			reqVo.requestDataMap.put("confirmation", born_date);
			reqVo.requestUrl = NetConfig.APPLY_4_VIP_URL;
			String jsonData = NetUtil.post(reqVo);
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject object = new JSONObject(jsonData);
				String code = object.getString("result");
				if ("200".equals(code)) {
					return true;
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
