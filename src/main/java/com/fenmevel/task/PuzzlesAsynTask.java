/*
 * Fetches the puzzle page feed with one POST and adds detail to each ad according to its skip_type
 * before returning ads and users together. On a "200" result it returns a HashMap whose "ads" and
 * "users" keys hold PhotoGroupVo lists parsed by fastjson. An empty response, a non-"200" result
 * or a JSONException yields null. For ads, type 3 gets an ActivesVo built from skip_url, and type
 * 4 triggers a second, blocking GET for the linked InfoVo. Types 5 and 7 have their skip_week_url
 * parsed into a LiveActCon by getLiveConfig. All of this runs inside _doInBackground, so the
 * caller receives entries that are already filled in.
 */
package com.fenmevel.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenmevel.model.ActivesVo;
import com.fenmevel.model.InfoVo;
import com.fenmevel.model.LiveActCon;
import com.fenmevel.model.PhotoGroupVo;
import com.fenmevel.model.RightLabel;
import com.fenmevel.model.TopLabel;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PuzzlesAsynTask extends GenericTask {

    /**
     * Replaced with a fresh HashMap only when the result code is "200", and that same instance is
     * returned, so the caller and this field share one map.
     */
    private Map<String, Object> map;

    private static final String TAG = "PuzzlesAsynTask";

    @Override
    protected Object _doInBackground(TaskParams... params) {
        try {
            RequestVo reqVo = new RequestVo();
            // No request parameters are set; the feed is requested by URL alone.
            reqVo.requestUrl = NetConfig.PUZZLES_URL;
            String jsonData = NetUtil.post(reqVo);
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                // getString throws JSONException when "result" is absent, and the outer catch
                // turns that into a null result.
                String code = object.getString("result");

                // org.json's getString coerces a numeric value to text, so both 200 and "200" in
                // the response pass this string comparison.
                if ("200".equals(code)) {
                    map = new HashMap<String, Object>();
                    // 获取广告列表
                    String adsJson = object.getString("ads");

                    // The ads are parsed before the loop, and the loop then changes these objects
                    // in place; the same list is what ends up under "ads".
                    List<PhotoGroupVo> mPhotoGroupList = JSON.parseArray(
                            adsJson, PhotoGroupVo.class);
                    if (mPhotoGroupList != null) {
                        // Entries are never removed, so any ad that is skipped below stays in the
                        // returned list without added detail.
                        for (int i = 0; i < mPhotoGroupList.size(); i++) {

                            // Entries with a null element or a null or non-numeric skip_type are
                            // skipped.
                            if (mPhotoGroupList.get(i) == null
                                    || mPhotoGroupList.get(i).getSkip_type() == null) {
                                continue;
                            }
                            // For example, a skip_type of "4" parses to 4 and takes the info
                            // branch. A skip_type of "x4" throws NumberFormatException and the
                            // entry is left as is.
                            int skipType;
                            try {
                                skipType = Integer.parseInt(mPhotoGroupList.get(i)
                                        .getSkip_type());
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            // Any skip type other than 3, 4, 5 or 7 matches no case and falls
                            // through without change.
                            switch (skipType) {
                                case 3:

                                    /**
                                     * 以skip_url作为active_id构造ActivesVo
                                     */

                                    if (mPhotoGroupList.get(i).getSkip_url() != null) {

                                        String id = mPhotoGroupList.get(i)
                                                .getSkip_url();

                                        // No request is made for type 3; the ActivesVo carries
                                        // only the active id taken from skip_url.
                                        ActivesVo av = new ActivesVo();
                                        av.setActive_id(id);
                                        mPhotoGroupList.get(i).setActivesVo(av);
                                    }
                                    break;
                                // Each type-4 ad costs one extra sequential GET. A malformed
                                // nested response throws JSONException, which ends the whole task
                                // with null rather than skipping just this ad.
                                case 4:

                                    /**
                                     * 通过info_id获取InfoVo
                                     */
                                    if (mPhotoGroupList.get(i).getSkip_url() != null) {
                                        String id = mPhotoGroupList.get(i)
                                                .getSkip_url();
                                        // The id is appended to the query string exactly as stored
                                        // in skip_url.
                                        String jsonDataAcitv = NetUtil
                                                .getJsonStr2Get(NetConfig.SHOW_INFO_URL
                                                        + "?info_id=" + id);
                                        if (!TextUtils.isEmpty(jsonDataAcitv)) {
                                            JSONObject objectAcitv = new JSONObject(
                                                    jsonDataAcitv);
                                            String codeAcitv = objectAcitv
                                                    .getString("result");
                                            // A non-"200" nested result leaves this ad without
                                            // infoVos but does not stop the loop.
                                            if ("200".equals(codeAcitv)) {

                                                String activJson = objectAcitv
                                                        .getString("info");
                                                InfoVo info = JSON.parseObject(
                                                        activJson,
                                                        InfoVo.class);
                                                // PhotoGroupVo holds info as a list, so the single
                                                // InfoVo is wrapped in a one-element list.
                                                List<InfoVo> infoVos = new ArrayList<InfoVo>();
                                                infoVos.add(info);
                                                mPhotoGroupList.get(i)
                                                        .setInfoVos(infoVos);
                                            }

                                        }
                                    }
                                    break;
                                // Types 7 and 5 share one branch, and an empty skip_week_url is
                                // skipped.
                                case 7:
                                case 5:
                                    if (!TextUtils.isEmpty(mPhotoGroupList.get(i)
                                            .getSkip_week_url())) {
                                        String skip_week_url = mPhotoGroupList
                                                .get(i).getSkip_week_url();
                                        // getLiveConfig catches its own JSONException, so a bad
                                        // configuration only leaves this ad without a LiveActCon
                                        // and does not fail the task.
                                        getLiveConfig(mPhotoGroupList.get(i), skip_week_url);
                                    }
                                    break;
                            }

                        }
                    }
                    // The list is stored even when parseArray gave null, so callers must check
                    // "ads" for null.
                    map.put("ads", mPhotoGroupList);

                    // 获取最新达人
                    String usersJson = object.getString("users");

                    // Users get no per-entry processing; a missing "users" key throws
                    // JSONException before the map is returned.
                    List<PhotoGroupVo> mUserList = JSON.parseArray(usersJson,
                            PhotoGroupVo.class);
                    map.put("users", mUserList);
                    return map;
                } else {
                    return null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when the response is empty or a JSONException was caught.
        return null;
    }

    /**
     * 解析skip_week_url中的直播配置并设置到photoGroupVo
     */
    private void getLiveConfig(PhotoGroupVo photoGroupVo, String skip_week_url) {
        LiveActCon actCon = new LiveActCon();
        try {
            // skip_week_url is parsed as a JSON object string. Any parse error jumps to the catch
            // before setLiveActCon runs, so photoGroupVo stays unchanged.
            JSONObject jsonObject = new JSONObject(skip_week_url);
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves that LiveActCon field unset.
            if (!jsonObject.isNull("is_comment")) {
                String is_comment = jsonObject.getString("is_comment");
                actCon.setIs_comment(is_comment);
            }

            if (!jsonObject.isNull("is_show")) {
                String is_show = jsonObject.getString("is_show");
                actCon.setIs_show(is_show);
            }

            if (!jsonObject.isNull("logo")) {
                String logo = jsonObject.getString("logo");
                actCon.setLogo(logo);
            }

            if (!jsonObject.isNull("right_label")) {
                String right_label = jsonObject.getString("right_label");
                // The label array is read back as text and parsed again by fastjson into
                // RightLabel objects; top_label below is handled the same way.
                List<RightLabel> rightLabels = JSON.parseArray(right_label, RightLabel.class);
                actCon.setRightLabels(rightLabels);
            }

            if (!jsonObject.isNull("top_label")) {
                String top_label = jsonObject.getString("top_label");
                List<TopLabel> topLabel = JSON.parseArray(top_label, TopLabel.class);
                actCon.setTopLabels(topLabel);
            }

            // Set only after every present field parsed without error, so a partly filled
            // LiveActCon is never attached.
            photoGroupVo.setLiveActCon(actCon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
